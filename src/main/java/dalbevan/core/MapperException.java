/*
 * Checked exception for a failed mapping step, with or without the underlying cause.
 */
package dalbevan.core;

/**
 * Failure of a mapper
 */
public class MapperException extends Exception {

    private static final long serialVersionUID = 1L;

    public MapperException(String message) {
        super(message);
    }

    public MapperException(String message, Throwable cause) {
        super(message, cause);
    }
}
