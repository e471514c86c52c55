// Stand-in for Unity Ads 3's com.unity3d.services.banners.BannerView: a plain empty banner view. There is no
// ad server: load answers onBannerFailedToLoad ("No fill") on the main looper unless UnityAds.setFillForTests(true).
package com.unity3d.services.banners;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;
import com.unity3d.ads.UnityAds;

public class BannerView extends FrameLayout {
    private IListener listener;

    public BannerView(Activity activity, String placementId, UnityBannerSize size) {
        // Placement and size are ignored, unlike Unity Ads, which loads and sizes the banner by
        // them.
        super(activity);
    }

    public IListener getListener() {
        return listener;
    }

    public void setListener(IListener listener) {
        this.listener = listener;
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(() -> {
            IListener current = listener;
            if (current == null) return;
            if (UnityAds.isFillForTests()) current.onBannerLoaded(this);
            else current.onBannerFailedToLoad(this, new BannerErrorInfo("No fill"));
        });
    }

    public interface IListener {
        void onBannerLoaded(BannerView bannerAdView);

        void onBannerClick(BannerView bannerAdView);

        void onBannerFailedToLoad(BannerView bannerAdView, BannerErrorInfo errorInfo);

        void onBannerLeftApplication(BannerView bannerView);
    }
}
