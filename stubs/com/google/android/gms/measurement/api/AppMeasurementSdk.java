// Stand-in for Play services' AppMeasurementSdk (com.google.android.gms.measurement.api): measures
// nothing and sends nothing; a logged event goes to the process log and to the listeners registered
// in this process.
package com.google.android.gms.measurement.api;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AppMeasurementSdk {
    private static AppMeasurementSdk instance;

    private final List<OnEventListener> listeners = new CopyOnWriteArrayList<>();

    public interface OnEventListener {
        void onEvent(String origin, String name, Bundle params, long timestampInMillis);
    }

    public static synchronized AppMeasurementSdk getInstance(Context context, String origin, String appId, String appIdOrigin, Bundle bundle) {
        if (instance == null) {
            instance = new AppMeasurementSdk();
        }
        return instance;
    }

    public void registerOnMeasurementEventListener(OnEventListener listener) {
        listeners.add(listener);
    }

    public void logEvent(String origin, String name, Bundle params) {
        Log.d("Measurement", origin + " " + name + " " + params);
        long now = System.currentTimeMillis();
        for (OnEventListener listener : listeners) {
            listener.onEvent(origin, name, params, now);
        }
    }
}
