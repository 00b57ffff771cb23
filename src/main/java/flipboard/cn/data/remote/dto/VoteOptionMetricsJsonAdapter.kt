/*
 * Converts VoteOptionMetrics to and from JSON with Moshi, using one nullable String adapter and
 * one nullable Int adapter shared by both counts. fromJson clears one mask bit for each known key
 * it reads and skips unknown keys. When all three keys appeared it uses the plain constructor.
 * Otherwise it uses the cached default-arguments constructor, so absent fields take their
 * defaults. No field is required, so an empty object parses to all nulls.
 */
package flipboard.cn.data.remote.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class VoteOptionMetricsJsonAdapter(moshi: Moshi) : JsonAdapter<VoteOptionMetrics>() {
    /**
     * The positions 0, 1 and 2 here are the branch numbers in fromJson; any other name yields -1.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "voteCount",
            "totalVoteCount")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "id")

    /**
     * Shared by voteCount and totalVoteCount, and boxed so JSON nulls map to Kotlin nulls.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
            emptySet(), "voteCount")

    @Volatile
    private var constructorRef: Constructor<VoteOptionMetrics>? = null

    /**
     * Capacity 39 equals the length of "GeneratedJsonAdapter(VoteOptionMetrics)": 21 + 17 + 1.
     */
    override fun toString(): String = buildString(39) {
        append("GeneratedJsonAdapter(").append("VoteOptionMetrics").append(')')
    }

    override fun fromJson(reader: JsonReader): VoteOptionMetrics {
        var id: String? = null
        var voteCount: Int? = null
        var totalVoteCount: Int? = null
        // Bits still set in mask0 tell the synthetic constructor which defaults to apply
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    id = nullableStringAdapter.fromJson(reader)
                    // Bits 0, 1 and 2 follow the constructor order id, voteCount, totalVoteCount;
                    // an explicit null still counts as present.
                    mask0 = mask0 and 0x00000001.inv()
                }
                1 -> {
                    voteCount = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000002.inv()
                }
                2 -> {
                    totalVoteCount = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000004.inv()
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // 0xfffffff8 means all three bits were cleared; with only voteCount present the mask is
        // 0xfffffffd, which takes the reflective path.
        if (mask0 == 0xfffffff8.toInt()) {
            return VoteOptionMetrics(
                    id = id,
                    voteCount = voteCount,
                    totalVoteCount = totalVoteCount
            )
        } else {
            // Looked up once with the mask and marker parameters appended, then stored in
            // constructorRef for later calls.
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<VoteOptionMetrics> = constructorRef ?:
                    VoteOptionMetrics::class.java.getDeclaredConstructor(String::class.java,
                    Int::class.javaObjectType, Int::class.javaObjectType, Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER).also { constructorRef = it }
            return localConstructor.newInstance(
                    id,
                    voteCount,
                    totalVoteCount,
                    mask0,
                    null
            )
        }
    }

    /**
     * A null value is rejected here, and the three names are always written in constructor order.
     */
    override fun toJson(writer: JsonWriter, value_: VoteOptionMetrics?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        nullableStringAdapter.toJson(writer, value_.id)
        writer.name("voteCount")
        nullableIntAdapter.toJson(writer, value_.voteCount)
        writer.name("totalVoteCount")
        nullableIntAdapter.toJson(writer, value_.totalVoteCount)
        writer.endObject()
    }
}
