/*
 * Reads one named variable from the input, which TypeHelper turns into a Map, and tests its text
 * against a compiled pattern. map then passes the input on or throws.
 */
package dalbevan.valid;

import java.util.regex.Pattern;

import dalbevan.core.MapperException;
import dalbevan.utils.TypeHelper;

/**
 * The value of one variable matches a pattern; a missing value passes only with ignoreNull
 */
public class RegexValidator implements Validator {

    private String property;

    private Pattern pattern;

    private Boolean ignoreNull = Boolean.FALSE;

    private TypeHelper typeHelper;

    public boolean isValid(Object input) throws MapperException {
        Object value = typeHelper.toMap(input).get(property);
        if (value == null) {
            return ignoreNull.booleanValue();
        }
        // matches() needs the whole text to match, and a non-String value is tested as its
        // toString, so an int 42 is tested as the text 42.
        return pattern.matcher(value.toString()).matches();
    }

    public Object map(Object input) throws MapperException {
        if (!isValid(input)) {
            throw new MapperException("Value of " + property + " does not match " + pattern);
        }
        return input;
    }

    public void setProperty(String property) {
        this.property = property;
    }

    /**
     * Compiling here means a malformed pattern fails when it is configured rather than during
     * validation.
     */
    public void setPattern(String pattern) {
        this.pattern = Pattern.compile(pattern);
    }

    public void setIgnoreNull(Boolean ignoreNull) {
        this.ignoreNull = ignoreNull;
    }

    public void setTypeHelper(TypeHelper typeHelper) {
        this.typeHelper = typeHelper;
    }
}
