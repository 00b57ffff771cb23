/*
 * Converts VoteAttachment to and from a JSON object. fromJson reads keys in any order and skips
 * unknown ones. It then calls the plain constructor, or, when the icon key was absent, a cached
 * reflective constructor that applies Kotlin defaults. toJson writes all three keys in a fixed
 * order and refuses a null value.
 */
package flipboard.cn.data.remote.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class VoteAttachmentJsonAdapter(
    moshi: Moshi
) : JsonAdapter<VoteAttachment>() {
    /**
     * selectName returns a key's index in this list, so this order must match the when branches in
     * fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("title", "iconImageUrl", "deeplink")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "title")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        emptySet(), "iconImageUrl")

    /**
     * Set on the first read that needs defaults; concurrent first reads may each look it up and
     * store it.
     */
    @Volatile
    private var constructorRef: Constructor<VoteAttachment>? = null

    /**
     * Capacity 36 is the exact length of the text built below.
     */
    override fun toString(): String = buildString(36) {
        append("GeneratedJsonAdapter(").append("VoteAttachment").append(')')
    }

    override fun fromJson(reader: JsonReader): VoteAttachment {
        var title: String? = null
        var iconImageUrl: String? = null
        var deeplink: String? = null
        // Each parameter with a default value whose key was read clears its bit.
        var mask: Int = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                // A JSON null for title throws instead of being stored, because the property is
                // non-nullable.
                0 -> title = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("title",
                        "title", reader)
                1 -> {
                    iconImageUrl = nullableStringAdapter.fromJson(reader)
                    // iconImageUrl is constructor parameter 1, so reading its key clears bit 1
                    // even when the value is null.
                    mask = mask and 0xfffffffd.toInt()
                }
                2 -> deeplink = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "deeplink", "deeplink", reader)
            }
        }
        reader.endObject()
        // With the icon key present, mask goes from -1 to 0xfffffffd and the direct constructor
        // runs; a missing title or deeplink still throws.
        if (mask == 0xfffffffd.toInt()) {
            return VoteAttachment(
                title = title ?: throw Util.missingProperty("title", "title", reader),
                deeplink = deeplink ?: throw Util.missingProperty("deeplink", "deeplink",
                        reader),
                iconImageUrl = iconImageUrl
            )
        } else {
            // The lookup matches three strings, the int mask and the marker type, which is the
            // constructor Kotlin provides for default arguments.
            val localConstructor: Constructor<VoteAttachment> = constructorRef ?:
                    VoteAttachment::class.java.getDeclaredConstructor(String::class.java,
                    String::class.java, String::class.java, Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER).also { constructorRef = it }
            // With mask still -1, bit 1 is set, so iconImageUrl takes its default null; title and
            // deeplink have no defaults, so their bits are ignored.
            return localConstructor.newInstance(
                title ?: throw Util.missingProperty("title", "title", reader),
                iconImageUrl,
                deeplink ?: throw Util.missingProperty("deeplink", "deeplink", reader),
                mask,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: VoteAttachment?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("title")
        stringAdapter.toJson(writer, value_.title)
        writer.name("iconImageUrl")
        nullableStringAdapter.toJson(writer, value_.iconImageUrl)
        writer.name("deeplink")
        stringAdapter.toJson(writer, value_.deeplink)
        writer.endObject()
    }
}
