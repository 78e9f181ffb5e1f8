package app.executor;

/**
 * Abstract class that handles and receives tasks from {@link TaskExecutor}.
 */
public abstract class TaskExecutorBase {

    /**
     * Executes the given task.
     *
     * @param runnable to execute
     */
    public abstract void execute(Runnable runnable);

    /**
     * Checks if current thread is the main thread
     *
     * @return true if the current thread is the main thread
     */
    public abstract boolean isMainThread();

    /**
     * Posts the runnable on the main thread
     *
     * @param runnable runnable to be posted on the main thread
     */
    public abstract void postToMainThread(Runnable runnable);
}
