/*
 * Reads and writes UserInteractionMetric as a JSON object of three optional strings. No key is
 * required, so {} yields an instance with likeCount, collectCount and readCount all null, and
 * unknown keys are skipped. toJson writes the three keys in declaration order and rejects a null
 * value.
 */
package flipboard.cn.data.remote.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class UserInteractionMetricJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<UserInteractionMetric>() {
  /**
   * selectName maps likeCount, collectCount and readCount to 0, 1 and 2, the numbers matched in
   * fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("likeCount", "collectCount", "readCount")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
      "likeCount")

  public override fun toString(): String = StringBuilder(43).append("GeneratedJsonAdapter(UserInteractionMetric)").toString()

  public override fun fromJson(reader: JsonReader): UserInteractionMetric {
    var likeCount: String? = null
    var collectCount: String? = null
    var readCount: String? = null
    // Anything other than an object, JSON null included, makes beginObject throw.
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A repeated key keeps the last value read, and a JSON null sets the count back to null.
        0 -> likeCount = nullableStringAdapter.fromJson(reader)
        1 -> collectCount = nullableStringAdapter.fromJson(reader)
        2 -> readCount = nullableStringAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Optional properties default to null, so an absent key and an explicit null give the same
    // value and the plain constructor serves both.
    return UserInteractionMetric(
        likeCount = likeCount,
        collectCount = collectCount,
        readCount = readCount
    )
  }

  public override fun toJson(writer: JsonWriter, value_: UserInteractionMetric?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("likeCount")
    nullableStringAdapter.toJson(writer, value_.likeCount)
    writer.name("collectCount")
    nullableStringAdapter.toJson(writer, value_.collectCount)
    writer.name("readCount")
    nullableStringAdapter.toJson(writer, value_.readCount)
    writer.endObject()
  }
}
