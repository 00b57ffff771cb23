/*
 * Converts BulletinBoardItem to and from a JSON object with four string keys, using one shared
 * String adapter for all of them. fromJson tracks in a bitmask which keys it has seen and uses the
 * primary constructor only when all four appeared. Otherwise it calls a cached reflective
 * constructor that substitutes the declared empty-string defaults for the absent keys.
 */
package flipboard.cn.data.remote.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class BulletinBoardItemJsonAdapter(
  moshi: Moshi
) : JsonAdapter<BulletinBoardItem>() {
  private val options: JsonReader.Options = JsonReader.Options.of("title", "description",
      "imageURL", "deeplink")

  /**
   * A single non-null String adapter is enough because every field of the item is a String.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "title")

  @Volatile
  private var constructorRef: Constructor<BulletinBoardItem>? = null

  override fun toString(): String = buildString(39) {
      append("GeneratedJsonAdapter(").append("BulletinBoardItem").append(')')
    }

  override fun fromJson(reader: JsonReader): BulletinBoardItem {
    var title: String? = null
    var description: String? = null
    var imageURL: String? = null
    var deeplink: String? = null
    // The bits 1, 2, 4 and 8 stand for title, description, imageURL and deeplink, and a bit still
    // set at the end means that key was absent.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // A JSON null for any of the four fields throws, whereas an absent key keeps the default
          // empty string.
          title = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("title", "title",
              reader)
          mask0 = mask0 and 1.inv()
        }
        1 -> {
          description = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("description",
              "description", reader)
          mask0 = mask0 and 2.inv()
        }
        2 -> {
          imageURL = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("imageURL",
              "imageURL", reader)
          mask0 = mask0 and 4.inv()
        }
        3 -> {
          deeplink = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("deeplink",
              "deeplink", reader)
          mask0 = mask0 and -9
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Keys outside the four options are skipped together with their values, so unexpected
          // fields are ignored instead of causing a failure.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // For example, {"title":"a","deeplink":"d"} leaves mask0 = -1 & ~1 & ~8 = -10, not -16, so the
    // constructor branch fills description and imageURL with empty strings.
    if (mask0 == -16) {
      return BulletinBoardItem(
        title = title!!,
        description = description!!,
        imageURL = imageURL!!,
        deeplink = deeplink!!
      )
    } else {
      // Passing mask0 and a null marker lets the constructor apply defaults exactly for the bits
      // that are still set, and the looked-up constructor is stored for reuse.
      val localConstructor: Constructor<BulletinBoardItem> = this.constructorRef ?:
          BulletinBoardItem::class.java.getDeclaredConstructor(String::class.java, String::class.java,
          String::class.java, String::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      return localConstructor.newInstance(
          title,
          description,
          imageURL,
          deeplink, mask0, null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: BulletinBoardItem?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Each field is written under its own key in declaration order, and because all four
    // properties are non-null no null values are written.
    writer.beginObject()
    writer.name("title")
    stringAdapter.toJson(writer, value_.title)
    writer.name("description")
    stringAdapter.toJson(writer, value_.description)
    writer.name("imageURL")
    stringAdapter.toJson(writer, value_.imageURL)
    writer.name("deeplink")
    stringAdapter.toJson(writer, value_.deeplink)
    writer.endObject()
  }
}
