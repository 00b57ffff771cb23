/*
 * Converts ShareRequest to and from a JSON object with keys itemId and itemType, both required
 * strings. One String adapter serves both fields. Because neither property has a default, fromJson
 * needs no bit mask or reflective constructor: it collects both values and then builds the object
 * directly. toJson writes both keys in a fixed order.
 */
package flipboard.cn.data.remote.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class ShareRequestJsonAdapter(moshi: Moshi) : JsonAdapter<ShareRequest>() {
    private val options: JsonReader.Options = JsonReader.Options.of("itemId", "itemType")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "itemId")

    override fun toString(): String = "GeneratedJsonAdapter(ShareRequest)"

    override fun fromJson(reader: JsonReader): ShareRequest {
        var itemId: String? = null
        var itemType: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // A JSON null is rejected here; if a key repeats, the later value wins.
                    itemId = stringAdapter.fromJson(reader) ?: throw com.squareup.moshi.internal.Util.unexpectedNull(
                        "itemId",
                        "itemId",
                        reader
                    )
                }
                1 -> {
                    itemType = stringAdapter.fromJson(reader) ?: throw com.squareup.moshi.internal.Util.unexpectedNull(
                        "itemType",
                        "itemType",
                        reader
                    )
                }
                -1 -> {
                    // Unknown keys and their values are skipped, not rejected.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Absent keys are reported only after the whole object is read. itemId is checked first,
        // so an object missing both keys reports itemId.
        val itemIdRes = itemId ?: throw com.squareup.moshi.internal.Util.missingProperty("itemId", "itemId", reader)
        val itemTypeRes = itemType ?: throw com.squareup.moshi.internal.Util.missingProperty("itemType", "itemType", reader)
        return ShareRequest(itemIdRes, itemTypeRes)
    }

    override fun toJson(writer: JsonWriter, value: ShareRequest?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("itemId")
        stringAdapter.toJson(writer, value.itemId)
        writer.name("itemType")
        stringAdapter.toJson(writer, value.itemType)
        writer.endObject()
    }
}
