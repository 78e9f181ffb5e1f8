package app.contracts;

/**
 * One of the two interfaces that ValueSupplier combines; it has no members of its own.
 */
public interface ElementType {
}
