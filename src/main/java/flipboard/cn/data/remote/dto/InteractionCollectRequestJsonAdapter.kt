/*
 * Converts InteractionCollectRequest objects to and from JSON objects with required, non-null
 * itemId and itemType strings. fromJson reads keys in any order and skips unknown ones. It throws
 * a JsonDataException when a value is null or a key is missing. toJson writes itemId first, then
 * itemType.
 */
package flipboard.cn.data.remote.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class InteractionCollectRequestJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<InteractionCollectRequest>() {
  private val options: JsonReader.Options = JsonReader.Options.of("itemId", "itemType")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "itemId")

  public override fun toString(): String =
      StringBuilder(47).append("GeneratedJsonAdapter(InteractionCollectRequest)").toString()

  public override fun fromJson(reader: JsonReader): InteractionCollectRequest {
    var itemId: String? = null
    var itemType: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // A null value is rejected at once, while a missing key is detected only after
          // endObject, in the constructor call below.
          itemId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("itemId", "itemId",
              reader)
        }
        1 -> {
          itemType = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("itemType",
              "itemType", reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // skipValue also consumes any nested object or array under the unknown key.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return InteractionCollectRequest(
        itemId = itemId ?: throw Util.missingProperty("itemId", "itemId", reader),
        itemType = itemType ?: throw Util.missingProperty("itemType", "itemType", reader)
        )
  }

  /**
   * A null argument throws here, so wrap the adapter with nullSafe() wherever a null request may
   * be written.
   */
  public override fun toJson(writer: JsonWriter, value_: InteractionCollectRequest?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("itemId")
    stringAdapter.toJson(writer, value_.itemId)
    writer.name("itemType")
    stringAdapter.toJson(writer, value_.itemType)
    writer.endObject()
  }
}
