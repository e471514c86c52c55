// Stand-in for Google Mobile Ads' com.google.android.gms.ads.appopen.AppOpenAd. There is no ad server:
// load answers onAdFailedToLoad ("No fill") on the main looper unless MobileAds.setFillForTests(true),
// then onAdLoaded gets a new ad whose show() runs the shown, impression and dismissed callbacks.
package com.google.android.gms.ads.appopen;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.google.android.gms.ads.AdLoadCallback;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;

public class AppOpenAd {
    public static final int APP_OPEN_AD_ORIENTATION_PORTRAIT = 1;

    private FullScreenContentCallback fullScreenContentCallback;

    private AppOpenAd() {}

    public static void load(Context context, String adUnitId, AdRequest adRequest, int orientation,
                            AppOpenAdLoadCallback loadCallback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (MobileAds.isFillForTests()) loadCallback.onAdLoaded(new AppOpenAd());
            else loadCallback.onAdFailedToLoad(new LoadAdError(3, "No fill"));
        });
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

    public abstract static class AppOpenAdLoadCallback extends AdLoadCallback<AppOpenAd> {
    }
}
