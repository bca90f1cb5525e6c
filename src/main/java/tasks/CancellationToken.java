package tasks;

import java.util.concurrent.CancellationException;

/**
 * Tells running work whether it was cancelled; implemented by the library's caller.
 */
public interface CancellationToken {
    /**
     * Throws a {@link CancellationException} once cancellation was requested.
     */
    void check() throws CancellationException;
}
