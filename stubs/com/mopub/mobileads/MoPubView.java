// Stand-in for MoPub's com.mopub.mobileads.MoPubView: a plain empty banner view. There is no ad server:
// loadAd answers onBannerFailed(NO_FILL) on the main looper unless MoPub.setFillForTests(true).
package com.mopub.mobileads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;
import com.mopub.common.MoPub;

/**
 * Keeps the ad unit id only for its getter, because loadAd ignores it and never adds an ad view to
 * the layout.
 */
public class MoPubView extends FrameLayout {
    private String adUnitId;
    private BannerAdListener bannerAdListener;

    public MoPubView(Context context) {
        super(context);
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public BannerAdListener getBannerAdListener() {
        return bannerAdListener;
    }

    public void setBannerAdListener(BannerAdListener bannerAdListener) {
        this.bannerAdListener = bannerAdListener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            BannerAdListener listener = bannerAdListener;
            if (listener == null) return;
            if (MoPub.isFillForTests()) listener.onBannerLoaded(this);
            else listener.onBannerFailed(this, MoPubErrorCode.NO_FILL);
        });
    }

    public interface BannerAdListener {
        void onBannerLoaded(MoPubView banner);

        void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode);
    }
}
