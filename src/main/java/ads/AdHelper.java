/*
 * Keeps the app's interstitial ad state in static fields shared by all callers and paces how often
 * a full-screen ad appears. Callers start the ads SDK with initAds, read the show-ads resource
 * flag with loadShowAdsFlag and register the current activity with setActivity, which has to
 * happen before any ad is loaded or shown. showInterstitialIfDue then counts calls, preloads an ad
 * on the fourth and shows a loaded one on the sixth. The stored ad is cleared when loading fails
 * or when the ad is dismissed, so each loaded ad is shown at most once.
 */
package ads;

import android.app.Activity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import main.common.mathlab.R;

import app.promo.AppConfig;

import app.settings.Category;

public abstract class AdHelper {
    private static boolean showAds;
    private static InterstitialAd interstitialAd;
    private static Activity activity;
    /**
     * Counts calls to showInterstitialIfDue; it runs from 1 up to 6 and is reset to 0 at 6.
     */
    private static int adCounter;

    static InterstitialAd getInterstitialAd() {
        return interstitialAd;
    }

    static void setInterstitialAd(InterstitialAd interstitialAd) {
        AdHelper.interstitialAd = interstitialAd;
    }

    /**
     * Test ads take precedence over the product check; otherwise the All product gets its own unit
     * id.
     */
    public static String getAdUnitId() {
        if (AppConfig.useTestAds)
            return "ca-app-pub-3940256099942544/5224354917";
        else if (AppConfig.product == Category.All)
            return "ADMOB_AD_UNIT_ID_ALL";
        else
            return "ADMOB_AD_UNIT_ID";
    }

    public static void initAds(Activity activity) {
        MobileAds.initialize(activity, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus p0) {
            }
        });
    }

    public static void loadShowAdsFlag(Activity activity) {
        showAds = activity.getResources().getBoolean(R.bool.show_ads);
    }

    public static void setActivity(Activity activity) {
        AdHelper.activity = activity;
    }

    private static void loadInterstitial() {
        // Loads asynchronously with the unit id from AppConfig; the callback either stores the ad
        // or clears the field, so interstitialAd becomes non-null only after a load has finished.
        InterstitialAd.load(
                activity,
                AppConfig.getAdUnitId(),
                new AdRequest.Builder().build(),
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        setInterstitialAd(null);
                    }

                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd2) {
                        onInterstitialLoaded(interstitialAd2);
                    }


                    public void onInterstitialLoaded(InterstitialAd interstitialAd2) {
                        setInterstitialAd(interstitialAd2);

                        getInterstitialAd().setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // Clearing on dismissal stops the same ad from being shown twice
                                // and makes the next due call start a new load.
                                setInterstitialAd(null);
                                super.onAdDismissedFullScreenContent();
                            }
                        });
                    }
                });
    }

    public static boolean getShowAds() {
        return showAds;
    }

    public static void showInterstitialIfDue() {
        adCounter++;

        // Trace from 0: call 4 preloads, and call 6 shows the ad if that load has finished or else
        // starts another load, then resets the count to 0.
        if (adCounter == 6) {
            if (interstitialAd != null) {
                interstitialAd.show(activity);
            } else {
                loadInterstitial();
            }
            adCounter = 0;
        }
        // preload shortly before the ad is due
        if (adCounter == 4) {
            loadInterstitial();
        }
    }
}
