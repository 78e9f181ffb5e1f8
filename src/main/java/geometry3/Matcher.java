package geometry3;

/**
 * Single-method interface returning whether a match holds; usable as a lambda.
 */
public interface Matcher {
    boolean matches();
}
