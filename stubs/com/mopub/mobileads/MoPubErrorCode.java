// Stand-in for MoPub's com.mopub.mobileads.MoPubErrorCode (no ad server, so loads fail with NO_FILL).
package com.mopub.mobileads;

public enum MoPubErrorCode {
    /**
     * Only NO_FILL exists here; MoPub defines many more codes.
     */
    NO_FILL
}
