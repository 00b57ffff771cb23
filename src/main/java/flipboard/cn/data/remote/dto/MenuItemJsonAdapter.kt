/*
 * Converts a MenuItem to and from a JSON object with three required string fields: id, title and
 * deeplink. fromJson matches each key against a fixed options table and reads every value through
 * one shared String adapter. It builds the item only after the whole object has been read. toJson
 * writes the same three keys in a fixed order.
 */
package flipboard.cn.data.remote.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class MenuItemJsonAdapter(
    moshi: Moshi
) : JsonAdapter<MenuItem>() {

    /**
     * selectName returns a key's position in this list, so the branches 0, 1 and 2 in fromJson
     * depend on this order staying as it is.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "title", "deeplink")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "id")

    override fun fromJson(reader: JsonReader): MenuItem {
        reader.beginObject()
        var id: String? = null
        var title: String? = null
        var deeplink: String? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit JSON null for any of the three keys fails right away. An absent key
                // only fails after endObject. If a key appears twice, its last value wins.
                0 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id",
                    "id", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                1 -> title = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("title",
                    "title", reader)
                2 -> deeplink = stringAdapter.fromJson(reader) ?: throw
                    Util.unexpectedNull("deeplink", "deeplink", reader)
            }
        }
        reader.endObject()
        return MenuItem(
            id = id ?: throw Util.missingProperty("id", "id", reader),
            title = title ?: throw Util.missingProperty("title", "title", reader),
            deeplink = deeplink ?: throw Util.missingProperty("deeplink", "deeplink", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: MenuItem?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value_.id)
        writer.name("title")
        stringAdapter.toJson(writer, value_.title)
        writer.name("deeplink")
        stringAdapter.toJson(writer, value_.deeplink)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(MenuItem)"
}
