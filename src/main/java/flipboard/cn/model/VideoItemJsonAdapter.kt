/*
 * Reads and writes VideoItem as a JSON object through Moshi. fromJson matches each key by its
 * index in options, hands the value to a per-type adapter, and records in mask0 which optional
 * keys appeared. When all twelve optional keys appear, it calls the VideoItem constructor
 * directly. Otherwise it calls a cached reflective constructor that fills the absent fields with
 * defaults. toJson writes all thirteen keys in a fixed order and passes null values to the
 * adapters; id is the only field that must be non-null.
 */
package flipboard.cn.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class VideoItemJsonAdapter(
    moshi: Moshi
) : JsonAdapter<VideoItem>() {
  /**
   * Each key's position is the number selectName returns, and the same number picks the when
   * branch and the mask bit. For example, "size" sits at index 9, so it fills size and clears bit
   * 9 (0x200). Reordering this list without changing the branches would put values into the wrong
   * fields.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "title",
      "description", "coverImageUrl", "clipVideoUrl", "clipGifUrl", "playUrl", "format", "duration",
      "size", "width", "height", "createdAt")

  /**
   * This non-null adapter is used only for id. Each nullable adapter below is shared by every
   * field of its type.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "id")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "title")

  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "duration")

  private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType,
      emptySet(), "size")

  /**
   * Holds the defaults constructor after the first lookup, so later reads skip
   * getDeclaredConstructor.
   */
  @Volatile
  private var constructorRef: Constructor<VideoItem>? = null

  override fun toString(): String = buildString(31) {
      append("GeneratedJsonAdapter(").append("VideoItem").append(')') }

  override fun fromJson(reader: JsonReader): VideoItem {
    var id: String? = null
    var title: String? = null
    var description: String? = null
    var coverImageUrl: String? = null
    var clipVideoUrl: String? = null
    var clipGifUrl: String? = null
    var playUrl: String? = null
    var format: String? = null
    var duration: Int? = null
    var size: Long? = null
    var width: Int? = null
    var height: Int? = null
    var createdAt: String? = null
    // A set bit i means the key at index i was absent. All bits start set, and each optional key
    // clears its own bit. Bit 0 (id) is never cleared.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // An explicit JSON null for id fails here with unexpectedNull. A missing id key is
        // reported later with missingProperty.
        0 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
        1 -> {
          title = nullableStringAdapter.fromJson(reader)
          // The bit is cleared even when the value is JSON null, so an explicit null replaces the
          // default rather than falling back to it.
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          description = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          coverImageUrl = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> {
          clipVideoUrl = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffef.toInt()
        }
        5 -> {
          clipGifUrl = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffdf.toInt()
        }
        6 -> {
          playUrl = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffbf.toInt()
        }
        7 -> {
          format = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffff7f.toInt()
        }
        8 -> {
          duration = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffeff.toInt()
        }
        9 -> {
          size = nullableLongAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffdff.toInt()
        }
        10 -> {
          width = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffbff.toInt()
        }
        11 -> {
          height = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffff7ff.toInt()
        }
        12 -> {
          createdAt = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffefff.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // The name is skipped before the value, so an unknown key and its value are both
          // consumed and parsing continues.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xffffe001 is -1 with bits 1 to 12 cleared, meaning every optional key was seen. A document
    // with only id and title leaves mask0 at 0xfffffffd, so it takes the else branch.
    if (mask0 == 0xffffe001.toInt()) {
      return VideoItem(
          id = id ?: throw Util.missingProperty("id", "id", reader),
          title = title,
          description = description,
          coverImageUrl = coverImageUrl,
          clipVideoUrl = clipVideoUrl,
          clipGifUrl = clipGifUrl,
          playUrl = playUrl,
          format = format,
          duration = duration,
          size = size,
          width = width,
          height = height,
          createdAt = createdAt
      )
    } else {
      @Suppress("UNCHECKED_CAST")
      var localConstructor = constructorRef
      if (localConstructor == null) {
        // The parameter types are the thirteen fields in options order, followed by the int mask
        // and the marker type.
        localConstructor = VideoItem::class.java.getDeclaredConstructor(String::class.java,
            String::class.java, String::class.java, String::class.java, String::class.java,
            String::class.java, String::class.java, String::class.java, Int::class.javaObjectType,
            Long::class.javaObjectType, Int::class.javaObjectType, Int::class.javaObjectType,
            String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
        this.constructorRef = localConstructor
      }
      // mask0 is passed unchanged, and the constructor uses defaults for parameters whose bit is
      // still set. In the id-and-title example, description through createdAt come from those
      // defaults.
      return localConstructor.newInstance(
          id ?: throw Util.missingProperty("id", "id", reader),
          title,
          description,
          coverImageUrl,
          clipVideoUrl,
          clipGifUrl,
          playUrl,
          format,
          duration,
          size,
          width,
          height,
          createdAt,
          mask0,
          /* DefaultConstructorMarker */ null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: VideoItem?) {
    // A null VideoItem is rejected here; callers that need to write null must wrap this adapter
    // with nullSafe().
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    stringAdapter.toJson(writer, value_.id)
    writer.name("title")
    nullableStringAdapter.toJson(writer, value_.title)
    writer.name("description")
    nullableStringAdapter.toJson(writer, value_.description)
    writer.name("coverImageUrl")
    nullableStringAdapter.toJson(writer, value_.coverImageUrl)
    writer.name("clipVideoUrl")
    nullableStringAdapter.toJson(writer, value_.clipVideoUrl)
    writer.name("clipGifUrl")
    nullableStringAdapter.toJson(writer, value_.clipGifUrl)
    writer.name("playUrl")
    nullableStringAdapter.toJson(writer, value_.playUrl)
    writer.name("format")
    nullableStringAdapter.toJson(writer, value_.format)
    writer.name("duration")
    nullableIntAdapter.toJson(writer, value_.duration)
    writer.name("size")
    nullableLongAdapter.toJson(writer, value_.size)
    writer.name("width")
    nullableIntAdapter.toJson(writer, value_.width)
    writer.name("height")
    nullableIntAdapter.toJson(writer, value_.height)
    writer.name("createdAt")
    nullableStringAdapter.toJson(writer, value_.createdAt)
    writer.endObject()
  }
}
