/*
 * Holds the response to a URL-shortening request, whose meta object carries a URL read through
 * getLongUrl.
 */
package flipboard.model.flapresponse;

import androidx.annotation.Nullable;

import flipboard.json.JsonSerializable;

public class ShortenURLResponse extends FlipboardBaseResponse {
    public static class Meta extends JsonSerializable {
        public String url;
    }

    public String result;
    public Meta meta;

    @Nullable
    public String getLongUrl() {
        // Null whenever meta is missing, as the annotation warns.
        return meta != null ? meta.url : null;
    }
}
