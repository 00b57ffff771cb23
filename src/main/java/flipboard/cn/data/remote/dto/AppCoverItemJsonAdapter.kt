/*
 * Converts AppCoverItem to and from a JSON object with Moshi, in the same way as the image
 * adapter. Each known key is read through a shared or nested adapter and clears one bit of mask0,
 * and the mask then picks the plain constructor or the cached default-argument one. Image and
 * section values are handed to the adapters Moshi returns for AppCoverImage and
 * AppCoverSectionInfo.
 */
package flipboard.cn.data.remote.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

@Suppress("DEPRECATION")
class AppCoverItemJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<AppCoverItem>() {
    /**
     * Index order must match the when branches in fromJson and the bits they clear.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of(
            "title",
            "creator",
            "type",
            "image",
            "deeplink",
            "section",
        )

    /**
     * Shared by the four String properties: title, creator, type and deeplink.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(
            String::class.java,
            emptySet(),
            "title",
        )

    /**
     * Whole nested image objects are read and written by this adapter, and no catch surrounds it,
     * so an exception it raises leaves this fromJson as well.
     */
    private val nullableAppCoverImageAdapter: JsonAdapter<AppCoverImage?> =
        moshi.adapter(
            AppCoverImage::class.java,
            emptySet(),
            "image",
        )

    private val nullableAppCoverSectionInfoAdapter: JsonAdapter<AppCoverSectionInfo?> =
        moshi.adapter(
            AppCoverSectionInfo::class.java,
            emptySet(),
            "section",
        )

    /**
     * Looked up once when it is first needed and then reused; volatile so that other threads see
     * the stored value.
     */
    @Volatile
    private var constructorRef: Constructor<AppCoverItem>? = null

    override fun toString(): String = "GeneratedJsonAdapter(AppCoverItem)"

    override fun fromJson(reader: JsonReader): AppCoverItem? {
        reader.beginObject()
        // Each cleared bit marks a property present in the JSON; all cleared means no defaults are needed.
        var mask0: Int = 0.inv()

        var title: String? = null
        var creator: String? = null
        var type: String? = null
        var image: AppCoverImage? = null
        var deeplink: String? = null
        var section: AppCoverSectionInfo? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown keys are skipped together with their values, including nested
                    // objects.
                    reader.skipName()
                    reader.skipValue()
                }

                0 -> {
                    title = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and
                        0xfffffffe.toInt()
                }

                1 -> {
                    creator = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and
                        0xfffffffd.toInt()
                }

                2 -> {
                    type = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and
                        0xfffffffb.toInt()
                }

                3 -> {
                    // Consumes the entire nested image object, or a JSON null, before the loop
                    // moves on to the next key.
                    image = nullableAppCoverImageAdapter.fromJson(reader)
                    mask0 = mask0 and
                        0xfffffff7.toInt()
                }

                4 -> {
                    deeplink = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and
                        0xffffffef.toInt()
                }

                5 -> {
                    section = nullableAppCoverSectionInfoAdapter.fromJson(reader)
                    mask0 = mask0 and
                        0xffffffdf.toInt()
                }
            }
        }
        reader.endObject()
        // 0xffffffc0 has only the six low bits cleared, meaning all six keys appeared. An object
        // with just title and section leaves 0xffffffde, so the reflective path runs.
        if (mask0 == 0xffffffc0.toInt()) {
            return AppCoverItem(
                title = title,
                creator = creator,
                type = type,
                image = image,
                deeplink = deeplink,
                section = section,
            )
        } else {
            // The parameter list is the six property types, an int mask and the marker type; it
            // must match the class's constructor, or getDeclaredConstructor throws.
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<AppCoverItem> =
                constructorRef ?: AppCoverItem::class.java.getDeclaredConstructor(
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    AppCoverImage::class.java,
                    String::class.java,
                    AppCoverSectionInfo::class.java,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER,
                ).also { constructorRef = it }
            // Set bits in mask0 make the constructor ignore the null passed for that property and
            // apply its default.
            return localConstructor.newInstance(
                title,
                creator,
                type,
                image,
                deeplink,
                section,
                mask0,
                null,
            )
        }
    }

    /**
     * Emits all six names in a fixed order; the nested image and section go through their own
     * adapters.
     */
    override fun toJson(writer: JsonWriter, value_: AppCoverItem?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("title")
        nullableStringAdapter.toJson(writer, value_.title)

        writer.name("creator")
        nullableStringAdapter.toJson(writer, value_.creator)

        writer.name("type")
        nullableStringAdapter.toJson(writer, value_.type)

        writer.name("image")
        nullableAppCoverImageAdapter.toJson(writer, value_.image)

        writer.name("deeplink")
        nullableStringAdapter.toJson(writer, value_.deeplink)

        writer.name("section")
        nullableAppCoverSectionInfoAdapter.toJson(writer, value_.section)

        writer.endObject()
    }
}
