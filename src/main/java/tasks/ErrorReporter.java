/*
 * Wraps an exception as an unchecked RuntimeException, keeping it as the cause.
 */
package tasks;

/**
 * The error of a faulted task that nobody read, as handed to a {@link Task.UnobservedExceptionHandler}.
 */
public class ErrorReporter extends RuntimeException {
    public ErrorReporter(Exception cause) {
        super(cause);
    }
}
