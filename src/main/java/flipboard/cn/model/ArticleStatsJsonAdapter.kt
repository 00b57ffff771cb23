/*
 * Reads and writes ArticleStats as a JSON object of four optional integer counters, with one boxed
 * Int adapter handling all four. Reading records which keys appeared in a presence mask. When all
 * four did, it uses the plain constructor; otherwise it uses the reflective defaults constructor
 * cached in constructorRef. Writing always emits the four keys in the same order.
 */
package flipboard.cn.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

@Suppress("EXPERIMENTAL_API_USAGE_ERROR")
class ArticleStatsJsonAdapter(moshi: Moshi) : JsonAdapter<ArticleStats>() {
    @Volatile
    private var constructorRef: Constructor<ArticleStats>? = null

    /**
     * Index n here is bit 1 shl n in mask0, so four names give the full mask 0xfffffff0.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("shareCount", "collectCount",
            "likeCount", "commentCount")

    /**
     * Boxed Integer lets a JSON null be read and passed through as null.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
            kotlin.collections.emptySet(), "shareCount")

    override fun toString(): String {
        return "GeneratedJsonAdapter(ArticleStats)"
    }

    override fun fromJson(reader: JsonReader): ArticleStats? {
        var shareCount: Int? = null
        var collectCount: Int? = null
        var likeCount: Int? = null
        var commentCount: Int? = null
        // For example, an object with only likeCount and commentCount clears bits 2 and 3, leaving
        // 0xfffffff3, so the defaults constructor supplies shareCount and collectCount.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                0 -> {
                    shareCount = this.nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000001.inv()
                }
                1 -> {
                    collectCount = this.nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000002.inv()
                }
                2 -> {
                    likeCount = this.nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000004.inv()
                }
                3 -> {
                    commentCount = this.nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000008.inv()
                }
                -1 -> {
                    // Unknown keys are skipped along with any nested value so the parse continues.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        if (mask0 == 0xfffffff0.toInt()) {
            return ArticleStats(
                    shareCount = shareCount,
                    collectCount = collectCount,
                    likeCount = likeCount,
                    commentCount = commentCount
            )
        } else {
            // Some fields were absent: use the synthetic defaults constructor with the presence mask.
            val localConstructor: Constructor<ArticleStats> = this.constructorRef ?:
            ArticleStats::class.java.getDeclaredConstructor(Int::class.javaObjectType,
                    Int::class.javaObjectType, Int::class.javaObjectType,
                    Int::class.javaObjectType, Integer.TYPE, Util.DEFAULT_CONSTRUCTOR_MARKER)
                    .also { this.constructorRef = it }
            // Set bits 0 to 3 of the mask mark counters that take their declared default, and the
            // trailing null fills the marker parameter.
            return localConstructor.newInstance(
                    shareCount,
                    collectCount,
                    likeCount,
                    commentCount,
                    mask0,
                    null)
        }
    }

    override fun toJson(writer: JsonWriter, value_: ArticleStats?) {
        // A null value throws instead of writing JSON null; wrap this adapter with nullSafe() for
        // that.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("shareCount")
        this.nullableIntAdapter.toJson(writer, value_.shareCount)
        writer.name("collectCount")
        this.nullableIntAdapter.toJson(writer, value_.collectCount)
        writer.name("likeCount")
        this.nullableIntAdapter.toJson(writer, value_.likeCount)
        writer.name("commentCount")
        this.nullableIntAdapter.toJson(writer, value_.commentCount)
        writer.endObject()
    }
}
