package core;

/**
 * One of the two interfaces that app.contracts.TypeBinding combines; it has no members of its own.
 */
public interface Labeled {
}
