/*
 * Converts CommentResponse objects to and from JSON objects with eight optional keys, using Moshi
 * adapters for strings, UserModel, Int, Boolean and a list of nested CommentResponse replies.
 * fromJson reads keys in any order into locals and records each key it saw as a cleared bit in a
 * mask. When all eight keys were seen it calls the constructor directly. Otherwise it calls
 * Kotlin's default-arguments constructor, which it finds once by reflection and caches in
 * constructorRef. toJson writes all eight keys in a fixed order.
 */
package flipboard.cn.data.remote.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class CommentResponseJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<CommentResponse>() {
  /**
   * The index of each name here is the number the when in fromJson matches on, so the order of
   * these names and the branches must stay aligned.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "content", "createdAt",
      "user", "likeCount", "commentCount", "hasLiked", "replies")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "id")

  private val nullableUserModelAdapter: JsonAdapter<UserModel?> = moshi.adapter(UserModel::class.java,
      emptySet(), "user")

  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "likeCount")

  private val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType,
      emptySet(), "hasLiked")

  /**
   * Each reply is decoded as another CommentResponse, so replies can nest as deeply as the JSON
   * does.
   */
  private val nullableListOfCommentResponseAdapter: JsonAdapter<List<CommentResponse>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, CommentResponse::class.java),
      emptySet(), "replies")

  @Volatile
  private var constructorRef: Constructor<CommentResponse>? = null

  public override fun toString(): String = StringBuilder(37).append("GeneratedJsonAdapter(CommentResponse)").toString()

  public override fun fromJson(reader: JsonReader): CommentResponse {
    var id: String? = null
    var content: String? = null
    var createdAt: String? = null
    var user: UserModel? = null
    var likeCount: Int? = null
    var commentCount: Int? = null
    var hasLiked: Boolean? = null
    var replies: List<CommentResponse>? = null
    // Starts with all bits set. Bit n is cleared when the key at options index n is read, even if
    // its value is JSON null, so an explicit null overrides any default.
    var mask = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          id = nullableStringAdapter.fromJson(reader)
          mask = mask and 0xfffffffe.toInt()
        }
        1 -> {
          content = nullableStringAdapter.fromJson(reader)
          mask = mask and 0xfffffffd.toInt()
        }
        2 -> {
          createdAt = nullableStringAdapter.fromJson(reader)
          mask = mask and 0xfffffffb.toInt()
        }
        3 -> {
          user = nullableUserModelAdapter.fromJson(reader)
          mask = mask and 0xfffffff7.toInt()
        }
        4 -> {
          likeCount = nullableIntAdapter.fromJson(reader)
          mask = mask and 0xffffffef.toInt()
        }
        5 -> {
          commentCount = nullableIntAdapter.fromJson(reader)
          mask = mask and 0xffffffdf.toInt()
        }
        6 -> {
          hasLiked = nullableBooleanAdapter.fromJson(reader)
          mask = mask and 0xffffffbf.toInt()
        }
        7 -> {
          replies = nullableListOfCommentResponseAdapter.fromJson(reader)
          mask = mask and 0xffffff7f.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xffffff00 means bits 0 through 7 are all cleared, that is, every key appeared. For example,
    // with only id and content present the mask is 0xfffffffc, so the else branch runs and the six
    // other properties take their defaults.
    return if (mask == 0xffffff00.toInt()) {
      CommentResponse(
        id = id,
        content = content,
        createdAt = createdAt,
        user = user,
        likeCount = likeCount,
        commentCount = commentCount,
        hasLiked = hasLiked,
        replies = replies
      )
    } else {
      // The synthetic constructor takes the eight properties, then the mask, whose set bits select
      // the declared defaults, and a marker slot that is passed as null.
      val localConstructor: Constructor<CommentResponse> = this.constructorRef ?:
          CommentResponse::class.java.getDeclaredConstructor(String::class.java, String::class.java,
          String::class.java, UserModel::class.java, Int::class.javaObjectType,
          Int::class.javaObjectType, Boolean::class.javaObjectType, List::class.java,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
              this.constructorRef = it }
      localConstructor.newInstance(
        id,
        content,
        createdAt,
        user,
        likeCount,
        commentCount,
        hasLiked,
        replies,
        mask,
        null
      )
    }
  }

  /**
   * Null properties are written as JSON null, and whether their names are kept depends on the
   * writer's serializeNulls setting.
   */
  public override fun toJson(writer: JsonWriter, value_: CommentResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    nullableStringAdapter.toJson(writer, value_.id)
    writer.name("content")
    nullableStringAdapter.toJson(writer, value_.content)
    writer.name("createdAt")
    nullableStringAdapter.toJson(writer, value_.createdAt)
    writer.name("user")
    nullableUserModelAdapter.toJson(writer, value_.user)
    writer.name("likeCount")
    nullableIntAdapter.toJson(writer, value_.likeCount)
    writer.name("commentCount")
    nullableIntAdapter.toJson(writer, value_.commentCount)
    writer.name("hasLiked")
    nullableBooleanAdapter.toJson(writer, value_.hasLiked)
    writer.name("replies")
    nullableListOfCommentResponseAdapter.toJson(writer, value_.replies)
    writer.endObject()
  }
}
