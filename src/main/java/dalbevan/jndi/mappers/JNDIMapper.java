package dalbevan.jndi.mappers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.DirContext;

import dalbevan.core.ChainMapper;
import dalbevan.core.Mapper;
import dalbevan.core.MapperCollector;
import dalbevan.core.MapperException;
import dalbevan.utils.TypeHelper;
import dalbevan.utils.VariableString;

/**
 * A named LDAP operation. Its input, as a Map, runs through the input chain to give the variables
 * of one operation.
 */
public abstract class JNDIMapper implements Mapper, MapperCollector, Cloneable {

    private String name;

    private TypeHelper typeHelper;

    private ChainMapper inputChain = new ChainMapper();

    // The entry DN, or the search base
    private VariableString root;

    // The context lent with this copy by its source
    private DirContext context;

    public JNDIMapper(String name) {
        this.name = name;
    }

    /**
     * @return the variables of one operation
     */
    public Object map(Object input) throws MapperException {
        return inputChain.map(typeHelper.toMap(input));
    }

    public void addMapper(Mapper mapper) {
        inputChain.addMapper(mapper);
    }

    /**
     * @return a copy of this mapper holding the context
     */
    public JNDIMapper lend(DirContext ctx) {
        try {
            JNDIMapper copy = (JNDIMapper) clone();
            copy.context = ctx;
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    public DirContext getContext() {
        return context;
    }

    /**
     * @return ctx, or the context lent with this mapper when ctx is null
     */
    protected DirContext context(DirContext ctx) {
        return ctx != null ? ctx : context;
    }

    protected String root(Map variables) throws MapperException {
        return root == null ? "" : root.render(variables);
    }

    protected MapperException failure(String operation, NamingException e) {
        return new MapperException(name + ": " + operation + " failed: " + e.getMessage(), e);
    }

    /**
     * @return the values of a variable: none for null, each one of a Collection
     */
    protected static Collection values(Object value) {
        if (value == null) {
            return Collections.EMPTY_LIST;
        }
        return value instanceof Collection ? (Collection) value : Collections.singleton(value);
    }

    /**
     * @return an attribute holding the values, as text but for byte arrays
     */
    protected static Attribute attribute(String id, Object value) {
        Attribute attr = new BasicAttribute(id);
        for (Iterator it = values(value).iterator(); it.hasNext();) {
            Object v = it.next();
            attr.add(v instanceof byte[] ? v : v.toString());
        }
        return attr;
    }

    /**
     * @return the attributes of a map (LDAP attribute -> variable) whose variables have values
     */
    protected static List attributes(Map map, Map variables) {
        List attrs = new ArrayList();
        if (map != null) {
            for (Iterator it = map.entrySet().iterator(); it.hasNext();) {
                Map.Entry e = (Map.Entry) it.next();
                Object value = variables.get(e.getValue());
                if (value != null) {
                    attrs.add(attribute((String) e.getKey(), value));
                }
            }
        }
        return attrs;
    }

    /**
     * @return (&amp;(attr={0})...) over the values of the mapped variables, which go to args
     */
    protected static String filter(Map map, Map variables, List args) throws NamingException {
        StringBuffer sb = new StringBuffer("(&");
        for (Iterator it = attributes(map, variables).iterator(); it.hasNext();) {
            Attribute attr = (Attribute) it.next();
            for (int i = 0; i < attr.size(); i++) {
                sb.append('(').append(attr.getID()).append("={").append(args.size()).append("})");
                args.add(attr.get(i));
            }
        }
        return args.isEmpty() ? "(objectClass=*)" : sb.append(')').toString();
    }

    public String getName() {
        return name;
    }

    public ChainMapper getInputChain() {
        return inputChain;
    }

    public void setRoot(VariableString root) {
        this.root = root;
    }

    protected TypeHelper getTypeHelper() {
        return typeHelper;
    }

    public void setTypeHelper(TypeHelper typeHelper) {
        this.typeHelper = typeHelper;
    }
}
