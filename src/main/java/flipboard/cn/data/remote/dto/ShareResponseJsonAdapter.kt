/*
 * Reads and writes ShareResponse as a JSON object with keys imageUrl, backgroundImageUrl, title,
 * description and link. fromJson walks the object once, matching each key against options by
 * index, storing values in locals and recording in a bit mask whether backgroundImageUrl appeared;
 * toJson writes all five keys in that fixed order. Four keys must be present and non-null, while
 * backgroundImageUrl may be null or absent. When it is absent, construction goes through a
 * reflective constructor that is looked up once and kept in constructorRef.
 */
package flipboard.cn.data.remote.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ShareResponseJsonAdapter(moshi: Moshi) : JsonAdapter<ShareResponse>() {
    /**
     * Key order here fixes the indices that selectName returns in fromJson, so reordering it means
     * renumbering the when branches.
     */
    private val options = JsonReader.Options.of("imageUrl", "backgroundImageUrl", "title",
            "description", "link")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "imageUrl")
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
            "backgroundImageUrl")
    @Volatile
    private var constructorRef: Constructor<ShareResponse>? = null
    override fun toString(): String =
            buildString(35) { append("GeneratedJsonAdapter(").append("ShareResponse").append(')') }
    override fun fromJson(reader: JsonReader): ShareResponse {
        var imageUrl: String? = null
        var backgroundImageUrl: String? = null
        var title: String? = null
        var description: String? = null
        var link: String? = null
        // Bit 1 is cleared once backgroundImageUrl has been read, so its default is not applied
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null fails here at once, while an absent key fails only after the object
                // ends; a repeated key keeps its last value.
                0 -> imageUrl = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("imageUrl", "imageUrl", reader)
                1 -> {
                    backgroundImageUrl = nullableStringAdapter.fromJson(reader)
                    // Starting from -1, clearing bit 1 yields -3; an explicit JSON null also
                    // clears it, so null is passed through rather than replaced.
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> title = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("title", "title", reader)
                3 -> description = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("description", "description", reader)
                4 -> link = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("link", "link", reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // -3 means backgroundImageUrl was read, so the plain constructor can take every value
        // directly.
        if (mask0 == 0xfffffffd.toInt()) {
            return ShareResponse(
                    imageUrl = imageUrl ?: throw Util.missingProperty("imageUrl", "imageUrl", reader),
                    backgroundImageUrl = backgroundImageUrl,
                    title = title ?: throw Util.missingProperty("title", "title", reader),
                    description = description ?: throw Util.missingProperty("description",
                            "description", reader),
                    link = link ?: throw Util.missingProperty("link", "link", reader)
            )
        }
        // Missing optional values: go through the synthetic defaults constructor
        val localConstructor: Constructor<ShareResponse> = this.constructorRef
                ?: ShareResponse::class.java.getDeclaredConstructor(String::class.java,
                        String::class.java, String::class.java, String::class.java,
                        String::class.java, Int::class.javaPrimitiveType,
                        Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
        // Passing mask -1 leaves bit 1 set, telling the constructor to apply backgroundImageUrl's
        // default; the final null fills the marker parameter.
        return localConstructor.newInstance(
                imageUrl ?: throw Util.missingProperty("imageUrl", "imageUrl", reader),
                backgroundImageUrl,
                title ?: throw Util.missingProperty("title", "title", reader),
                description ?: throw Util.missingProperty("description", "description", reader),
                link ?: throw Util.missingProperty("link", "link", reader),
                mask0,
                null
        )
    }

    override fun toJson(writer: JsonWriter, value: ShareResponse?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("imageUrl")
        stringAdapter.toJson(writer, value.imageUrl)
        writer.name("backgroundImageUrl")
        // A null backgroundImageUrl goes to the nullable adapter, while stringAdapter is used only
        // for the four required keys.
        nullableStringAdapter.toJson(writer, value.backgroundImageUrl)
        writer.name("title")
        stringAdapter.toJson(writer, value.title)
        writer.name("description")
        stringAdapter.toJson(writer, value.description)
        writer.name("link")
        stringAdapter.toJson(writer, value.link)
        writer.endObject()
    }
}
