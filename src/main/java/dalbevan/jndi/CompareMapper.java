package dalbevan.jndi;

import javax.naming.directory.DirContext;

import dalbevan.core.Mapper;
import dalbevan.core.MapperException;

/**
 * Compares the entry at the mapper's root with the input
 */
public interface CompareMapper extends Mapper {

    /**
     * Runs on ctx, or on the context lent with the mapper when ctx is null
     */
    public boolean compare(Object input, DirContext ctx) throws MapperException;
}
