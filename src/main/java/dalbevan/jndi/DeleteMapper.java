package dalbevan.jndi;

import javax.naming.directory.DirContext;

import dalbevan.core.Mapper;
import dalbevan.core.MapperException;

/**
 * Deletes the entry at the mapper's root
 */
public interface DeleteMapper extends Mapper {

    /**
     * Runs on ctx, or on the context lent with the mapper when ctx is null
     */
    public void delete(Object input, DirContext ctx) throws MapperException;
}
