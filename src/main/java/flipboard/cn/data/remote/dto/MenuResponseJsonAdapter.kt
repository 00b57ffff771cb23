/*
 * Converts a MenuResponse to and from a JSON object whose only required key, menu, holds an array
 * of menu items. Each element is handled by the adapter Moshi returns for List<MenuItem>. Any
 * other key is skipped unread.
 */
package flipboard.cn.data.remote.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class MenuResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<MenuResponse>() {

    private val options: JsonReader.Options = JsonReader.Options.of("menu")

    /**
     * Built from the parameterized type List<MenuItem>, so the returned adapter decodes each array
     * element as a MenuItem.
     */
    private val listOfMenuItemAdapter: JsonAdapter<List<MenuItem>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, MenuItem::class.java), emptySet(),
            "menu")

    override fun fromJson(reader: JsonReader): MenuResponse {
        reader.beginObject()
        var menu: List<MenuItem>? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> menu = listOfMenuItemAdapter.fromJson(reader) ?: throw
                    Util.unexpectedNull("menu", "menu", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A missing menu key throws here. An empty array is accepted and gives an empty list.
        return MenuResponse(
            menu = menu ?: throw Util.missingProperty("menu", "menu", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: MenuResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("menu")
        listOfMenuItemAdapter.toJson(writer, value_.menu)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(MenuResponse)"
}
