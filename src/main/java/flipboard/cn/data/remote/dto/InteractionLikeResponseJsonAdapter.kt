/*
 * Reads and writes InteractionLikeResponse as a JSON object. itemId, itemType and action are
 * required strings: a JSON null for any of them throws unexpectedNull during the loop, and an
 * absent one throws missingProperty once the object has been read. likeCount is an optional boxed
 * Int, and unknown keys are skipped. toJson writes the four keys in declaration order and rejects
 * a null value.
 */
package flipboard.cn.data.remote.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class InteractionLikeResponseJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<InteractionLikeResponse>() {
  /**
   * The positions here are the numbers the when in fromJson matches on: itemId 0, itemType 1,
   * action 2, likeCount 3.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("itemId", "itemType", "action", "likeCount")

  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(),
      "likeCount")
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
      "itemId")

  public override fun toString(): String = StringBuilder(45).append("GeneratedJsonAdapter(InteractionLikeResponse)").toString()

  public override fun fromJson(reader: JsonReader): InteractionLikeResponse {
    var itemId: String? = null
    var itemType: String? = null
    var action: String? = null
    var likeCount: Int? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> itemId = nullableStringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("itemId",
            "itemId", reader)
        1 -> itemType = nullableStringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("itemType",
            "itemType", reader)
        // {"itemId":"1","itemType":"a","action":null} stops here with unexpectedNull for action,
        // before any later key is read.
        2 -> action = nullableStringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("action",
            "action", reader)
        // A null or absent likeCount stays null rather than becoming 0.
        3 -> likeCount = nullableIntAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    // The missingProperty checks run after endObject, so {"itemId":"1","itemType":"a"} is read in
    // full and then fails on action.
    reader.endObject()
    // Optional properties default to null, so an absent key and an explicit null give the same
    // value and the plain constructor serves both.
    return InteractionLikeResponse(
        itemId = itemId ?: throw Util.missingProperty("itemId", "itemId", reader),
        itemType = itemType ?: throw Util.missingProperty("itemType", "itemType", reader),
        action = action ?: throw Util.missingProperty("action", "action", reader),
        likeCount = likeCount
    )
  }

  public override fun toJson(writer: JsonWriter, value_: InteractionLikeResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("itemId")
    nullableStringAdapter.toJson(writer, value_.itemId)
    writer.name("itemType")
    nullableStringAdapter.toJson(writer, value_.itemType)
    writer.name("action")
    nullableStringAdapter.toJson(writer, value_.action)
    writer.name("likeCount")
    nullableIntAdapter.toJson(writer, value_.likeCount)
    writer.endObject()
  }
}
