package dalbevan.utils;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import dalbevan.core.MapperException;

/**
 * Text with $name references, rendered against a Map of variables
 */
public class VariableString {

    private static final Pattern VARIABLE = Pattern.compile("\\$(\\w+)");

    private String text;

    // A missing variable renders empty instead of failing
    private Boolean ignoreMissing = Boolean.FALSE;

    public VariableString(String text) {
        this.text = text;
    }

    /**
     * Replaces each reference by the value of its variable
     */
    public String render(Map variables) throws MapperException {
        Matcher m = VARIABLE.matcher(text);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            Object value = variables.get(m.group(1));
            if (value == null && !ignoreMissing.booleanValue()) {
                throw new MapperException("Missing variable " + m.group(1) + " in " + text);
            }
            m.appendReplacement(sb, Matcher.quoteReplacement(value == null ? "" : value.toString()));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    public void setIgnoreMissing(Boolean ignoreMissing) {
        this.ignoreMissing = ignoreMissing;
    }
}
