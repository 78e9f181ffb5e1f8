package geometry3;

/**
 * Single-method interface that returns a boolean accept decision.
 */
public interface Filter {
    boolean accept();
}
