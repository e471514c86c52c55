// Stand-in for MoPub's com.mopub.common.MoPub. There is no ad server: initializeSdk completes and calls its
// listener on the main looper; ad loads answer NO_FILL unless a test calls setFillForTests(true).
package com.mopub.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class MoPub {
    private static volatile boolean fill;

    private MoPub() {}

    public static void initializeSdk(Context context, SdkConfiguration sdkConfiguration,
                                     SdkInitializationListener sdkInitializationListener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (sdkInitializationListener != null) sdkInitializationListener.onInitializationFinished();
        });
    }

    /** Tests only: true makes MoPub loads succeed (and show() run the shown/dismissed callbacks). */
    public static void setFillForTests(boolean fillForTests) {
        fill = fillForTests;
    }

    public static boolean isFillForTests() {
        return fill;
    }
}
