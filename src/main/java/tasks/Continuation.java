/*
 * Declares the callback that is handed the antecedent Task; its return value or thrown exception
 * becomes the continuation task's outcome.
 */
package tasks;

/**
 * Work that runs once a task completes; implemented by the library's caller.
 *
 * @param <TResult>             The type of the antecedent task's result.
 * @param <TContinuationResult> The type of this continuation's result.
 */
public interface Continuation<TResult, TContinuationResult> {
    TContinuationResult then(Task<TResult> task) throws Exception;
}
