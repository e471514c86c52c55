// Stand-in for Unity Ads 3's com.unity3d.ads.UnityAds. There is no ad server: initialize reports
// onUnityAdsError(INITIALIZE_FAILED) on the main looper to each listener added since its last report,
// isReady is false and show does nothing, unless a test calls setFillForTests(true): then initialize
// reports nothing, isReady is true and show runs onUnityAdsStart and onUnityAdsFinish(COMPLETED).
package com.unity3d.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class UnityAds {
    public enum UnityAdsError {
        /**
         * Only one error value exists here; Unity Ads defines several more.
         */
        INITIALIZE_FAILED
    }

    public enum FinishState {
        COMPLETED
    }

    private static final Set<IUnityAdsListener> listeners = new LinkedHashSet<>();
    // Listeners not yet told of the initialization result (the SDK reports it once to each listener).
    private static final Set<IUnityAdsListener> uninformed = new LinkedHashSet<>();
    private static volatile boolean fill;

    private UnityAds() {}

    public static void addListener(IUnityAdsListener listener) {
        listeners.add(listener);
        uninformed.add(listener);
    }

    public static void removeListener(IUnityAdsListener listener) {
        listeners.remove(listener);
        uninformed.remove(listener);
    }

    public static void initialize(Context context, String gameId, boolean testMode) {
        if (fill) return;
        List<IUnityAdsListener> told = new ArrayList<>(uninformed);
        uninformed.clear();
        new Handler(Looper.getMainLooper()).post(() -> {
            for (IUnityAdsListener listener : told) {
                if (listeners.contains(listener)) {
                    listener.onUnityAdsError(UnityAdsError.INITIALIZE_FAILED, "No ad server (Unity Ads stand-in)");
                }
            }
        });
    }

    /**
     * The placement is ignored, unlike Unity Ads, which reports readiness per placement.
     */
    public static boolean isReady(String placementId) {
        return fill;
    }

    public static void show(Activity activity, String placementId) {
        if (!isReady(placementId)) return;
        new Handler(Looper.getMainLooper()).post(() -> {
            for (IUnityAdsListener listener : new ArrayList<>(listeners)) {
                listener.onUnityAdsStart(placementId);
                listener.onUnityAdsFinish(placementId, FinishState.COMPLETED);
            }
        });
    }

    /** Tests only: true makes Unity ads ready and banner loads succeed. */
    public static void setFillForTests(boolean fillForTests) {
        fill = fillForTests;
    }

    public static boolean isFillForTests() {
        return fill;
    }
}
