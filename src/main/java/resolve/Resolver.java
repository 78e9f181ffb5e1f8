package resolve;

/**
 * One of the two interfaces that app.contracts.ValueSupplier combines; it has no members of its
 * own.
 */
public interface Resolver {
}
