/*
 * Unchecked wrapper keeping the original Throwable, such as RejectedExecutionException, as its
 * cause.
 */
package tasks;

/**
 * An exception thrown while handing work to an executor, such as its refusal, wrapped as a task's error.
 */
public class WrappedException extends RuntimeException {
    public WrappedException(Throwable cause) {
        super(cause);
    }
}
