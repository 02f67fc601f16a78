package dalbevan.spi;

import dalbevan.core.Mapper;
import dalbevan.core.MapperException;

/**
 * Serves mappers by name
 */
public interface Source {

    public String getName();

    public void start() throws MapperException;

    /**
     * Lends the mapper of that name
     */
    public Mapper getMapper(String name) throws MapperException;

    /**
     * Gives back a mapper lent by getMapper
     */
    public void release(Mapper mapper);
}
