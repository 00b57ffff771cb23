/*
 * Holds the response to a section-shortening request, whose permalink sits inside an optional meta
 * object.
 */
package flipboard.model.flapresponse;

import flipboard.json.JsonSerializable;

public class ShortenSectionResponse extends FlipboardBaseResponse {
    public static class ShortenSectionResponseMeta extends JsonSerializable {
        public String permalink;
    }

    public String result;
    public ShortenSectionResponseMeta meta;

    public String getPermalink() {
        // Null when the response carried no meta object.
        return meta != null ? meta.permalink : null;
    }
}
