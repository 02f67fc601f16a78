/*
 * Builds one modifyAttributes call for the entry at the rendered root. The mapped variables first
 * pass through the optional replace step, which appends items to the modifications list variable.
 * That list is copied, and then each registered operation adds one item in the order it was
 * registered. The operation takes its value from a rendered template or from a named variable.
 */
package dalbevan.jndi.mappers;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.naming.NamingException;
import javax.naming.directory.DirContext;
import javax.naming.directory.ModificationItem;

import dalbevan.core.MapperException;
import dalbevan.jndi.ModifyMapper;
import dalbevan.utils.VariableString;

/**
 * Modifies the entry at the root: the modifications gathered in the variables, then each operation
 */
public class ModifyMapperImpl extends JNDIMapper implements ModifyMapper {

    private ModificationsVariables operations;

    // {AttributeAndOperation, VariableString or variable name}
    private List operationList = new ArrayList();

    public ModifyMapperImpl(String name) {
        super(name);
    }

    public void modify(Object input, DirContext ctx) throws MapperException {
        Map vars = (Map) map(input);
        if (operations != null) {
            vars = (Map) operations.map(vars);
        }
        // The list is copied so that the appends below leave the variable untouched. A missing
        // variable gives no items, and a single value that is not a Collection counts as one item.
        List mods = new ArrayList(values(vars.get(ModificationsVariables.MODIFICATIONS)));
        for (Iterator it = operationList.iterator(); it.hasNext();) {
            Object[] op = (Object[]) it.next();
            ModificationsVariables.AttributeAndOperation ao = (ModificationsVariables.AttributeAndOperation) op[0];
            Object value = op[1] instanceof VariableString ? ((VariableString) op[1]).render(vars) : vars.get(op[1]);
            // A template that renders null, or an absent variable, stops the whole modification
            // before anything is sent.
            if (value == null) {
                throw new MapperException(getName() + ": missing variable " + op[1]);
            }
            // Empty text gives the attribute with no values
            mods.add(new ModificationItem(ao.op, attribute(ao.attribute, "".equals(value) ? null : value)));
        }
        try {
            context(ctx).modifyAttributes(root(vars), (ModificationItem[]) mods.toArray(new ModificationItem[0]));
        } catch (NamingException e) {
            throw failure("modify", e);
        }
    }

    /**
     * Replaces each mapped attribute
     */
    public void setOutput(Class cls, Map map) {
        // setOutput and setOperations assign the same step, so whichever is called last wins.
        operations = new ModificationsVariables(map);
    }

    public void setOperations(ModificationsVariables operations) {
        this.operations = operations;
    }

    public void operation(ModificationsVariables.AttributeAndOperation ao, VariableString value) {
        operationList.add(new Object[] { ao, value });
    }

    /**
     * The value is that of the variable ref
     */
    public void operation(ModificationsVariables.AttributeAndOperation ao, String ref) {
        // A plain String is stored as a variable name, and the instanceof check in modify tells it
        // apart from a template.
        operationList.add(new Object[] { ao, ref });
    }
}
