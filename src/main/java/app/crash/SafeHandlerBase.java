package app.crash;

import kotlinx.coroutines.Delay;
import kotlinx.coroutines.MainCoroutineDispatcher;

/**
 * Main dispatcher base whose only public constructor takes a marker argument (Kotlin's
 * DefaultConstructorMarker, which Java code cannot name).
 */
public abstract class SafeHandlerBase extends MainCoroutineDispatcher implements Delay {

    // Lets subclasses reach the private constructor.
    public SafeHandlerBase(Object marker) {
        this();
    }

    private SafeHandlerBase() {}
}
