/*
 * Sets one variable to a template rendered from the same variables, overwriting any earlier value.
 * The input map is changed in place and returned, so the step can sit in an input chain.
 */
package dalbevan.jndi.mappers;

import java.util.Map;

import dalbevan.core.Mapper;
import dalbevan.core.MapperException;
import dalbevan.utils.VariableString;

/**
 * Puts a variable holding the rendered text into the variables
 */
public class StringVariable implements Mapper {

    private String name;

    private VariableString value;

    public StringVariable(String name, VariableString value) {
        this.name = name;
        this.value = value;
    }

    public Object map(Object input) throws MapperException {
        Map variables = (Map) input;
        variables.put(name, value.render(variables));
        return variables;
    }
}
