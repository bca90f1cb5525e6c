package tasks;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Executor;

/**
 * Represents an asynchronous operation.
 * <p/>
 * Tasks are created and completed through a TaskCompletionSource.
 *
 * @param <TResult> The type of the result of the task.
 */
public class Task<TResult> {
    /**
     * Assigned in the static block below, which runs before the completed* fields are built, since
     * static initializers run in textual order.
     */
    private static final Executor defaultExecutor;

    private static volatile UnobservedExceptionHandler unobservedExceptionHandler;

    static {
        TaskExecutors.backgroundExecutor();
        defaultExecutor = TaskExecutors.defaultExecutor();
        TaskSetup.prepare();
    }

    private final Object lock = new Object();
    private boolean completed;
    private boolean cancelled;
    private TResult result;
    private Exception error;
    private boolean errorObserved;
    private UnobservedErrorNotifier unobservedErrorNotifier;
    /**
     * Set to null once the task completes. continueWithOn checks completion under the same lock,
     * so it never adds to the nulled list.
     */
    private List<Continuation<TResult, Void>> continuations = new ArrayList<>();

    Task() {

    }

    /**
     * Creates a completed task with the given value.
     */
    private Task(TResult result) {
        trySetResult(result);
    }

    /**
     * Creates a completed task, cancelled if {@code cancelled} is true.
     */
    private Task(boolean cancelled) {
        if (cancelled) {
            trySetCancelled();
        } else {
            trySetResult(null);
        }
    }

