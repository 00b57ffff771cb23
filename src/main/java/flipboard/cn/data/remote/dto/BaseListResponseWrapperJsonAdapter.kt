/*
 * Reads and writes BaseListResponseWrapper<T> as a JSON object with the keys items, hasMore,
 * cursor and total. The adapter for the items list is built from the single type argument given at
 * construction. fromJson walks the object once and records in a bitmask which keys appeared. When
 * all four appeared it calls the primary constructor directly; otherwise a reflectively found
 * defaults constructor fills in the missing ones. toJson writes the four keys in a fixed order.
 */
package flipboard.cn.data.remote.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import java.lang.reflect.Type

class BaseListResponseWrapperJsonAdapter<T>(
    moshi: Moshi,
    types: Array<out Type>,
) : JsonAdapter<BaseListResponseWrapper<T>>() {
  /**
   * The key order here fixes the indices that selectName returns below: 0 for items, 1 for
   * hasMore, 2 for cursor and 3 for total.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("items", "hasMore", "cursor",
      "total")

  private val nullableListOfTNullableAnyAdapter: JsonAdapter<List<T>?>

  private val booleanAdapter: JsonAdapter<Boolean>

  private val nullableStringAdapter: JsonAdapter<String?>

  private val nullableIntAdapter: JsonAdapter<Int?>

  init {
    // Exactly one type is required because T is the only type variable, and types[0] becomes the
    // element type of the items list.
    require(types.size == 1) {
        "TypeVariable mismatch: Expecting 1 type for generic type variables [T], but received ${types.size}"
      }

    this.nullableListOfTNullableAnyAdapter = moshi.adapter(Types.newParameterizedType(List::class.java,
        types[0]), emptySet(), "items")
    this.booleanAdapter = moshi.adapter(Boolean::class.javaPrimitiveType, emptySet(), "hasMore")
    this.nullableStringAdapter = moshi.adapter(String::class.java, emptySet(), "cursor")
    this.nullableIntAdapter = moshi.adapter(Int::class.javaObjectType, emptySet(), "total")
  }

  @Volatile
  private var constructorRef: Constructor<BaseListResponseWrapper<T>>? = null

  override fun toString(): String = buildString(45) {
      append("GeneratedJsonAdapter(").append("BaseListResponseWrapper").append(')')
    }

  override fun fromJson(reader: JsonReader): BaseListResponseWrapper<T> {
    var items: List<T>? = null
    var hasMore: Boolean? = false
    var cursor: String? = null
    var total: Int? = null
    // Every bit starts set, and each key that is read clears its own bit, so a bit still set at
    // the end means that parameter takes its constructor default.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          items = nullableListOfTNullableAnyAdapter.fromJson(reader)
          mask0 = mask0 and 1.inv()
        }
        1 -> {
          // An explicit JSON null for hasMore is rejected because the property is a non-null
          // Boolean, while a missing key leaves the default false.
          hasMore = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("hasMore", "hasMore",
              reader)
          mask0 = mask0 and 2.inv()
        }
        2 -> {
          cursor = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 4.inv()
        }
        3 -> {
          total = nullableIntAdapter.fromJson(reader)
          // -9 equals 8.inv(), so this clears the fourth bit, the one for total.
          mask0 = mask0 and -9
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // -16 means the four low bits are all cleared, so every key was present. For example, if only
    // items and total are present, the mask is -1 & ~1 & ~8 = -10, so the else branch runs and
    // hasMore and cursor take their defaults.
    if (mask0 == -16) {
      @Suppress("UNCHECKED_CAST")
       return BaseListResponseWrapper<T>(
        items = items,
        hasMore = hasMore!!,
        cursor = cursor,
        total = total
      )
    } else {
      // The defaults constructor takes the four values plus the mask and a marker argument. It is
      // looked up on first need and kept in the volatile field for later calls.
      @Suppress("UNCHECKED_CAST") val localConstructor: Constructor<BaseListResponseWrapper<T>> =
          this.constructorRef ?:
          (BaseListResponseWrapper::class.java.getDeclaredConstructor(List::class.java,
          Boolean::class.javaPrimitiveType, String::class.java, Int::class.javaObjectType,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
          as Constructor<BaseListResponseWrapper<T>>).also {
          this.constructorRef = it }
      return localConstructor.newInstance(
        items,
        hasMore,
        cursor,
        total,
        mask0,
        null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: BaseListResponseWrapper<T>?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    // All four names are written even when a value is null, and whether a null value is actually
    // emitted depends on the writer's serializeNulls setting.
    writer.name("items")
    nullableListOfTNullableAnyAdapter.toJson(writer, value_.items)
    writer.name("hasMore")
    booleanAdapter.toJson(writer, value_.hasMore)
    writer.name("cursor")
    nullableStringAdapter.toJson(writer, value_.cursor)
    writer.name("total")
    nullableIntAdapter.toJson(writer, value_.total)
    writer.endObject()
  }
}
