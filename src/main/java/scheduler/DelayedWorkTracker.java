/*
 * Keeps at most one pending delayed launch per work id. schedule cancels any earlier runnable
 * stored for the same id before queuing a new one that hands the work to the launcher at its
 * deadline. cancel removes and unschedules the stored runnable. The runnables map, keyed by work
 * id, is the state both methods share.
 */
package scheduler;

import c3.Cell;

import java.util.HashMap;
import java.util.Map;

import u2.Logger;
import u2.RunnableScheduler;

public class DelayedWorkTracker
{
    static final String TAG = Logger.createTag("DelayedWorkTracker");

    final WorkLauncher launcher;
    private final RunnableScheduler scheduler;
    /**
     * Raw Map from work id to the Runnable last scheduled for it, so values are cast back to
     * Runnable when removed.
     */
    private final Map runnables;

    public DelayedWorkTracker(WorkLauncher workLauncher, RunnableScheduler runnableScheduler)
    {
        this.launcher = workLauncher;
        this.scheduler = runnableScheduler;
        this.runnables = new HashMap<>();
    }

    public void schedule(final Cell workSpec)
    {
        // Removing the old entry first means rescheduling an id never leaves its previous runnable
        // queued.
        Runnable runnable = (Runnable) runnables.remove(workSpec.id);
        if (runnable != null)
        {
            scheduler.cancel(runnable);
        }

        Runnable command = new Runnable()
        {
            @Override
            public void run()
            {
                Logger.get().debug(DelayedWorkTracker.TAG, String.format("Scheduling work %s", workSpec.id));
                launcher.launch(workSpec);
            }
        };

        runnables.put(workSpec.id, command);
        long now = System.currentTimeMillis();
        // The delay is the deadline minus wall-clock now, so a deadline 1000 ms in the past yields
        // -1000.
        long delay = workSpec.getDeadline() - now;
        scheduler.schedule(delay, command);
    }

    public void cancel(String workSpecId)
    {
        // An id with no stored runnable does nothing.
        Runnable runnable = (Runnable) runnables.remove(workSpecId);
        if (runnable != null)
        {
            scheduler.cancel(runnable);
        }
    }
}
