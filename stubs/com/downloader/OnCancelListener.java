// Stand-in for PRDownloader's com.downloader.OnCancelListener.
// The stand-in never cancels; onCancel has an empty default so callers may leave it out.
package com.downloader;

public interface OnCancelListener {
    default void onCancel() {
    }
}
