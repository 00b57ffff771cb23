/*
 * Converts CommentRequest objects to and from JSON objects with the keys itemId, itemType, content
 * and replyTo. The first three must be non-null strings. replyTo may be null, and when it is
 * absent the class's default applies. Reading tracks only whether replyTo was seen, then builds
 * the request directly or through a reflectively found default-argument constructor cached in
 * constructorRef. Writing always emits all four keys in a fixed order.
 */
package flipboard.cn.data.remote.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class CommentRequestJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<CommentRequest>() {

    /**
     * The order sets selectName's indexes: 0 itemId, 1 itemType, 2 content, 3 replyTo, with -1 for
     * unknown keys.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("itemId", "itemType", "content", "replyTo")

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "itemId")

    /**
     * Kept apart from stringAdapter so that a JSON null for replyTo is accepted rather than
     * rejected.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "replyTo")

    @Volatile
    private var constructorRef: Constructor<CommentRequest>? = null

    override fun toString(): String = "GeneratedJsonAdapter(CommentRequest)"

    override fun fromJson(reader: JsonReader): CommentRequest {
        reader.beginObject()
        var itemId: String? = null
        var itemType: String? = null
        var content: String? = null
        var replyTo: String? = null
        // Only bit 3 is ever cleared, matching replyTo's place as the fourth constructor parameter
        // and the only one with a default; the required strings are checked for null instead of
        // tracked here.
        var mask: Int = -1
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // An explicit null for a required string throws unexpectedNull, while an
                    // absent key is caught later by missingProperty.
                    itemId =
                        stringAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("itemId", "itemId", reader)
                }
                1 -> {
                    itemType =
                        stringAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("itemType", "itemType", reader)
                }
                2 -> {
                    content =
                        stringAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("content", "content", reader)
                }
                3 -> {
                    // Even an explicit "replyTo": null clears the bit, so the property counts as
                    // present and the direct constructor is used.
                    replyTo = nullableStringAdapter.fromJson(reader)
                    mask = mask and (0x0008).inv()
                }
            }
        }
        reader.endObject()
        // Example: {"itemId":"1","itemType":"post","content":"hi"} leaves mask at -1, so the
        // reflective branch runs and the constructor supplies replyTo's default.
        return if (mask == 0xFFFFFFF7.toInt()) {
            CommentRequest(
                itemId = itemId ?: throw Util.missingProperty("itemId", "itemId", reader),
                itemType = itemType ?: throw Util.missingProperty("itemType", "itemType", reader),
                content = content ?: throw Util.missingProperty("content", "content", reader),
                replyTo = replyTo,
            )
        } else {
            val localConstructor: Constructor<CommentRequest> =
                constructorRef
                    ?: CommentRequest::class
                        .java
                        .getDeclaredConstructor(
                            String::class.java,
                            String::class.java,
                            String::class.java,
                            String::class.java,
                            Int::class.javaPrimitiveType,
                            Util.DEFAULT_CONSTRUCTOR_MARKER,
                        ).also { constructorRef = it }
            localConstructor.newInstance(
                itemId ?: throw Util.missingProperty("itemId", "itemId", reader),
                itemType ?: throw Util.missingProperty("itemType", "itemType", reader),
                content ?: throw Util.missingProperty("content", "content", reader),
                replyTo,
                mask,
                null,
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: CommentRequest?) {
        // Null values are rejected; wrap the adapter with nullSafe() to allow them.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("itemId")
        stringAdapter.toJson(writer, value_.itemId)
        writer.name("itemType")
        stringAdapter.toJson(writer, value_.itemType)
        writer.name("content")
        stringAdapter.toJson(writer, value_.content)
        writer.name("replyTo")
        nullableStringAdapter.toJson(writer, value_.replyTo)
        writer.endObject()
    }
}
