package c3;

/**
 * A piece of scheduled work: its id and the time (in milliseconds since the epoch) when it is due.
 */
public class Cell {
    public final String id;
    /**
     * An absolute time in epoch milliseconds, not a delay from now.
     */
    private final long deadline;

    public Cell(String id, long deadline) {
        this.id = id;
        this.deadline = deadline;
    }

    public long getDeadline() {
        return deadline;
    }
}
