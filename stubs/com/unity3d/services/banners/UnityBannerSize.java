// Stand-in for Unity Ads 3's com.unity3d.services.banners.UnityBannerSize (no ad server).
package com.unity3d.services.banners;

public class UnityBannerSize {
    private final int width;
    private final int height;

    public UnityBannerSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
