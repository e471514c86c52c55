// Stand-in for PRDownloader's com.downloader.PRDownloaderConfig: the HTTP timeouts in milliseconds.
package com.downloader;

public class PRDownloaderConfig {
    static final int DEFAULT_TIMEOUT = 20000;

    final int readTimeout;
    final int connectTimeout;

    private PRDownloaderConfig(int readTimeout, int connectTimeout) {
        this.readTimeout = readTimeout;
        this.connectTimeout = connectTimeout;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private int readTimeout = DEFAULT_TIMEOUT;
        private int connectTimeout = DEFAULT_TIMEOUT;

        public Builder setReadTimeout(int readTimeout) {
            this.readTimeout = readTimeout;
            return this;
        }

        public Builder setConnectTimeout(int connectTimeout) {
            this.connectTimeout = connectTimeout;
            return this;
        }

        public PRDownloaderConfig build() {
            return new PRDownloaderConfig(readTimeout, connectTimeout);
        }
    }
}
