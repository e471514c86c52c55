// Stand-in for Google Mobile Ads' com.google.android.gms.ads.interstitial.InterstitialAd. There is no ad
// server: load answers onAdFailedToLoad ("No fill") on the main looper unless MobileAds.setFillForTests(true),
// then onAdLoaded gets a new ad whose show() runs the shown, impression and dismissed callbacks.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;

public class InterstitialAd {
    private FullScreenContentCallback fullScreenContentCallback;

    private InterstitialAd() {}

    public static void load(Context context, String adUnitId, AdRequest adRequest,
                            InterstitialAdLoadCallback loadCallback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (MobileAds.isFillForTests()) loadCallback.onAdLoaded(new InterstitialAd());
            else loadCallback.onAdFailedToLoad(new LoadAdError(3, "No fill"));
        });
    }

    public FullScreenContentCallback getFullScreenContentCallback() {
        return fullScreenContentCallback;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback fullScreenContentCallback) {
        this.fullScreenContentCallback = fullScreenContentCallback;
    }

    /**
     * This replays the callbacks on every call, unlike the SDK, which shows an ad once and fails a
     * second show.
     */
    public void show(Activity activity) {
        MobileAds.showFullScreen(fullScreenContentCallback);
    }
}
