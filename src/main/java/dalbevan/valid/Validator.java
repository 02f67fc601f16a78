package dalbevan.valid;

import dalbevan.core.Mapper;
import dalbevan.core.MapperException;

/**
 * Tells whether the variables are valid. As a mapper, it throws MapperException when they are not,
 * and otherwise hands them on unchanged.
 */
public interface Validator extends Mapper {

    public boolean isValid(Object input) throws MapperException;
}
