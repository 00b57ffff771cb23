/*
 * Converts VoteDetailMetrics to and from a JSON object with five nullable integer keys, all
 * handled by one shared Int? adapter. fromJson records in a bit mask which keys appeared. When all
 * five appeared it calls the constructor directly; otherwise it uses a cached reflected
 * constructor that fills in defaults for the missing keys. toJson writes every key in a fixed
 * order.
 */
package flipboard.cn.data.remote.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class VoteDetailMetricsJsonAdapter(
    moshi: Moshi
) : JsonAdapter<VoteDetailMetrics>() {
    /**
     * Indices match the when branches in fromJson: selectName returns 0 for likeCount through 4
     * for voteCount, and -1 for any other name.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("likeCount", "collectCount", "shareCount", "commentCount",
            "voteCount")

    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter<Int?>(Int::class.javaObjectType,
            emptySet(), "likeCount")

    /**
     * Looked up once on first need and then reused; concurrent first calls may each look it up,
     * and either result is equally valid.
     */
    @Volatile
    private var constructorRef: Constructor<VoteDetailMetrics>? = null

    /**
     * Capacity 39 is the exact length of GeneratedJsonAdapter(VoteDetailMetrics).
     */
    override fun toString(): String = buildString(39) {
            append("GeneratedJsonAdapter(").append("VoteDetailMetrics").append(')') }

    override fun fromJson(reader: JsonReader): VoteDetailMetrics {
        var likeCount: Int? = null
        var collectCount: Int? = null
        var shareCount: Int? = null
        var commentCount: Int? = null
        var voteCount: Int? = null
        // All bits start set and each key read clears its own bit, so a bit still set means that
        // key never appeared; an explicit JSON null still clears the bit and gives null rather
        // than the default.
        var mask = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    likeCount = nullableIntAdapter.fromJson(reader)
                    mask = mask and 0x1.inv()
                }
                1 -> {
                    collectCount = nullableIntAdapter.fromJson(reader)
                    mask = mask and 0x2.inv()
                }
                2 -> {
                    shareCount = nullableIntAdapter.fromJson(reader)
                    mask = mask and 0x4.inv()
                }
                3 -> {
                    commentCount = nullableIntAdapter.fromJson(reader)
                    mask = mask and 0x8.inv()
                }
                4 -> {
                    voteCount = nullableIntAdapter.fromJson(reader)
                    mask = mask and 0x10.inv()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // All five keys seen leaves mask equal to ~0x1f. Example: only likeCount and voteCount
        // present gives ~0x11, with 0x2, 0x4 and 0x8 still set, so the else branch runs.
        return if (mask == 0x1f.inv()) {
            VoteDetailMetrics(
                likeCount = likeCount,
                collectCount = collectCount,
                shareCount = shareCount,
                commentCount = commentCount,
                voteCount = voteCount
            )
        } else {
            // This is Kotlin's synthetic default-arguments constructor: the five values, the mask
            // marking which parameters take their defaults, and a marker argument passed as null.
            val localConstructor: Constructor<VoteDetailMetrics> = this.constructorRef ?:
                VoteDetailMetrics::class.java.getDeclaredConstructor(Integer::class.java,
                Integer::class.java, Integer::class.java, Integer::class.java,
                Integer::class.java, Integer.TYPE, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                    this.constructorRef = it }
            localConstructor.newInstance(
                likeCount,
                collectCount,
                shareCount,
                commentCount,
                voteCount,
                mask,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: VoteDetailMetrics?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        // Each key is always named; whether a null value actually appears in the output depends on
        // the writer's serializeNulls setting.
        writer.name("likeCount")
        nullableIntAdapter.toJson(writer, value_.likeCount)
        writer.name("collectCount")
        nullableIntAdapter.toJson(writer, value_.collectCount)
        writer.name("shareCount")
        nullableIntAdapter.toJson(writer, value_.shareCount)
        writer.name("commentCount")
        nullableIntAdapter.toJson(writer, value_.commentCount)
        writer.name("voteCount")
        nullableIntAdapter.toJson(writer, value_.voteCount)
        writer.endObject()
    }
}
