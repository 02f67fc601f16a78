/*
 * Checks that each key of a configured map has a non-null value in the input. TypeHelper first
 * turns the input into a Map, so beans and maps are checked alike.
 */
package dalbevan.valid;

import java.util.Iterator;
import java.util.Map;

import dalbevan.core.MapperException;
import dalbevan.utils.TypeHelper;

/**
 * Every key of the mandatory map has a value
 */
public class MapMandatoryValidator implements Validator {

    private Map mandatory;

    private TypeHelper typeHelper;

    public boolean isValid(Object input) throws MapperException {
        return missing(typeHelper.toMap(input)) == null;
    }

    public Object map(Object input) throws MapperException {
        Object key = missing(typeHelper.toMap(input));
        if (key != null) {
            throw new MapperException("Mandatory value " + key + " is missing");
        }
        return input;
    }

    /**
     * Only the keys of mandatory are read. A key that is present with a null value counts as
     * missing, and the first missing key in the map's iteration order is returned.
     */
    private Object missing(Map vars) {
        for (Iterator it = mandatory.keySet().iterator(); it.hasNext();) {
            Object key = it.next();
            if (vars.get(key) == null) {
                return key;
            }
        }
        return null;
    }

    public void setMandatory(Map mandatory) {
        this.mandatory = mandatory;
    }

    public void setTypeHelper(TypeHelper typeHelper) {
        this.typeHelper = typeHelper;
    }
}
