package flipboard.cn.model

import com.squareup.moshi.JsonClass

/**
 * An article as the API sends it. Every field may be absent or null; the flags and stats are
 * filled only for a signed-in user or on the detail call.
 */
@JsonClass(generateAdapter = true)
data class Article(
    val id: String? = null,
    val title: String? = null,
    val description: String? = null,
    val section: SectionMeta? = null,
    val author: String? = null,
    val postedAt: String? = null,
    val link: String? = null,
    val image: RemoteImage? = null,
    val deeplink: String? = null,
    val hasLiked: Boolean? = null,
    val hasCollected: Boolean? = null,
    val hasFollowedSection: Boolean? = null,
    val stats: ArticleStats? = null,
    val buttonTitle: String? = null,
    val isAd: Boolean? = null
)
