/*
 * Reads and writes VoteRequest as a JSON object with one required string key, optionId. fromJson
 * rejects an explicit null with unexpectedNull as soon as the value is read. It rejects an absent
 * key with missingProperty after the object closes. Unknown keys are skipped, so extra server
 * fields do not fail parsing. The property has no default, so the adapter needs no mask or cached
 * constructor.
 */
package flipboard.cn.data.remote.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class VoteRequestJsonAdapter(
  moshi: Moshi
) : JsonAdapter<VoteRequest>() {
  private val options: JsonReader.Options = JsonReader.Options.of("optionId")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "optionId")

  override fun fromJson(reader: JsonReader): VoteRequest {
    var optionId: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A repeated optionId key overwrites the earlier value, so the last occurrence wins.
        0 -> optionId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("optionId",
            "optionId", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Skipping both the name and its whole value, including nested objects or arrays, keeps
          // the reader positioned at the next name.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return VoteRequest(
        optionId = optionId ?: throw Util.missingProperty("optionId", "optionId", reader)
    )
  }

  /**
   * A null value is refused outright. Callers that need JSON null must use nullSafe() on this
   * adapter.
   */
  override fun toJson(writer: JsonWriter, value_: VoteRequest?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("optionId")
    stringAdapter.toJson(writer, value_.optionId)
    writer.endObject()
  }

  /**
   * Capacity 33 matches the exact length of "GeneratedJsonAdapter(VoteRequest)".
   */
  override fun toString(): String = buildString(33) {
      append("GeneratedJsonAdapter(").append("VoteRequest").append(')') }
}
