/*
 * Creates one directory entry. The input runs through the inherited input chain to give the
 * variables, and the output map turns the variables that have values into attributes. The entry is
 * then created at the rendered root, on the given context or on the one lent with the mapper.
 */
package dalbevan.jndi.mappers;

import java.util.Iterator;
import java.util.Map;

import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;

import dalbevan.core.MapperException;
import dalbevan.jndi.AddMapper;

/**
 * Adds the entry at the root with the mapped attributes that have values
 */
public class AddMapperImpl extends JNDIMapper implements AddMapper {

    // LDAP attribute -> variable name
    private Map output;

    public AddMapperImpl(String name) {
        super(name);
    }

    public void add(Object input, DirContext ctx) throws MapperException {
        Map vars = (Map) map(input);
        Attributes attrs = new BasicAttributes(true);
        for (Iterator it = attributes(output, vars).iterator(); it.hasNext();) {
            attrs.put((Attribute) it.next());
        }
        try {
            // The context that createSubcontext returns is closed at once, because only the new
            // entry is needed and not a context on it.
            context(ctx).createSubcontext(root(vars), attrs).close();
        } catch (NamingException e) {
            throw failure("add", e);
        }
    }

    public void setOutput(Class cls, Map map) {
        output = map;
    }
}
