/*
 * Runs every nested validator on the same input and counts how many pass. The type chosen at
 * construction then decides the verdict, and map turns a failing verdict into a MapperException.
 */
package dalbevan.valid;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import dalbevan.core.Mapper;
import dalbevan.core.MapperCollector;
import dalbevan.core.MapperException;

/**
 * Combines nested validators: 0 all valid, 1 any valid, 2 none valid
 */
public class CompositeValidator implements Validator, MapperCollector {

    private int type;

    private List validators = new ArrayList();

    public CompositeValidator(int type) {
        this.type = type;
    }

    /**
     * Each mapper added must also be a Validator, because isValid casts every entry.
     */
    public void addMapper(Mapper mapper) {
        validators.add(mapper);
    }

    public boolean isValid(Object input) throws MapperException {
        int valid = 0;
        for (Iterator it = validators.iterator(); it.hasNext();) {
            if (((Validator) it.next()).isValid(input)) {
                valid++;
            }
        }
        // With an empty list, valid and size are both 0, so type 0 passes, type 1 fails, and any
        // other type passes.
        switch (type) {
        case 0:
            return valid == validators.size();
        case 1:
            return valid > 0;
        default:
            return valid == 0;
        }
    }

    public Object map(Object input) throws MapperException {
        if (!isValid(input)) {
            throw new MapperException("Input rejected by composite validator " + type + ": " + input);
        }
        return input;
    }
}
