package dalbevan.jndi.mappers;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.naming.directory.Attribute;
import javax.naming.directory.DirContext;
import javax.naming.directory.ModificationItem;

import dalbevan.core.Mapper;

/**
 * Adds to the variables the modifications that replace each mapped attribute whose variable has a
 * value
 */
public class ModificationsVariables implements Mapper {

    /**
     * The variable that gathers the modifications of the entry
     */
    public static final String MODIFICATIONS = "modifications";

    // LDAP attribute -> variable name
    private Map map;

    public ModificationsVariables(Map map) {
        this.map = map;
    }

    public Object map(Object input) {
        Map vars = (Map) input;
        List mods = (List) vars.get(MODIFICATIONS);
        if (mods == null) {
            mods = new ArrayList();
            vars.put(MODIFICATIONS, mods);
        }
        for (Iterator it = JNDIMapper.attributes(map, vars).iterator(); it.hasNext();) {
            mods.add(new ModificationItem(DirContext.REPLACE_ATTRIBUTE, (Attribute) it.next()));
        }
        return vars;
    }

    /**
     * An attribute and its operation: DirContext ADD_ATTRIBUTE, REPLACE_ATTRIBUTE or
     * REMOVE_ATTRIBUTE
     */
    public static class AttributeAndOperation {

        final String attribute;

        final int op;

        public AttributeAndOperation(String attribute, int op) {
            this.attribute = attribute;
            this.op = op;
        }
    }
}
