/*
 * Converts VoteOptionStyle to and from a JSON object with three optional string keys: textColor,
 * backgroundColor and borderColor. fromJson matches each key against the options table and clears
 * one bit of mask0 for every key it reads. If all three keys appeared, it calls the constructor
 * directly. Otherwise it calls the class's synthetic default-argument constructor by reflection,
 * which fills any field whose bit is still set. toJson always writes all three names in the same
 * order.
 */
package flipboard.cn.data.remote.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class VoteOptionStyleJsonAdapter(
  moshi: Moshi
) : JsonAdapter<VoteOptionStyle>() {
  /**
   * Each name's position here is the index selectName returns, so 0, 1 and 2 must stay in step
   * with the branches and mask bits in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("textColor", "backgroundColor",
      "borderColor")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "textColor")

  /**
   * Filled on the first decode that lacks a key. Volatile makes the cached value visible to other
   * threads. Concurrent first calls may each do the lookup, and the last write wins.
   */
  @Volatile
  private var constructorRef: Constructor<VoteOptionStyle>? = null

  override fun fromJson(reader: JsonReader): VoteOptionStyle {
    var textColor: String? = null
    var backgroundColor: String? = null
    var borderColor: String? = null
    // All bits start set, meaning "use the default". Reading key i clears bit i, so an object with
    // only textColor leaves mask0 = 0xfffffffe.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          textColor = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 1.inv()
        }
        1 -> {
          backgroundColor = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 2.inv()
        }
        2 -> {
          borderColor = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 4.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // -1 with the low three bits cleared is 0xfffffff8. Keys given as JSON null still count as
    // present.
    if (mask0 == 0xfffffff8.toInt()) {
      @Suppress("UNCHECKED_CAST")
      return VoteOptionStyle(
          textColor = textColor,
          backgroundColor = backgroundColor,
          borderColor = borderColor
      )
    } else {
      // Reusing the cached constructor avoids repeating the getDeclaredConstructor lookup on every
      // decode.
      val localConstructor: Constructor<VoteOptionStyle> = this.constructorRef ?:
          VoteOptionStyle::class.java.getDeclaredConstructor(String::class.java, String::class.java,
          String::class.java, Int::class.java, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          this.constructorRef = it }
      return localConstructor.newInstance(
          textColor,
          backgroundColor,
          borderColor,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: VoteOptionStyle?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("textColor")
    nullableStringAdapter.toJson(writer, value_.textColor)
    writer.name("backgroundColor")
    nullableStringAdapter.toJson(writer, value_.backgroundColor)
    writer.name("borderColor")
    nullableStringAdapter.toJson(writer, value_.borderColor)
    writer.endObject()
  }

  override fun toString(): String = buildString(37) {
      append("GeneratedJsonAdapter(").append("VoteOptionStyle").append(')') }
}
