// Stand-in for Google Mobile Ads' com.google.android.gms.ads.LoadAdError (no ad server: loads fail with
// code 3, "No fill").
package com.google.android.gms.ads;

public final class LoadAdError extends AdError {
    public LoadAdError(int code, String message) {
        super(code, message);
    }
}
