// Stand-in for Google Mobile Ads' com.google.android.gms.ads.BaseAdView: a plain empty view. There is no
// ad server: loadAd answers onAdFailedToLoad ("No fill") on the main looper unless MobileAds.setFillForTests(true).
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

public abstract class BaseAdView extends ViewGroup {
    private AdSize adSize;
    private String adUnitId;
    private AdListener adListener;

    BaseAdView(Context context) {
        super(context);
    }

    public AdSize getAdSize() {
        return adSize;
    }

    /**
     * Setting the size again just replaces it here; the library throws IllegalStateException when
     * the ad size is set a second time.
     */
    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public AdListener getAdListener() {
        return adListener;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        new Handler(Looper.getMainLooper()).post(() -> {
            AdListener listener = adListener;
            if (listener == null) return;
            if (MobileAds.isFillForTests()) listener.onAdLoaded();
            else listener.onAdFailedToLoad(new LoadAdError(3, "No fill"));
        });
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    }
}
