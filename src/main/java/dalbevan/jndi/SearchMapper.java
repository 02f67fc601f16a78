package dalbevan.jndi;

import java.util.List;

import javax.naming.directory.DirContext;

import dalbevan.core.Mapper;
import dalbevan.core.MapperException;

/**
 * Searches the entries under the mapper's root
 */
public interface SearchMapper extends Mapper {

    /**
     * Runs on ctx, or on the context lent with the mapper when ctx is null
     */
    public List search(Object input, DirContext ctx) throws MapperException;
}
