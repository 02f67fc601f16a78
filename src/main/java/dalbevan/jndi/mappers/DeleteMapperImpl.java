/*
 * Removes the entry at the root rendered from the mapped input variables, on the given context or
 * the lent one. A naming failure becomes a MapperException that names the operation.
 */
package dalbevan.jndi.mappers;

import java.util.Map;

import javax.naming.NamingException;
import javax.naming.directory.DirContext;

import dalbevan.core.MapperException;
import dalbevan.jndi.DeleteMapper;

/**
 * Deletes the entry at the root
 */
public class DeleteMapperImpl extends JNDIMapper implements DeleteMapper {

    public DeleteMapperImpl(String name) {
        super(name);
    }

    public void delete(Object input, DirContext ctx) throws MapperException {
        Map vars = (Map) map(input);
        try {
            context(ctx).destroySubcontext(root(vars));
        } catch (NamingException e) {
            throw failure("delete", e);
        }
    }
}
