/*
 * Search result holder with optional article and section lists, both defaulting to null.
 */
package flipboard.cn.data.remote.dto

import com.squareup.moshi.JsonClass
import flipboard.cn.model.Article
import flipboard.cn.model.SectionMeta

@JsonClass(generateAdapter = true)
data class SearchResponse(
    val articles: BaseListResponseWrapper<Article>? = null,
    val sections: BaseListResponseWrapper<SectionMeta>? = null
)
