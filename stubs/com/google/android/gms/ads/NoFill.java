// Part of the stand-in for Google Mobile Ads (com.google.android.gms.ads): no ad network is
// reachable, so every load fails with "no fill", reported to its callback on the main thread as
// the real SDK reports it.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

public final class NoFill {
    private NoFill() {
    }

    public interface FailureTarget {
        void onFailed(LoadAdError error);
    }

    public static void failLater(final FailureTarget target) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                target.onFailed(new LoadAdError(AdRequest.ERROR_CODE_NO_FILL, "No fill: ads are stood in"));
            }
        });
    }
}
