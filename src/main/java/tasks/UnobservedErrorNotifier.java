/*
 * Holds a faulted task until setObserved clears it; if the notifier is finalized still holding one
 * and a handler is registered, the handler gets the task and its error wrapped in ErrorReporter.
 */
package tasks;

/**
 * Reports a faulted task's error to the {@link Task.UnobservedExceptionHandler} when the task is
 * collected before its error was read.
 */
class UnobservedErrorNotifier {
    private Task<?> task;

    UnobservedErrorNotifier(Task<?> task) {
        this.task = task;
    }

    @Override
    @SuppressWarnings("deprecation")
    protected void finalize() throws Throwable {
        try {
            Task<?> faulted = task;
            Task.UnobservedExceptionHandler handler = Task.getUnobservedExceptionHandler();
            if (faulted != null && handler != null) {
                handler.uncaughtException(faulted, new ErrorReporter(faulted.getError()));
            }
        } finally {
            // In finally, so Object's finalization still runs when the handler throws.
            super.finalize();
        }
    }

    void setObserved() {
        task = null;
    }
}
