// Stand-in for MoPub's com.mopub.mobileads.MoPubInterstitial. There is no ad server: load answers
// onInterstitialFailed(NO_FILL) on the main looper unless MoPub.setFillForTests(true); then it becomes
// ready, and show() runs onInterstitialShown and onInterstitialDismissed.
package com.mopub.mobileads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import com.mopub.common.MoPub;

/**
 * Ignores its activity and ad unit id and never contacts a server, so whether a load fills depends
 * only on MoPub's test flag.
 */
public class MoPubInterstitial {
    private InterstitialAdListener interstitialAdListener;
    private boolean ready;

    public MoPubInterstitial(Activity activity, String adUnitId) {
    }

    public InterstitialAdListener getInterstitialAdListener() {
        return interstitialAdListener;
    }

    public void setInterstitialAdListener(InterstitialAdListener interstitialAdListener) {
        this.interstitialAdListener = interstitialAdListener;
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(() -> {
            ready = MoPub.isFillForTests();
            InterstitialAdListener listener = interstitialAdListener;
            if (listener == null) return;
            if (ready) listener.onInterstitialLoaded(this);
            else listener.onInterstitialFailed(this, MoPubErrorCode.NO_FILL);
        });
    }

    public boolean isReady() {
        return ready;
    }

    public boolean show() {
        if (!ready) return false;
        ready = false;
        new Handler(Looper.getMainLooper()).post(() -> {
            InterstitialAdListener listener = interstitialAdListener;
            if (listener == null) return;
            // Dismissal follows at once with nothing on screen, and onInterstitialClicked is never
            // called.
            listener.onInterstitialShown(this);
            listener.onInterstitialDismissed(this);
        });
        return true;
    }

    public interface InterstitialAdListener {
        void onInterstitialLoaded(MoPubInterstitial interstitial);

        void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode);

        void onInterstitialShown(MoPubInterstitial interstitial);

        void onInterstitialClicked(MoPubInterstitial interstitial);

        void onInterstitialDismissed(MoPubInterstitial interstitial);
    }
}
