/*
 * Converts AppCoverImage to and from a JSON object with Moshi. fromJson matches each key against
 * options by index, reads its value through one of three shared adapters, and clears one bit of
 * mask0. The final mask picks either the plain constructor or Kotlin's default-argument
 * constructor, which is found once by reflection and kept in constructorRef. toJson writes the ten
 * properties in a fixed order.
 */
package flipboard.cn.data.remote.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

@Suppress("DEPRECATION")
class AppCoverImageJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<AppCoverImage>() {
    /**
     * Key order here fixes the indices that selectName returns, so it must stay in step with the
     * when branches in fromJson and with the bit each branch clears.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of(
            "url",
            "thumbnil",
            "md5",
            "sha256",
            "size",
            "filesize",
            "format",
            "width",
            "height",
            "color",
        )

    /**
     * Serves all six String properties, not just url.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(
            String::class.java,
            emptySet(),
            "url",
        )

    /**
     * Uses the boxed Long type so a JSON null maps to a null value; both size and filesize share
     * it.
     */
    private val nullableLongAdapter: JsonAdapter<Long?> =
        moshi.adapter(
            Long::class.javaObjectType,
            emptySet(),
            "size",
        )

    /**
     * Boxed Int adapter, shared by width and height.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> =
        moshi.adapter(
            Int::class.javaObjectType,
            emptySet(),
            "width",
        )

    /**
     * Filled on the first fromJson call that needs defaults and reused after that; volatile so
     * other threads see the stored constructor, and a race only repeats the lookup.
     */
    @Volatile
    private var constructorRef: Constructor<AppCoverImage>? = null

    override fun toString(): String = "GeneratedJsonAdapter(AppCoverImage)"

    override fun fromJson(reader: JsonReader): AppCoverImage? {
        reader.beginObject()
        // Each cleared bit marks a property present in the JSON; all cleared means no defaults are needed.
        var mask0: Int = 0.inv()

        var url: String? = null
        var thumbnil: String? = null
        var md5: String? = null
        var sha256: String? = null
        var size: Long? = null
        var filesize: Long? = null
        var format: String? = null
        var width: Int? = null
        var height: Int? = null
        var color: String? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Keys not in options are dropped together with their values of any shape, so
                    // reading continues at the next key.
                    reader.skipName()
                    reader.skipValue()
                }

                0 -> {
                    // An explicit JSON null still clears the bit, which gives the same result as
                    // leaving the key out because every default is null; a repeated key overwrites
                    // the earlier value.
                    url = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and
                        0xfffffffe.toInt()
                }

                1 -> {
                    thumbnil = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and
                        0xfffffffd.toInt()
                }

                2 -> {
                    md5 = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and
                        0xfffffffb.toInt()
                }

                3 -> {
                    sha256 = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and
                        0xfffffff7.toInt()
                }

                4 -> {
                    size = nullableLongAdapter.fromJson(reader)
                    mask0 = mask0 and
                        0xffffffef.toInt()
                }

                5 -> {
                    filesize = nullableLongAdapter.fromJson(reader)
                    mask0 = mask0 and
                        0xffffffdf.toInt()
                }

                6 -> {
                    format = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and
                        0xffffffbf.toInt()
                }

                7 -> {
                    width = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and
                        0xffffff7f.toInt()
                }

                8 -> {
                    height = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and
                        0xfffffeff.toInt()
                }

                9 -> {
                    color = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and
                        0xfffffdff.toInt()
                }
            }
        }
        reader.endObject()
        // Only the low ten bits are ever cleared, so 0xfffffc00 means every property was present.
        // For example, an object with only url and width leaves 0xffffff7e, which differs, so the
        // else branch runs.
        if (mask0 == 0xfffffc00.toInt()) {
            return AppCoverImage(
                url = url,
                thumbnil = thumbnil,
                md5 = md5,
                sha256 = sha256,
                size = size,
                filesize = filesize,
                format = format,
                width = width,
                height = height,
                color = color,
            )
        } else {
            // Kotlin's default-argument constructor takes the ten properties, then the mask as a
            // primitive int, then a marker parameter; a set bit tells it to use that property's
            // default instead of the value passed in.
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<AppCoverImage> =
                constructorRef ?: AppCoverImage::class.java.getDeclaredConstructor(
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    Long::class.javaObjectType,
                    Long::class.javaObjectType,
                    String::class.java,
                    Int::class.javaObjectType,
                    Int::class.javaObjectType,
                    String::class.java,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER,
                ).also { constructorRef = it }
            // The marker argument is passed as null, and the mask keeps its set bits; for example,
            // 0xffffff7e applies defaults to everything except url and width.
            return localConstructor.newInstance(
                url,
                thumbnil,
                md5,
                sha256,
                size,
                filesize,
                format,
                width,
                height,
                color,
                mask0,
                null,
            )
        }
    }

    /**
     * Writes every property name in the same order as options, and hands null values to the child
     * adapters instead of skipping them here.
     */
    override fun toJson(writer: JsonWriter, value_: AppCoverImage?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("url")
        nullableStringAdapter.toJson(writer, value_.url)

        writer.name("thumbnil")
        nullableStringAdapter.toJson(writer, value_.thumbnil)

        writer.name("md5")
        nullableStringAdapter.toJson(writer, value_.md5)

        writer.name("sha256")
        nullableStringAdapter.toJson(writer, value_.sha256)

        writer.name("size")
        nullableLongAdapter.toJson(writer, value_.size)

        writer.name("filesize")
        nullableLongAdapter.toJson(writer, value_.filesize)

        writer.name("format")
        nullableStringAdapter.toJson(writer, value_.format)

        writer.name("width")
        nullableIntAdapter.toJson(writer, value_.width)

        writer.name("height")
        nullableIntAdapter.toJson(writer, value_.height)

        writer.name("color")
        nullableStringAdapter.toJson(writer, value_.color)

        writer.endObject()
    }
}
