/*
 * Builds Glide image requests in two steps. A Loader holds the options gathered before the model
 * is known. load wraps that Loader in a CompleteLoader, which keeps a reference to it and writes
 * its own option calls into the same fields. Nothing reaches Glide until into, observe, preload,
 * getBitmap or getResponseBytes runs; at that point manager() picks the request scope and
 * options() turns the flags into RequestOptions. The static OkHttpClient is separate shared state,
 * created lazily and guarded by the class lock.
 */
package flipboard.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.Pair;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.ByteArrayOutputStream;

import flipboard.gui.FLMediaView;
import flipboard.model.Image;
import kotlin.Unit;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The image loader of the older screens: a small fluent facade over Glide.
 * {@code Load.with(context)} gives a {@link Loader} that collects options, {@code load(model)} gives
 * a {@link CompleteLoader} that knows what to load (a URL, an {@link Image}, a file, a resource)
 * and puts it into a view or hands out the bitmap.
 */
public final class Load {
    /**
     * Null until the first init or client() call. Read and written only inside static synchronized
     * methods, so two threads cannot create two clients.
     */
    private static OkHttpClient client;

    private Load() {
    }

    public static Loader with(Context context) {
        return new Loader(context);
    }

    public static Loader withFragment(Fragment fragment) {
        return new Loader(fragment);
    }

    public static Loader getInstance(Context context) {
        return with(context);
    }

    public static Loader instance(Context context) {
        return with(context);
    }

    /**
     * Idempotent: the first call creates the client, and later calls keep that same instance.
     */
    public static synchronized void init() {
        if (client == null) {
            client = new OkHttpClient();
        }
    }

    /** The HTTP client shared by image and file downloads. */
    public static synchronized OkHttpClient client() {
        init();
        return client;
    }

    /** False when the context is an activity already going away, which Glide refuses. */
    public static boolean canLoad(Context context) {
        // A context that is not an activity, such as the application context, gives null here and
        // counts as loadable.
        Activity activity = findActivity(context);
        return activity == null || !(activity.isFinishing() || activity.isDestroyed());
    }

    public static void clear(ImageView view) {
        // When the view's activity is finishing or destroyed, the clear is skipped entirely.
        if (view != null && canLoad(view.getContext())) {
            Glide.with(view.getContext()).clear(view);
        }
    }

    public static void clearMemoryCache() {
        Glide.get(appContext()).clearMemory();
    }

    public static void freeMemory() {
        clearMemoryCache();
    }

    public static void trimMemory(int level) {
        Glide.get(appContext()).trimMemory(level);
    }

    /** Drops the memory cache now and the disk cache in the background. */
    public static void clearCache() {
        clearMemoryCache();
        // Glide is looked up on the calling thread, but clearDiskCache runs on an IO worker
        // because Glide rejects disk clearing on the main thread. The lambda returns Unit.INSTANCE
        // because runTask takes a Kotlin function returning Unit.
        final Glide glide = Glide.get(appContext());
        HelpersKtKt.runTask(() -> {
            glide.clearDiskCache();
            return Unit.INSTANCE;
        });
    }

    public static void flushCache() {
        clearCache();
    }

    private static Context appContext() {
        return flipboard.app.FlipboardApplication.instance;
    }

