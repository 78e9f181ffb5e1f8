package functions;

import kotlin.jvm.functions.Function1;

/**
 * A function of one argument, as app.viewmodel names it: kotlin-stdlib's Function1, whose
 * {@code invoke} it inherits.
 */
public interface UnaryFunction<P, R> extends Function1<P, R> {
}
