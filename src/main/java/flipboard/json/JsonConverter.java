/*
 * Plugs into Retrofit as a converter factory: every response body is parsed into the method's
 * declared type, and every request body is serialized to JSON bytes sent with a JSON media type.
 * The factory never returns null, so it accepts every type it is asked about.
 */
package flipboard.json;

import java.io.IOException;
import java.io.InputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Lets the Flap API speak JSON through the app's own serializer: response bodies are read into the
 * declared type and request bodies are written as JSON.
 */
public class JsonConverter extends Converter.Factory {
    /**
     * Content type of each request body; the charset parameter declares the bytes as UTF-8.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=UTF-8");

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(final Type type, Annotation[] annotations, Retrofit retrofit) {
        return new Converter<ResponseBody, Object>() {
            @Override
            public Object convert(ResponseBody body) throws IOException {
                // The finally block closes the body whether parsing succeeds or throws; the
                // declared Type, generics included, drives deserialization.
                try (InputStream stream = body.byteStream()) {
                    return JsonSerializationWrapper.readFromStreamType(stream, type);
                } finally {
                    body.close();
                }
            }
        };
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
        return new Converter<Object, RequestBody>() {
            @Override
            public RequestBody convert(Object value) {
                // The declared type is not passed on, so only the value itself goes to the
                // serializer.
                return RequestBody.create(JsonSerializationWrapper.toJsonBytes(value), JSON);
            }
        };
    }
}
