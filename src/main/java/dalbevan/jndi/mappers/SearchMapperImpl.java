/*
 * Runs one directory search and turns each hit into a map or a bean. The mapped variables give the
 * base, which is the rendered root, and the filter, which is a literal filter variable when one is
 * present and otherwise the AND filter built from the filter map with its values passed as
 * arguments. Control variables give the search controls. Each entry's attributes go through the
 * output map, or are all taken, and become an outputClass bean when one is set.
 */
package dalbevan.jndi.mappers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.SizeLimitExceededException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

import dalbevan.core.MapperException;
import dalbevan.jndi.SearchMapper;

/**
 * Searches under the root with the filter text, or with the filter built from the filter map
 */
public class SearchMapperImpl extends JNDIMapper implements SearchMapper {

    // Bean class of the results, when one is given
    private Class outputClass;

    // LDAP attribute -> variable name of the results
    private Map output;

    // LDAP attribute -> variable name of the built filter
    private Map filter;

    public SearchMapperImpl(String name) {
        super(name);
    }

    public List search(Object input, DirContext ctx) throws MapperException {
        Map vars = (Map) map(input);
        List results = new ArrayList();
        try {
            List args = new ArrayList();
            Object text = vars.get("filter");
            // A literal filter leaves args empty, so it is sent as it is with no placeholders
            // filled. A built filter with no valued variables becomes (objectClass=*).
            String flt = text != null ? text.toString() : filter(filter, vars, args);
            NamingEnumeration ne = context(ctx).search(root(vars), flt, args.toArray(), controls(vars));
            try {
                while (ne.hasMore()) {
                    results.add(result(((SearchResult) ne.next()).getAttributes()));
                }
            } catch (SizeLimitExceededException e) {
                // countLimit reached: the entries found so far are the result
            }
        } catch (NamingException e) {
            throw failure("search", e);
        } catch (NumberFormatException e) {
            // This comes from a control variable that is not a number, such as countLimit=ten.
            throw new MapperException(getName() + ": bad search control " + e.getMessage(), e);
        }
        return results;
    }

    // searchScope: 0 object, 1 one level, 2 subtree
    private SearchControls controls(Map vars) {
        SearchControls sc = new SearchControls();
        String v;
        // Each control is set only when its variable is present; the others keep the
        // SearchControls defaults, such as one-level scope and no count limit.
        if ((v = text(vars, "countLimit")) != null) {
            sc.setCountLimit(Long.parseLong(v));
        }
        if ((v = text(vars, "searchScope")) != null) {
            sc.setSearchScope(Integer.parseInt(v));
        }
        if ((v = text(vars, "timeLimit")) != null) {
            sc.setTimeLimit(Integer.parseInt(v));
        }
        if ((v = text(vars, "derefLinkFlag")) != null) {
            // Boolean.valueOf is true only for the text true, in any case, so any other value
            // turns the flag off.
            sc.setDerefLinkFlag(Boolean.valueOf(v).booleanValue());
        }
        if ((v = text(vars, "returningObjFlag")) != null) {
            sc.setReturningObjFlag(Boolean.valueOf(v).booleanValue());
        }
        if (output != null) {
            // With an output map only its attributes are asked for; without one the returning
            // attributes stay null, which asks for all of them.
            sc.setReturningAttributes((String[]) output.keySet().toArray(new String[0]));
        }
        return sc;
    }

    private static String text(Map vars, String name) {
        Object value = vars.get(name);
        return value == null ? null : value.toString();
    }

    // The entry as a Map of variable name -> value, or of every attribute without an output map
    private Object result(Attributes attrs) throws NamingException, MapperException {
        Map entry = new HashMap();
        if (output == null) {
            for (NamingEnumeration ne = attrs.getAll(); ne.hasMore();) {
                Attribute attr = (Attribute) ne.next();
                entry.put(attr.getID(), value(attr));
            }
        } else {
            for (Iterator it = output.entrySet().iterator(); it.hasNext();) {
                Map.Entry e = (Map.Entry) it.next();
                Attribute attr = attrs.get((String) e.getKey());
                // Attributes missing from the entry are left out of the map rather than put as
                // null.
                if (attr != null) {
                    entry.put(e.getValue(), value(attr));
                }
            }
        }
        // Example: output {mail -> email} and an entry with two mail values give {email=[v1, v2]}.
        return outputClass == null ? entry : getTypeHelper().toBean(entry, outputClass);
    }

    // One value, or a List of several
    private static Object value(Attribute attr) throws NamingException {
        // A single value is returned bare, so whether callers get one object or a List depends on
        // each entry, not on the schema.
        if (attr.size() == 1) {
            return attr.get();
        }
        List values = new ArrayList();
        for (int i = 0; i < attr.size(); i++) {
            values.add(attr.get(i));
        }
        return values;
    }

    public void setOutput(Class cls, Map map) {
        outputClass = cls;
        output = map;
    }

    public void setFilter(Class cls, Map map) {
        filter = map;
    }
}
