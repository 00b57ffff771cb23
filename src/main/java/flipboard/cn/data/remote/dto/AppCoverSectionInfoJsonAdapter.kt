/*
 * Converts AppCoverSectionInfo to and from JSON through Moshi's streaming API. All four fields are
 * strings, so a single nullable String adapter reads and writes every value. fromJson clears one
 * mask bit per key found. It calls the constructor directly only when all four keys appeared.
 * Otherwise it uses a reflectively found defaults constructor, cached in constructorRef. toJson
 * writes id, name, logoUrl and description in that order.
 */
package flipboard.cn.data.remote.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

// Code written by Moshi's code generator.
class AppCoverSectionInfoJsonAdapter(moshi: Moshi) :
    JsonAdapter<AppCoverSectionInfo>() {
  /**
   * Index order (0 id to 3 description) must stay aligned with the when branches in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "name", "logoUrl",
      "description")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "id")

  /**
   * Volatile so the cached constructor is visible across threads; a race only repeats the lookup.
   */
  @Volatile
  private var constructorRef: Constructor<AppCoverSectionInfo>? = null

  override fun toString(): String = buildString(41) {
      append("GeneratedJsonAdapter(").append("AppCoverSectionInfo").append(')') }

  override fun fromJson(reader: JsonReader): AppCoverSectionInfo {
    var localConstructorRef = constructorRef
    var id: String? = null
    var name: String? = null
    var logoUrl: String? = null
    var description: String? = null
    // Bit 0 stands for id up to bit 3 for description; a key's bit is cleared when it is read,
    // even if its value is null.
    var mask = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          id = nullableStringAdapter.fromJson(reader)
          mask = mask and (0xfffffffe.toInt())
        }
        1 -> {
          name = nullableStringAdapter.fromJson(reader)
          mask = mask and (0xfffffffd.toInt())
        }
        2 -> {
          logoUrl = nullableStringAdapter.fromJson(reader)
          mask = mask and (0xfffffffb.toInt())
        }
        3 -> {
          description = nullableStringAdapter.fromJson(reader)
          mask = mask and (0xfffffff7.toInt())
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Skipping the name and then the value leaves the reader at the next key or the object's
          // end.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Equals 0xfffffff0 only when all four bits were cleared; for example, JSON with only name and
    // id yields 0xfffffffc and takes the reflective path.
    if (mask == 0xfffffff0.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return AppCoverSectionInfo(
          id = id,
          name = name,
          logoUrl = logoUrl,
          description = description
      )
    }
    // Reflectively invoke the synthetic defaults constructor
    return (localConstructorRef ?:
        AppCoverSectionInfo::class.java.getDeclaredConstructor(String::class.java,
        String::class.java, String::class.java, String::class.java,
        Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
        .also { constructorRef = it }).newInstance(id, name, logoUrl, description, mask, null)
  }

  override fun toJson(writer: JsonWriter, value_: AppCoverSectionInfo?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    nullableStringAdapter.toJson(writer, value_.id)
    writer.name("name")
    nullableStringAdapter.toJson(writer, value_.name)
    writer.name("logoUrl")
    nullableStringAdapter.toJson(writer, value_.logoUrl)
    writer.name("description")
    nullableStringAdapter.toJson(writer, value_.description)
    writer.endObject()
  }
}
