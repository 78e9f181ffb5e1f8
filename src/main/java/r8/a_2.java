package r8;

import a9.i_2;

import z8.p_2;

/**
 * Holds only its key. Every other operation is delegated to the shared helpers on g_2.b_2.a_2.
 */
public abstract class a_2 implements g_2.b_2 {
    private final g_2.c_2 i;

    public a_2(g_2.c_2 key) {
        i_2.f(key, "key");
        i = key;
    }

    @Override
    public g_2 A0(g_2.c_2 key) {
        return g_2.b_2.a_2.c(this, key);
    }

    @Override
    public g_2.b_2 c(g_2.c_2 key) {
        return g_2.b_2.a_2.b(this, key);
    }

    @Override
    public g_2.c_2 getKey() {
        return i;
    }

    @Override
    public g_2 i(g_2 context) {
        return g_2.b_2.a_2.d(this, context);
    }

    @Override
    public Object x0(Object initial, p_2 operation) {
        return g_2.b_2.a_2.a(this, initial, operation);
    }
}
