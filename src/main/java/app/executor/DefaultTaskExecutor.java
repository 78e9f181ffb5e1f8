package app.executor;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The delegate that {@link TaskExecutor} starts with: tasks given to {@link #execute} run on a
 * small pool of background threads, and {@link #postToMainThread} posts to the main looper.
 */
class DefaultTaskExecutor extends TaskExecutorBase {
    /**
     * Two threads, so two tasks may run at once and need not finish in the order given; being
     * daemons, they do not keep the process alive.
     */
    private final ExecutorService ioThreads = Executors.newFixedThreadPool(2, runnable -> {
        Thread thread = new Thread(runnable, "task_executor_io");
        thread.setDaemon(true);
        return thread;
    });
    /**
     * Bound to the main looper, so a post from any thread runs on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void execute(Runnable runnable) {
        ioThreads.execute(runnable);
    }

    @Override
    public boolean isMainThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    @Override
    public void postToMainThread(Runnable runnable) {
        mainHandler.post(runnable);
    }
}