    /**
     * Runs the callable on the executor and returns a task for its result.
     *
     * @param callable  The callable to run.
     * @param executor  The {@link Executor} that runs the callable.
     * @param token     An optional {@link CancellationToken}.
     */
    public static <TResult> Task<TResult> callAsyncWithToken(final Callable<TResult> callable,
                                                            Executor executor, final CancellationToken token) {
        // A CancellationException from the callable cancels the task, and any other exception
        // faults it with that exception.
        final TaskCompletionSource<TResult> source = new TaskCompletionSource<>();

        try {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (token != null) {
                            token.check();
                        }
                        source.setResult(callable.call());
                    } catch (CancellationException e) {
                        source.setCancelled();
                    } catch (Exception e) {
                        source.setError(e);
                    }
                }
            });
        } catch (Exception e) {
            // If the executor refuses the work, the task faults at once with the refusal wrapped,
            // and the callable never runs.
            source.setError(new WrappedException(e));
        }

        return source.getTask();
    }

    /**
     * Runs the callable on the executor and returns a task for its result.
     *
     * @param callable  The callable to run.
     * @param executor  The {@link Executor} that runs the callable.
     */
    public static <TResult> Task<TResult> callAsync(final Callable<TResult> callable,
                                                    Executor executor) {
        return callAsyncWithToken(callable, executor, null);
    }

    /**
     * Runs the continuation on the executor and completes the source with its outcome.
     */
    private static <TContinuationResult, TResult> void runContinuation(
            final TaskCompletionSource<TContinuationResult> source,
            final Continuation<TResult, TContinuationResult> continuation,
            final Task<TResult> task,
            Executor executor,
            final CancellationToken token) {
        // The continuation gets the antecedent task, whatever its outcome. Its return value, or
        // the exception it throws, completes source.
        try {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (token != null) {
                            token.check();
                        }
                        TContinuationResult result = continuation.then(task);
                        source.setResult(result);
                    } catch (CancellationException e) {
                        source.setCancelled();
                    } catch (Exception e) {
                        source.setError(e);
                    }
                }
            });
        } catch (Exception e) {
            source.setError(new WrappedException(e));
        }
    }

    /**
     * Creates a faulted task with the given error.
     */
    public static <TResult> Task<TResult> forError(Exception e) {
        TaskCompletionSource<TResult> tcs = new TaskCompletionSource<>();
        tcs.setError(e);
        return tcs.getTask();
    }

    /**
     * Creates a completed task with the given value.
     */
    public static <TResult> Task<TResult> forResult(TResult value) {
        // Null and Boolean values return shared, already completed tasks, so two calls with TRUE
        // give the same instance.
        if (value == null) {
            //noinspection unchecked
            return (Task<TResult>) completedNullTask;
        }
        if (value instanceof Boolean) {
            //noinspection unchecked
            return ((Boolean) value)
                    ? (Task<TResult>) completedTrueTask
                    : (Task<TResult>) completedFalseTask;
        }

        TaskCompletionSource<TResult> tcs = new TaskCompletionSource<>();
        tcs.setResult(value);
        return tcs.getTask();
    }

    public static UnobservedExceptionHandler getUnobservedExceptionHandler() {
        return unobservedExceptionHandler;
    }

    /**
     * Invokes all saved continuations.
     */
    private void runContinuations() {
        // Runs under the task's lock, so continuations registered before completion are scheduled
        // while it is held.
        synchronized (lock) {
            // A continuation that throws stops the remaining ones from being invoked
            // and the exception propagates.
            for (Continuation<TResult, Void> continuation : continuations) {
                try {
                    continuation.then(this);
                } catch (RuntimeException e) {
                    // Preserve runtime exceptions as they are.
                    throw e;
                } catch (Exception e) {
                    // Wrap checked exceptions in a RuntimeException.
                    throw new RuntimeException(e);
                }
            }
            continuations = null;
        }
    }

    /**
     * Adds a continuation that will be scheduled using the default Executor
     * when this task completes.
     *
     * @param continuation The continuation function that will be run.
     * @return A Task that will be completed after the continuation has run.
     * The continuation's results will be available in that Task.
     */
    public <TContinuationResult> Task<TContinuationResult> continueWith(
            Continuation<TResult, TContinuationResult> continuation) {
        return continueWithOn(continuation, defaultExecutor, null);
    }

    /**
     * Adds a continuation to this task that will be scheduled using the executor.
     *
     * @param continuation The continuation function that will be run.
     * @param executor     The executor to use for running the continuation.
     * @param token        An optional {@link CancellationToken}.
     * @return A Task that will be completed after the continuation has run.
     * The continuation's results will be available in that Task.
     */
    public <TContinuationResult> Task<TContinuationResult> continueWithOn(
            final Continuation<TResult, TContinuationResult> continuation,
            final Executor executor,
            final CancellationToken token) {
        // Completion is checked and the continuation is queued under one lock. Otherwise a
        // completion in between could skip it.
        boolean completed;
        final TaskCompletionSource<TContinuationResult> source = new TaskCompletionSource<>();
        synchronized (lock) {
            completed = isCompleted();
            if (!completed) {
                continuations.add(new Continuation<TResult, Void>() {
                    @Override
                    public Void then(Task<TResult> task) {
                        runContinuation(source, continuation, task, executor, token);
                        return null;
                    }
                });
            }
        }
        // For an already completed task, the continuation is scheduled from the caller's thread
        // outside the lock.
        if (completed) {
            runContinuation(source, continuation, this, executor, token);
        }
        return source.getTask();
    }

    /**
     * Gets the error associated with this task. Or null if no error exists.
     */
    public Exception getError() {
        synchronized (lock) {
            if (error != null) {
                // Reading a non-null error marks it observed and drops any pending notifier.
                // isFaulted counts as a read too.
                errorObserved = true;
                if (unobservedErrorNotifier != null) {
                    unobservedErrorNotifier.setObserved();
                    unobservedErrorNotifier = null;
                }
            }
            return error;
        }
    }

    /**
     * Gets the result of this task.
     * It will be null if the task hasn't completed yet, was cancelled, or
     * completed with an error.
     */
    public TResult getResult() {
        synchronized (lock) {
            return result;
        }
    }

    /**
     * Gets whether this task has been cancelled.
     */
    public boolean isCancelled() {
        synchronized (lock) {
            return cancelled;
        }
    }

    /**
     * Gets whether this task has been completed. Completion may be the result
     * of it finishing, an exception occurring, or the task being cancelled.
     */
    public boolean isCompleted() {
        synchronized (lock) {
            return completed;
        }
    }

    /**
     * Gets whether this task has faulted.
     */
    public boolean isFaulted() {
        synchronized (lock) {
            return getError() != null;
        }
    }

    /**
     * Sets the cancelled flag on the Task if the Task hasn't
     * already been completed.
     */
    /* package */ boolean trySetCancelled() {
        // The first of the three trySet methods to run wins. Later calls return false and change
        // nothing.
        synchronized (lock) {
            if (completed) {
                return false;
            }

            completed = true;
            cancelled = true;
            lock.notifyAll();
            runContinuations();
            return true;
        }
    }

    /**
     * Sets the error and attempts to mark this Task as completed.
     */
    /* package */ boolean trySetError(Exception error) {
        synchronized (lock) {
            if (completed) {
                return false;
            }

            completed = true;
            this.error = error;
            // Cleared before continuations run, so a continuation that calls getError prevents the
            // notifier below.
            errorObserved = false;
            lock.notifyAll();
            runContinuations();
            // The notifier is created only after continuations had their chance to read the error,
            // and only when a handler is installed.
            if (!errorObserved && getUnobservedExceptionHandler() != null) {
                unobservedErrorNotifier = new UnobservedErrorNotifier(this);
            }
            return true;
        }
    }

    /**
     * Sets the result and attempts to mark this Task as completed.
     */
    /* package */ boolean trySetResult(TResult result) {
        synchronized (lock) {
            if (completed) {
                return false;
            }

            completed = true;
            this.result = result;
            lock.notifyAll();
            runContinuations();
            return true;
        }
    }

    /**
     * Handler for a task's error that is not observed via {@link Task#getError()}.
     */
    public interface UnobservedExceptionHandler {
        /**
         * Method to invoke when a task's exception is not observed via {@link Task#getError()}.
         *
         * @param t This task.
         * @param e The {@link ErrorReporter} for the unobserved exception.
         */
        void uncaughtException(Task<?> t, ErrorReporter e);
    }

    /**
     * Uses the TResult constructor, since null cannot be a boolean. forResult hands these out for
     * null and Boolean results.
     */
    private static Task<?> completedNullTask = new Task<>(null);
    private static Task<Boolean> completedTrueTask = new Task<>(Boolean.TRUE);
    private static Task<Boolean> completedFalseTask = new Task<>(Boolean.FALSE);

    static {
        new Task<>(true);
    }
}
