package scheduler;

import c3.Cell;

/**
 * Starts a piece of work once DelayedWorkTracker's delay for it has run out.
 */
public interface WorkLauncher {
    /**
     * Implementations start the work for workSpec when called.
     */
    void launch(Cell workSpec);
}
