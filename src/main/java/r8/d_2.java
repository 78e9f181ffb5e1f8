package r8;

/**
 * Implementations take one value through f and expose a g_2 through getContext.
 */
public interface d_2 {
    void f(Object result);

    g_2 getContext();
}
