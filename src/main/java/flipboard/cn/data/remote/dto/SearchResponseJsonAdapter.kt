/*
 * Converts SearchResponse to and from a JSON object whose articles and sections values are read as
 * BaseListResponseWrapper of Article and of SectionMeta through parameterized Moshi adapters.
 * fromJson clears one mask bit for each key it sees. It calls the plain constructor only when both
 * keys appeared, and otherwise calls the reflective default-arguments constructor cached in
 * constructorRef. Neither field is required, so an empty object parses without error. toJson
 * writes both keys in a fixed order.
 */
package flipboard.cn.data.remote.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import flipboard.cn.model.Article
import flipboard.cn.model.SectionMeta
import java.lang.reflect.Constructor

class SearchResponseJsonAdapter(moshi: Moshi) : JsonAdapter<SearchResponse>() {
    private val options: JsonReader.Options = JsonReader.Options.of("articles", "sections")
    /**
     * Built from a parameterized type, so Moshi sees the type argument Article and not just the
     * raw wrapper class.
     */
    private val nullableBaseListResponseWrapperOfArticleAdapter: JsonAdapter<BaseListResponseWrapper<Article>?> = moshi.adapter(
        Types.newParameterizedType(BaseListResponseWrapper::class.java, Article::class.java),
        emptySet(),
        "articles"
    )
    private val nullableBaseListResponseWrapperOfSectionMetaAdapter: JsonAdapter<BaseListResponseWrapper<SectionMeta>?> = moshi.adapter(
        Types.newParameterizedType(BaseListResponseWrapper::class.java, SectionMeta::class.java),
        emptySet(),
        "sections"
    )
    @Volatile
    private var constructorRef: Constructor<SearchResponse>? = null

    override fun toString(): String = "GeneratedJsonAdapter(SearchResponse)"

    override fun fromJson(reader: JsonReader): SearchResponse {
        var articles: BaseListResponseWrapper<Article>? = null
        var sections: BaseListResponseWrapper<SectionMeta>? = null
        var mask = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    articles = nullableBaseListResponseWrapperOfArticleAdapter.fromJson(reader)
                    // -2 clears bit 0 for articles; -3 below clears bit 1 for sections.
                    mask = mask and -2
                }
                1 -> {
                    sections = nullableBaseListResponseWrapperOfSectionMetaAdapter.fromJson(reader)
                    mask = mask and -3
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // -4 means both bits were cleared. With only articles present the mask is -2, bit 1 stays
        // set, and the reflective constructor supplies the default null for sections.
        if (mask == -4) {
            return SearchResponse(articles, sections)
        } else {
            // Looked up on the first parse that lacks a key, then reused for later parses.
            val localConstructor = constructorRef
                ?: (SearchResponse::class.java.getDeclaredConstructor(
                    BaseListResponseWrapper::class.java,
                    BaseListResponseWrapper::class.java,
                    Int::class.javaPrimitiveType,
                    com.squareup.moshi.internal.Util.DEFAULT_CONSTRUCTOR_MARKER
                ).also { constructorRef = it })
            return localConstructor.newInstance(articles, sections, mask, null)
        }
    }

    override fun toJson(writer: JsonWriter, value: SearchResponse?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("articles")
        nullableBaseListResponseWrapperOfArticleAdapter.toJson(writer, value.articles)
        writer.name("sections")
        nullableBaseListResponseWrapperOfSectionMetaAdapter.toJson(writer, value.sections)
        writer.endObject()
    }
}
