/*
 * Converts ProfileResponse to and from JSON with Moshi, delegating each field to a nested adapter
 * built once in the constructor. Reading walks the object's keys and records in a bit mask which
 * optional keys appeared. If both appeared it calls the primary constructor; otherwise it calls
 * the default-argument constructor, found by reflection and cached. Writing emits the three keys
 * in a fixed order.
 */
package flipboard.cn.data.remote.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class ProfileResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ProfileResponse>() {
    /**
     * The position in this list is what selectName returns, so the order must match the 0, 1 and 2
     * branches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("user",
            "thirdPartyLogin",
            "metrics")

    private val accountAdapter: JsonAdapter<Account> = moshi.adapter<Account>(Account::class.java,
            emptySet(), "user")

    private val nullableListOfThirdPartyLoginAdapter: JsonAdapter<List<ThirdPartyLogin>?> =
            moshi.adapter<List<ThirdPartyLogin>?>(Types.newParameterizedType(List::class.java,
            ThirdPartyLogin::class.java), emptySet(), "thirdPartyLogin")

    private val nullableUserInteractionMetricAdapter: JsonAdapter<UserInteractionMetric?> =
            moshi.adapter<UserInteractionMetric?>(UserInteractionMetric::class.java, emptySet(),
            "metrics")

    /**
     * Filled on first use of the default-argument path; Volatile makes the stored constructor
     * visible to other threads, and a race only repeats the lookup.
     */
    @Volatile
    private var constructorRef: Constructor<ProfileResponse>? = null

    /**
     * 37 is the exact length of GeneratedJsonAdapter(ProfileResponse): 20 + 1 + 15 + 1.
     */
    override fun toString(): String = buildString(37) {
            append("GeneratedJsonAdapter").append('(').append("ProfileResponse").append(')') }

    override fun fromJson(reader: JsonReader): ProfileResponse {
        // Locals start null so absence can be detected after the loop; a repeated key overwrites
        // the earlier value.
        var user: Account? = null
        var thirdPartyLogin: List<ThirdPartyLogin>? = null
        var metrics: UserInteractionMetric? = null
        reader.beginObject()
        // Each bit cleared marks a defaulted parameter that was present in the JSON
        var mask0 = -1
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    user = accountAdapter.fromJson(reader)
                    // An explicit JSON null for user fails here, while a missing user fails only
                    // after the loop.
                    if (user == null) {
                        throw Util.unexpectedNull("user", "user", reader)
                    }
                }
                1 -> {
                    thirdPartyLogin = nullableListOfThirdPartyLoginAdapter.fromJson(reader)
                    // Cleared even when the value read is null, because presence, not content,
                    // decides whether the default applies.
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    metrics = nullableUserInteractionMetricAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                -1 -> {
                    // Unknown keys are dropped together with their values, so extra keys in the
                    // payload are ignored rather than rejected.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // With both optional keys seen, only bits 1 and 2 are cleared, giving 0xfffffff9, so no
        // default is needed and the ordinary constructor is used.
        if (mask0 == 0xfffffff9.toInt()) {
            return ProfileResponse(
                user = user ?: throw Util.missingProperty("user", "user", reader),
                thirdPartyLogin = thirdPartyLogin,
                metrics = metrics)
        } else {
            // Example: with only metrics present the mask is 0xfffffffb; bit 1 stays set, so the
            // synthetic constructor uses the declared default null for thirdPartyLogin. Its
            // parameters are the three fields, the mask and a marker, matching the arguments
            // passed below.
            val localConstructor: Constructor<ProfileResponse> = this.constructorRef ?:
                    ProfileResponse::class.java.getDeclaredConstructor(Account::class.java,
                    List::class.java, UserInteractionMetric::class.java, Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            return localConstructor.newInstance(
                user ?: throw Util.missingProperty("user", "user", reader),
                thirdPartyLogin,
                metrics,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: ProfileResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Keys are written in declaration order, and null optional values are passed to their
        // nullable adapters rather than skipped here.
        writer.beginObject()
        writer.name("user")
        accountAdapter.toJson(writer, value_.user)
        writer.name("thirdPartyLogin")
        nullableListOfThirdPartyLoginAdapter.toJson(writer, value_.thirdPartyLogin)
        writer.name("metrics")
        nullableUserInteractionMetricAdapter.toJson(writer, value_.metrics)
        writer.endObject()
    }
}
