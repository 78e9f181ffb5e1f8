package r8;

import a9.i_2;

import z8.l_2;

public abstract class b_2 implements g_2.c_2 {
    private final l_2 i;
    private final g_2.c_2 n;

    public b_2(g_2.c_2 baseKey, l_2 safeCast) {
        i_2.f(baseKey, "baseKey");
        i_2.f(safeCast, "safeCast");
        i = safeCast;
        // A b_2 base key is replaced by its own base, so n is never itself a b_2.
        n = baseKey instanceof b_2 ? ((b_2) baseKey).n : baseKey;
    }

    public final boolean a(g_2.c_2 key) {
        i_2.f(key, "key");
        // Matches only this key or its root base.
        return key == this || n == key;
    }

    public final g_2.b_2 b(g_2.b_2 element) {
        i_2.f(element, "element");
        return (g_2.b_2) i.h(element);
    }
}
