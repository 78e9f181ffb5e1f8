// Stand-in for Google Mobile Ads' InitializationStatus (com.google.android.gms.ads.initialization).
package com.google.android.gms.ads.initialization;

/**
 * Has no getAdapterStatusMap, unlike the real interface.
 */
public interface InitializationStatus {
}
