/*
 * Converts InteractionLikeRequest to and from JSON with Moshi, using one String adapter for both
 * fields. fromJson collects the values by matching names against options. It then calls the
 * constructor, throwing if either field is absent or is given as null.
 */
package flipboard.cn.data.remote.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class InteractionLikeRequestJsonAdapter(moshi: Moshi) : JsonAdapter<InteractionLikeRequest>() {
    /**
     * The index order here decides the when branches below: 0 is itemId and 1 is itemType.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("itemId", "itemType")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
        emptySet(), "itemId")

    override fun toString(): String = buildString(44) {
            append("GeneratedJsonAdapter(").append("InteractionLikeRequest").append(')')
        }

    override fun fromJson(reader: JsonReader): InteractionLikeRequest {
        var itemId: String? = null
        var itemType: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> itemId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("itemId",
                        "itemId", reader)
                1 -> itemType = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("itemType",
                        "itemType", reader)
                -1 -> {
                    // Unrecognised names are skipped together with their values, so extra fields
                    // do not cause an error.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // There are no defaults, so the primary constructor is called directly. A missing field
        // throws missingProperty, which is separate from unexpectedNull for an explicit null.
        return InteractionLikeRequest(
            itemId = itemId ?: throw Util.missingProperty("itemId", "itemId", reader),
            itemType = itemType ?: throw Util.missingProperty("itemType", "itemType", reader)
        )
    }

    override fun toJson(writer: JsonWriter, `value`: InteractionLikeRequest?) {
        // A null input throws instead of being written as JSON null.
        if (`value` == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("itemId")
        stringAdapter.toJson(writer, `value`.itemId)
        writer.name("itemType")
        stringAdapter.toJson(writer, `value`.itemType)
        writer.endObject()
    }
}
