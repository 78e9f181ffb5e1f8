// Stand-in for the Firebase analytics connector's internal listeners
// (com.google.firebase.analytics.connector.internal): hands a registered origin the events that
// other origins log in this process.
package com.google.firebase.analytics.connector.internal;

import android.os.Bundle;

import com.google.android.gms.measurement.api.AppMeasurementSdk;

import java.util.Arrays;
import java.util.List;

public class EventForwarder implements AppMeasurementSdk.OnEventListener {
    private final AppMeasurementSdk.OnEventListener listener;
    private final List<String> ownOrigins;

    public EventForwarder(AppMeasurementSdk sdk, AppMeasurementSdk.OnEventListener listener, String... ownOrigins) {
        this.listener = listener;
        this.ownOrigins = Arrays.asList(ownOrigins);
        sdk.registerOnMeasurementEventListener(this);
    }

    @Override
    public void onEvent(String origin, String name, Bundle params, long timestampInMillis) {
        if (!ownOrigins.contains(origin)) {
            listener.onEvent(origin, name, params, timestampInMillis);
        }
    }
}
