/*
 * Reads and writes UserModel as a JSON object whose id, name and avatarUrl are all optional
 * strings. Unknown keys are skipped, and since nothing is required the parse never fails on a
 * missing property: {"name":"a"} gives id and avatarUrl null. toJson writes the three keys in
 * declaration order and rejects a null value.
 */
package flipboard.cn.data.remote.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class UserModelJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<UserModel>() {
  /**
   * The positions here are the indexes 0 to 2 matched by the when in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "name", "avatarUrl")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
      "id")

  public override fun toString(): String = StringBuilder(31).append("GeneratedJsonAdapter(UserModel)").toString()

  public override fun fromJson(reader: JsonReader): UserModel {
    var id: String? = null
    var name: String? = null
    var avatarUrl: String? = null
    // Input other than an object makes beginObject throw.
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> id = nullableStringAdapter.fromJson(reader)
        1 -> name = nullableStringAdapter.fromJson(reader)
        2 -> avatarUrl = nullableStringAdapter.fromJson(reader)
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
    return UserModel(
        id = id,
        name = name,
        avatarUrl = avatarUrl
    )
  }

  public override fun toJson(writer: JsonWriter, value_: UserModel?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    nullableStringAdapter.toJson(writer, value_.id)
    writer.name("name")
    nullableStringAdapter.toJson(writer, value_.name)
    writer.name("avatarUrl")
    nullableStringAdapter.toJson(writer, value_.avatarUrl)
    writer.endObject()
  }
}
