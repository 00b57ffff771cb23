/*
 * Converts SearchRequest to and from a JSON object with keys q and after through Moshi. fromJson
 * reads keys in any order, skips unknown ones, and records in a bit mask whether after appeared.
 * That mask decides between the plain constructor and Kotlin's default-arguments constructor,
 * which is found by reflection and cached in constructorRef. toJson writes both keys in a fixed
 * order.
 */
package flipboard.cn.data.remote.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import java.lang.reflect.Constructor

class SearchRequestJsonAdapter(moshi: Moshi) : JsonAdapter<SearchRequest>() {
    /**
     * The order here fixes what selectName returns: 0 is q and 1 is after.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("q", "after")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "q")
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "after")
    @Volatile
    private var constructorRef: Constructor<SearchRequest>? = null

    override fun toString(): String = "GeneratedJsonAdapter(SearchRequest)"

    override fun fromJson(reader: JsonReader): SearchRequest {
        var q: String? = null
        var after: String? = null
        // With all bits set, every parameter that has a default still takes it; reading after
        // clears bit 1.
        var mask = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // An explicit JSON null for q fails at once, while a missing q fails later
                    // with missingProperty.
                    q = stringAdapter.fromJson(reader) ?: throw com.squareup.moshi.internal.Util.unexpectedNull("q", "q", reader)
                }
                1 -> {
                    after = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0xFFFFFFFD.toInt()
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // The mask equals -3 only when after was read, even as null, so the plain constructor is
        // enough. For example, {"q":"a"} leaves the mask at -1 and takes the reflective path,
        // where after gets its default.
        if (mask == 0xFFFFFFFD.toInt()) {
            val qRes = q ?: throw com.squareup.moshi.internal.Util.missingProperty("q", "q", reader)
            return SearchRequest(qRes, after)
        } else {
            val localConstructor = constructorRef
                ?: (SearchRequest::class.java.getDeclaredConstructor(
                    String::class.java,
                    String::class.java,
                    Int::class.javaPrimitiveType,
                    com.squareup.moshi.internal.Util.DEFAULT_CONSTRUCTOR_MARKER
                ).also { constructorRef = it })
            val qRes = q ?: throw com.squareup.moshi.internal.Util.missingProperty("q", "q", reader)
            // The trailing null fills the marker parameter of the default-arguments constructor.
            return localConstructor.newInstance(qRes, after, mask, null)
        }
    }

    override fun toJson(writer: JsonWriter, value: SearchRequest?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("q")
        stringAdapter.toJson(writer, value.q)
        writer.name("after")
        nullableStringAdapter.toJson(writer, value.after)
        writer.endObject()
    }
}
