/*
 * Converts UserData to and from a JSON object with thirteen named properties. fromJson matches
 * each key against the options table and reads its value with one of three adapters shared across
 * fields. Only after the closing brace does it check the three required properties: id,
 * accessToken and name. toJson writes the same thirteen names in a fixed order through the same
 * adapters, so its output reads back through fromJson. Whether a null property appears as null
 * depends on the writer's serializeNulls setting.
 */
package flipboard.cn.data.local

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

public class UserDataJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<UserData>() {
  /**
   * Each name's position is the index selectName returns, which the branches in fromJson match;
   * reordering or inserting a name shifts every branch after it.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "accessToken", "name",
      "phone", "email", "avatarUrl", "signature", "gender", "dob", "provider", "likeCount",
      "collectCount", "readCount")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "id")

  /**
   * The boxed Integer type lets gender be null.
   */
  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "gender")

  private val nullableSetOfStringAdapter: JsonAdapter<Set<String>?> =
      moshi.adapter(Types.newParameterizedType(Set::class.java, String::class.java), emptySet(),
      "provider")

  public override fun toString(): String = StringBuilder(30).append("GeneratedJsonAdapter(UserData)").toString()

  public override fun fromJson(reader: JsonReader): UserData {
    var id: String? = null
    var accessToken: String? = null
    var name: String? = null
    var phone: String? = null
    var email: String? = null
    var avatarUrl: String? = null
    var signature: String? = null
    var gender: Int? = null
    var dob: String? = null
    var provider: Set<String>? = null
    var likeCount: String? = null
    var collectCount: String? = null
    var readCount: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName gives the index of a known name, or -1 for any other, including a name that
      // differs only in case.
      when (reader.selectName(options)) {
        // A required key present with an explicit null fails here with unexpectedNull; a key that
        // is absent fails later with missingProperty.
        0 -> id = nullableStringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id",
            reader)
        1 -> accessToken = nullableStringAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("accessToken", "accessToken", reader)
        2 -> name = nullableStringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name",
            "name", reader)
        // If a key appears twice the later value wins, even when it is null.
        3 -> phone = nullableStringAdapter.fromJson(reader)
        4 -> email = nullableStringAdapter.fromJson(reader)
        5 -> avatarUrl = nullableStringAdapter.fromJson(reader)
        6 -> signature = nullableStringAdapter.fromJson(reader)
        7 -> gender = nullableIntAdapter.fromJson(reader)
        8 -> dob = nullableStringAdapter.fromJson(reader)
        9 -> provider = nullableSetOfStringAdapter.fromJson(reader)
        10 -> likeCount = nullableStringAdapter.fromJson(reader)
        11 -> collectCount = nullableStringAdapter.fromJson(reader)
        12 -> readCount = nullableStringAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // The value is skipped whole, nested objects and arrays included.
          reader.skipValue()
        }
      }
    }
    // Required checks run after the object is closed, in the order id, accessToken, name: a JSON
    // missing both id and name reports id.
    reader.endObject()
    // The optional properties default to null, so an absent key and an explicit null give the
    // same value and the plain constructor serves both.
    return UserData(
        id = id ?: throw Util.missingProperty("id", "id", reader),
        accessToken = accessToken ?: throw Util.missingProperty("accessToken", "accessToken", reader),
        name = name ?: throw Util.missingProperty("name", "name", reader),
        phone = phone,
        email = email,
        avatarUrl = avatarUrl,
        signature = signature,
        gender = gender,
        dob = dob,
        provider = provider,
        likeCount = likeCount,
        collectCount = collectCount,
        readCount = readCount
    )
  }

  public override fun toJson(writer: JsonWriter, value_: UserData?) {
    if (value_ == null) {
      // A null UserData reaches the output only through a nullSafe wrapper, which handles it
      // before this method is called.
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    // The names match the options table, so everything written here reads back.
    writer.name("id")
    nullableStringAdapter.toJson(writer, value_.id)
    writer.name("accessToken")
    nullableStringAdapter.toJson(writer, value_.accessToken)
    writer.name("name")
    nullableStringAdapter.toJson(writer, value_.name)
    writer.name("phone")
    nullableStringAdapter.toJson(writer, value_.phone)
    writer.name("email")
    nullableStringAdapter.toJson(writer, value_.email)
    writer.name("avatarUrl")
    nullableStringAdapter.toJson(writer, value_.avatarUrl)
    writer.name("signature")
    nullableStringAdapter.toJson(writer, value_.signature)
    writer.name("gender")
    nullableIntAdapter.toJson(writer, value_.gender)
    writer.name("dob")
    nullableStringAdapter.toJson(writer, value_.dob)
    writer.name("provider")
    nullableSetOfStringAdapter.toJson(writer, value_.provider)
    writer.name("likeCount")
    nullableStringAdapter.toJson(writer, value_.likeCount)
    writer.name("collectCount")
    nullableStringAdapter.toJson(writer, value_.collectCount)
    writer.name("readCount")
    nullableStringAdapter.toJson(writer, value_.readCount)
    writer.endObject()
  }
}
