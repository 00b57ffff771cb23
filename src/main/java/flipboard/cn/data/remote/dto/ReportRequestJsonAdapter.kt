/*
 * Moshi adapter for ReportRequest that reads and writes itemId, itemType and reason through a
 * single shared string adapter. Parsing accepts keys in any order and skips unrecognised ones. It
 * throws on a null value as soon as that value is read, and on an absent key once the object ends.
 * Serialising always writes all three keys in declaration order.
 */
package flipboard.cn.data.remote.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class ReportRequestJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ReportRequest>() {
    /**
     * The order here fixes the indices that selectName returns for the when branches below.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("itemId", "itemType", "reason")

    /**
     * Reused for itemType and reason as well; itemId is only the label it is requested under.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
            emptySet(), "itemId")

    /**
     * 35 is the length of GeneratedJsonAdapter(ReportRequest): 20 + 1 + 13 + 1.
     */
    override fun toString(): String = buildString(35) {
            append("GeneratedJsonAdapter").append('(').append("ReportRequest").append(')') }

    override fun fromJson(reader: JsonReader): ReportRequest {
        // Each local stays null until its key is read; a later duplicate replaces the earlier
        // value.
        var itemId: String? = null
        var itemType: String? = null
        var reason: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    itemId = stringAdapter.fromJson(reader)
                    if (itemId == null) {
                        throw Util.unexpectedNull("itemId", "itemId", reader)
                    }
                }
                1 -> {
                    itemType = stringAdapter.fromJson(reader)
                    // A JSON null for a required string stops parsing here instead of producing a
                    // half-filled request.
                    if (itemType == null) {
                        throw Util.unexpectedNull("itemType", "itemType", reader)
                    }
                }
                2 -> {
                    reason = stringAdapter.fromJson(reader)
                    if (reason == null) {
                        throw Util.unexpectedNull("reason", "reason", reader)
                    }
                }
                -1 -> {
                    // The name must be skipped before the value, or the next hasNext and
                    // selectName would see the wrong token.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Any key never seen throws missingProperty, checked in itemId, itemType, reason order.
        return ReportRequest(
            itemId = itemId ?: throw Util.missingProperty("itemId", "itemId", reader),
            itemType = itemType ?: throw Util.missingProperty("itemType", "itemType", reader),
            reason = reason ?: throw Util.missingProperty("reason", "reason", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: ReportRequest?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // All three keys are required, so none is ever omitted from the output.
        writer.beginObject()
        writer.name("itemId")
        stringAdapter.toJson(writer, value_.itemId)
        writer.name("itemType")
        stringAdapter.toJson(writer, value_.itemType)
        writer.name("reason")
        stringAdapter.toJson(writer, value_.reason)
        writer.endObject()
    }
}
