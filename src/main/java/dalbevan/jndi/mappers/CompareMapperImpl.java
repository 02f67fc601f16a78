/*
 * Tells whether an entry matches. The mapped variables become an AND filter over the filter map,
 * which runs as an object-scope search at the rendered root, and the answer is whether any entry
 * came back.
 */
package dalbevan.jndi.mappers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.DirContext;
import javax.naming.directory.SearchControls;

import dalbevan.core.MapperException;
import dalbevan.jndi.CompareMapper;

/**
 * Tells whether the entry at the root has the mapped attributes with the values of the input
 */
public class CompareMapperImpl extends JNDIMapper implements CompareMapper {

    // LDAP attribute -> variable name
    private Map filter;

    public CompareMapperImpl(String name) {
        super(name);
    }

    public boolean compare(Object input, DirContext ctx) throws MapperException {
        Map vars = (Map) map(input);
        SearchControls sc = new SearchControls();
        // Object scope tests only the root entry itself, and asking for no attributes keeps the
        // reply to a bare match.
        sc.setSearchScope(SearchControls.OBJECT_SCOPE);
        sc.setReturningAttributes(new String[0]);
        try {
            List args = new ArrayList();
            // When no mapped variable has a value, the filter is (objectClass=*), so the answer is
            // just whether the root entry exists.
            NamingEnumeration ne = context(ctx).search(root(vars), filter(filter, vars, args), args.toArray(), sc);
            try {
                return ne.hasMore();
            } finally {
                ne.close();
            }
        } catch (NamingException e) {
            throw failure("compare", e);
        }
    }

    public void setFilter(Class cls, Map map) {
        filter = map;
    }
}
