// Stand-in for Google Mobile Ads' com.google.android.gms.ads.nativead.NativeAd (no ad server; it holds no assets).
package com.google.android.gms.ads.nativead;

public abstract class NativeAd {
    protected NativeAd() {}

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }
}
