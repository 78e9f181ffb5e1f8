/*
 * Keeps one process-wide analytics connector that wraps the measurement SDK, forwards logged
 * events after rule checks, and registers at most one event listener per origin. getInstance
 * builds the singleton lazily with double-checked locking and passes the SDK a bundle that carries
 * the app's data-collection default when the app is the default one. registerListener and logEvent
 * both consult EventRules before acting. Accepted listeners are stored in the shared concurrent
 * map keyed by origin, and hasListener reads that same map to refuse a second registration for an
 * origin.
 */
package app.analytics;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.internal.Preconditions;

import com.google.android.gms.measurement.api.AppMeasurementSdk;

import com.google.firebase.DataCollectionDefaultChange;
import com.google.firebase.FirebaseApp;

import com.google.firebase.analytics.connector.internal.EventForwarder;
import com.google.firebase.analytics.connector.internal.EventRules;
import com.google.firebase.events.Subscriber;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AnalyticsRegistry implements AnalyticsConnector {
    /**
     * Volatile so a thread passing the unlocked null check sees a fully constructed instance,
     * which the double-checked locking in getInstance relies on.
     */
    private static volatile AnalyticsConnector instance;
    final AppMeasurementSdk measurementService;
    /**
     * Maps an origin string to the EventForwarder registered for it; a concurrent map lets
     * registrations from different threads read and write it without external locking.
     */
    final Map listeners;

    AnalyticsRegistry(AppMeasurementSdk sdk) {
        Preconditions.checkNotNull(sdk);
        measurementService = sdk;
        listeners = new ConcurrentHashMap();
    }

    public static AnalyticsConnector getInstance(FirebaseApp appHandle, Context context, Subscriber subscriber) {
        Preconditions.checkNotNull(appHandle);
        Preconditions.checkNotNull(context);
        Preconditions.checkNotNull(subscriber);
        Preconditions.checkNotNull(context.getApplicationContext());
        if (instance == null) {
            synchronized (AnalyticsRegistry.class) {
                // The second check inside the lock stops two threads that both saw null from each
                // creating an instance.
                if (instance == null) {
                    Bundle bundle = new Bundle(1);
                    // Only the default app adds the data-collection key, so for any other app the
                    // SDK receives an empty bundle.
                    if (appHandle.isDefaultApp()) {
                        subscriber.subscribe(DataCollectionDefaultChange.class, Runnable::run, event -> {
                            throw null;
                        });
                        bundle.putBoolean("dataCollectionDefaultEnabled", appHandle.isDataCollectionDefaultEnabled());
                    }
                    instance = new AnalyticsRegistry(AppMeasurementSdk.getInstance(
                            context,
                            null,
                            null,
                            null,
                            bundle
                    ));
                }
            }
        }
        return instance;
    }

    /**
     * An empty origin never counts as registered; otherwise the origin must be a key with a
     * non-null value.
     */
    private final boolean hasListener(String str) {
        return !str.isEmpty() && listeners.containsKey(str) && listeners.get(str) != null;
    }

    @Override
    public AnalyticsConnector.Registration registerListener(String str, AnalyticsConnector.EventListener eventListener) {
        Preconditions.checkNotNull(eventListener);
        // A disallowed origin or one that already has a listener yields null and leaves the map
        // unchanged.
        if (
                !EventRules.isOriginAllowed(str)
                        || hasListener(str)
        ) {
            return null;
        }
        AppMeasurementSdk service = measurementService;
        Object listener = null;
        // "crash" and "clx" get the same forwarder setup covering both names but are stored under
        // separate keys, so registering one does not block the other; any other allowed origin
        // yields null and nothing is stored.
        if ("fiam".equals(str)) {
            listener = new EventForwarder(service, eventListener, "fiam");
        } else if ("crash".equals(str) || "clx".equals(str)) {
            listener = new EventForwarder(service, eventListener, "crash", "clx");
        }
        if (listener == null) {
            return null;
        }
        listeners.put(str, listener);
        return new AnalyticsConnector.Registration() {
        };
    }

    @Override
    public void logEvent(
            String str,
            String str2,
            Bundle bundle
    ) {
        // A null bundle becomes an empty one so the rule checks and the SDK always receive a
        // bundle.
        if (bundle == null) {
            bundle = new Bundle();
        }
        if (
                !EventRules.isOriginAllowed(str)
                        || !EventRules.isEventAllowed(str2, bundle)
                        || !EventRules.isAllowedForOrigin(
                        str,
                        str2,
                        bundle
                )
        ) {
            return;
        }
        // Marking happens only after all three checks pass and before the bundle reaches the SDK,
        // so rejected events are never marked.
        EventRules.markOrigin(str, str2, bundle);
        this.measurementService.logEvent(str, str2, bundle);
    }
}
