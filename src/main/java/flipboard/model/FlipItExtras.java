/*
 * JSON model that pairs a URL with a nested data object holding a gift object, an intent string
 * and a map of string context values.
 */
package flipboard.model;

import androidx.collection.ArrayMap;

import flipboard.json.JsonSerializable;

public class FlipItExtras extends JsonSerializable {
    public static class RelatedData extends JsonSerializable {
        public GiftOfFlipboardObject gift_of_flipboard;
        public String intent;
        public ArrayMap<String, String> context;
    }
    public RelatedData data;
    public String url;

}
