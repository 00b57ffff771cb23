/*
 * Converts ThirdLoginRequest to and from JSON with the keys provider and data. The data object is
 * handled by the ThirdLoginData adapter that Moshi resolves. Both fields are required, so no
 * defaults mask or reflective constructor is needed.
 */
package flipboard.cn.data.remote.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * Auto-generated JSON adapter for ThirdLoginRequest
 */
class ThirdLoginRequestJsonAdapter(moshi: Moshi) : JsonAdapter<ThirdLoginRequest>() {
    private val options: JsonReader.Options = JsonReader.Options.of("provider", "data")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "provider")
    private val thirdLoginDataAdapter: JsonAdapter<ThirdLoginData?> = moshi.adapter(ThirdLoginData::class.java, emptySet(), "data")

    override fun toString(): String = buildString(39) {
            append("GeneratedJsonAdapter(").append("ThirdLoginRequest").append(')')
        }

    override fun fromJson(reader: JsonReader): ThirdLoginRequest {
        var provider: String? = null
        var data_: ThirdLoginData? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit JSON null for either key fails right away with unexpectedNull,
                // naming the Kotlin property and the JSON key.
                0 -> provider = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("provider", "provider", reader)
                1 -> data_ = thirdLoginDataAdapter.fromJson(reader) ?: throw Util.unexpectedNull("data_", "data", reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A key that never appeared is still null here and fails with missingProperty.
        return ThirdLoginRequest(
            provider = provider ?: throw Util.missingProperty("provider", "provider", reader),
            data = data_ ?: throw Util.missingProperty("data_", "data", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: ThirdLoginRequest?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("provider")
        stringAdapter.toJson(writer, value_.provider)
        writer.name("data")
        thirdLoginDataAdapter.toJson(writer, value_.data)
        writer.endObject()
    }
}
