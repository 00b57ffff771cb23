/*
 * Converts ThirdPartyLogin to and from JSON with a required provider string and a data value of
 * any shape. fromJson tracks only whether data appeared, because provider has no default. When
 * data is absent, it calls the synthetic defaults constructor, found once by reflection and
 * cached, so data takes its declared default.
 */
package flipboard.cn.data.remote.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * Auto-generated JSON adapter for ThirdPartyLogin
 */
class ThirdPartyLoginJsonAdapter(moshi: Moshi) : JsonAdapter<ThirdPartyLogin>() {
    private val options: JsonReader.Options = JsonReader.Options.of("provider", "data")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "provider")
    /**
     * The Object adapter reads data as standard JSON types, such as maps for objects, lists for
     * arrays and doubles for numbers.
     */
    private val nullableAnyAdapter: JsonAdapter<Any?> = moshi.adapter(Any::class.java, emptySet(), "data")

    @Volatile
    private var constructorRef: Constructor<ThirdPartyLogin>? = null

    override fun toString(): String = buildString(37) {
            append("GeneratedJsonAdapter(").append("ThirdPartyLogin").append(')')
        }

    override fun fromJson(reader: JsonReader): ThirdPartyLogin {
        var provider: String? = null
        var data_: Any? = null
        // Only bit 1, for data, is ever cleared. Bit 0 stays set because provider must always be
        // supplied.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> provider = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("provider", "provider", reader)
                1 -> {
                    data_ = nullableAnyAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // 0xfffffffd means the data key was present, even with a JSON null, so its parsed value is
        // passed as is.
        if (mask0 == 0xfffffffd.toInt()) {
            return ThirdPartyLogin(
                provider = provider ?: throw Util.missingProperty("provider", "provider", reader),
                data = data_
            )
        } else {
            val localConstructor: Constructor<ThirdPartyLogin> = this.constructorRef ?:
                    ThirdPartyLogin::class.java.getDeclaredConstructor(String::class.java, Any::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also{ this.constructorRef = it }
            return localConstructor.newInstance(
                provider ?: throw Util.missingProperty("provider", "provider", reader),
                data_,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: ThirdPartyLogin?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("provider")
        stringAdapter.toJson(writer, value_.provider)
        writer.name("data")
        nullableAnyAdapter.toJson(writer, value_.data)
        writer.endObject()
    }
}
