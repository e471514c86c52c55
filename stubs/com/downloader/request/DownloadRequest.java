// Stand-in for PRDownloader's com.downloader.request.DownloadRequest: downloads the URL over
// HTTP to dirPath/fileName on a worker thread and reports to its listeners on the main looper.
package com.downloader.request;

import android.os.Handler;
import android.os.Looper;

import com.downloader.Error;
import com.downloader.OnCancelListener;
import com.downloader.OnDownloadListener;
import com.downloader.OnPauseListener;
import com.downloader.OnProgressListener;
import com.downloader.OnStartOrResumeListener;
import com.downloader.Progress;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicInteger;

public class DownloadRequest {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    private final String url;
    private final String dirPath;
    private final String fileName;
    private final int readTimeout;
    private final int connectTimeout;
    private final Handler main = new Handler(Looper.getMainLooper());
    private OnStartOrResumeListener onStartOrResumeListener;
    private OnProgressListener onProgressListener;

    DownloadRequest(String url, String dirPath, String fileName, int readTimeout, int connectTimeout) {
        this.url = url;
        this.dirPath = dirPath;
        this.fileName = fileName;
        this.readTimeout = readTimeout;
        this.connectTimeout = connectTimeout;
    }

    public DownloadRequest setOnStartOrResumeListener(OnStartOrResumeListener listener) {
        onStartOrResumeListener = listener;
        return this;
    }

    // The stand-in never pauses or cancels, so these two listeners are never called.
    public DownloadRequest setOnPauseListener(OnPauseListener listener) {
        return this;
    }

    public DownloadRequest setOnCancelListener(OnCancelListener listener) {
        return this;
    }

    public DownloadRequest setOnProgressListener(OnProgressListener listener) {
        onProgressListener = listener;
        return this;
    }

    public int start(final OnDownloadListener listener) {
        // Ids here just count up from 1; the library derives the id from url, dirPath and
        // fileName, so starting the same download again gives the same id.
        int id = NEXT_ID.getAndIncrement();
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                download(listener);
            }
        }, "PRDownloader-" + id);
        worker.setDaemon(true);
        worker.start();
        return id;
    }

    private void download(final OnDownloadListener listener) {
        if (onStartOrResumeListener != null) {
            final OnStartOrResumeListener started = onStartOrResumeListener;
            main.post(new Runnable() {
                @Override
                public void run() {
                    started.onStartOrResume();
                }
            });
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(connectTimeout);
            connection.setReadTimeout(readTimeout);
            int status = connection.getResponseCode();
            if (status >= 400) {
                deliverError(listener, new Error(true, false));
                return;
            }
            long total = connection.getContentLengthLong();
            File dir = new File(dirPath);
            dir.mkdirs();
            long done = 0;
            try (InputStream in = connection.getInputStream();
                 OutputStream out = new FileOutputStream(new File(dir, fileName))) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    done += read;
                    deliverProgress(new Progress(done, total));
                }
            }
            main.post(new Runnable() {
                @Override
                public void run() {
                    listener.onDownloadComplete();
                }
            });
        } catch (IOException | RuntimeException e) {
            deliverError(listener, new Error(false, true));
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private void deliverProgress(final Progress progress) {
        if (onProgressListener == null) {
            return;
        }
        final OnProgressListener progressListener = onProgressListener;
        main.post(new Runnable() {
            @Override
            public void run() {
                progressListener.onProgress(progress);
            }
        });
    }

    private void deliverError(final OnDownloadListener listener, final Error error) {
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onError(error);
            }
        });
    }
}
