/*
 * Converts SmsLoginRequest to and from a JSON object whose only key, data, holds a nested object.
 * Parsing and writing of that inner object are delegated to whatever adapter moshi returns for
 * SmsLoginData, so this class only handles the outer braces and the data key.
 */
package flipboard.cn.data.remote.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class SmsLoginRequestJsonAdapter(moshi: Moshi) : JsonAdapter<SmsLoginRequest>() {
    private val options: JsonReader.Options = JsonReader.Options.of("data")

    private val smsLoginDataAdapter: JsonAdapter<SmsLoginData> = moshi.adapter<SmsLoginData>(SmsLoginData::class.java, emptySet(), "data")

    override fun toString(): String = buildString(37) { append("GeneratedJsonAdapter(").append("SmsLoginRequest").append(")") }

    override fun fromJson(reader: JsonReader): SmsLoginRequest {
        var data_: SmsLoginData? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                // Errors name the property data_ and the JSON key data, so messages show both
                // spellings.
                0 -> data_ = this.smsLoginDataAdapter.fromJson(reader) ?: throw Util.unexpectedNull("data_", "data", reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return SmsLoginRequest(
            data = data_ ?: throw Util.missingProperty("data_", "data", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: SmsLoginRequest?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        } else {
            writer.beginObject()
            writer.name("data")
            // The nested adapter writes the inner object itself, including its own braces.
            this.smsLoginDataAdapter.toJson(writer, value.data)
            writer.endObject()
        }
    }
}
