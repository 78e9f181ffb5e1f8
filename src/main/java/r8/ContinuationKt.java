package r8;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

public abstract class ContinuationKt {
    /**
     * Each call builds a new coroutine, so calling twice runs block twice. completion receives
     * block's result or exception.
     */
    public static final void startCoroutine(Function2 block, Object receiver, Continuation completion) {
        Intrinsics.checkNotNullParameter(block, "<this>");
        Intrinsics.checkNotNullParameter(completion, "completion");
        // Builds a continuation from block, receiver and completion, then calls resumeWith on it
        // exactly once.
        Continuation continuation = IntrinsicsKt.intercepted(IntrinsicsKt.createCoroutineUnintercepted(block, receiver, completion));
        // A successful Result is passed as its bare value, here Unit.
        continuation.resumeWith(Unit.INSTANCE);
    }
}
