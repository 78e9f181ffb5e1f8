package app.analytics;

import android.content.Context;
import android.os.Bundle;

import checks.NullCheck;

import com.google.android.gms.internal.measurement.x2_2;

import core.AppHandle;
import core.DataCollectionChange;

import events.EventSubscriber;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import measurement.MeasurementSdk;

/**
 * Process-wide connector that routes analytics events and keeps at most one listener per origin.
 */
public class AnalyticsRegistry implements AnalyticsConnector {
    private static volatile AnalyticsConnector instance;
    final MeasurementSdk measurementService;
    final Map listeners;

    AnalyticsRegistry(MeasurementSdk sdk) {
        NullCheck.checkNotNull(sdk);
        measurementService = sdk;
        listeners = new ConcurrentHashMap();
    }

    /**
     * Double-checked lazy singleton; the volatile field makes the published instance visible to
     * other threads.
     */
    public static AnalyticsConnector getInstance(AppHandle appHandle, Context context, EventSubscriber subscriber) {
        NullCheck.checkNotNull(appHandle);
        NullCheck.checkNotNull(context);
        NullCheck.checkNotNull(subscriber);
        // Requires an application context even though the caller's context is what gets passed on.
        NullCheck.checkNotNull(context.getApplicationContext());
        if (instance == null) {
            synchronized (AnalyticsRegistry.class) {
                if (instance == null) {
                    Bundle bundle = new Bundle(1);
                    // Only the default app subscribes to data-collection changes and passes its
                    // default-enabled flag in the bundle.
                    if (appHandle.isDefaultApp()) {
                        subscriber.subscribe(DataCollectionChange.class, Runnable::run, event -> {
                            throw null;
                        });
                        bundle.putBoolean("dataCollectionDefaultEnabled", appHandle.isDataCollectionDefaultEnabled());
                    }
                    // The bundle holds at most one entry, matching its initial capacity of 1.
                    instance = new AnalyticsRegistry(x2_2.t(
                            context,
                            null,
                            null,
                            null,
                            bundle
                    ).q());
                }
            }
        }
        return instance;
    }

    /**
     * An empty origin counts as having no listener; a key mapped to null also counts as free.
     */
    private final boolean hasListener(String str) {
        return !str.isEmpty() && listeners.containsKey(str) && listeners.get(str) != null;
    }

    @Override
    public AnalyticsConnector.Registration registerListener(String str, AnalyticsConnector.EventListener eventListener) {
        NullCheck.checkNotNull(eventListener);
        if (
                !com.google.firebase.analytics.connector.internal.b_2.f(str)
                        || hasListener(str)
        ) {
            return null;
        }
        MeasurementSdk service = measurementService;
        Object listener = null;
        if ("fiam".equals(str)) {
            listener = new com.google.firebase.analytics.connector.internal.d_2(service, eventListener);
        } else if ("crash".equals(str) || "clx".equals(str)) {
            listener = new com.google.firebase.analytics.connector.internal.f_2(service, eventListener);
        }
        if (listener == null) {
            return null;
        }
        // The map entry is what blocks a second registration for the same origin.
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
        // A null bundle is replaced by an empty one so the validators never see null.
        if (bundle == null) {
            bundle = new Bundle();
        }
        if (
                !com.google.firebase.analytics.connector.internal.b_2.f(str)
                        || !com.google.firebase.analytics.connector.internal.b_2.d(str2, bundle)
                        || !com.google.firebase.analytics.connector.internal.b_2.c(
                        str,
                        str2,
                        bundle
                )
        ) {
            return;
        }
        // Runs only after the origin, the event name with its parameters, and the origin-specific
        // rules all pass.
        com.google.firebase.analytics.connector.internal.b_2.b(str, str2, bundle);
        this.measurementService.logEvent(str, str2, bundle);
    }
}
