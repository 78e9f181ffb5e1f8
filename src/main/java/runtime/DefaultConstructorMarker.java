package runtime;

/**
 * The marker parameter of the constructors that take a mask of defaulted arguments (kotlin-stdlib's
 * DefaultConstructorMarker, which is not public to Java); it is always passed as null.
 */
public final class DefaultConstructorMarker {
    /**
     * Private and never called, so null is the only value of this type.
     */
    private DefaultConstructorMarker() {
    }
}
