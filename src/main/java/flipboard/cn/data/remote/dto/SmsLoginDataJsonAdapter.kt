/*
 * Converts SmsLoginData to and from a JSON object with keys phone and code. fromJson reads keys in
 * any order, skips unknown ones, and builds the object only after the closing brace, so both
 * values must have appeared; toJson writes phone then code.
 */
package flipboard.cn.data.remote.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class SmsLoginDataJsonAdapter(moshi: Moshi) : JsonAdapter<SmsLoginData>() {
    private val options: JsonReader.Options = JsonReader.Options.of("phone", "code")

    /**
     * Shared by both phone and code, since neither field carries qualifier annotations.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java, emptySet(), "phone")

    override fun toString(): String = buildString(34) { append("GeneratedJsonAdapter(").append("SmsLoginData").append(")") }

    override fun fromJson(reader: JsonReader): SmsLoginData {
        var phone: String? = null
        var code: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                0 -> phone = this.stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("phone", "phone", reader)
                // Index 1 follows the position of code in options; a JSON null throws
                // unexpectedNull naming the key.
                1 -> code = this.stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("code", "code", reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Missing keys are checked in order, so with both absent the error names phone.
        return SmsLoginData(
            phone = phone ?: throw Util.missingProperty("phone", "phone", reader),
            code = code ?: throw Util.missingProperty("code", "code", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: SmsLoginData?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        } else {
            writer.beginObject()
            writer.name("phone")
            this.stringAdapter.toJson(writer, value.phone)
            writer.name("code")
            this.stringAdapter.toJson(writer, value.code)
            writer.endObject()
        }
    }
}
