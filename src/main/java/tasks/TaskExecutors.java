/*
 * Supplies the two executors that task work runs on: one shared cached pool for background work,
 * and an inline executor that runs each runnable on the caller's thread before execute returns.
 */
package tasks;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The executors that {@link Task} uses.
 */
public final class TaskExecutors {
    private static final ExecutorService BACKGROUND = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "tasks-background");
        // Daemon threads keep the pool from holding the JVM open after all other threads end.
        thread.setDaemon(true);
        return thread;
    });

    private TaskExecutors() {
    }

    /**
     * A shared pool of daemon threads for background work.
     */
    public static ExecutorService backgroundExecutor() {
        return BACKGROUND;
    }

    /**
     * Runs each runnable at once on the calling thread.
     */
    public static Executor defaultExecutor() {
        return Runnable::run;
    }
}
