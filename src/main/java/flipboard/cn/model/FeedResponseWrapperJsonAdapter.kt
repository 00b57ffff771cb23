/*
 * Converts JSON objects with items, hasMore and cursor keys to FeedResponseWrapper and back with
 * Moshi. fromJson reads keys in any order through three delegate adapters and records in a bitmask
 * which keys appeared. It then calls the primary constructor if all three were present, else
 * Kotlin's synthetic defaults constructor. toJson writes the three keys in a fixed order.
 */
package flipboard.cn.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/** 封装了分页结构的接口响应体 */
class FeedResponseWrapperJsonAdapter(moshi: Moshi) : JsonAdapter<FeedResponseWrapper>() {
	/**
	 * Indices in this list are the selectName results matched in fromJson, and also the bit
	 * positions cleared in mask0.
	 */
	private val options = JsonReader.Options.of("items",
			"hasMore",
			"cursor")

	private val nullableListOfFeedResponseAdapter = moshi.adapter<List<FeedResponse>?>(Types.newParameterizedType(List::class.java, FeedResponse::class.java),
			emptySet(), "items")

	private val booleanAdapter = moshi.adapter<Boolean>(Boolean::class.javaPrimitiveType, emptySet(),
			"hasMore")

	private val nullableStringAdapter = moshi.adapter<String?>(String::class.java, emptySet(),
			"cursor")

	@Volatile
	private var constructorRef: Constructor<FeedResponseWrapper>? = null

	override fun fromJson(reader: JsonReader): FeedResponseWrapper {
		var items: List<FeedResponse>? = null
		var hasMore: Boolean? = false
		var cursor: String? = null
		// All bits start set, and each key read clears its bit, so any bit still set marks a
		// parameter that takes its default value.
		var mask0 = -1
		reader.beginObject()
		while (reader.hasNext()) {
			when (reader.selectName(options)) {
				-1 -> {
					reader.skipName()
					reader.skipValue()
				}
				0 -> {
					// items
					items = nullableListOfFeedResponseAdapter.fromJson(reader)
					mask0 = mask0 and (1.inv())
				}
				// A JSON null for hasMore throws rather than falling back to a default.
				1 -> {
					// hasMore
					hasMore = booleanAdapter.fromJson(reader)
						?: throw Util.unexpectedNull("hasMore", "hasMore", reader)
					mask0 = mask0 and (2.inv())
				}
				2 -> {
					// cursor
					cursor = nullableStringAdapter.fromJson(reader)
					mask0 = mask0 and (4.inv())
				}
			}
		}
		reader.endObject()
		// -8 has only the low three bits clear, so all three keys were seen; e.g.
		// {"items":[],"hasMore":true} leaves mask0 at -4, sending it through the reflective
		// constructor.
		if (mask0 == -8) {
			@Suppress("UNCHECKED_CAST")
			return FeedResponseWrapper(
					items = items,
					hasMore = hasMore!!,
					cursor = cursor)
		} else {
			val localConstructor: Constructor<FeedResponseWrapper> = this.constructorRef ?:
					FeedResponseWrapper::class.java.getDeclaredConstructor(List::class.java, Boolean::class.javaPrimitiveType,
							String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
			return localConstructor.newInstance(items,
					hasMore,
					cursor,
					mask0,
					null)
		}
	}

	override fun toJson(writer: JsonWriter, value_: FeedResponseWrapper?) {
		if (value_ == null) {
			throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
		}

		writer.beginObject()
		writer.name("items")
		nullableListOfFeedResponseAdapter.toJson(writer, value_.items)

		writer.name("hasMore")
		booleanAdapter.toJson(writer, value_.hasMore)

		writer.name("cursor")
		nullableStringAdapter.toJson(writer, value_.cursor)

		writer.endObject()
	}

	override fun toString(): String = buildString(41) {
		append("GeneratedJsonAdapter(").append("FeedResponseWrapper").append(')')
	}
}
