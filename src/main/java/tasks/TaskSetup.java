/*
 * Holds a prepare hook whose body is empty; the private constructor keeps the class
 * uninstantiated.
 */
package tasks;

/**
 * One-time setup that {@link Task} runs when it loads. The executors are made by
 * {@link TaskExecutors}, so nothing else needs preparing here.
 */
public final class TaskSetup {
    private TaskSetup() {
    }

    public static void prepare() {
    }
}
