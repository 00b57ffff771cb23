/*
 * One feed block parsed from JSON: a layout string, its articles, a cursor and optional ExtraData,
 * each defaulting to null. The companion object names the layout values this code recognises.
 */
package flipboard.cn.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class FeedResponse(
    val layout: String? = null,
    val items: List<Article>? = null,
    val cursor: String? = null,
    val extra: ExtraData? = null
) {
    companion object {
        const val LAYOUT_FULL_PAGE = "fullPage"
        const val LAYOUT_AD = "ad"
        const val LAYOUT_COVER1 = "cover1"
        const val LAYOUT_COVER2 = "cover2"
        const val LAYOUT_QUAD_ARTICLE = "quadArticle"
        const val LAYOUT_TRI_ARTICLE = "triArticle"
        const val LAYOUT_COVER_STORY = "coverStory"
    }
}
