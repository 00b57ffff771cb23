/*
 * Converts FollowResponse objects to and from JSON with optional id, type and hasFollowed keys.
 * fromJson clears one mask bit for each key it reads. Only when all three keys were seen does it
 * call the constructor directly. Otherwise it uses the default-arguments constructor, which it
 * looks up once and caches, so absent keys take the class defaults. toJson writes all three keys
 * in a fixed order.
 */
package flipboard.cn.data.remote.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class FollowResponseJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<FollowResponse>() {
  private val options: JsonReader.Options = JsonReader.Options.of("id", "type", "hasFollowed")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "id")

  private val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType,
      emptySet(), "hasFollowed")

  @Volatile
  private var constructorRef: Constructor<FollowResponse>? = null

  public override fun toString(): String = StringBuilder(36).append("GeneratedJsonAdapter(FollowResponse)").toString()

  public override fun fromJson(reader: JsonReader): FollowResponse {
    var id: String? = null
    var type: String? = null
    var hasFollowed: Boolean? = null
    // Bit 0 tracks id, bit 1 tracks type and bit 2 tracks hasFollowed. A key with an explicit JSON
    // null still clears its bit.
    var mask = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          id = nullableStringAdapter.fromJson(reader)
          mask = mask and 0xfffffffe.toInt()
        }
        1 -> {
          type = nullableStringAdapter.fromJson(reader)
          mask = mask and 0xfffffffd.toInt()
        }
        2 -> {
          hasFollowed = nullableBooleanAdapter.fromJson(reader)
          mask = mask and 0xfffffffb.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xfffffff8 has the low three bits cleared. For example, {"id":"a","hasFollowed":true} leaves
    // the mask at 0xfffffffa, so bit 1 stays set and type falls back to its default.
    return if (mask == 0xfffffff8.toInt()) {
      FollowResponse(
        id = id,
        type = type,
        hasFollowed = hasFollowed
      )
    } else {
      // The parameter list is the three properties, an int mask and a marker argument passed as
      // null. These types must match the constructor exactly, or the lookup throws
      // NoSuchMethodException.
      val localConstructor: Constructor<FollowResponse> = this.constructorRef ?:
          FollowResponse::class.java.getDeclaredConstructor(String::class.java, String::class.java,
          Boolean::class.javaObjectType, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
              this.constructorRef = it }
      localConstructor.newInstance(
        id,
        type,
        hasFollowed,
        mask,
        null
      )
    }
  }

  public override fun toJson(writer: JsonWriter, value_: FollowResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    nullableStringAdapter.toJson(writer, value_.id)
    writer.name("type")
    nullableStringAdapter.toJson(writer, value_.type)
    writer.name("hasFollowed")
    nullableBooleanAdapter.toJson(writer, value_.hasFollowed)
    writer.endObject()
  }
}
