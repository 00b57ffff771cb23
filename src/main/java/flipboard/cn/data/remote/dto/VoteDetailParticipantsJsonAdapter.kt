/*
 * Reads and writes VoteDetailParticipants as a JSON object with total, hasParticipated and users,
 * each through its own nullable adapter. fromJson records the keys it saw in a bit mask. When all
 * three keys were present it calls the constructor directly; otherwise it uses a cached reflected
 * constructor, so missing keys fall back to their null defaults. toJson writes all three keys in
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

class VoteDetailParticipantsJsonAdapter(
    moshi: Moshi
) : JsonAdapter<VoteDetailParticipants>() {
    private val options: JsonReader.Options = JsonReader.Options.of("total", "hasParticipated",
            "users")

    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter<Int?>(Int::class.javaObjectType,
            emptySet(), "total")

    private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
            moshi.adapter<Boolean?>(Boolean::class.javaObjectType, emptySet(), "hasParticipated")

    /**
     * Built from a parameterized List<UserModel> type so that Moshi picks an element adapter for
     * UserModel when reading and writing the list.
     */
    private val nullableListOfUserModelAdapter: JsonAdapter<List<UserModel>?> =
            moshi.adapter<List<UserModel>?>(Types.newParameterizedType(List::class.java,
            UserModel::class.java), emptySet(), "users")

    @Volatile
    private var constructorRef: Constructor<VoteDetailParticipants>? = null

    /**
     * Capacity 44 is the exact length of GeneratedJsonAdapter(VoteDetailParticipants).
     */
    override fun toString(): String = buildString(44) {
            append("GeneratedJsonAdapter(").append("VoteDetailParticipants").append(')') }

    override fun fromJson(reader: JsonReader): VoteDetailParticipants {
        var total: Int? = null
        var hasParticipated: Boolean? = null
        var users: List<UserModel>? = null
        // Bits 0x1, 0x2 and 0x4 stand for total, hasParticipated and users; reading a key clears
        // its bit even when the value is null.
        var mask = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    total = nullableIntAdapter.fromJson(reader)
                    mask = mask and 0x1.inv()
                }
                1 -> {
                    hasParticipated = nullableBooleanAdapter.fromJson(reader)
                    mask = mask and 0x2.inv()
                }
                2 -> {
                    users = nullableListOfUserModelAdapter.fromJson(reader)
                    mask = mask and 0x4.inv()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Example: JSON holding only total leaves mask at ~0x1 with bits 0x2 and 0x4 still set, so
        // the reflective path supplies null for hasParticipated and users.
        return if (mask == 0x7.inv()) {
            VoteDetailParticipants(
                total = total,
                hasParticipated = hasParticipated,
                users = users
            )
        } else {
            // The parameter list mirrors the synthetic default-arguments constructor: the three
            // properties, the Int mask, then a marker passed as null.
            val localConstructor: Constructor<VoteDetailParticipants> = this.constructorRef ?:
                VoteDetailParticipants::class.java.getDeclaredConstructor(Integer::class.java,
                Boolean::class.javaObjectType, List::class.java, Integer.TYPE,
                Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                    this.constructorRef = it }
            localConstructor.newInstance(
                total,
                hasParticipated,
                users,
                mask,
                null
            )
        }
    }

    /**
     * Throws instead of writing null; callers that need null output wrap this adapter with
     * nullSafe().
     */
    override fun toJson(writer: JsonWriter, value_: VoteDetailParticipants?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("total")
        nullableIntAdapter.toJson(writer, value_.total)
        writer.name("hasParticipated")
        nullableBooleanAdapter.toJson(writer, value_.hasParticipated)
        writer.name("users")
        nullableListOfUserModelAdapter.toJson(writer, value_.users)
        writer.endObject()
    }
}
