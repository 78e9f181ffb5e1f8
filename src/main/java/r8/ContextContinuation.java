package r8;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;

/**
 * Implementations take one value through resumeWith and expose a CoroutineContext through getContext.
 */
public interface ContextContinuation extends Continuation {
    /**
     * The result arrives as an Object; a success is the bare value, as ContinuationKt passes Unit.
     */
    void resumeWith(Object result);

    CoroutineContext getContext();
}
