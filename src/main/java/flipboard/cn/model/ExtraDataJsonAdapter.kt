/*
 * Converts ExtraData to and from JSON objects with Moshi. fromJson reads each known key through
 * one shared String or Boolean adapter, skips unknown keys, and clears one bit of mask0 for each
 * key it sees. If all six keys appeared, it calls the primary constructor directly. Otherwise it
 * calls the Kotlin defaults constructor by reflection, cached in constructorRef, so missing fields
 * take their declared defaults. toJson writes all six keys in a fixed order.
 */
package flipboard.cn.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

@Suppress("unused", "DEPRECATION")
class ExtraDataJsonAdapter(moshi: Moshi) : JsonAdapter<ExtraData>() {

    /**
     * The order here fixes the indices returned by selectName, which match both the when branches
     * and the mask bit positions, 0 to 5.
     */
    private val options = JsonReader.Options.of("id",
            "name",
            "logoUrl",
            "description",
            "coverUrl",
            "hasFollowed")

    /**
     * One nullable String adapter serves all five string fields; the field name passed in is only
     * the one Moshi reports in its messages.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "id")

    private val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType,
            emptySet(), "hasFollowed")

    /**
     * The cache can be filled by several threads at once; the worst outcome is that the
     * constructor is looked up more than once.
     */
    @Volatile
    private var constructorRef: Constructor<ExtraData>? = null

    override fun toString(): String = buildString(31) {
            append("GeneratedJsonAdapter(").append("ExtraData").append(')') }

    override fun fromJson(reader: JsonReader): ExtraData? {
        var id: String? = null
        var name: String? = null
        var logoUrl: String? = null
        var description: String? = null
        var coverUrl: String? = null
        var hasFollowed: Boolean? = null
        // All bits start set; a set bit i means the field at option index i has not been read yet.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    id = nullableStringAdapter.fromJson(reader)
                    // A key holding an explicit JSON null still clears its bit, so the null is
                    // kept rather than replaced by the default.
                    mask0 = mask0 and (1).inv()
                }
                1 -> {
                    name = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (2).inv()
                }
                2 -> {
                    logoUrl = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (4).inv()
                }
                3 -> {
                    description = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (8).inv()
                }
                4 -> {
                    coverUrl = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (16).inv()
                }
                5 -> {
                    hasFollowed = nullableBooleanAdapter.fromJson(reader)
                    mask0 = mask0 and (32).inv()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // -64 has only the low six bits clear, meaning every key appeared. Example: with only "id"
        // and "name" present, mask0 becomes -1 and ~1 = -2, then and ~2 = -4. Bits 2 to 5 stay
        // set, so the else branch runs.
        if (mask0 == -64) {
            return ExtraData(
                id = id,
                name = name,
                logoUrl = logoUrl,
                description = description,
                coverUrl = coverUrl,
                hasFollowed = hasFollowed
            )
        } else {
            // The synthetic constructor takes the six fields, then an Int mask and the marker
            // type; a parameter list that differs from this one makes getDeclaredConstructor
            // throw.
            val localConstructor: Constructor<ExtraData> = this.constructorRef ?:
                    ExtraData::class.java.getDeclaredConstructor(String::class.java,
                    String::class.java, String::class.java, String::class.java, String::class.java,
                    Boolean::class.javaObjectType, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                    this.constructorRef = it }
            // Each field whose bit is still set in mask0 receives its default value; the trailing
            // null fills the marker slot.
            return localConstructor.newInstance(id,
                    name,
                    logoUrl,
                    description,
                    coverUrl,
                    hasFollowed,
                    mask0,
                    null)
        }
    }

    override fun toJson(writer: JsonWriter, value_: ExtraData?) {
        // A null value is rejected here instead of being written as JSON null; nullSafe() adds
        // that handling.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        nullableStringAdapter.toJson(writer, value_.id)
        writer.name("name")
        nullableStringAdapter.toJson(writer, value_.name)
        writer.name("logoUrl")
        nullableStringAdapter.toJson(writer, value_.logoUrl)
        writer.name("description")
        nullableStringAdapter.toJson(writer, value_.description)
        writer.name("coverUrl")
        nullableStringAdapter.toJson(writer, value_.coverUrl)
        writer.name("hasFollowed")
        nullableBooleanAdapter.toJson(writer, value_.hasFollowed)
        writer.endObject()
    }
}
