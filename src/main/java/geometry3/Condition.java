package geometry3;

/**
 * Callback interface with one method reporting whether something holds.
 */
public interface Condition {
    boolean isMet();
}
