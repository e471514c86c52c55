// Stand-in for Google Mobile Ads' com.google.android.gms.ads.MobileAds. There is no ad server:
// initialize completes at once; ad loads answer "no fill" unless a test calls setFillForTests(true).
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {
    private static volatile boolean fill;

    private MobileAds() {}

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) listener.onInitializationComplete(new InitializationStatus() {});
        });
    }

    /** Tests only: true makes AdMob loads succeed (and show() run the shown/dismissed callbacks). */
    public static void setFillForTests(boolean fillForTests) {
        fill = fillForTests;
    }

    public static boolean isFillForTests() {
        return fill;
    }

    /** What a full-screen ad reports once shown: shown, impression, then dismissed (as the person closes it). */
    public static void showFullScreen(FullScreenContentCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (callback == null) return;
            callback.onAdShowedFullScreenContent();
            callback.onAdImpression();
            callback.onAdDismissedFullScreenContent();
        });
    }
}
