/*
 * Unit tests for Task, run without Android: callAsync on the background pool and on an inline
 * executor, refusal by an executor, cancellation tokens, the shared forResult tasks, continuations
 * on pending tasks, and first-wins completion. IMMEDIATE runs work on the calling thread, so most
 * outcomes can be asserted straight after the call, without waiting.
 */
package tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.io.IOException;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.atomic.AtomicBoolean;

public class TaskTest {
    private static final Executor IMMEDIATE = Runnable::run;
    /**
     * PASSING's check never throws; CANCELLED's always throws CancellationException, like a token
     * that has already been cancelled.
     */
    private static final CancellationToken PASSING = () -> { };
    private static final CancellationToken CANCELLED = () -> {
        throw new CancellationException();
    };

    @Test
    public void callAsyncCompletesWithTheResultOrIsCancelledOrFaulted() {
        Task<String> done = Task.callAsync(() -> "done", TaskExecutors.backgroundExecutor());
        // The background pool runs the work on another thread, so the test spins for up to 5 s
        // until the task completes.
        long end = System.currentTimeMillis() + 5000;
        while (!done.isCompleted() && System.currentTimeMillis() < end) {
            Thread.yield();
        }
        assertEquals("done", done.getResult());
        assertFalse(done.isFaulted());

        // A CancellationException thrown by the callable is expected to cancel the task rather
        // than fault it, so getError stays null.
        Task<String> cancelled = Task.callAsync(() -> {
            throw new CancellationException();
        }, IMMEDIATE);
        assertTrue(cancelled.isCancelled());
        assertNull(cancelled.getError());

        IOException failure = new IOException("disk");
        Task<String> faulted = Task.callAsync(() -> {
            throw failure;
        }, IMMEDIATE);
        assertTrue(faulted.isFaulted());
        assertSame(failure, faulted.getError());
    }

    @Test
    public void refusingExecutorFaultsWithAWrappedExceptionAndNeverRuns() {
        RejectedExecutionException refusal = new RejectedExecutionException("full");
        AtomicBoolean ran = new AtomicBoolean();
        // The executor throws before the runnable can run, so the task must fault without the
        // callable ever executing.
        Executor refusing = runnable -> {
            throw refusal;
        };

        Task<Boolean> task = Task.callAsync(() -> ran.getAndSet(true), refusing);
        assertTrue(task.getError() instanceof WrappedException);
        assertSame(refusal, task.getError().getCause());
        // The same holds for a continuation: the refusal is wrapped, and a null token is accepted.
        Task<Object> continued = Task.forResult(1).continueWithOn(t -> ran.getAndSet(true), refusing, null);
        assertTrue(continued.getError() instanceof WrappedException);
        assertFalse(ran.get());
    }

    @Test
    public void passingTokenLetsWorkRunAndCancellingTokenCancels() {
        assertEquals("ran", Task.callAsyncWithToken(() -> "ran", IMMEDIATE, PASSING).getResult());
        // Worked case: forResult(1) continued with t.getResult() + 1 gives 2.
        assertEquals(2, (int) Task.forResult(1).continueWithOn(t -> t.getResult() + 1, IMMEDIATE, PASSING).getResult());

        AtomicBoolean ran = new AtomicBoolean();
        Task<Boolean> call = Task.callAsyncWithToken(() -> ran.getAndSet(true), IMMEDIATE, CANCELLED);
        // ran stays false, so the token must be checked before the callable or continuation runs.
        Task<Boolean> continuation = Task.forResult(1).continueWithOn(t -> ran.getAndSet(true), IMMEDIATE, CANCELLED);
        assertTrue(call.isCancelled());
        assertTrue(continuation.isCancelled());
        assertFalse(ran.get());
    }

    @Test
    public void forResultSharesTheNullAndBooleanTasksAndForErrorFaults() {
        // null and both Booleans are expected to map to shared tasks, so the same instance comes
        // back on every call; whether other values are shared is not checked.
        assertSame(Task.forResult(null), Task.forResult(null));
        assertTrue(Task.forResult(null).isCompleted());
        assertSame(Task.forResult(true), Task.forResult(Boolean.TRUE));
        assertTrue(Task.forResult(true).getResult());
        assertFalse(Task.forResult(false).getResult());
        assertEquals("sticker", Task.forResult("sticker").getResult());

        IllegalStateException error = new IllegalStateException();
        assertSame(error, Task.forError(error).getError());
    }

    @Test
    public void continueWithRunsOnceTheTaskCompletesWithItsOutcome() {
        // The task is already complete, so the continuation runs at once: 1 + "!" gives "1!".
        assertEquals("1!", Task.forResult(1).continueWith(t -> t.getResult() + "!").getResult());

        TaskCompletionSource<Integer> source = new TaskCompletionSource<>();
        // Both continuations are registered before the source completes; setResult(2) then runs
        // them, giving "2?" and the thrown IOException as the error.
        Task<String> pending = source.getTask().continueWith(t -> t.getResult() + "?");
        Task<Object> failing = source.getTask().continueWith(t -> {
            throw new IOException("bad sticker");
        });
        assertFalse(pending.isCompleted());
        source.setResult(2);
        assertEquals("2?", pending.getResult());
        assertEquals("bad sticker", failing.getError().getMessage());
    }

    @Test
    public void firstTrySetWins() {
        Task<String> task = new Task<>();
        // Once the error is set, the later trySetResult and trySetCancelled return false and
        // change nothing.
        assertTrue(task.trySetError(new IOException()));
        assertFalse(task.trySetResult("late"));
        assertFalse(task.trySetCancelled());
        assertNull(task.getResult());
        assertFalse(task.isCancelled());
        assertTrue(task.isFaulted());
    }
}
