/*
 * Fills gaps in the variables. The type helper turns the input into a Map, and each default is put
 * under any key that is absent or null there, while values already set stay as they are.
 */
package dalbevan.core;

import java.util.Iterator;
import java.util.Map;

import dalbevan.utils.TypeHelper;

/**
 * Puts each default whose key the variables lack
 */
public class MapperDefaults implements Mapper {

    private Map defaults;

    private TypeHelper typeHelper;

    public Object map(Object input) throws MapperException {
        Map vars = typeHelper.toMap(input);
        for (Iterator it = defaults.entrySet().iterator(); it.hasNext();) {
            Map.Entry e = (Map.Entry) it.next();
            // A key that maps to null counts as missing, so its default replaces the null.
            if (vars.get(e.getKey()) == null) {
                vars.put(e.getKey(), e.getValue());
            }
        }
        return vars;
    }

    public void setDefaults(Map defaults) {
        this.defaults = defaults;
    }

    public void setTypeHelper(TypeHelper typeHelper) {
        this.typeHelper = typeHelper;
    }
}
