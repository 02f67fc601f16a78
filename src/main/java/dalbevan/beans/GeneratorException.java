/*
 * Checked exception that reports a failed generator and keeps the underlying cause.
 */
package dalbevan.beans;

/**
 * Failure of a generator
 */
public class GeneratorException extends Exception {

    private static final long serialVersionUID = 1L;

    public GeneratorException(String message, Throwable cause) {
        super(message, cause);
    }
}
