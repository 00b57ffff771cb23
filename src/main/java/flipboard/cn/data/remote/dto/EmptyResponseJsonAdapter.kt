/*
 * Reads any JSON object as an EmptyResponse by skipping every member, and writes EmptyResponse as
 * {}.
 */
package flipboard.cn.data.remote.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

/**
 * EmptyResponse has no properties: every key of the object is skipped.
 */
public class EmptyResponseJsonAdapter(
  @Suppress("UNUSED_PARAMETER") moshi: Moshi,
) : JsonAdapter<EmptyResponse>() {
  /**
   * With no names in options, selectName returns -1 for every key, so each member goes to the skip
   * branch.
   */
  private val options: JsonReader.Options = JsonReader.Options.of()

  public override fun toString(): String = StringBuilder(35).append("GeneratedJsonAdapter(EmptyResponse)").toString()

  /**
   * Input that is not an object, JSON null included, makes beginObject throw.
   */
  public override fun fromJson(reader: JsonReader): EmptyResponse {
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return EmptyResponse()
  }

  public override fun toJson(writer: JsonWriter, value_: EmptyResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.endObject()
  }
}
