// Stand-in for Unity Ads 3's com.unity3d.services.banners.BannerErrorInfo (no ad server: banners fail with "No fill").
package com.unity3d.services.banners;

public class BannerErrorInfo {
    public final String errorMessage;

    public BannerErrorInfo(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
