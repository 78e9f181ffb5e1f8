package app.contracts;

/**
 * One of the two interfaces that TypeBinding combines; it has no members of its own.
 */
public interface Typed {
}
