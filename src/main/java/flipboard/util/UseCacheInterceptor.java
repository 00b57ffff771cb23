/*
 * OkHttp interceptor that passes each request on unchanged and replaces the response's
 * Cache-Control header with a public max-age of 86400 × 356 seconds, so the response is cacheable
 * whatever the server sent.
 */
package flipboard.util;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class UseCacheInterceptor implements Interceptor {
    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        request = request.newBuilder().build();
        Response originalResponse = chain.proceed(request);
        // Rewrites the response so it may be cached for 356 days
        return originalResponse.newBuilder()
                .header("Cache-Control", "public,max-age=" + (86400 * 356))
                .build();
    }
}
