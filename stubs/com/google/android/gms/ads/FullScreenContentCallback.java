// Stand-in for Google Mobile Ads' FullScreenContentCallback (com.google.android.gms.ads): events of
// a shown full-screen ad; no ad is ever shown by the stand-in.
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {
    public void onAdClicked() {
    }

    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError error) {
    }

    public void onAdImpression() {
    }

    public void onAdShowedFullScreenContent() {
    }
}
