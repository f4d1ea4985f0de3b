// Stand-in for the Google Mobile Ads SDK: no ad server here; every load reports that no ad was served.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
