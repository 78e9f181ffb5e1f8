// Stand-in for Google Mobile Ads' banner AdView (com.google.android.gms.ads): an empty view that
// never fills; loadAd reports a failure to the listener and the view shows nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener listener) {
        this.adListener = listener;
    }

    /**
     * The real loadAd throws without an ad size and unit ID.
     */
    public void loadAd(AdRequest request) {
        NoFill.failLater(new NoFill.FailureTarget() {
            @Override
            public void onFailed(LoadAdError error) {
                if (adListener != null) {
                    adListener.onAdFailedToLoad(error);
                }
            }
        });
    }
}
