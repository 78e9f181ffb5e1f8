/*
 * Attaches a suppressed exception to its cause, calling Throwable.addSuppressed directly when the
 * device SDK level is 19 or higher and deferring to the base class otherwise. The SDK level is
 * read once, reflectively, in BuildInfo's static initializer and reused for every call.
 */
package app.exceptions;

import app.throwable.ThrowableSuppressor;

import kotlin.jvm.internal.Intrinsics;

public class SuppressedExceptionStrategy extends ThrowableSuppressor {
    private final boolean isAtLeastSdk(int level) {
        Integer num = BuildInfo.sdkInt;
        // An unknown level (null) counts as new enough, so the direct call is used; for example a
        // level of 18 returns false for 19 and the base class handles the pair.
        return num == null || num.intValue() >= level;
    }

    // Reads the Android SDK level reflectively; null when unavailable or not positive.
    private static final class BuildInfo {
        public static final BuildInfo instance = new BuildInfo();
        public static final Integer sdkInt;


        static {
            Integer sdkValue;
            Object obj;
            try {
                obj = Class.forName("android.os.Build$VERSION").getField("SDK_INT").get((Object) null);
            } catch (Throwable unused) {
                obj = null;
            }
            Integer num = null;
            if (obj instanceof Integer) {
                sdkValue = (Integer) obj;
            } else {
                sdkValue = null;
            }
            // Zero or negative values are treated like a missing field and leave sdkInt null.
            if (sdkValue != null && sdkValue.intValue() > 0) {
                num = sdkValue;
            }
            sdkInt = num;
        }
    }

    @Override
    public void addSuppressed(Throwable cause, Throwable exception) {
        Intrinsics.checkNotNullParameter(cause, "cause");
        Intrinsics.checkNotNullParameter(exception, "exception");
        if (isAtLeastSdk(19)) {
            cause.addSuppressed(exception);
        } else {
            super.addSuppressed(cause, exception);
        }
    }
}