    private static Activity findActivity(Context context) {
        // Unwraps base contexts until an Activity is found or the chain ends at a context that is
        // not a ContextWrapper.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /** Options collected before the model is known. */
    public static class Loader {
        final Context context;
        final Fragment fragment;
        /**
         * When both placeholders are set, options() uses this drawable and ignores placeholderRes.
         */
        Drawable placeholderDrawable;
        /**
         * Zero means no resource placeholder.
         */
        int placeholderRes;
        /**
         * options() applies at most one scaling mode: circle wins over centerCrop, and centerCrop
         * wins over fit.
         */
        boolean circle;
        boolean centerCrop;
        boolean fit;
        boolean bitmap;
        /**
         * The override size applies only when both width and height are positive.
         * asBitmapObservable passes these to getBitmap, where a non-positive value means original
         * size.
         */
        int width;
        int height;

        public Loader(Context context) {
            this.context = context;
            this.fragment = null;
        }

        public Loader(Fragment fragment) {
            this.context = fragment.getContext();
            this.fragment = fragment;
        }

        public Context getContext() {
            return context;
        }

        public Loader placeholder(int resId) {
            placeholderRes = resId;
            return this;
        }

        public Loader placeholder(Drawable drawable) {
            placeholderDrawable = drawable;
            return this;
        }

        public Loader placeholderRes(int resId) {
            return placeholder(resId);
        }

        public Loader placeholderColor(int color) {
            return placeholder(new ColorDrawable(color));
        }

        public Loader circleCrop() {
            circle = true;
            return this;
        }

        public Loader circle() {
            return circleCrop();
        }

        /** Avatars are shown round. */
        public Loader asAvatar() {
            return circleCrop();
        }

        public Loader forAvatar() {
            return circleCrop();
        }

        public Loader asBitmap() {
            bitmap = true;
            return this;
        }

        public Loader defaultOptions() {
            return this;
        }

        public Loader request() {
            return this;
        }

        public Loader prepare() {
            return this;
        }

        /**
         * The CompleteLoader keeps this Loader itself, not a copy. Reusing one Loader for a second
         * load therefore carries over any options the first CompleteLoader set.
         */
        public CompleteLoader load(Object model) {
            return new CompleteLoader(this, model);
        }

        public CompleteLoader loadImage(Object model) {
            return load(model);
        }

        public CompleteLoader loadUrl(Object model) {
            return load(model);
        }

        public CompleteLoader loadLogo(Object model) {
            return load(model);
        }

        public CompleteLoader setUri(Object model) {
            return load(model);
        }

        public CompleteLoader setImage(Object model) {
            return load(model);
        }
    }

    /** A load whose model is known: it goes into a view or gives its bitmap. */
    public static class CompleteLoader {
        final Loader loader;
        Object model;
        Image image;

        public CompleteLoader(Loader loader, Object model) {
            this.loader = loader;
            // An Image model is never handed to Glide; it is replaced by its largest URL.
            if (model instanceof Image) {
                withImage((Image) model);
            } else {
                this.model = model;
            }
        }

        /** Takes the URL from the image, the largest one it has. */
        public CompleteLoader withImage(Image image) {
            this.image = image;
            // A null image leaves a null model, so canLoad() and preload() do nothing for it.
            this.model = image == null ? null : image.getLargestAvailableUrl();
            return this;
        }

        public CompleteLoader placeholder(int resId) {
            loader.placeholder(resId);
            return this;
        }

        public CompleteLoader placeholder(Drawable drawable) {
            loader.placeholder(drawable);
            return this;
        }

        public CompleteLoader circleCrop() {
            loader.circleCrop();
            return this;
        }

        public CompleteLoader circle() {
            return circleCrop();
        }

        public CompleteLoader centerCrop() {
            loader.centerCrop = true;
            return this;
        }

        public CompleteLoader fit() {
            loader.fit = true;
            return this;
        }

        public CompleteLoader resize(int width, int height) {
            loader.width = width;
            loader.height = height;
            return this;
        }

        public CompleteLoader asBitmap() {
            loader.asBitmap();
            return this;
        }

        public CompleteLoader asIcon() {
            return this;
        }

        public CompleteLoader withDefaults() {
            return this;
        }

        public CompleteLoader applyDefaults() {
            return this;
        }

        public CompleteLoader applyDefaultOptions() {
            return this;
        }

        public CompleteLoader prepare() {
            return this;
        }

        public CompleteLoader forceLoad() {
            return this;
        }

        public boolean canLoad() {
            // Needs both a model and a context whose activity is still alive.
            return model != null && Load.canLoad(loader.context);
        }

        RequestManager manager() {
            // A fragment takes precedence, so Glide ties the request to the fragment's lifecycle
            // rather than the whole activity.
            return loader.fragment != null ? Glide.with(loader.fragment) : Glide.with(loader.context);
        }

        /**
         * Example: placeholderColor(red), circle and resize(200, 0) give a red placeholder and a
         * red error image with circleCrop, and no override because the height is 0.
         */
        RequestOptions options() {
            RequestOptions options = new RequestOptions();
            if (loader.placeholderDrawable != null) {
                options = options.placeholder(loader.placeholderDrawable).error(loader.placeholderDrawable);
            } else if (loader.placeholderRes != 0) {
                options = options.placeholder(loader.placeholderRes).error(loader.placeholderRes);
            }
            if (loader.circle) {
                options = options.circleCrop();
            } else if (loader.centerCrop) {
                options = options.centerCrop();
            } else if (loader.fit) {
                options = options.fitCenter();
            }
            if (loader.width > 0 && loader.height > 0) {
                options = options.override(loader.width, loader.height);
            }
            return options;
        }

        public void into(ImageView view) {
            // Checks only the context. Unlike preload, a null model is still passed to Glide here.
            if (view == null || !Load.canLoad(loader.context)) {
                return;
            }
            RequestManager manager = manager();
            // With asBitmap set, Glide decodes to a Bitmap; otherwise it loads a Drawable.
            RequestBuilder<?> request = loader.bitmap ? manager.asBitmap().load(model) : manager.load(model);
            request.apply(options()).into(view);
        }

        public void into(FLMediaView view) {
            if (view != null) {
                into(view.getRegularImageView());
            }
        }

        /** Loads into the view; emits the view once the image shows, or the load error. */
        public Observable<android.view.View> observe(final FLMediaView view) {
            // The request starts when a subscriber subscribes, and each subscription starts its
            // own request. Results arrive through Glide's listener callbacks.
            return Observable.create(subscriber -> manager().load(model).apply(options())
                    .listener(new com.bumptech.glide.request.RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(com.bumptech.glide.load.engine.GlideException e, Object m, com.bumptech.glide.request.target.Target<Drawable> target, boolean isFirstResource) {
                            subscriber.onError(e != null ? e : new Exception("image load failed"));
                            // Returning false lets Glide still apply its error drawable to the
                            // view.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object m, com.bumptech.glide.request.target.Target<Drawable> target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                            subscriber.onNext(view);
                            subscriber.onCompleted();
                            // Returning false lets Glide still set the drawable into the view
                            // after the subscriber has been told.
                            return false;
                        }
                    }).into(view.getRegularImageView()));
        }

        public void intoImageView(ImageView view) {
            into(view);
        }

        public void intoMediaView(FLMediaView view) {
            into(view);
        }

        public void display(ImageView view) {
            into(view);
        }

        /** Starts the download into the caches without showing it. */
        public void preload() {
            if (canLoad()) {
                manager().load(model).apply(options()).preload();
            }
        }

        public void prefetch() {
            preload();
        }

        /** Emits the bitmap of the given size (loaded on an IO thread) once. */
        public Observable<Bitmap> getBitmap(final int width, final int height) {
            // fromCallable defers the work until subscription. submit().get() blocks, hence
            // subscribeOn(io). Example: getBitmap(0, 300) asks for the original width and a 300
            // pixel height. A failed load surfaces as the exception thrown by get(), delivered to
            // onError.
            return Observable.fromCallable(() -> manager().asBitmap().load(model).apply(options())
                    .submit(width > 0 ? width : com.bumptech.glide.request.target.Target.SIZE_ORIGINAL,
                            height > 0 ? height : com.bumptech.glide.request.target.Target.SIZE_ORIGINAL).get())
                    .subscribeOn(Schedulers.io());
        }

        public Observable<Bitmap> fetchBitmap(int width, int height) {
            return getBitmap(width, height);
        }

        public Observable<Bitmap> observeBitmap(int width, int height) {
            return getBitmap(width, height);
        }

        public Observable<Bitmap> loadBitmap(int width, int height) {
            return getBitmap(width, height);
        }

        public Observable<Bitmap> asBitmap(int width, int height) {
            return getBitmap(width, height);
        }

        public Observable<Bitmap> fetch(int width, int height) {
            return getBitmap(width, height);
        }

        public Observable<Bitmap> observe(int width, int height) {
            // Unlike the other aliases, this one delivers results on the main thread.
            return getBitmap(width, height).observeOn(AndroidSchedulers.mainThread());
        }

        public Observable<Bitmap> asBitmapObservable() {
            return getBitmap(loader.width, loader.height);
        }

        /** Shows the picture in the view on the main thread, then emits the view once. */
        public Observable<android.view.View> intoObservable(final FLMediaView view) {
            // The bitmap is fetched on IO, and observeOn moves the map step to the main thread
            // because it touches the view.
            return asBitmapObservable().observeOn(AndroidSchedulers.mainThread()).map(bitmap -> {
                view.setBitmap(bitmap);
                return view;
            });
        }

        /** Delivers the bitmap, at the size given by resize, to the observer on the main thread. */
        public void fetchBitmap(Observer<Bitmap> observer) {
            // This subscription is not returned, so the caller cannot unsubscribe it.
            asBitmapObservable().observeOn(AndroidSchedulers.mainThread()).subscribe(observer);
        }

        /**
         * The downloaded image bytes with their media type (read from the image itself), loaded now
         * on the calling thread, or null when the download fails.
         */
        public Pair<byte[], MediaType> getResponseBytes() {
            try {
                // The download lands in Glide's disk cache as a file. submit().get() blocks until
                // it is there, so this must not be called on the main thread.
                File file = manager().asFile().load(model).submit().get();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                try (InputStream in = new FileInputStream(file)) {
                    byte[] buffer = new byte[8192];
                    int n;
                    // The loop ends when read returns -1 at end of stream.
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                }
                byte[] bytes = out.toByteArray();
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Decodes only the header, so no pixels are allocated, yet outMimeType gets filled
                // in when the format is recognised.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
                // An unrecognised format still returns the bytes, paired with a null media type.
                MediaType mediaType = options.outMimeType != null ? MediaType.parse(options.outMimeType) : null;
                return new Pair<>(bytes, mediaType);
            } catch (Exception e) {
                // Any failure, including the download, file reading or interruption of get(),
                // yields null instead of an exception.
                return null;
            }
        }
    }
}
