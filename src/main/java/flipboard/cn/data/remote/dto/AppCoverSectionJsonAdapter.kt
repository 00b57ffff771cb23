/*
 * Converts AppCoverSection to and from JSON with Moshi. title is nullable, but items must be a
 * non-null list of AppCoverItem. fromJson tracks which of the two keys appeared in a mask. It
 * builds directly when both appeared, or through a cached reflective defaults constructor that
 * supplies the empty items list when the key is absent.
 */
package flipboard.cn.data.remote.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

// Code written by Moshi's code generator.
class AppCoverSectionJsonAdapter(moshi: Moshi) : JsonAdapter<AppCoverSection>() {
  private val options: JsonReader.Options = JsonReader.Options.of("title", "items")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "title")

  /**
   * Built from a parameterized List<AppCoverItem> type so Moshi can resolve the element adapter.
   */
  private val listOfAppCoverItemAdapter: JsonAdapter<List<AppCoverItem>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, AppCoverItem::class.java),
      emptySet(), "items")

  @Volatile
  private var constructorRef: Constructor<AppCoverSection>? = null

  override fun toString(): String = buildString(37) {
      append("GeneratedJsonAdapter(").append("AppCoverSection").append(')') }

  override fun fromJson(reader: JsonReader): AppCoverSection {
    var localConstructorRef = constructorRef
    var title: String? = null
    // Nullable here only so absence can be detected before construction.
    var items: List<AppCoverItem>? = null
    var mask = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          title = nullableStringAdapter.fromJson(reader)
          mask = mask and (0xfffffffe.toInt())
        }
        1 -> {
          items = listOfAppCoverItemAdapter.fromJson(reader)
          // An explicit JSON null for items is rejected, since a missing key is the only case the
          // default covers.
          if (items == null) {
            throw Util.unexpectedNull("items", "items", reader)
          }
          mask = mask and (0xfffffffd.toInt())
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Two bits are tracked, so both keys present gives 0xfffffffc; with only title the mask is
    // 0xfffffffe and items falls back to its default.
    if (mask == 0xfffffffc.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return AppCoverSection(
          title = title,
          items = items as List<AppCoverItem>
      )
    }
    // Reflectively invoke the synthetic defaults constructor
    return (localConstructorRef ?:
        AppCoverSection::class.java.getDeclaredConstructor(String::class.java,
        List::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
        .also { constructorRef = it }).newInstance(title, items, mask, null)
  }

  override fun toJson(writer: JsonWriter, value_: AppCoverSection?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("title")
    nullableStringAdapter.toJson(writer, value_.title)
    writer.name("items")
    listOfAppCoverItemAdapter.toJson(writer, value_.items)
    writer.endObject()
  }
}
