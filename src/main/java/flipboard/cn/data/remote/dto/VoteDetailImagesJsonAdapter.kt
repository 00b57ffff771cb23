/*
 * Converts VoteDetailImages to and from a JSON object. fromJson records which of the three keys
 * appeared as cleared bits in a mask. If all three appeared, it calls the plain constructor.
 * Otherwise it passes the mask to a cached reflective constructor that fills defaults for the
 * absent keys. toJson writes every key in a fixed order.
 */
package flipboard.cn.data.remote.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class VoteDetailImagesJsonAdapter(
    moshi: Moshi
) : JsonAdapter<VoteDetailImages>() {
    /**
     * Indices 0 to 2 returned by selectName follow this order and match both the when branches and
     * the mask bits.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("originalImageUrl", "detailImageUrl", "feedOverlayImageUrl")

    /**
     * One adapter serves all three properties, since they share the type String?.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        emptySet(), "originalImageUrl")

    @Volatile
    private var constructorRef: Constructor<VoteDetailImages>? = null

    /**
     * Capacity 38 is the exact length of the resulting text.
     */
    override fun toString(): String = buildString(38) {
        append("GeneratedJsonAdapter(").append("VoteDetailImages").append(')')
    }

    override fun fromJson(reader: JsonReader): VoteDetailImages {
        var originalImageUrl: String? = null
        var detailImageUrl: String? = null
        var feedOverlayImageUrl: String? = null
        // Each parameter with a default value whose key was read clears its bit.
        var mask: Int = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // Unknown keys fall to -1 and are skipped along with their values, so extra server
            // fields are ignored.
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    originalImageUrl = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0xfffffffe.toInt()
                }
                1 -> {
                    detailImageUrl = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0xfffffffd.toInt()
                }
                2 -> {
                    feedOverlayImageUrl = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0xfffffffb.toInt()
                }
            }
        }
        reader.endObject()
        // 0xfffffff8 means bits 0, 1 and 2 were all cleared, that is, every key was read, even if
        // its value was null.
        if (mask == 0xfffffff8.toInt()) {
            return VoteDetailImages(
                originalImageUrl = originalImageUrl,
                detailImageUrl = detailImageUrl,
                feedOverlayImageUrl = feedOverlayImageUrl
            )
        } else {
            // Example: only detailImageUrl present leaves mask 0xfffffffd, so bits 0 and 2 stay
            // set and this path runs.
            val localConstructor: Constructor<VoteDetailImages> = constructorRef ?:
                    VoteDetailImages::class.java.getDeclaredConstructor(String::class.java,
                    String::class.java, String::class.java, Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER).also { constructorRef = it }
            // Set bits tell the defaults constructor to ignore the passed value for those
            // parameters and use each one's default instead.
            return localConstructor.newInstance(
                originalImageUrl,
                detailImageUrl,
                feedOverlayImageUrl,
                mask,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: VoteDetailImages?) {
        // A null value has no object form here; callers must wrap the adapter with nullSafe to
        // write one.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("originalImageUrl")
        nullableStringAdapter.toJson(writer, value_.originalImageUrl)
        writer.name("detailImageUrl")
        nullableStringAdapter.toJson(writer, value_.detailImageUrl)
        writer.name("feedOverlayImageUrl")
        nullableStringAdapter.toJson(writer, value_.feedOverlayImageUrl)
        writer.endObject()
    }
}
