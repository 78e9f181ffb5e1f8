package geometry3;

/**
 * Argument-free boolean test interface with one method; usable as a lambda.
 */
public interface Predicate {
    boolean test();
}
