package app.tasks;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the scheduled tasks one after another on a background thread, in the order given.
 */
public class TaskScheduler {
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public void schedule(Callable task) {
        // The Future is discarded, so results and exceptions of tasks never reach the caller.
        executor.submit(task);
    }
}
