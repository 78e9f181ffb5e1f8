/*
 * Reports whether the device has an active network that is connected or connecting, and logs an
 * analytics event for each answer as a side effect.
 */
package app.tracking;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public abstract class NetworkCheck {

    public static boolean isOnline(Context context) {
        try {
            ConnectivityManager cm =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            boolean connected = netInfo != null && netInfo.isConnectedOrConnecting();
            if (connected) {
                AnalyticsHelper.logSelectContent("internet_yes", "Internet - YES");
            } else {
                AnalyticsHelper.logSelectContent("internet_no", "Internet - NO");
            }
            return connected;
        } catch (Exception e) {
            // Any exception, such as a null context or a missing connectivity service, yields
            // false.
            return false;
        }
    }
}
