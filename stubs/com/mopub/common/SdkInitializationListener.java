// Stand-in for MoPub's com.mopub.common.SdkInitializationListener (no ad server).
package com.mopub.common;

public interface SdkInitializationListener {
    void onInitializationFinished();
}
