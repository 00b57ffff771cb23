/*
 * Converts SmsCodeRequest to and from a JSON object whose single key is phone. fromJson skips
 * unknown keys and requires phone to be present and non-null; toJson writes just that key.
 */
package flipboard.cn.data.remote.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class SmsCodeRequestJsonAdapter(moshi: Moshi) : JsonAdapter<SmsCodeRequest>() {
    private val options: JsonReader.Options = JsonReader.Options.of("phone")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java, emptySet(),"phone")

    override fun toString(): String = buildString(36) { append("GeneratedJsonAdapter(").append("SmsCodeRequest").append(")") }

    override fun fromJson(reader: JsonReader): SmsCodeRequest {
        var phone: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                // A JSON null for phone throws here; if phone repeats, the last value wins.
                0 -> phone = this.stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("phone", "phone", reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Reached after endObject, so an absent phone is reported only once the whole object has
        // been consumed.
        return SmsCodeRequest(
            phone = phone ?: throw Util.missingProperty("phone", "phone", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: SmsCodeRequest?) {
        // Null values are rejected rather than written as JSON null; callers needing null must
        // wrap the adapter.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        } else {
            writer.beginObject()
            writer.name("phone")
            this.stringAdapter.toJson(writer, value.phone)
            writer.endObject()
        }
    }
}
