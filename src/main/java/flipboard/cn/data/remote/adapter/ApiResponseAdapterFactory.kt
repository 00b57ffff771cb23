/*
 * Moshi factory that serves ApiResponse<T> for any T by pairing an envelope adapter with the
 * adapter Moshi already has for T. create works out the data type, looks up the data and String
 * adapters once, and hands both to ApiResponseJsonAdapter. That adapter reads the three envelope
 * keys in any order and writes them back in a fixed order. Requests that carry annotations, and
 * other raw types, get null so that Moshi moves on to its next factory.
 */
package flipboard.cn.data.remote.adapter

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import flipboard.cn.data.remote.dto.ApiResponse
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.lang.reflect.WildcardType

/**
 * Gives Moshi an adapter for ApiResponse<T>: the envelope keys "code", "message" and "data", with
 * data read by the adapter for T. Other types are left to the next factory.
 */
class ApiResponseAdapterFactory : JsonAdapter.Factory {
    override fun create(type: Type, annotations: Set<Annotation>, moshi: Moshi): JsonAdapter<*>? {
        if (annotations.isNotEmpty() || Types.getRawType(type) != ApiResponse::class.java) return null
        // A raw ApiResponse with no type argument reads data as Any, so data comes back as Moshi's
        // generic maps, lists and primitives.
        var dataType: Type = (type as? ParameterizedType)?.actualTypeArguments?.get(0) ?: Any::class.java
        // ApiResponse<out Foo> arrives as a wildcard, and its first upper bound, Foo, is the type
        // whose adapter is looked up.
        if (dataType is WildcardType) dataType = dataType.upperBounds[0]
        return ApiResponseJsonAdapter(moshi.adapter<Any?>(dataType), moshi.adapter(String::class.java))
    }

    private class ApiResponseJsonAdapter(
        private val dataAdapter: JsonAdapter<Any?>,
        private val stringAdapter: JsonAdapter<String?>
    ) : JsonAdapter<ApiResponse<Any?>>() {
        private val options: JsonReader.Options = JsonReader.Options.of("code", "message", "data")

        override fun fromJson(reader: JsonReader): ApiResponse<Any?>? {
            if (reader.peek() == JsonReader.Token.NULL) return reader.nextNull()
            // An absent code counts as 0 (success); unknown keys are skipped.
            var code = 0
            var message: String? = null
            var data: Any? = null
            reader.beginObject()
            while (reader.hasNext()) {
                when (reader.selectName(options)) {
                    // A JSON null code also becomes 0, so it reads as success, just like an absent
                    // one.
                    0 -> code = if (reader.peek() == JsonReader.Token.NULL) reader.nextNull<Int>() ?: 0 else reader.nextInt()
                    1 -> message = stringAdapter.fromJson(reader)
                    // A null data is consumed here and never reaches dataAdapter, which is not
                    // wrapped with nullSafe on the reading side.
                    2 -> data = if (reader.peek() == JsonReader.Token.NULL) reader.nextNull() else dataAdapter.fromJson(reader)
                    -1 -> {
                        reader.skipName()
                        reader.skipValue()
                    }
                }
            }
            reader.endObject()
            return ApiResponse(code = code, message = message, data = data)
        }

        override fun toJson(writer: JsonWriter, value: ApiResponse<Any?>?) {
            if (value == null) {
                writer.nullValue()
                return
            }
            writer.beginObject()
            writer.name("code").value(value.code.toLong())
            writer.name("message")
            stringAdapter.toJson(writer, value.message)
            writer.name("data")
            // nullSafe writes a null data as JSON null instead of passing it to an adapter that
            // may reject it.
            dataAdapter.nullSafe().toJson(writer, value.data)
            writer.endObject()
        }

        override fun toString(): String = "JsonAdapter(ApiResponse)"
    }
}
