/*
 * Download helpers built on the shared httpClient. init derives that client from NetworkManager's
 * client with a cache interceptor and a CDN-host rewrite. A background task then creates a 32 MB
 * cache, rebuilds the client with it, and wakes threads blocked in flushCache on cacheLock. The Rx
 * methods run on the io scheduler, and downloadToTempFile reuses a temp file named by the MD5 of
 * the rewritten url. The blocking fetch helpers return null instead of throwing.
 */
package flipboard.util;

import android.content.Context;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import flipboard.app.FlipboardApplication;
import flipboard.io.NetworkManager;
import flipboard.service.FlipboardManager;
import flipboard.toolbox.AndroidUtil;
import flipboard.toolbox.JavaUtil;
import flipboard.toolbox.rx.ObserverAdapter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import okhttp3.Cache;
import okhttp3.CacheControl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Okio;
import okio.Sink;

import rx.Observable;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class Download {

	/**
	 * Blocks until init's background task has set cache and called notifyAll on cacheLock. IO and
	 * interrupt failures are only printed.
	 */
	public static void flushCache() {
		try {
			synchronized (cacheLock) {
				// The loop re-checks after each wakeup, so a spurious wakeup cannot pass a null
				// cache.
				while (cache == null) {
					cacheLock.wait();
				}
				cache.flush();
			}
		} catch (IOException | InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The rewritten url is the temp-file key. If that file already exists, it is emitted without
	 * any network request.
	 */
	public static Observable<File> downloadToTempFile(final String url, final OkHttpClient client) {
		final String replacedUrl = FlipboardUtil.replaceCdnHost(url, false);
		return Observable.just(replacedUrl)
				.subscribeOn(Schedulers.io())
				.flatMap(new Func1<String, Observable<File>>() {
					@Override
					public Observable<File> call(String url) {
						final File file = getTempFile(replacedUrl);
						if (file.exists()) {
							log.info("downloadToTempFile exists = " + replacedUrl);
							return Observable.just(file);
						} else {
							return openResponseBody(replacedUrl, client)
									.map(new Func1<ResponseBody, File>() {
										@Override
										public File call(final ResponseBody responseBody) {
											log.info("downloadToTempFile " + replacedUrl);
											// Writes to a separately named file, hashed from the
											// url plus the current time, and renames it
											// afterwards, so a partial download never takes the
											// final name.
											final File tempFile = getTempFile(replacedUrl + System.currentTimeMillis());
											IOException exception = null;
											Sink sink = null;
											try {
												sink = Okio.sink(tempFile);
												try {
													responseBody.source().readAll(sink);
												} catch (IOException e) {
													exception = e;
													e.printStackTrace();
												} finally {
													JavaUtil.closeQuietly(responseBody);
												}
											} catch (FileNotFoundException e) {
												e.printStackTrace();
												exception = e;
											} finally {
												JavaUtil.closeQuietly(sink);
											}
											// A failure to open or read the file is rethrown
											// unchecked, so subscribers receive it through
											// onError.
											if (exception != null) {
												throw new RuntimeException(exception);
											}
											final File file = getTempFile(replacedUrl);
											tempFile.renameTo(file);
											return file;
										}
									});
						}
					}
				});
	}

	public static Observable<Pair<byte[], String>> downloadBytes(String url) {
		// Uses the client built by init.
		return downloadBytesWith(url, httpClient);
	}

	public static Observable<Pair<byte[], String>> downloadBytesWith(final String url, final OkHttpClient client) {
		return Observable.just(url)
				.subscribeOn(Schedulers.io())
				.map(new Func1<String, Pair<byte[], String>>() {
					@Override
					public Pair<byte[], String> call(String url) {
						return fetchBytes(url, client);
					}
				});
	}

	/**
	 * Blocking GET that returns the body bytes with the content type as a string. Any response
	 * outside 200..299, or any exception, gives null.
	 */
	public static Pair<byte[], String> fetchBytes(String url, OkHttpClient client) {
		try {
			Request req = new Request.Builder()
					.url(url)
					.build();
			Response response = client.newCall(req).execute();
			if (!response.isSuccessful()) {
				response.close();
				return null;
			}
			ResponseBody responseBody = response.body();
			byte[] bytes = responseBody.bytes();
			String contentType = responseBody.contentType().toString();
			responseBody.close();
			return new Pair<>(bytes, contentType);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Emits the open body, which the subscriber must close. A response outside 200..299 is closed
	 * and then reaches onError as a wrapped IOException.
	 */
	public static Observable<ResponseBody> openResponseBody(final String url, final OkHttpClient client) {
		return Observable.just(url)
				.subscribeOn(Schedulers.io())
				.map(new Func1<String, ResponseBody>() {
					@Override
					public ResponseBody call(String url) {
						ResponseBody body = null;
						try {
							Request req = new Request.Builder()
									.url(url)
									.build();
							Response response = client.newCall(req).execute();
							if (!response.isSuccessful()) {
								response.close();
								throw new IOException("Unexpected response code " + response.code());
							}
							body = response.body();
						} catch (IOException e) {
							e.printStackTrace();
							throw new RuntimeException(e);
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Null only when the request threw an unexpected exception, which later fails in map.
						return body;
					}
				});
	}

	public static final Set<String> inProgressUrls = new HashSet<>();

	/**
	 * Null until init's background task creates it; it is assigned under cacheLock.
	 */
	public static Cache cache;

	/**
	 * Monitor for cache: flushCache waits on it and init notifies it.
	 */
	public static final Object cacheLock = new Object();

	/**
	 * Returns null if the external cache directory can't be accessed.
	 */
	@Nullable
	public static File getCacheDirectory(Context context, String location) {
		// "external" gives the app's external download-cache folder only if it is readable;
		// "internal" gives the private folder from getDir; any other name gives null.
		if (location.equals("external")) {
			File f = context.getExternalFilesDir("download-cache");
			if (f != null && f.canRead()) {
				return f;
			}
		} else if (location.equals("internal")) {
			return context.getDir("download-cache", 0);
		}

		return null;
	}

	public static OkHttpClient httpClient;

	public static void init(final Context context) {
		final OkHttpClient.Builder builder = NetworkManager.instance.client.newBuilder();
		// The cache is attached in the background, so httpClient is built first and rebuilt with
		// the cache once it exists.
		builder.interceptors().add(new UseCacheInterceptor());
		// Added after UseCacheInterceptor, so the host rewrite runs second among the application
		// interceptors.
		builder.addInterceptor(new Interceptor() {
			@Override
			public Response intercept(Interceptor.Chain chain) throws IOException {
				// Rewrite the request url's CDN host
				Request request = chain.request();
				String url = request.url().toString();
				String replacedUrl = FlipboardUtil.replaceCdnHost(url, false);
				Request newRequest = request.newBuilder().url(replacedUrl).build();
				return chain.proceed(newRequest);
			}
		});
		httpClient = builder.build();
		FlipboardManager.instance.executeBackground("Download:init", new Runnable() {
			@Override
			public void run() {
				// The location comes from app settings and defaults to "external".
				String preferredLocation = context.getSharedPreferences("redboard_settings", Context.MODE_PRIVATE).getString("cache_location", "external");

				File cacheDir = null;
				try {
					cacheDir = getCacheDirectory(context, preferredLocation);
				} catch (NullPointerException ex) {
					ex.printStackTrace();
				}

				// A null result, including one from a caught NullPointerException, falls back to
				// internal storage.
				if (cacheDir == null) {
					// Revert to internal storage and clear out the external cache if we can't access it.
					cacheDir = getCacheDirectory(context, "internal");
					JavaUtil.deleteFile(getCacheDirectory(context, "external"));
				} else {
					// Clear out the other cache so we don't keep two caches at the same time
					JavaUtil.deleteFile(getCacheDirectory(context, preferredLocation.equals("internal") ? "external" : "internal"));
				}
				synchronized (cacheLock) {
					// 32 * 1024 * 1024 = 33,554,432 bytes.
					cache = new Cache(cacheDir, 32 * 1024 * 1024);
					// Replaces the shared client; code still holding the earlier client keeps
					// working without this cache.
					httpClient = httpClient.newBuilder().cache(cache).build();
					cacheLock.notifyAll();
				}
				try {
					// Also deletes AndroidUtil's cache folders for both locations; failures are
					// only printed.
					JavaUtil.deleteFile(AndroidUtil.getCacheDirectory(context, "external"));
					JavaUtil.deleteFile(AndroidUtil.getCacheDirectory(context, "internal"));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	@NonNull
	public static File getTempFile(String urlString) {
		File cacheDir = FlipboardApplication.instance.getCacheDir();
		File tempCacheDir = new File(cacheDir, "temp-cache");
		if (tempCacheDir.isFile()) {
			tempCacheDir.delete();
		}
		tempCacheDir.mkdirs();
		String fileName = JavaUtil.md5(urlString);
		return new File(tempCacheDir, fileName);
	}

	public static @Nullable
	Pair<byte[], MediaType> fetchBytesNow(String url) {
		return fetchBytesBlocking(url, httpClient);
	}

	public static @Nullable
	Pair<byte[], MediaType> fetchBytesBlocking(String url, OkHttpClient client) {
		ResponseBody body = null;
		try {
			Request req = new Request.Builder()
					.cacheControl(CacheControl.FORCE_NETWORK)
					.url(url)
					.build();
			Response response = client.newCall(req).execute();
			if (!response.isSuccessful()) {
				response.close();
				return null;
			}
			body = response.body();
			byte[] bytes = body.bytes();
			body.close();
			if (bytes != null && bytes.length > 0) {
				return new Pair<>(bytes, body.contentType());
			}

		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Logging is switched on or off by the CDN-log setting when the class loads.
	 */
	public static final Log log = Log.getLog("Download", FlipboardUtil.isCdnLogEnabled());

	/**
	 * Asynchronous: the counters change only when a download finishes, and failed downloads, which
	 * emit null, are not counted.
	 */
	public static void downloadAndCount(String url, final AtomicInteger count, final AtomicLong totalBytes) {
		downloadBytes(url).subscribe(new ObserverAdapter<Pair<byte[], String>>() {
			@Override
			public void onNext(Pair<byte[], String> pair) {
				if (pair == null) {
					return;
				}
				count.incrementAndGet();
				totalBytes.addAndGet(pair.first.length);
			}
		});
	}

}
