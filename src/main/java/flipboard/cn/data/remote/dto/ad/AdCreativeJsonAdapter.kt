/*
 * Converts AdCreative to and from JSON objects with nine nullable keys, using one shared string
 * adapter and one boxed Int adapter. fromJson reads keys in any order through the options table
 * and clears bit i of mask0 for each key i it finds. When all nine were read, it calls the primary
 * constructor. Otherwise it calls the cached synthetic default-argument constructor, so absent
 * keys take AdCreative's null defaults. toJson writes all nine names in declaration order.
 */
package flipboard.cn.data.remote.dto.ad

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class AdCreativeJsonAdapter(
  moshi: Moshi
) : JsonAdapter<AdCreative>() {
  /**
   * Position in this list is the selectName index and also the mask bit: content_mode is index 8,
   * which clears bit value 256 and fills contentMode.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("type", "url", "width", "height",
      "format", "md5", "sha256", "duration", "content_mode")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "type")

  /**
   * Int::class.javaObjectType requests the boxed Integer adapter, so a JSON null for width, height
   * or duration decodes to null instead of failing as a primitive.
   */
  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "width")

  /**
   * Looked up once, on the first decode that lacks some key, then reused. Volatile publishes it to
   * other threads.
   */
  @Volatile
  private var constructorRef: Constructor<AdCreative>? = null

  override fun fromJson(reader: JsonReader): AdCreative {
    var type: String? = null
    var url: String? = null
    var width: Int? = null
    var height: Int? = null
    var format: String? = null
    var md5: String? = null
    var sha256: String? = null
    var duration: Int? = null
    var contentMode: String? = null
    // Example: an object with only url and width clears bits 2 and 4 from -1, leaving mask0 =
    // 0xfffffff9.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          type = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 1.inv()
        }
        1 -> {
          url = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 2.inv()
        }
        2 -> {
          width = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 4.inv()
        }
        3 -> {
          height = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 8.inv()
        }
        4 -> {
          format = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 16.inv()
        }
        5 -> {
          md5 = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 32.inv()
        }
        6 -> {
          sha256 = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 64.inv()
        }
        7 -> {
          duration = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 128.inv()
        }
        8 -> {
          contentMode = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 256.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Skips the unknown key's entire value so the loop resumes at the next name.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xfffffe00 is -1 with the low nine bits cleared, which means every key was read, with a JSON
    // null counting as read. Any other value means at least one default is needed.
    if (mask0 == 0xfffffe00.toInt()) {
      @Suppress("UNCHECKED_CAST")
      return AdCreative(
          type = type,
          url = url,
          width = width,
          height = height,
          format = format,
          md5 = md5,
          sha256 = sha256,
          duration = duration,
          contentMode = contentMode
      )
    } else {
      // Parameter types mirror the nine properties in order, then a primitive int mask and the
      // marker class. A mismatch in order or boxing makes getDeclaredConstructor throw
      // NoSuchMethodException.
      val localConstructor: Constructor<AdCreative> = this.constructorRef ?:
          AdCreative::class.java.getDeclaredConstructor(String::class.java, String::class.java,
          Int::class.javaObjectType, Int::class.javaObjectType, String::class.java,
          String::class.java, String::class.java, Int::class.javaObjectType, String::class.java,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          this.constructorRef = it }
      // The constructor uses the supplied value where a mask bit is clear and the property's
      // default where it is set. The trailing null fills the marker slot.
      return localConstructor.newInstance(
          type,
          url,
          width,
          height,
          format,
          md5,
          sha256,
          duration,
          contentMode,
          mask0,
          null
      )
    }
  }

  /**
   * Throws instead of writing JSON null. Wrap with nullSafe() when AdCreative values may be null.
   */
  override fun toJson(writer: JsonWriter, value_: AdCreative?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("type")
    nullableStringAdapter.toJson(writer, value_.type)
    writer.name("url")
    nullableStringAdapter.toJson(writer, value_.url)
    writer.name("width")
    nullableIntAdapter.toJson(writer, value_.width)
    writer.name("height")
    nullableIntAdapter.toJson(writer, value_.height)
    writer.name("format")
    nullableStringAdapter.toJson(writer, value_.format)
    writer.name("md5")
    nullableStringAdapter.toJson(writer, value_.md5)
    writer.name("sha256")
    nullableStringAdapter.toJson(writer, value_.sha256)
    writer.name("duration")
    nullableIntAdapter.toJson(writer, value_.duration)
    writer.name("content_mode")
    nullableStringAdapter.toJson(writer, value_.contentMode)
    writer.endObject()
  }

  /**
   * Capacity 32 equals the length of "GeneratedJsonAdapter(AdCreative)": 21 + 10 + 1 characters.
   */
  override fun toString(): String = buildString(32) {
      append("GeneratedJsonAdapter(").append("AdCreative").append(')') }
}
