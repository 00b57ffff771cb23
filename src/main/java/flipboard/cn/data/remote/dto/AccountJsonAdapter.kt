/*
 * Reads and writes Account as a JSON object keyed by the names in options. fromJson collects each
 * key into a nullable local and skips unknown keys, then builds Account once the object closes. id
 * and name are required: a JSON null for either throws unexpectedNull at once, and an absent one
 * throws missingProperty at the end. toJson writes each property under its key in declaration
 * order and refuses a null Account.
 */
package flipboard.cn.data.remote.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class AccountJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<Account>() {
  /**
   * The indexes that selectName returns follow this order, so the when branches in fromJson must
   * keep the same numbering if a key is added or moved.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "name", "avatarUrl", "phone", "email", "signature", "gender", "dob")

  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(),
      "gender")
  /**
   * One String adapter serves all seven string properties, and the required ones get their null
   * check in fromJson rather than from the adapter.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
      "id")

  public override fun toString(): String = StringBuilder(29).append("GeneratedJsonAdapter(Account)").toString()

  public override fun fromJson(reader: JsonReader): Account {
    var id: String? = null
    var name: String? = null
    var avatarUrl: String? = null
    var phone: String? = null
    var email: String? = null
    var signature: String? = null
    var gender: Int? = null
    var dob: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A repeated key overwrites the earlier value, so {"id":"a","id":"b"} yields id "b".
        0 -> id = nullableStringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id",
            "id", reader)
        1 -> name = nullableStringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name",
            "name", reader)
        2 -> avatarUrl = nullableStringAdapter.fromJson(reader)
        3 -> phone = nullableStringAdapter.fromJson(reader)
        4 -> email = nullableStringAdapter.fromJson(reader)
        5 -> signature = nullableStringAdapter.fromJson(reader)
        // gender is read as a boxed Int, so a JSON null gives null, while a value that is not an
        // integer makes the Int adapter throw.
        6 -> gender = nullableIntAdapter.fromJson(reader)
        7 -> dob = nullableStringAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Optional properties default to null, so an absent key and an explicit null give the same
    // value and the plain constructor serves both.
    return Account(
        id = id ?: throw Util.missingProperty("id", "id", reader),
        name = name ?: throw Util.missingProperty("name", "name", reader),
        avatarUrl = avatarUrl,
        phone = phone,
        email = email,
        signature = signature,
        gender = gender,
        dob = dob
    )
  }

  public override fun toJson(writer: JsonWriter, value_: Account?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    nullableStringAdapter.toJson(writer, value_.id)
    writer.name("name")
    nullableStringAdapter.toJson(writer, value_.name)
    writer.name("avatarUrl")
    nullableStringAdapter.toJson(writer, value_.avatarUrl)
    writer.name("phone")
    nullableStringAdapter.toJson(writer, value_.phone)
    writer.name("email")
    nullableStringAdapter.toJson(writer, value_.email)
    writer.name("signature")
    nullableStringAdapter.toJson(writer, value_.signature)
    writer.name("gender")
    nullableIntAdapter.toJson(writer, value_.gender)
    writer.name("dob")
    nullableStringAdapter.toJson(writer, value_.dob)
    writer.endObject()
  }
}
