package app.crash;

import kotlin.jvm.internal.DefaultConstructorMarker;

import kotlinx.coroutines.Delay;
import kotlinx.coroutines.MainCoroutineDispatcher;

/**
 * Main dispatcher base whose only public constructor takes a DefaultConstructorMarker.
 */
public abstract class SafeHandlerBase extends MainCoroutineDispatcher implements Delay {

    // Lets subclasses reach the private constructor.
    public SafeHandlerBase(DefaultConstructorMarker marker) {
        this();
    }

    private SafeHandlerBase() {}
}
