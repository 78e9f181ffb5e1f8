package r8;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public abstract class b_2 implements CoroutineContext.Key {
    private final Function1 i;
    private final CoroutineContext.Key n;

    public b_2(CoroutineContext.Key baseKey, Function1 safeCast) {
        Intrinsics.checkNotNullParameter(baseKey, "baseKey");
        Intrinsics.checkNotNullParameter(safeCast, "safeCast");
        i = safeCast;
        // A b_2 base key is replaced by its own base, so n is never itself a b_2.
        n = baseKey instanceof b_2 ? ((b_2) baseKey).n : baseKey;
    }

    public final boolean isSubKey(CoroutineContext.Key key) {
        Intrinsics.checkNotNullParameter(key, "key");
        // Matches only this key or its root base.
        return key == this || n == key;
    }

    public final CoroutineContext.Element tryCast(CoroutineContext.Element element) {
        Intrinsics.checkNotNullParameter(element, "element");
        return (CoroutineContext.Element) i.invoke(element);
    }
}
