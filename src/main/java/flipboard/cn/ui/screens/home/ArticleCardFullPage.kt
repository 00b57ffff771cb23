/*
 * Renders one article as a full-page card by mapping its fields onto ArticleFullPageItem; when the
 * list is empty, the composable returns before emitting any UI.
 */
package flipboard.cn.ui.screens.home

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import flipboard.cn.extension.toRelativeTime
import flipboard.cn.model.Article
import flipboard.cn.ui.components.ArticleFullPageItem
import flipboard.cn.ui.theme.AppDimens

/**
 * 全展示样式文章卡片组件
 * 用于在文章列表中展示单篇文章的完整信息
 * 支持封面加载、文章标题、简介、来源、发布时间等信息展示
 *
 * @param items 文章数据列表（如果为空则不显示）
 * @param modifier Compose Modifier，用于自定义样式
 * @param onMoreClick 点击更多按钮的回调
 * @param onArticleClick 点击文章的回调
 */
@Composable
fun ArticleCardFullPage(
    items: List<Article>,
    modifier: Modifier = Modifier,
    onMoreClick: (Article) -> Unit = {},
    onArticleClick: (Article) -> Unit = {}
) {
    // 安全地获取第一个文章，避免越界异常
    val article = items.firstOrNull() ?: return
    
    // Only the first article is shown: a list of three articles displays items[0] and ignores the
    // rest. Any missing text or image field falls back to an empty string, likes is always 0, and
    // the card fills all the space the caller's modifier allows.
    ArticleFullPageItem(
        // 获取文章标题
        title = article.title ?: "",
        titleFontSize = AppDimens.textSize18,
        // 获取文章简介
        description = article.description ?: "",
        // 获取来源名称
        source = article.section?.name ?: "",
        // 转换发布时间为相对时间
        timeText = article.postedAt?.toRelativeTime() ?: "",
        likes = 0,
        modifier = modifier.fillMaxSize(),
        // 获取文章封面图片 URL
        thumbnailUrl = article.image?.url ?: "",
        // 点击事件回调，传递当前文章
        onClick = { onArticleClick(article) }
    )
}
