package geometry3;

/**
 * Single-method interface that reports whether something is valid.
 */
public interface Validator {
    boolean isValid();
}
