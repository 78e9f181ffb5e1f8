package app.analytics;

import android.os.Bundle;

import com.google.android.gms.measurement.api.AppMeasurementSdk;

/**
 * Routes analytics events of the in-app messaging and crash-reporting origins; a registered
 * listener hears the events that other origins log.
 */
public interface AnalyticsConnector {
    Registration registerListener(String origin, EventListener listener);

    void logEvent(String origin, String name, Bundle params);

    /**
     * Returned by registerListener; it declares no members, so callers only hold it.
     */
    interface Registration {
    }

    interface EventListener extends AppMeasurementSdk.OnEventListener {
    }
}
