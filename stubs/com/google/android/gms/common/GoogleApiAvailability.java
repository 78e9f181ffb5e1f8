// Stand-in for Play services' GoogleApiAvailability (com.google.android.gms.common): Google Play
// services are not on this machine, so every check reports them missing.
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability {
    // ConnectionResult.SERVICE_MISSING; 0 would mean the services are available.
    private static final int SERVICE_MISSING = 1;
    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return SERVICE_MISSING;
    }
}
