// Stand-in for the Google Mobile Ads initialisation status (no adapters to report).
package com.google.android.gms.ads.initialization;

/**
 * The real interface declares getAdapterStatusMap; this one is empty.
 */
public interface InitializationStatus {
}
