/*
 * Plugs OkHttp into Glide as the loader for GlideUrl models. A Factory holds one client and builds
 * loaders that all use it. Each loader turns a model into LoadData keyed by the GlideUrl itself,
 * with a new OkHttpStreamFetcher doing the request. The no-argument Factory uses a single
 * process-wide client that is created the first time it is needed.
 */
package flipboard.io;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;

import java.io.InputStream;

import okhttp3.OkHttpClient;

public class OkHttpUrlLoader implements ModelLoader<GlideUrl, InputStream> {
    private final OkHttpClient client;

    /**
     * The default factory for {@link OkHttpUrlLoader}s.
     */
    public static class Factory implements ModelLoaderFactory<GlideUrl, InputStream> {
        /**
         * volatile together with the second null check inside the lock means that racing threads
         * create only one client and see it fully built.
         */
        private static volatile OkHttpClient sharedClient;
        private OkHttpClient client;

        private static OkHttpClient getSharedClient() {
            if (sharedClient == null) {
                synchronized (OkHttpUrlLoader.Factory.class) {
                    if (sharedClient == null) {
                        sharedClient = new OkHttpClient();
                    }
                }
            }
            return sharedClient;
        }

        /**
         * Constructor for a new Factory that runs requests using a static singleton client.
         */
        public Factory() {
            this(getSharedClient());
        }

        /**
         * Constructor for a new Factory that runs requests using given client.
         *
         * @param client the client used for requests.
         */
        public Factory(OkHttpClient client) {
            this.client = client;
        }

        @Override
        public final ModelLoader<GlideUrl, InputStream> build(@NonNull MultiModelLoaderFactory factories) {
            // Each call returns a new loader, but all of them share this factory's client.
            return new OkHttpUrlLoader(client);
        }

        @Override
        public void teardown() {
        }
    }

    public OkHttpUrlLoader(OkHttpClient client) {
        this.client = client;
    }

    @Override
    public final LoadData<InputStream> buildLoadData(@NonNull GlideUrl model, int width, int height, @NonNull Options options) {
        // Width, height and options are not used. The model is both the cache key and the source
        // of the URL and headers.
        return new LoadData<>(model, new OkHttpStreamFetcher(client, model));
    }

    @Override
    public boolean handles(@NonNull GlideUrl model) {
        // Every GlideUrl is accepted.
        return true;
    }
}
