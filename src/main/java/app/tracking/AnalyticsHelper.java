/*
 * Sends select-content events to Firebase Analytics through one static instance shared by all
 * callers.
 */
package app.tracking;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import app.promo.AppConfig;

public abstract class AnalyticsHelper {
    /**
     * This stays null until init runs, and until then every event is dropped without error.
     */
    private static FirebaseAnalytics analytics;

    public static void init(Context context) {
        analytics = FirebaseAnalytics.getInstance(context);
    }

    public static void logSelectContent(String keyword, String category) {
        logItemSelected(keyword, category, "select_content");
    }

    // The event is always logged as "select_content"; the type argument is not sent.
    public static void logItemSelected(String keyword, String category, String type) {
        // The config flag is checked first, so turning analytics off skips events even after init
        // has run.
        if (!AppConfig.analyticsEnabled) return;
        if (analytics == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, keyword);
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, category);
        analytics.logEvent("select_content", bundle);
    }
}
