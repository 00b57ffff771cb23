/*
 * Converts VoteOption to and from JSON with Moshi, handing each field to an adapter fetched from
 * the Moshi instance at construction. fromJson accepts keys in any order and matches them against
 * the options table. It records which optional fields appeared by clearing bits in a mask, and it
 * requires id and text. If all four optional fields appeared it calls the plain constructor.
 * Otherwise it calls a reflective default-arguments constructor that is cached in constructorRef.
 * toJson writes the six names in a fixed order.
 */
package flipboard.cn.data.remote.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class VoteOptionJsonAdapter(moshi: Moshi) : JsonAdapter<VoteOption>() {
    /**
     * The index of each name is the branch number in fromJson's when, so reordering this list
     * means renumbering those branches; selectName returns -1 for any other name.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "text", "style",
            "sortOrder", "hasVoted", "metrics")

    /**
     * One String adapter serves both id and text; nulls are rejected by the callers, not by this
     * adapter.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "id")

    private val nullableVoteOptionStyleAdapter: JsonAdapter<VoteOptionStyle?> =
            moshi.adapter(VoteOptionStyle::class.java, emptySet(), "style")

    /**
     * Uses the boxed Integer type so a JSON null can become a Kotlin null rather than failing as a
     * primitive.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
            emptySet(), "sortOrder")

    private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
            moshi.adapter(Boolean::class.javaObjectType, emptySet(), "hasVoted")

    private val nullableVoteOptionMetricsAdapter: JsonAdapter<VoteOptionMetrics?> =
            moshi.adapter(VoteOptionMetrics::class.java, emptySet(), "metrics")

    /**
     * Caches the reflective constructor after its first lookup; concurrent first calls may each
     * look it up, and later calls reuse the stored one.
     */
    @Volatile
    private var constructorRef: Constructor<VoteOption>? = null

    /**
     * Capacity 32 is exactly the length of "GeneratedJsonAdapter(VoteOption)": 21 + 10 + 1.
     */
    override fun toString(): String = buildString(32) {
        append("GeneratedJsonAdapter(").append("VoteOption").append(')')
    }

    override fun fromJson(reader: JsonReader): VoteOption {
        var id: String? = null
        var text: String? = null
        var style: VoteOptionStyle? = null
        var sortOrder: Int? = null
        var hasVoted: Boolean? = null
        var metrics: VoteOptionMetrics? = null
        // Bits still set in mask0 tell the synthetic constructor which defaults to apply
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit JSON null for id throws a JsonDataException; if a key repeats, the
                // last value read overwrites earlier ones.
                0 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id",
                        reader)
                1 -> text = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("text",
                        "text", reader)
                2 -> {
                    style = nullableVoteOptionStyleAdapter.fromJson(reader)
                    // Clears bit 2, the position of style in the constructor's parameter list; an
                    // explicit null still clears it, so null is passed as a value rather than as a
                    // default.
                    mask0 = mask0 and 0x00000004.inv()
                }
                3 -> {
                    sortOrder = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000008.inv()
                }
                4 -> {
                    hasVoted = nullableBooleanAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000010.inv()
                }
                5 -> {
                    metrics = nullableVoteOptionMetricsAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000020.inv()
                }
                -1 -> {
                    // Unknown keys are consumed whole, nested values included, so the reader stays
                    // aligned for the next name.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // 0xffffffc3 has bits 0 and 1 set and bits 2 to 5 clear, so it matches only when all four
        // optional keys appeared; if style is absent, for example, the mask is 0xffffffc7 and the
        // reflective path runs.
        if (mask0 == 0xffffffc3.toInt()) {
            return VoteOption(
                    id = id ?: throw Util.missingProperty("id", "id", reader),
                    text = text ?: throw Util.missingProperty("text", "text", reader),
                    style = style,
                    sortOrder = sortOrder,
                    hasVoted = hasVoted,
                    metrics = metrics
            )
        } else {
            // Parameter types mirror the constructor, followed by the int mask and the marker that
            // select Kotlin's default-arguments constructor.
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<VoteOption> = constructorRef ?:
                    VoteOption::class.java.getDeclaredConstructor(
                    String::class.java, String::class.java, VoteOptionStyle::class.java,
                    Int::class.javaObjectType,
                    Boolean::class.javaObjectType, VoteOptionMetrics::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
                    .also { constructorRef = it }
            // Missing id or text throws here before any construction, and the marker argument is
            // passed as null.
            return localConstructor.newInstance(
                    id ?: throw Util.missingProperty("id", "id", reader),
                    text ?: throw Util.missingProperty("text", "text", reader),
                    style,
                    sortOrder,
                    hasVoted,
                    metrics,
                    mask0,
                    null
            )
        }
    }

    /**
     * Each field's name is always written; whether null values actually appear in the output
     * depends on the writer's serializeNulls setting.
     */
    override fun toJson(writer: JsonWriter, value_: VoteOption?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value_.id)
        writer.name("text")
        stringAdapter.toJson(writer, value_.text)
        writer.name("style")
        nullableVoteOptionStyleAdapter.toJson(writer, value_.style)
        writer.name("sortOrder")
        nullableIntAdapter.toJson(writer, value_.sortOrder)
        writer.name("hasVoted")
        nullableBooleanAdapter.toJson(writer, value_.hasVoted)
        writer.name("metrics")
        nullableVoteOptionMetricsAdapter.toJson(writer, value_.metrics)
        writer.endObject()
    }
}
