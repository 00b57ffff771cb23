/*
 * Converts UploadAvatarResponse to and from a JSON object with one required string key, url. Any
 * other keys are skipped when reading. An explicit null url raises unexpectedNull, and a missing
 * url raises missingProperty after the object ends.
 */
package flipboard.cn.data.remote.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * Auto-generated JSON adapter for UploadAvatarResponse
 */
class UploadAvatarResponseJsonAdapter(moshi: Moshi) : JsonAdapter<UploadAvatarResponse>() {
    private val options: JsonReader.Options = JsonReader.Options.of("url")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "url")

    override fun toString(): String = buildString(42) {
            append("GeneratedJsonAdapter(").append("UploadAvatarResponse").append(')')
        }

    override fun fromJson(reader: JsonReader): UploadAvatarResponse {
        var url: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> url = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("url", "url", reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return UploadAvatarResponse(
            url = url ?: throw Util.missingProperty("url", "url", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: UploadAvatarResponse?) {
        // Writing a null response is refused here. Callers that need null output must wrap this
        // adapter with nullSafe().
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("url")
        stringAdapter.toJson(writer, value_.url)
        writer.endObject()
    }
}
