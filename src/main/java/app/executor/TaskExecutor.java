package app.executor;

import java.util.concurrent.Executor;

/**
 * Singleton that forwards tasks to a delegate {@link TaskExecutorBase}.
 * It also provides two shared executors: one that runs tasks through {@link #execute}
 * and one that posts them to the main thread.
 *
 * @see TaskExecutorBase
 */
public class TaskExecutor extends TaskExecutorBase {
    private static volatile TaskExecutor instance;
    /**
     * These executors are method references that look up the singleton on each call, so they
     * always go through whichever delegate is current.
     */
    private static final Executor mainThreadExecutor = TaskExecutor::postOnMain;
    private static final Executor ioExecutor = TaskExecutor::executeOnIo;
    private final TaskExecutorBase mDefaultDelegate = new DefaultTaskExecutor();
    private TaskExecutorBase mDelegate = mDefaultDelegate;

    private TaskExecutor() {}

    /**
     * Returns the shared {@link Executor} that runs tasks through {@link #execute}.
     *
     * @return a shared {@code Executor}
     */
    public static Executor getIoExecutor() {
        return ioExecutor;
    }

    /**
     * Returns the one and only {@link TaskExecutor}.
     */
    public static TaskExecutor getInstance() {
        // This is double-checked locking. The volatile field makes sure other threads see a fully
        // built instance, and the lock keeps a second one from being created.
        if (instance != null) {
            return instance;
        }
        synchronized (TaskExecutor.class) {
            if (instance == null) {
                instance = new TaskExecutor();
            }
        }
        return instance;
    }

    private static void postOnMain(Runnable runnable) {
        getInstance().postToMainThread(runnable);
    }

    private static void executeOnIo(Runnable runnable) {
        getInstance().execute(runnable);
    }

    @Override
    public void execute(Runnable runnable) {
        // Every call is forwarded to mDelegate. This class holds no work of its own.
        mDelegate.execute(runnable);
    }

    @Override
    public boolean isMainThread() {
        return mDelegate.isMainThread();
    }

    @Override
    public void postToMainThread(Runnable runnable) {
        mDelegate.postToMainThread(runnable);
    }


}
