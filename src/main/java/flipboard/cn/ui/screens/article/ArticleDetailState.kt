/*
 * Holds the immutable state of an article detail screen: article identity, URL, section, like,
 * collect and follow flags, and loading and error status.
 */
package flipboard.cn.ui.screens.article

import flipboard.cn.model.SectionMeta

/**
 * Every field has a default, so ArticleDetailState() starts with null text fields, all flags false
 * and no error.
 */
data class ArticleDetailState(
    val articleId: String? = null,
    val actualUrl: String? = null,
    val title: String? = null,
    val hasFollowedSection: Boolean = false,
    val section: SectionMeta? = null,
    val hasLiked: Boolean = false,
    val hasCollected: Boolean = false,
    val isLoading: Boolean = false,
    val error: String? = null
)
