package u2;

/**
 * Runs a runnable after a delay, and drops one that is still pending.
 */
public interface RunnableScheduler {
    void schedule(long delayMillis, Runnable runnable);

    void cancel(Runnable runnable);
}
