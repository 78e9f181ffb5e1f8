/*
 * Joins ElementType and resolve.Resolver, adding a single get returning Object.
 */
package app.contracts;

public interface ValueSupplier extends ElementType, resolve.Resolver {
    Object get();
}
