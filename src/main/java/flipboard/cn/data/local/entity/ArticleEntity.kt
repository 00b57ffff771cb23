package flipboard.cn.data.local.entity

/**
 * Only id is non-null; every other field may be absent, so callers must handle null for each
 * before display or navigation.
 */
data class ArticleEntity(
    val id: String,
    val title: String?,
    val description: String?,
    val author: String?,
    val postedAt: String?,
    val link: String?,
    val deeplink: String?,
    val sectionId: String?,
    val imageId: String?
)
