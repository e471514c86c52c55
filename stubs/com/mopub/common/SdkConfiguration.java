// Stand-in for MoPub's com.mopub.common.SdkConfiguration (no ad server; the configuration carries nothing).
package com.mopub.common;

public class SdkConfiguration {
    private SdkConfiguration() {}

    public static class Builder {
        /**
         * The ad unit ID is ignored here, unlike MoPub, which keeps it.
         */
        public Builder(String adUnitId) {}

        public SdkConfiguration build() {
            return new SdkConfiguration();
        }
    }
}
