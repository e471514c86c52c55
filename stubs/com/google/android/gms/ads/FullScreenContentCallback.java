// Stand-in for Google Mobile Ads' com.google.android.gms.ads.FullScreenContentCallback (no ad server; every
// callback is empty until overridden).
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {
    public void onAdDismissedFullScreenContent() {}

    public void onAdFailedToShowFullScreenContent(AdError adError) {}

    public void onAdImpression() {}

    public void onAdShowedFullScreenContent() {}
}
