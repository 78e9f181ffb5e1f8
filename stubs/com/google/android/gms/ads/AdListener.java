// Stand-in for Google Mobile Ads' AdListener (com.google.android.gms.ads): the banner's events; the
// stand-in AdView only ever reports onAdFailedToLoad.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }
}
