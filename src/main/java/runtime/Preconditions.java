package runtime;

import kotlin.jvm.internal.Intrinsics;

/**
 * The null and equality checks that app.viewmodel calls, done by kotlin-stdlib's Intrinsics.
 */
public final class Preconditions {
  private Preconditions() {
  }

  /** Throws NullPointerException naming {@code name} when {@code value} is null. */
  public static void checkNotNull(Object value, String name) {
    Intrinsics.checkNotNullParameter(value, name);
  }

  /**
   * True when both are null or first.equals(second), so first may be null.
   */
  public static boolean areEqual(Object first, Object second) {
    return Intrinsics.areEqual(first, second);
  }
}
