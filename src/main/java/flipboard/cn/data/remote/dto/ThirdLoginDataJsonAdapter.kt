/*
 * Converts ThirdLoginData to and from JSON objects with the keys code, token and openId. fromJson
 * reads the keys in any order and tracks which ones appeared in a bit mask. It then builds the
 * object either directly or through the class's synthetic defaults constructor, which it looks up
 * by reflection once and caches. toJson always writes all three keys, including null values.
 */
package flipboard.cn.data.remote.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * Auto-generated JSON adapter for ThirdLoginData
 */
@Suppress("DEPRECATION", "unused", "UNCHECKED_CAST")
class ThirdLoginDataJsonAdapter(moshi: Moshi) : JsonAdapter<ThirdLoginData>() {
    private val options: JsonReader.Options = JsonReader.Options.of("code", "token", "openId")
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "code")

    @Volatile
    private var constructorRef: Constructor<ThirdLoginData>? = null

    override fun toString(): String = buildString(36) {
            append("GeneratedJsonAdapter(").append("ThirdLoginData").append(')')
        }

    override fun fromJson(reader: JsonReader): ThirdLoginData {
        var code: String? = null
        var token: String? = null
        var openId: String? = null
        // Starts with every bit set: bit 0 is code, bit 1 is token and bit 2 is openId. A set bit
        // means the key was absent, so that parameter takes its default.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // A repeated key overwrites the earlier value. An unknown key returns -1, and its name
            // and value are skipped.
            when (reader.selectName(options)) {
                0 -> {
                    code = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    token = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    openId = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // All three keys were seen, since -1 with bits 0 to 2 cleared is 0xfffffff8, so the plain
        // constructor is enough.
        if (mask0 == 0xfffffff8.toInt()) {
            return ThirdLoginData(
                code = code,
                token = token,
                openId = openId
            )
        } else {
            // For example, if only token is read, the mask is 0xfffffffd. The synthetic
            // constructor then fills code and openId from their declared defaults. A concurrent
            // first call may look up the constructor twice; each lookup stores an equivalent
            // reference.
            val localConstructor: Constructor<ThirdLoginData> = this.constructorRef ?:
                    String::class.java.let{ baseType -> ThirdLoginData::class.java.getDeclaredConstructor( baseType, baseType, baseType, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER) }.also{ this.constructorRef = it }
            return localConstructor.newInstance(
                code,
                token,
                openId,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: ThirdLoginData?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("code")
        nullableStringAdapter.toJson(writer, value_.code)
        writer.name("token")
        nullableStringAdapter.toJson(writer, value_.token)
        writer.name("openId")
        nullableStringAdapter.toJson(writer, value_.openId)
        writer.endObject()
    }
}
