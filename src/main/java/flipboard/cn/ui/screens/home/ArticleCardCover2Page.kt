/*
 * Builds a full-screen page with a cover header above a list of articles. The header shows a
 * cropped cover image dimmed by a 40% black layer. Logo, name, description and follow button are
 * stacked over it, and each one appears only when its ExtraData field is non-null. Below the
 * header, the remaining height is shared equally by one row per article, with a divider after each
 * row. Tapping a row passes that article to onArticleClick.
 */
package flipboard.cn.ui.screens.home

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBars
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import flipboard.cn.extension.toRelativeTime
import flipboard.cn.model.Article
import flipboard.cn.model.ExtraData
import flipboard.cn.ui.components.AppDivider
import flipboard.cn.ui.components.AppText
import flipboard.cn.ui.components.ArticleNormalItem
import flipboard.cn.ui.components.FollowButton
import flipboard.cn.ui.theme.AppColors
import flipboard.cn.ui.theme.AppDimens

/**
 * 封面样式2
 */
@Composable
fun ArticleCardCover2Page(
    items: List<Article>,
    data: ExtraData?,
    modifier: Modifier = Modifier,
    onArticleClick: (Article) -> Unit = {},
) {
    Column(
        modifier = modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {

        // The header height is width divided by 1.4705882, so a 360dp-wide screen gives a header
        // about 245dp tall.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(1.4705882f),
            contentAlignment = Alignment.TopStart,
        ) {
            // The cover URL wins when present. Otherwise the first article's image is used. When
            // data is null and items is empty, the model is null and no image loads.
            AsyncImage(
                model = data?.coverUrl ?: items.firstOrNull()?.image?.url,
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop,
            )
            //黑色半透明
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(color = AppColors.black.copy(alpha = 0.4f)),
            )
            // The status-bar inset is added to the 64dp offset so the header text clears the
            // system bar. A 24dp status bar gives an 88dp top padding.
            val paddingValues = WindowInsets.Companion.statusBars.asPaddingValues()
            Column(
                modifier = Modifier
                    .align(Alignment.TopCenter)
                    .fillMaxWidth()
                    .padding(top = paddingValues.calculateTopPadding() + 64.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // The logo has no spacer before it, so whichever element shows first sits right at
                // the top padding.
                data?.logoUrl?.let {
                    AsyncImage(
                        model = it,
                        contentDescription = null,
                        modifier = Modifier
                            .size(48.dp),
                        contentScale = ContentScale.Fit,
                    )
                }
                // The spacer sits inside the let block, so a missing name leaves no empty 8dp gap.
                data?.name?.let {
                    Spacer(Modifier.height(AppDimens.padding8))
                    AppText(
                        text = it,
                        color = AppColors.white,
                        fontSize = AppDimens.textSize16,
                        fontWeight = FontWeight.Bold,
                    )
                }
                data?.description?.let {
                    Spacer(Modifier.height(AppDimens.padding8))
                    AppText(
                        text = it,
                        modifier = Modifier.padding(horizontal = 16.dp),
                        color = AppColors.white,
                        fontSize = AppDimens.textSize14,
                        lineHeight = AppDimens.textSize18,
                        textAlign = TextAlign.Center,
                    )
                }
                // Inside this block data is known to be non-null, so data.hasFollowed can be read
                // directly. A null hasFollowed starts the button as not followed.
                data?.id?.let {
                    Spacer(Modifier.height(AppDimens.padding8))
                    FollowButton(
                        sectionId = it,
                        initialFollowed = data.hasFollowed ?: false
                    )
                }
            }
        }

        // weight(1f) makes this column take all height left under the header. The column has no
        // scroll modifier, so every article must fit in that space.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            items.forEach { article ->
                val title = article.title ?: ""
                val description = article.description ?: ""
                val section = article.section?.name ?: ""
                val postedAt = article.postedAt?.toRelativeTime() ?: ""
                val image = article.image?.url ?: ""
                // Each row gets weight(1f), so rows split the list height evenly. With four
                // articles, each row gets a quarter of the space, minus the dividers.
                ArticleNormalItem(
                    modifier = Modifier.weight(1f),
                    title = title,
                    description = description,
                    sectionName = section,
                    timeText = postedAt,
                    likes = 0,
                    thumbnailUrl = image,
                    onMoreClick = {},
                    onClick = { onArticleClick(article); },
                )
                // A divider follows every row, including the last one.
                AppDivider(modifier = Modifier.padding(horizontal = AppDimens.padding16))
            }
        }
    }
}
