/*
 * Renders one followed source as a tappable header followed by a white card that lists the
 * source's articles as compact rows. FollowSourceCard passes the section metadata and the first
 * article's posting time to SourceHeader. It then emits one ArticleCompactItem per article, with
 * dividers between rows. Clicks travel outward through callbacks: the header reports the section
 * and each row reports its own article. No state is kept, so everything is recomputed from the
 * given FollowSource on each composition.
 */
package flipboard.cn.ui.screens.home

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import flipboard.cn.extension.noRippleClickable
import flipboard.cn.extension.toRelativeTime
import flipboard.cn.model.Article
import flipboard.cn.model.FollowSource
import flipboard.cn.model.RemoteImage
import flipboard.cn.model.SectionMeta
import flipboard.cn.ui.components.AppDivider
import flipboard.cn.ui.components.AppImage
import flipboard.cn.ui.components.AppText
import flipboard.cn.ui.components.SpacerVertical
import flipboard.cn.ui.components.SpacerVerticalWeight
import flipboard.cn.ui.theme.AppColors
import flipboard.cn.ui.theme.AppDimens

@Preview
@Composable
fun FollowSourceCardPreview() {
    // The sample holds three articles, and the last one has no image, so the preview shows both
    // the row with a thumbnail and the text-only row.
    val mockSource = FollowSource(
        section = SectionMeta(
            id = "1",
            name = "科技前沿",
            logoUrl = "https://example.com/logo.jpg",
            description = "最新科技资讯"
        ),
        articles = listOf(
            Article(
                id = "1",
                title = "AI技术的新突破",
                description = "人工智能领域取得重大进展",
                author = "张三",
                postedAt = "2024-01-15T10:00:00Z",
                link = "https://example.com/1",
                image = RemoteImage(url = "https://example.com/1.jpg")
            ), Article(
                id = "2",
                title = "量子计算机研发成功",
                description = "科学家成功研发新一代量子计算机",
                author = "李四",
                postedAt = "2024-01-14T08:00:00Z",
                link = "https://example.com/2",
                image = RemoteImage(url = "https://example.com/2.jpg")
            ), Article(
                id = "3",
                title = "太空探索新发现",
                description = "NASA发现新的系外行星",
                author = "王五",
                postedAt = "2024-01-13T15:00:00Z",
                link = "https://example.com/3",
                image = null // No image case
            )
        )
    )

    // The callbacks are no-ops because the preview only checks layout.
    FollowSourceCard(source = mockSource, onArticleClick = {}, onSourceClick = {})

}

/**
 * 关注源卡片
 */
@Composable
fun FollowSourceCard(
    source: FollowSource,
    onArticleClick: (Article) -> Unit,
    onSourceClick: (SectionMeta) -> Unit,
    modifier: Modifier = Modifier
) {
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The header time is taken from the first article in list order, not the latest timestamp.
        // An empty article list passes an empty string to toRelativeTime. The trailing lambda
        // fills SourceHeader's onClick and forwards the section, so callers receive the
        // SectionMeta rather than a bare click.
        SourceHeader(source.section, source.articles.firstOrNull()?.postedAt ?: "") {
            onSourceClick(source.section)
        }

        // The background modifier and the card colors both set white, so the card surface matches
        // the page background.
        Card(
            modifier = Modifier
                .padding(horizontal = AppDimens.padding16)
                .background(AppColors.white),
            shape = RoundedCornerShape(AppDimens.radius2),
            colors = CardDefaults.cardColors(AppColors.white),
        ) {
            // An empty article list still draws the card, but with no rows inside it.
            source.articles.forEachIndexed { index, article ->
                ArticleCompactItem(article = article, onClick = { onArticleClick(article) })
                // A divider goes after every row except the last, so three articles give rows 0
                // and 1 a divider, two dividers in all.
                if (index != source.articles.size - 1) {
                    AppDivider()
                }
            }
        }

        SpacerVertical(AppDimens.spacer8)
    }
}

/**
 * 来源头部
 */
@Composable
private fun SourceHeader(meta: SectionMeta, postedAt: String, modifier: Modifier = Modifier, onClick: () -> Unit) {
    // noRippleClickable comes before padding, so the click target covers the padded area as well
    // as the content.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .noRippleClickable(onClick)
            .padding(horizontal = AppDimens.padding16, vertical = AppDimens.padding12),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The logo and its 8dp gap appear only for a non-null, non-blank URL. Otherwise the text
        // column starts right at the row's padding.
        meta.logoUrl?.takeIf { it.isNotBlank() }?.let {
            AppImage(
                url = it,
                modifier = Modifier
                    .size(AppDimens.imageSize32)
            )
            Spacer(modifier = Modifier.width(AppDimens.spacer8))
        }
        Column {
            // A null section name renders as empty text, which keeps the two-line column height
            // stable.
            AppText(
                text = meta.name.orEmpty(),
                color = AppColors.gray900,
                fontSize = AppDimens.textSize12,
                fontWeight = FontWeight.Normal
            )
            AppText(
                text = postedAt.toRelativeTime(),
                color = AppColors.gray500,
                fontSize = AppDimens.textSize10
            )
        }
    }
}

/**
 * 文章紧凑信息流模式 (左-右 布局)
 */
@Composable
private fun ArticleCompactItem(article: Article, onClick: () -> Unit, modifier: Modifier = Modifier) {
    // The fixed 120 height gives the weighted text column a definite height, so its SpaceBetween
    // arrangement can pin the meta line to the bottom whatever the title length.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .height(AppDimens.height120)
            .noRippleClickable(onClick)
            .padding(horizontal = AppDimens.padding16, vertical = AppDimens.padding12),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // 左侧文本内容
        Column(
            modifier = Modifier
                .weight(1f)
                .fillMaxHeight(),
            verticalArrangement = Arrangement.SpaceBetween,
            horizontalAlignment = Alignment.Start
        ) {
            // The title is capped at three lines so it fits inside the fixed row height together
            // with the meta line.
            AppText(
                text = article.title ?: "",
                color = AppColors.gray900,
                fontSize = AppDimens.textSize16,
                maxLines = 3,
                fontWeight = FontWeight.Medium
            )
            SpacerVerticalWeight()
            // The text reads "name · time" and takes the name from the article's own section, not
            // the card's source. The separator is always printed, so an article with no section
            // and no postedAt shows just " · ".
            AppText(
                text = "${article.section?.name.orEmpty()} · ${article.postedAt?.let { it.toRelativeTime() }.orEmpty()}",
                color = AppColors.gray400,
                fontSize = AppDimens.textSize14,
                fontWeight = FontWeight.Normal
            )
        }

        // 右侧图片
        article.image?.url?.takeIf { it.isNotBlank() }?.let { url ->
            Spacer(modifier = Modifier.width(AppDimens.spacer16))
            // The thumbnail is a fixed 64 by 96 and cropped to fill. Without an image URL,
            // weight(1f) lets the text column take the full row width.
            AppImage(
                url = url,
                modifier = Modifier
                    .width(AppDimens.width64)
                    .height(AppDimens.height96),
                contentScale = ContentScale.Crop
            )
        }
    }
}
