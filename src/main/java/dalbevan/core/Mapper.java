package dalbevan.core;

/**
 * One step over the variables of an operation
 */
public interface Mapper {

    /**
     * Maps the input, giving back the result
     */
    public Object map(Object input) throws MapperException;
}
