/*
 * Converts BulletinBoardResponse objects to and from JSON objects with the keys title, banner and
 * grid. Both lists share one list adapter. Reading walks the object's keys and records in a bit
 * mask which of the three were seen. It then builds the result directly, or through a reflectively
 * found constructor cached in constructorRef. Writing always emits the three keys in a fixed
 * order.
 */
package flipboard.cn.data.remote.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class BulletinBoardResponseJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<BulletinBoardResponse>() {

    /**
     * The key order fixes what selectName returns: 0 for title, 1 for banner, 2 for grid, and -1
     * for any unknown key.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("title", "banner", "grid")

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "title")

    private val listOfBulletinBoardItemAdapter: JsonAdapter<List<BulletinBoardItem>> =
        moshi.adapter(
            Types.newParameterizedType(
                List::class.java,
                BulletinBoardItem::class.java,
            ),
            emptySet(),
            "banner",
        )

    /**
     * Volatile so a constructor found on one thread is visible to others; simultaneous first calls
     * may each look it up, and the last assignment is kept.
     */
    @Volatile
    private var constructorRef: Constructor<BulletinBoardResponse>? = null

    override fun toString(): String = "GeneratedJsonAdapter(BulletinBoardResponse)"

    override fun fromJson(reader: JsonReader): BulletinBoardResponse {
        reader.beginObject()
        var title: String? = null
        var banner: List<BulletinBoardItem>? = null
        var grid: List<BulletinBoardItem>? = null
        // Starts with every bit set; bits 0, 1 and 2 are cleared when title, banner or grid is
        // read, and a repeated key overwrites the earlier value and clears the same bit again.
        var mask: Int = -1
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // An explicit JSON null fails here with unexpectedNull instead of counting as
                    // absent.
                    title =
                        stringAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("title", "title", reader)
                    mask = mask and (0x0001).inv()
                }
                1 -> {
                    banner =
                        listOfBulletinBoardItemAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("banner", "banner", reader)
                    mask = mask and (0x0002).inv()
                }
                2 -> {
                    grid =
                        listOfBulletinBoardItemAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("grid", "grid", reader)
                    mask = mask and (0x0004).inv()
                }
            }
        }
        reader.endObject()
        // True only when all three low bits were cleared, meaning every key was present. Example:
        // {"title":"a","grid":[]} leaves mask at 0xFFFFFFFA, so the else branch runs with banner
        // null and bit 1 still set.
        return if (mask == 0xFFFFFFF8.toInt()) {
            BulletinBoardResponse(
                title = title as String,
                banner = banner as List<BulletinBoardItem>,
                grid = grid as List<BulletinBoardItem>,
            )
        } else {
            // Kotlin's synthetic default-argument constructor takes the mask and a marker, and set
            // bits select the parameters that get their declared defaults.
            val localConstructor: Constructor<BulletinBoardResponse> =
                constructorRef
                    ?: BulletinBoardResponse::class
                        .java
                        .getDeclaredConstructor(
                            String::class.java,
                            List::class.java,
                            List::class.java,
                            Int::class.javaPrimitiveType,
                            Util.DEFAULT_CONSTRUCTOR_MARKER,
                        ).also { constructorRef = it }
            localConstructor.newInstance(
                title,
                banner,
                grid,
                mask,
                null,
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: BulletinBoardResponse?) {
        // Null input is rejected; output that may be null needs the adapter wrapped with
        // nullSafe().
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("title")
        stringAdapter.toJson(writer, value_.title)
        writer.name("banner")
        listOfBulletinBoardItemAdapter.toJson(writer, value_.banner)
        writer.name("grid")
        listOfBulletinBoardItemAdapter.toJson(writer, value_.grid)
        writer.endObject()
    }
}
