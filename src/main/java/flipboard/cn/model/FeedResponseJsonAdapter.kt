/*
 * Converts FeedResponse to and from JSON with Moshi, following the same scheme as the ExtraData
 * adapter. fromJson reads the four known keys through field adapters, skips any other key, and
 * tracks the keys it has seen as cleared bits in mask0. When every key is present, it calls the
 * primary constructor. Otherwise it calls the cached defaults constructor by reflection. toJson
 * writes the four keys in a fixed order, passing nested values to their own adapters.
 */
package flipboard.cn.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

@Suppress("unused", "DEPRECATION")
class FeedResponseJsonAdapter(moshi: Moshi) : JsonAdapter<FeedResponse>() {

    private val options = JsonReader.Options.of("layout",
            "items",
            "cursor",
            "extra")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "layout")

    /**
     * The parameterized type List<Article> makes Moshi build a list adapter that reads each
     * element with the Article adapter.
     */
    private val nullableListOfArticleAdapter = moshi.adapter<List<Article>?>(
            Types.newParameterizedType(List::class.java, Article::class.java),
            emptySet(), "items")

    /**
     * Moshi resolves the adapter for ExtraData, so nested extra objects are decoded by that
     * adapter.
     */
    private val nullableExtraDataAdapter: JsonAdapter<ExtraData?> = moshi.adapter(ExtraData::class.java,
            emptySet(), "extra")

    @Volatile
    private var constructorRef: Constructor<FeedResponse>? = null

    override fun toString(): String = buildString(34) {
            append("GeneratedJsonAdapter(").append("FeedResponse").append(')') }

    override fun fromJson(reader: JsonReader): FeedResponse? {
        var layout: String? = null
        var items: List<Article>? = null
        var cursor: String? = null
        var extra: ExtraData? = null
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // The indices 0 to 3 follow the key order in options, and each maps to bit 1, 2, 4 or
            // 8.
            when (reader.selectName(options)) {
                0 -> {
                    layout = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (1).inv()
                }
                1 -> {
                    items = nullableListOfArticleAdapter.fromJson(reader)
                    mask0 = mask0 and (2).inv()
                }
                2 -> {
                    cursor = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (4).inv()
                }
                3 -> {
                    extra = nullableExtraDataAdapter.fromJson(reader)
                    mask0 = mask0 and (8).inv()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // -16 has only the low four bits clear, meaning all four keys appeared. Example: with only
        // "items" and "cursor" present, mask0 = -1 and ~2 and ~4 = -7. Bits 0 and 3 stay set, so
        // layout and extra get their defaults through the else branch.
        if (mask0 == -16) {
            return FeedResponse(
                layout = layout,
                items = items,
                cursor = cursor,
                extra = extra
            )
        } else {
            // The erased List class matches the constructor's declared parameter type, followed by
            // the Int mask and the marker.
            val localConstructor: Constructor<FeedResponse> = this.constructorRef ?:
                    FeedResponse::class.java.getDeclaredConstructor(String::class.java,
                    List::class.java, String::class.java, ExtraData::class.java,
                    Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                        this.constructorRef = it }
            return localConstructor.newInstance(layout,
                    items,
                    cursor,
                    extra,
                    mask0,
                    null)
        }
    }

    override fun toJson(writer: JsonWriter, value_: FeedResponse?) {
        // A null value throws instead of being written; nullSafe() adds null handling.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("layout")
        nullableStringAdapter.toJson(writer, value_.layout)
        writer.name("items")
        nullableListOfArticleAdapter.toJson(writer, value_.items)
        writer.name("cursor")
        nullableStringAdapter.toJson(writer, value_.cursor)
        writer.name("extra")
        nullableExtraDataAdapter.toJson(writer, value_.extra)
        writer.endObject()
    }
}
