/*
 * Converts InteractionCollectResponse to and from JSON with Moshi. fromJson reads the object field
 * by field. It rejects an explicit null in any of the three string fields and skips unknown names.
 * It then builds the result one of two ways, depending on whether collectCount appeared. The
 * String and Int? adapters are resolved once when the adapter is created and then reused. toJson
 * writes all four names in a fixed order.
 */
package flipboard.cn.data.remote.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class InteractionCollectResponseJsonAdapter(moshi: Moshi) :
    JsonAdapter<InteractionCollectResponse>() {
    /**
     * Filled on the first lookup and reused after that; volatile so that a reference written by
     * one thread is seen by the others.
     */
    @Volatile
    private var constructorRef: Constructor<InteractionCollectResponse>? = null
    private val options: JsonReader.Options =
        JsonReader.Options.of("itemId", "itemType", "action", "collectCount")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
        emptySet(), "itemId")
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter<Int?>(Int::class.javaObjectType,
        emptySet(), "collectCount")

    override fun toString(): String = buildString(48) {
            append("GeneratedJsonAdapter(").append("InteractionCollectResponse").append(')')
        }

    override fun fromJson(reader: JsonReader): InteractionCollectResponse {
        var itemId: String? = null
        var itemType: String? = null
        var action: String? = null
        var collectCount: Int? = null
        // Bit 3 (value 8) stands for collectCount, the fourth parameter. A set bit tells the
        // defaults constructor to use the declared default.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> itemId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("itemId",
                        "itemId", reader)
                1 -> itemType = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("itemType",
                        "itemType", reader)
                2 -> action = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("action",
                        "action", reader)
                3 -> {
                    collectCount = nullableIntAdapter.fromJson(reader)
                    // Clears bit 3: -1 and -9 gives -9. This marks collectCount as supplied even
                    // when its value is JSON null.
                    mask0 = mask0 and -9
                }
                -1 -> {
                    // Names outside options select -1. Both the name and its value are skipped, so
                    // the reader moves to the next entry.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A mask of -9 means every defaulted parameter was present, so the primary constructor can
        // be called directly.
        if (mask0 == -9) {
            @Suppress("UNCHECKED_CAST")
            return InteractionCollectResponse(
                itemId = itemId ?: throw Util.missingProperty("itemId", "itemId", reader),
                itemType = itemType ?: throw Util.missingProperty("itemType", "itemType", reader),
                action = action ?: throw Util.missingProperty("action", "action", reader),
                collectCount = collectCount
            )
        } else {
            // Looks up the synthetic constructor that takes the four values, the mask as a
            // primitive int, and a marker; the marker argument is passed as null.
            val localConstructor: Constructor<InteractionCollectResponse> = this.constructorRef ?:
                InteractionCollectResponse::class.java.getDeclaredConstructor(String::class.java,
                    String::class.java, String::class.java, Int::class.javaObjectType, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            return localConstructor.newInstance(
                itemId ?: throw Util.missingProperty("itemId", "itemId", reader),
                itemType ?: throw Util.missingProperty("itemType", "itemType", reader),
                action ?: throw Util.missingProperty("action", "action", reader),
                collectCount,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, `value`: InteractionCollectResponse?) {
        // A null value is rejected instead of being written as JSON null.
        if (`value` == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("itemId")
        stringAdapter.toJson(writer, `value`.itemId)
        writer.name("itemType")
        stringAdapter.toJson(writer, `value`.itemType)
        writer.name("action")
        stringAdapter.toJson(writer, `value`.action)
        writer.name("collectCount")
        // The name is always emitted, and a null count is handed to the nullable adapter.
        nullableIntAdapter.toJson(writer, `value`.collectCount)
        writer.endObject()
    }
}
