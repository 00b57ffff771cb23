/*
 * Fetches image bytes for Glide over OkHttp. loadData builds a request from the GlideUrl's address
 * and headers, runs it synchronously and passes the body stream to the callback, or reports the
 * error. The opened stream and response body are kept in fields so that cleanup can close them
 * after Glide finishes reading.
 */
package flipboard.io;

import androidx.annotation.NonNull;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.HttpException;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.util.ContentLengthInputStream;

import flipboard.util.FlipboardUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * A DataFetcher that retrieves an {@link java.io.InputStream}
 * for a model object.
 */
public class OkHttpStreamFetcher implements DataFetcher<InputStream> {
    private final OkHttpClient client;
    private final GlideUrl glideUrl;

    /**
     * Set by openStream. Either can still be null in cleanup if the request failed before it got
     * that far.
     */
    private InputStream stream;
    private ResponseBody responseBody;

    @Override
    public final void loadData(@NonNull Priority priority, @NonNull DataCallback<? super InputStream> callback) {
        try {
            // execute blocks the calling thread. IOException and runtime errors, including
            // HttpException, go to onLoadFailed instead of propagating.
            callback.onDataReady(openStream());
        } catch (IOException | RuntimeException e) {
            callback.onLoadFailed(e);
        }
    }

    public OkHttpStreamFetcher(OkHttpClient client, GlideUrl glideUrl) {
        this.client = client;
        this.glideUrl = glideUrl;
    }

    private InputStream openStream() throws IOException {
        Request.Builder builder = new Request.Builder()
                .url(glideUrl.toStringUrl());
        for (Map.Entry<String, String> headerEntry : glideUrl.getHeaders().entrySet()) {
            try {
                // OkHttp rejects illegal header names or values with IllegalArgumentException.
                // Debug builds rethrow it; other builds print it and send the request without that
                // header.
                builder.addHeader(headerEntry.getKey(), headerEntry.getValue());
            } catch (IllegalArgumentException e) {
                if (FlipboardUtil.isDebugBuild()) {
                    throw e;
                }
                e.printStackTrace();
            }
        }
        Request r = builder.build();
        Response response = client.newCall(r).execute();
        // The body is stored before the status check, so cleanup still closes it when a failed
        // response throws HttpException.
        responseBody = response.body();
        if (!response.isSuccessful()) {
            throw new HttpException(response.message(), response.code());
        }
        long contentLength = responseBody.contentLength();
        // The body stream is wrapped together with its declared length, which OkHttp reports as -1
        // when the length is unknown.
        stream = ContentLengthInputStream.obtain(responseBody.byteStream(), contentLength);
        return stream;
    }

    @Override
    public final void cleanup() {
        // The stream is closed before the body, and an IOException from closing the stream is
        // ignored.
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                // Ignored
            }
        }
        if (responseBody != null) {
            responseBody.close();
        }
    }

    @NonNull
    @Override
    public Class<InputStream> getDataClass() {
        return InputStream.class;
    }

    @NonNull
    @Override
    public DataSource getDataSource() {
        return DataSource.REMOTE;
    }

    /**
     * A running request is not interrupted; cleanup still closes whatever was opened.
     */
    @Override
    public final void cancel() {
        // do nothing.
    }
}
