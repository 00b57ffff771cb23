/*
 * Reads and writes RegisterRequest JSON with Moshi, using one shared string adapter for all three
 * fields. Every field is required: fromJson rejects an explicit null as soon as it is read and a
 * missing key once the object closes, and it skips unknown keys. toJson writes name, email and
 * password in that order.
 */
package flipboard.cn.data.remote.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class RegisterRequestJsonAdapter(
    moshi: Moshi
) : JsonAdapter<RegisterRequest>() {
    /**
     * Positions 0, 1 and 2 map to the branches of the when in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("name", "email", "password")

    /**
     * One String adapter serves all three fields, even though it is requested under the label
     * name.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
            emptySet(), "name")

    /**
     * 37 matches the length of GeneratedJsonAdapter(RegisterRequest).
     */
    override fun toString(): String = buildString(37) {
            append("GeneratedJsonAdapter").append('(').append("RegisterRequest").append(')') }

    override fun fromJson(reader: JsonReader): RegisterRequest {
        // Null here means not yet seen; a duplicate key overwrites, so the last value wins.
        var name: String? = null
        var email: String? = null
        var password: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    name = stringAdapter.fromJson(reader)
                    // An explicit null is rejected at once, and the field name goes into the
                    // error.
                    if (name == null) {
                        throw Util.unexpectedNull("name", "name", reader)
                    }
                }
                1 -> {
                    email = stringAdapter.fromJson(reader)
                    if (email == null) {
                        throw Util.unexpectedNull("email", "email", reader)
                    }
                }
                2 -> {
                    password = stringAdapter.fromJson(reader)
                    if (password == null) {
                        throw Util.unexpectedNull("password", "password", reader)
                    }
                }
                -1 -> {
                    // Skipping both the name and the value keeps the reader positioned on the next
                    // key.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Arguments are evaluated left to right, so when several keys are absent, the first one in
        // name, email, password order is reported.
        return RegisterRequest(
            name = name ?: throw Util.missingProperty("name", "name", reader),
            email = email ?: throw Util.missingProperty("email", "email", reader),
            password = password ?: throw Util.missingProperty("password", "password", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: RegisterRequest?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // With no defaults or nullable fields, every key is written every time.
        writer.beginObject()
        writer.name("name")
        stringAdapter.toJson(writer, value_.name)
        writer.name("email")
        stringAdapter.toJson(writer, value_.email)
        writer.name("password")
        stringAdapter.toJson(writer, value_.password)
        writer.endObject()
    }
}
