/*
 * Reads and writes the AdResponse JSON object with the keys ads, success and message, passing each
 * value to a Moshi adapter for its type. fromJson matches keys against the shared options table
 * and records in a bit mask which keys appeared. It then calls either the plain constructor or a
 * cached reflective defaults constructor, so that absent keys take their Kotlin defaults. toJson
 * always writes all three keys in a fixed order.
 */
package flipboard.cn.data.remote.dto.ad

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class AdResponseJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<AdResponse>() {
  /**
   * The key order here fixes the indices that selectName returns: 0 is ads, 1 is success and 2 is
   * message.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("ads", "success", "message")

  private val nullableListOfAdItemAdapter: JsonAdapter<List<AdItem>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, AdItem::class.java), emptySet(),
      "ads")

  private val booleanAdapter: JsonAdapter<Boolean> =
      moshi.adapter(Boolean::class.java, emptySet(), "success")

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "message")

  @Volatile
  private var constructorRef: Constructor<AdResponse>? = null

  override fun toString(): String = buildString(32) {
      append("GeneratedJsonAdapter(").append("AdResponse").append(')')
  }

  override fun fromJson(reader: JsonReader): AdResponse {
    var ads: List<AdItem>? = null
    var success: Boolean = false
    var message: String? = null
    // Starts with every bit set, and each key found clears its own bit (bit 0 ads, bit 1 success,
    // bit 2 message), so a bit still set means that key was absent and its default should be used.
    var mask: Int = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          ads = nullableListOfAdItemAdapter.fromJson(reader)
          mask = mask and 0xfffffffe.toInt()
        }
        1 -> {
          // A JSON null for success throws instead of becoming false, while a missing success key
          // just leaves its bit set.
          success = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("success", "success", reader)
          mask = mask and 0xfffffffd.toInt()
        }
        2 -> {
          message = nullableStringAdapter.fromJson(reader)
          mask = mask and 0xfffffffb.toInt()
        }
      }
    }
    reader.endObject()
    // The mask equals 0xfffffff8 only when all three low bits are cleared. For example, a body
    // with only success leaves 0xfffffffd, with bits 0 and 2 still set, so the else branch runs.
    if (mask == 0xfffffff8.toInt()) {
      // All parameters present, invoke the constructor directly.
      return AdResponse(
        ads = ads,
        success = success,
        message = message
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor and cache it.
      val localConstructor: Constructor<AdResponse> = this.constructorRef ?:
          AdResponse::class.java.getDeclaredConstructor(
          List::class.java,
          Boolean::class.javaPrimitiveType, 
          String::class.java,
          Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // The mask tells the synthetic constructor which parameters to replace with defaults, and
      // the trailing null fills its marker parameter.
      return localConstructor.newInstance(
          ads,
          success,
          message,
          mask,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: AdResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("ads")
    // Null ads or message values still go through the nullable adapters, so their keys are always
    // written.
    nullableListOfAdItemAdapter.toJson(writer, value_.ads)
    writer.name("success")
    booleanAdapter.toJson(writer, value_.success)
    writer.name("message")
    nullableStringAdapter.toJson(writer, value_.message)
    writer.endObject()
  }
}
