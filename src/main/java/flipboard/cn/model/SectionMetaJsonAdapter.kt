/*
 * Converts SectionMeta to and from a JSON object with Moshi. fromJson matches keys against a fixed
 * option list, reads every value with one nullable string adapter and records in a bit mask which
 * keys appeared. It then picks either the plain constructor or a cached reflective
 * default-argument constructor. toJson writes the six names in a fixed order.
 */
package flipboard.cn.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class SectionMetaJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<SectionMeta>() {
  /**
   * The option order fixes the index selectName returns: 0 for id through 5 for feedId.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "name", "logoUrl",
      "coverUrl", "description", "feedId")

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "id")

  /**
   * Volatile so a constructor cached by one thread is visible to other threads.
   */
  @Volatile
  private var constructorRef: Constructor<SectionMeta>? = null

  override fun toString(): String = "GeneratedJsonAdapter(SectionMeta)"

  override fun fromJson(reader: JsonReader): SectionMeta {
    var id: String? = null
    var name: String? = null
    var logoUrl: String? = null
    var coverUrl: String? = null
    var description: String? = null
    var feedId: String? = null
    // All bits start set, and each key read clears its own bit, from id at bit 0 through feedId at
    // bit 5. An explicit JSON null still clears the bit.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          id = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          name = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          logoUrl = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          coverUrl = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> {
          description = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffef.toInt()
        }
        5 -> {
          feedId = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffdf.toInt()
        }
        -1 -> {
          // Index -1 marks an unknown key, so its name and value are discarded.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // This holds only when all six bits are cleared, meaning every key appeared. For example, JSON
    // with only id and name leaves 0xfffffffc, so the reflective path runs.
    if (mask0 == 0xffffffc0.toInt()) {
      return SectionMeta(
          id = id,
          name = name,
          logoUrl = logoUrl,
          coverUrl = coverUrl,
          description = description,
          feedId = feedId
      )
    } else {
      // This constructor takes six strings, the mask and a marker. Each field whose mask bit is
      // still set gets its declared default.
      val localConstructor: Constructor<SectionMeta> = this.constructorRef ?:
          SectionMeta::class.java.getDeclaredConstructor(String::class.java,
          String::class.java, String::class.java, String::class.java, String::class.java,
          String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
              this.constructorRef = it }
      return localConstructor.newInstance(
          id,
          name,
          logoUrl,
          coverUrl,
          description,
          feedId,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: SectionMeta?) {
    // A null value throws here, and wrapping the adapter with nullSafe() handles null before this
    // point.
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
    writer.name("coverUrl")
    nullableStringAdapter.toJson(writer, value_.coverUrl)
    writer.name("description")
    nullableStringAdapter.toJson(writer, value_.description)
    writer.name("feedId")
    nullableStringAdapter.toJson(writer, value_.feedId)
    writer.endObject()
  }
}
