/*
 * Adds a suppressed throwable to another through reflection and supplies a random source. The
 * reflective Method is looked up once, when the nested holder class is first touched, and any
 * failure, including the null checks, is rethrown unchanged.
 */
package app.throwable;

import java.lang.reflect.Method;

import kotlin.collections.ArraysKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.random.FallbackThreadLocalRandom;
import kotlin.random.Random;

public class ThrowableSuppressor {

	public void addSuppressed(Throwable throwable, Throwable suppressed) {
		try {
			Intrinsics.checkNotNullParameter(throwable, "cause");
			Intrinsics.checkNotNullParameter(suppressed, "exception");
			// First access here runs the holder's static lookup; a null Method means the call is
			// silently skipped.
			Method addSuppressedMethod = ThrowableMethods.addSuppressedMethod;
			if (addSuppressedMethod != null) {
				addSuppressedMethod.invoke(throwable, suppressed);
			}
		} catch (Throwable thrown) {
			throw rethrow(thrown);
		}
	}

	public Random newStrategy() {
		return new FallbackThreadLocalRandom();
	}

	// Rethrows any throwable unchanged without having to declare it.
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The unchecked cast lets a checked throwable escape; the return type exists only so
		// callers can write throw rethrow(...).
		throw (T) thrown;
	}

	private static final class ThrowableMethods {
		public static final ThrowableMethods instance;
		public static final Method addSuppressedMethod;
		public static final Method getSuppressedMethod;

		static {
			Method getter;
			Method adder;
			instance = new ThrowableMethods();
			Method[] throwableMethods = Throwable.class.getMethods();
			Intrinsics.checkNotNullExpressionValue(throwableMethods, "throwableMethods");
			int length = throwableMethods.length;
			int i = 0;
			while (true) {
				getter = null;
				// Running off the end leaves adder null, meaning no usable overload exists.
				if (i >= length) {
					adder = null;
					break;
				}
				adder = throwableMethods[i];
				if (!Intrinsics.areEqual(adder.getName(), "addSuppressed")) {
					++i;
					continue;
				}
				Class<?>[] parameterTypes = adder.getParameterTypes();
				Intrinsics.checkNotNullExpressionValue(parameterTypes, "it.parameterTypes");
				// singleOrNull yields null unless exactly one parameter exists, so only the
				// one-argument Throwable overload is accepted.
				if (!Intrinsics.areEqual(ArraysKt.singleOrNull(parameterTypes), Throwable.class)) {
					++i;
					continue;
				}
				break;
			}
			addSuppressedMethod = adder;
			for (Method candidate : throwableMethods) {
				if (!Intrinsics.areEqual(candidate.getName(), "getSuppressed")) continue;
				getter = candidate;
				break;
			}
			getSuppressedMethod = getter;
		}
	}
}
