/*
 * Singleton CoroutineContext with no elements, reached only through INSTANCE because the
 * constructor is private.
 */
package r8;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

import java.io.Serializable;

/**
 * Empty CoroutineContext: lookups find nothing, removal returns itself, combining returns the other context,
 * and folding returns the initial value untouched.
 */
public final class EmptyCoroutineContext implements CoroutineContext, Serializable {
    public static final EmptyCoroutineContext INSTANCE = new EmptyCoroutineContext();

    @Override
    public CoroutineContext minusKey(CoroutineContext.Key key) {
        // The key is checked for null even though the result never depends on it.
        Intrinsics.checkNotNullParameter(key, "key");
        return this;
    }

    @Override
    public CoroutineContext.Element get(CoroutineContext.Key key) {
        Intrinsics.checkNotNullParameter(key, "key");
        return null;
    }

    @Override
    public int hashCode() {
        // A fixed hash of 0 fits a context that holds no elements.
        return 0;
    }

    @Override
    public CoroutineContext plus(CoroutineContext context) {
        Intrinsics.checkNotNullParameter(context, "context");
        // Combining with nothing adds nothing, so the argument itself is returned, which makes
        // this context the identity for plus.
        return context;
    }

    @Override
    public String toString() {
        return "EmptyCoroutineContext";
    }

    @Override
    public Object fold(Object initial, Function2 operation) {
        // The operation is null-checked but never invoked, since there are no elements to fold
        // over.
        Intrinsics.checkNotNullParameter(operation, "operation");
        return initial;
    }

    private EmptyCoroutineContext() {}
}
