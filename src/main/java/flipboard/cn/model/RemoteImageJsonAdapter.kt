/*
 * Converts JSON objects to RemoteImage and back with Moshi, sharing one String adapter for url,
 * md5, format and color and one boxed Int adapter for width and height. fromJson accepts null for
 * every key, clears one mask0 bit per key read and skips unknown keys. It then picks the primary
 * constructor or the synthetic defaults constructor. toJson writes all six keys in declaration
 * order.
 */
package flipboard.cn.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * 远程图片信息
 */
class RemoteImageJsonAdapter(moshi: Moshi) : JsonAdapter<RemoteImage>() {
	private val options = JsonReader.Options.of("url",
			"md5",
			"format",
			"color",
			"width",
			"height")

	private val nullableStringAdapter = moshi.adapter<String?>(String::class.java, emptySet(),
			"url")

	/**
	 * The boxed Int type lets JSON nulls pass through as a null width or height.
	 */
	private val nullableIntAdapter = moshi.adapter<Int?>(Int::class.javaObjectType, emptySet(), "width")

	@Volatile
	private var constructorRef: Constructor<RemoteImage>? = null

	override fun fromJson(reader: JsonReader): RemoteImage {
		var url: String? = null
		var md5: String? = null
		var format: String? = null
		var color: String? = null
		var width: Int? = null
		var height: Int? = null
		// Bit i, counted from the lowest, belongs to the i-th name in options; a repeated key
		// overwrites the value and leaves its bit clear.
		var mask0 = -1
		reader.beginObject()
		while (reader.hasNext()) {
			when (reader.selectName(options)) {
				-1 -> {
					reader.skipName()
					reader.skipValue()
				}
				0 -> url = nullableStringAdapter.fromJson(reader).also {
					mask0 = mask0 and (1.inv())
				}
				1 -> md5 = nullableStringAdapter.fromJson(reader).also {
					mask0 = mask0 and (2.inv())
				}
				2 -> format = nullableStringAdapter.fromJson(reader).also {
					mask0 = mask0 and (4.inv())
				}
				3 -> color = nullableStringAdapter.fromJson(reader).also {
					mask0 = mask0 and (8.inv())
				}
				4 -> width = nullableIntAdapter.fromJson(reader).also {
					mask0 = mask0 and (16.inv())
				}
				5 -> height = nullableIntAdapter.fromJson(reader).also {
					mask0 = mask0 and (32.inv())
				}
			}
		}
		reader.endObject()
		// -64 means the low six bits are all clear; e.g. {"url":"a","width":10} gives -18, so md5,
		// format, color and height take RemoteImage's null defaults.
		if (mask0 == -64) {
			return RemoteImage(url, md5, format, color, width, height)
		} else {
			// The cached constructor takes the six fields, then the mask, then a marker passed as
			// null.
			val localConstructor: Constructor<RemoteImage> = this.constructorRef ?:
					RemoteImage::class.java.getDeclaredConstructor(String::class.java, String::class.java,
							String::class.java, String::class.java, Int::class.javaObjectType, Int::class.javaObjectType,
							Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
			return localConstructor.newInstance(url,
					md5,
					format,
					color,
					width,
					height,
					mask0,
					null)
		}
	}

	override fun toJson(writer: JsonWriter, value_: RemoteImage?) {
		if (value_ == null) {
			throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
		}

		writer.beginObject()
		writer.name("url")
		nullableStringAdapter.toJson(writer, value_.url)

		writer.name("md5")
		nullableStringAdapter.toJson(writer, value_.md5)

		writer.name("format")
		nullableStringAdapter.toJson(writer, value_.format)

		writer.name("color")
		nullableStringAdapter.toJson(writer, value_.color)

		writer.name("width")
		nullableIntAdapter.toJson(writer, value_.width)

		writer.name("height")
		nullableIntAdapter.toJson(writer, value_.height)

		writer.endObject()
	}

	override fun toString(): String = buildString(33) {
		append("GeneratedJsonAdapter(").append("RemoteImage").append(')')
	}
}
