package r8;

import a9.i_2;

import java.io.Serializable;

import z8.p_2;

/**
 * Empty g_2: lookups find nothing, removal returns itself, combining returns the other context,
 * and folding returns the initial value untouched.
 */
public final class h_2 implements g_2, Serializable {
    /**
     * This is the only instance, because the constructor is private.
     */
    public static final h_2 i = new h_2();

    @Override
    public g_2 A0(g_2.c_2 key) {
        i_2.f(key, "key");
        return this;
    }

    @Override
    public g_2.b_2 c(g_2.c_2 key) {
        i_2.f(key, "key");
        return null;
    }

    @Override
    public int hashCode() {
        return 0;
    }

    @Override
    public g_2 i(g_2 context) {
        i_2.f(context, "context");
        return context;
    }

    @Override
    public String toString() {
        return "EmptyCoroutineContext";
    }

    @Override
    public Object x0(Object initial, p_2 operation) {
        i_2.f(operation, "operation");
        return initial;
    }

    private h_2() {}
}
