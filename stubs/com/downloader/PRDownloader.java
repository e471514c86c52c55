// Stand-in for PRDownloader's com.downloader.PRDownloader: keeps the configured timeouts and
// starts plain HTTP downloads.
package com.downloader;

import android.content.Context;

import com.downloader.request.DownloadRequestBuilder;

public final class PRDownloader {
    private static PRDownloaderConfig config = PRDownloaderConfig.newBuilder().build();

    private PRDownloader() {
    }

    /**
     * Ignores the context and keeps only the timeouts; the library's initialize also sets up its
     * download queue.
     */
    public static void initialize(Context context, PRDownloaderConfig downloaderConfig) {
        config = downloaderConfig;
    }

    public static DownloadRequestBuilder download(String url, String dirPath, String fileName) {
        return new DownloadRequestBuilder(url, dirPath, fileName, config.readTimeout, config.connectTimeout);
    }
}
