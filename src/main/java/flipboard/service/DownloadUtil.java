/*
 * A single HTTP GET is streamed straight into the target file in 8 KB reads, with progress
 * reported only when the server sends a content length. A non-2xx status or a null url is raised
 * as an IOException, so it takes the same failure path as a network or disk error. The connection
 * is disconnected whether the download succeeded or failed.
 */
package flipboard.service;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one URL to a file on the calling thread (start() blocks), reporting progress in
 * percent and then success or failure to the listener.
 */
public class DownloadUtil {

    public interface OnDownloadListener {
        void onDownloadSuccess();

        void onDownloadProgress(int progress);

        void onDownloadFailed(Exception e);
    }

    private final String url;
    private final String filePath;
    private final int threadCount;
    private final OnDownloadListener listener;

    private DownloadUtil(String url, String filePath, int threadCount, OnDownloadListener listener) {
        this.url = url;
        this.filePath = filePath;
        // Values below one become one, so 0 or -3 are both stored as 1.
        this.threadCount = Math.max(1, threadCount);
        this.listener = listener;
    }

    /** threadCount is the number of parts fetched at once; one part is all this fetches. */
    public static DownloadUtil create(String url, String filePath, int threadCount, OnDownloadListener listener) {
        return new DownloadUtil(url, filePath, threadCount, listener);
    }

    public void start() {
        HttpURLConnection connection = null;
        File file = new File(filePath);
        try {
            if (url == null) {
                throw new IOException("no url");
            }
            connection = (HttpURLConnection) new URL(url).openConnection();
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300) {
                throw new IOException("download failed with HTTP " + code);
            }
            // This is -1 when the server sends no length, and then no progress calls are made at
            // all.
            long total = connection.getContentLengthLong();
            File parent = file.getParentFile();
            // Missing parent directories are created first so that FileOutputStream can open the
            // file.
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                long done = 0;
                int lastProgress = -1;
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    done += n;
                    if (total > 0) {
                        // Multiplying before dividing keeps whole percents exact in long
                        // arithmetic: 4096 of 8192 bytes gives 50.
                        int progress = (int) (done * 100 / total);
                        // Only a change of percent is reported, so several reads within one
                        // percent make a single call.
                        if (progress != lastProgress && listener != null) {
                            lastProgress = progress;
                            listener.onDownloadProgress(progress);
                        }
                    }
                }
            }
            // This runs after try-with-resources has closed both streams, so the file is complete
            // when success is reported.
            if (listener != null) {
                listener.onDownloadSuccess();
            }
        } catch (Exception e) {
            // Whatever is at filePath is deleted on every failure, even one that happens before
            // any byte is written.
            file.delete();
            if (listener != null) {
                listener.onDownloadFailed(e);
            }
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
