// Stand-in for Google Mobile Ads' InitializationStatus (no ad server, so it carries no adapter states).
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
