// Stand-in for Google Mobile Ads' LoadAdError (com.google.android.gms.ads): the error a load
// reports to its callback.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public LoadAdError(int code, String message) {
        super(code, message);
    }
}
