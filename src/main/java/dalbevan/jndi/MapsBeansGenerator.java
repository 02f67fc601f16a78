package dalbevan.jndi;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.antlr.stringtemplate.StringTemplate;
import org.antlr.stringtemplate.StringTemplateGroup;
import org.apache.commons.collections.MapUtils;

import dalbevan.beans.GeneratorException;

/**
 * <p>
 * Generate classes based on maps content
 * </p>
 */
public class MapsBeansGenerator {

    // Writer output
    private Writer output;

    // Newly generated type's parent package
    private String pack;

    // Name of the newly generated type
    private String name;

    /**
     * Constructor
     */
    public MapsBeansGenerator() {
        super();
    }

    /**
     * Performs the generation
     */
    public void generate(Class inCls, Map outMap) throws GeneratorException {
        // Introspection
        BeanInfo inBi = null;
        try {
            // Get beans info
            inBi = Introspector.getBeanInfo(inCls);

            // Get property descriptors
            PropertyDescriptor[] pds = inBi.getPropertyDescriptors();

            // Sort properties into scalars, containers and primitives
            List scalars = new ArrayList();
            List containers = new ArrayList();
            List primitives = new ArrayList();

            for (int i = 0; i < pds.length; i++) {
                // Collection-typed properties become containers before the primitive check.
                // Everything else not primitive counts as scalar.
                if (Collection.class.isAssignableFrom(pds[i].getPropertyType())) {
                    containers.add(pds[i]);
                } else if (pds[i].getPropertyType().isPrimitive()) {
                    primitives.add(pds[i]);
                } else {
                    scalars.add(pds[i]);
                }
            }

            // Create group
            StringTemplateGroup grp = new StringTemplateGroup("beanmaps");
            // The template is looked up under templates/mappers/ by the generator name.
            StringTemplate iftpl = grp.getInstanceOf("templates/mappers/" + name);
            // The map is inverted, so {"cn"="name"} becomes {"name"="cn"}. Of keys sharing one
            // value only one survives.
            iftpl.setAttribute("map", MapUtils.invertMap(outMap));
            iftpl.setAttribute("scalars", scalars);
            iftpl.setAttribute("containers", containers);
            iftpl.setAttribute("primitives", primitives);
            iftpl.setAttribute("bean", inBi);
            // Strips the package and its dot: "a.b.Foo" with package "a.b" (length 3) gives
            // substring(4), "Foo".
            iftpl.setAttribute("simpleName", inCls.getName().substring(
                    inCls.getPackage().getName().length() + 1));
            iftpl.setAttribute("pack", getPack());

            // Adds date, the generator name as "from", and pack again under "package".
            setCommons(iftpl);

            // Write
            output.write(iftpl.toString());

        } catch (IntrospectionException e) {
            // Both failure kinds are wrapped with the generator name and the input class.
            throw new GeneratorException(getName()
                    + ": cannot extract javabeans information from " + inCls, e);
        } catch (IOException e) {
            throw new GeneratorException(getName()
                    + ": error while writing to output stream for " + inCls, e);
        }
    }

    private void setCommons(StringTemplate iftpl) {
        iftpl.setAttribute("date", new Date());
        iftpl.setAttribute("from", name);
        iftpl.setAttribute("package", pack);
    }

    /**
     * @return Returns the output.
     */
    public Writer getOutput() {
        return output;
    }

    /**
     * @param output
     *            The output to set.
     */
    public void setOutput(Writer output) {
        this.output = output;
    }

    /**
     * @return Returns the pack.
     */
    public String getPack() {
        return pack;
    }

    /**
     * @param pack
     *            The pack to set.
     */
    public void setPack(String pack) {
        this.pack = pack;
    }

    /**
     * @return Returns the name.
     */
    public String getName() {
        return name;
    }

    /**
     * @param name
     *            The name to set.
     */
    public void setName(String name) {
        this.name = name;
    }

}
