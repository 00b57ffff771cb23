package flipboard.cn.data.local.entity

/**
 * Only id is required; name, images, description and feedId are all nullable and need null checks.
 */
data class SectionEntity(
    val id: String,
    val name: String?,
    val logoUrl: String?,
    val coverUrl: String?,
    val description: String?,
    val feedId: String?
)
