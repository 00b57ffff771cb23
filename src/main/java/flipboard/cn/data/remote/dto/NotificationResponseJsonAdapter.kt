/*
 * Converts a NotificationResponse to and from JSON. The keys id, title, type and createdAt are
 * required, while image, description and deeplink may be missing or null. fromJson collects each
 * field into a local variable and records in a bit mask which defaulted fields were seen. It then
 * takes one of two paths: the ordinary constructor when all three optional keys appeared, or a
 * reflected defaults constructor that fills in the missing ones. toJson writes the keys in the
 * options order.
 */
package flipboard.cn.data.remote.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class NotificationResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<NotificationResponse>() {

    /**
     * The order of this list fixes the branch numbers 0 to 6 in fromJson and the bit positions
     * that mask0 uses.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
            "id",
            "image",
            "title",
            "description",
            "deeplink",
            "type",
            "createdAt")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "id")

    /**
     * Unlike the stringAdapter call sites, the three optional fields accept a JSON null from this
     * adapter without throwing.
     */
    private val nullableStringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
            emptySet(), "image")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "title")

    @Volatile
    private var constructorRef: Constructor<NotificationResponse>? = null

    override fun fromJson(reader: JsonReader): NotificationResponse {
        reader.beginObject()
        var id: Int? = null
        var image: String? = null
        var title: String? = null
        var description: String? = null
        var deeplink: String? = null
        var type: String? = null
        var createdAt: String? = null
        // Starts with every bit set, meaning each defaulted parameter takes its default. Reading
        // image, description or deeplink clears bit 1, 3 or 4, which match those parameters'
        // positions.
        var mask0 = -1
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    id = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id",
                            reader)
                }
                1 -> {
                    image = nullableStringAdapter.fromJson(reader)
                    // The bit is cleared even when the value read is null, so an explicit null is
                    // passed through instead of the default.
                    mask0 = mask0 and 2.inv()
                }
                2 -> {
                    title = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("title",
                            "title", reader)
                }
                3 -> {
                    description = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 8.inv()
                }
                4 -> {
                    deeplink = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 16.inv()
                }
                5 -> {
                    type = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type",
                            "type", reader)
                }
                6 -> {
                    createdAt = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("createdAt",
                            "createdAt", reader)
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // -1 with bits 1, 3 and 4 cleared is -1 - 2 - 8 - 16 = -27, so this branch runs only when
        // all three optional keys were present.
        if (mask0 == -27) {
            // All parameters with defaults are set, invoke the constructor directly
            return NotificationResponse(
                id = id ?: throw Util.missingProperty("id", "id", reader),
                title = title ?: throw Util.missingProperty("title", "title", reader),
                type = type ?: throw Util.missingProperty("type", "type", reader),
                createdAt = createdAt ?: throw Util.missingProperty("createdAt", "createdAt",
                    reader),
                image = image,
                description = description,
                deeplink = deeplink
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<NotificationResponse> = this.constructorRef ?:
            NotificationResponse::class.java.getDeclaredConstructor(Int::class.javaPrimitiveType,
                    String::class.java, String::class.java, String::class.java, String::class.java,
                    String::class.java, String::class.java, Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            // Arguments follow the constructor's parameter order, then mask0, then null for the
            // marker. For example, if only description is absent, mask0 is -1 - 2 - 16 = -19. Bit
            // 3 stays set, so description takes its default.
            return localConstructor.newInstance(
                id ?: throw Util.missingProperty("id", "id", reader),
                image,
                title ?: throw Util.missingProperty("title", "title", reader),
                description,
                deeplink,
                type ?: throw Util.missingProperty("type", "type", reader),
                createdAt ?: throw Util.missingProperty("createdAt", "createdAt", reader),
                mask0,
                null
            )
        }
    }

    /**
     * Keys are written in a fixed order, with the optional ones going through the nullable
     * adapter.
     */
    override fun toJson(writer: JsonWriter, value_: NotificationResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        intAdapter.toJson(writer, value_.id)
        writer.name("image")
        nullableStringAdapter.toJson(writer, value_.image)
        writer.name("title")
        stringAdapter.toJson(writer, value_.title)
        writer.name("description")
        nullableStringAdapter.toJson(writer, value_.description)
        writer.name("deeplink")
        nullableStringAdapter.toJson(writer, value_.deeplink)
        writer.name("type")
        stringAdapter.toJson(writer, value_.type)
        writer.name("createdAt")
        stringAdapter.toJson(writer, value_.createdAt)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(NotificationResponse)"
}
