/*
 * Converts AppCoverResponse to and from JSON with Moshi's streaming reader and writer. fromJson
 * matches each key against options, reads the value with the shared String or AppCoverSection
 * adapter, and clears that key's bit in a mask. If all four keys were seen, the constructor is
 * called directly. Otherwise a defaults constructor is found by reflection, cached in
 * constructorRef and passed the mask. toJson writes the four keys in a fixed order.
 */
package flipboard.cn.data.remote.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

// Code written by Moshi's code generator.
class AppCoverResponseJsonAdapter(moshi: Moshi) : JsonAdapter<AppCoverResponse>() {
  /**
   * Positions here (0 title to 3 bottomRight) are what selectName returns, so they must match the
   * when branches below.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("title", "coverstory", "bottomLeft",
      "bottomRight")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "title")

  private val nullableAppCoverSectionAdapter: JsonAdapter<AppCoverSection?> =
      moshi.adapter(AppCoverSection::class.java, emptySet(), "coverstory")

  /**
   * Volatile so a constructor found on one thread is seen by others; concurrent first calls only
   * repeat the lookup.
   */
  @Volatile
  private var constructorRef: Constructor<AppCoverResponse>? = null

  override fun toString(): String = buildString(38) {
      append("GeneratedJsonAdapter(").append("AppCoverResponse").append(')') }

  override fun fromJson(reader: JsonReader): AppCoverResponse {
    var localConstructorRef = constructorRef
    var title: String? = null
    var coverstory: AppCoverSection? = null
    var bottomLeft: AppCoverSection? = null
    var bottomRight: AppCoverSection? = null
    // Starts as all ones; each key read clears its own bit, so a cleared bit means the key was
    // present, even with an explicit null value.
    var mask = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          title = nullableStringAdapter.fromJson(reader)
          mask = mask and (0xfffffffe.toInt())
        }
        1 -> {
          coverstory = nullableAppCoverSectionAdapter.fromJson(reader)
          mask = mask and (0xfffffffd.toInt())
        }
        2 -> {
          bottomLeft = nullableAppCoverSectionAdapter.fromJson(reader)
          mask = mask and (0xfffffffb.toInt())
        }
        3 -> {
          bottomRight = nullableAppCoverSectionAdapter.fromJson(reader)
          mask = mask and (0xfffffff7.toInt())
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Unknown keys are consumed with their values so the loop resumes at the next name.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // True only when the low four bits are cleared; with just title present the mask is
    // 0xfffffffe, so the reflective path runs and defaults fill the other three.
    if (mask == 0xfffffff0.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return AppCoverResponse(
          title = title,
          coverstory = coverstory,
          bottomLeft = bottomLeft,
          bottomRight = bottomRight
      )
    }
    // Reflectively invoke the synthetic defaults constructor
    return (localConstructorRef ?:
        AppCoverResponse::class.java.getDeclaredConstructor(String::class.java,
        AppCoverSection::class.java, AppCoverSection::class.java, AppCoverSection::class.java,
        Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
        .also { constructorRef = it }).newInstance(title, coverstory, bottomLeft, bottomRight, mask,
        null)
  }

  override fun toJson(writer: JsonWriter, value_: AppCoverResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("title")
    nullableStringAdapter.toJson(writer, value_.title)
    writer.name("coverstory")
    nullableAppCoverSectionAdapter.toJson(writer, value_.coverstory)
    writer.name("bottomLeft")
    nullableAppCoverSectionAdapter.toJson(writer, value_.bottomLeft)
    writer.name("bottomRight")
    nullableAppCoverSectionAdapter.toJson(writer, value_.bottomRight)
    writer.endObject()
  }
}
