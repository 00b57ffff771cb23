/*
 * Renders a full-screen black page with a cover image on top, the given articles listed below it,
 * and a page-turn hint with a small down-pointing triangle at the bottom right. The cover image
 * comes from the extra data's cover URL and falls back to the first article's image. Translucent
 * black gradients sit over the cover's top and bottom edges, and a logo appears only when one is
 * set. The cover height is derived from the status-bar inset and the window width. Only the
 * article rows respond to taps, each passing its own article to onArticleClick.
 */
package flipboard.cn.ui.screens.home

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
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
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.Fill
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalWindowInfo
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import flipboard.cn.extension.noRippleClickable
import flipboard.cn.model.Article
import flipboard.cn.model.ExtraData
import flipboard.cn.ui.components.AppText
import flipboard.cn.ui.components.SpacerVertical
import flipboard.cn.ui.theme.AppColors
import flipboard.cn.ui.theme.AppDimens

/**
 * Reads only its parameters and composition locals, and holds no state. The list does not scroll,
 * so all rows have to fit in the height left under the cover.
 */
@Composable
fun ArticleCardCover1Page(
    items: List<Article>,
    extraData: ExtraData?,
    modifier: Modifier = Modifier,
    onArticleClick: (Article) -> Unit = {}
) {
    // Used twice, for the cover height and for the top gradient, so the gradient always spans the
    // status bar plus a further 64dp.
    val statusBarTop = WindowInsets.statusBars.asPaddingValues().calculateTopPadding()
    // containerSize is in pixels, and toDp inside the density scope converts it. For example,
    // 1080px at density 3 gives 360dp.
    val screenWidth = LocalDensity.current.run {
        LocalWindowInfo.current.containerSize.width.toDp()
    }

    // Gives a 4:3 area plus a 64dp band below the status-bar inset. For example, with a 24dp inset
    // and a 360dp width: 24 + 270 + 64 = 358dp.
    val coverHeight = statusBarTop + screenWidth * 3f / 4f + 64.dp

    Column(
        modifier = modifier
            .fillMaxSize()
            .background(Color.Black),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {

        // ================= Cover =================
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(coverHeight)
        ) {

            // When there is no cover URL, no first article, or that article has no image URL, the
            // model is null. Crop fills the whole box and trims whatever overflows it.
            AsyncImage(
                model = extraData?.coverUrl ?: items.firstOrNull()?.image?.url,
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop
            )

            // top gradient
            Box(
                modifier = Modifier
                    .align(Alignment.TopCenter)
                    .fillMaxWidth()
                    .height(statusBarTop + 64.dp)
                    .background(
                        Brush.verticalGradient(
                            listOf(
                                Color.Black.copy(alpha = 0.4f),
                                Color.Black.copy(alpha = 0f)
                            )
                        )
                    )
            )

            // bottom gradient
            Box(
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .fillMaxWidth()
                    .height(64.dp)
                    .background(
                        Brush.verticalGradient(
                            listOf(
                                Color.Black.copy(alpha = 0f),
                                Color.Black.copy(alpha = 0.4f)
                            )
                        )
                    )
            )

            // bottom-left logo
            extraData?.logoUrl?.let { logoUrl ->

                Box(
                    modifier = Modifier
                        .align(Alignment.BottomStart)
                        .padding(
                            start = AppDimens.padding16,
                            bottom = AppDimens.padding16
                        )
                        .height(32.dp),
                    contentAlignment = Alignment.TopStart
                ) {

                    // The surrounding 32dp-high box bounds the logo's height, and Fit keeps its
                    // aspect ratio inside that bound.
                    AsyncImage(
                        model = logoUrl,
                        contentDescription = null,
                        contentScale = ContentScale.Fit
                    )
                }
            }

        }

        // Adds a fixed 16dp gap between the cover's bottom edge and the first article.
        Spacer(
            modifier = Modifier.height(AppDimens.padding16)
        )

// Article list
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f)
                .padding(horizontal = AppDimens.padding16),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The index is ignored. Every article gets one clickable row, and an empty list leaves
            // only the hint below.
            items.forEachIndexed { _, article ->
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .noRippleClickable { onArticleClick(article) },
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {

                    // When the title is null, the text is skipped, but the 12dp spacer below is
                    // still laid out.
                    article.title?.let {
                        AppText(
                            text = it,
                            modifier = Modifier.fillMaxWidth(),
                            color = AppColors.white,
                            fontSize = AppDimens.textSize16,
                            fontWeight = FontWeight.Bold,
                            maxLines = 2,
                            overflow = TextOverflow.Ellipsis
                        )
                    }

                    // Together with the section label's 4dp top padding, this makes a 16dp gap
                    // between title and section.
                    SpacerVertical(height = AppDimens.spacer12)

                    // Shown only when both the section and its name are non-null. Otherwise the
                    // row ends after the spacer.
                    article.section?.name?.let {
                        AppText(
                            text = it,
                            modifier = Modifier
                                .padding(top = AppDimens.padding4)
                                .fillMaxWidth(),
                            color = AppColors.white.copy(alpha = 0.6f),
                            fontSize = AppDimens.textSize12
                        )
                    }
                }

                // Added after every row, including the last one, so the final row is followed by
                // 24dp before the flexible space.
                Spacer(modifier = Modifier.height(AppDimens.padding24))
            }

            // Takes whatever height the rows leave inside the weighted column. This pushes the
            // hint down to the column's bottom edge.
            Spacer(modifier = Modifier.weight(1f))

// bottom hint
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = AppDimens.padding16, bottom = AppDimens.padding16),
                contentAlignment = Alignment.BottomEnd
            ) {

                // The row wraps its content, so the box's BottomEnd alignment puts the text and
                // triangle against the right edge.
                Row(
                    modifier = Modifier,
                    horizontalArrangement = Arrangement.spacedBy(AppDimens.padding4),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The text is dimmed to 60% white, matching the section labels.
                    AppText(
                        text = "翻页发现更多精彩",
                        color = AppColors.white.copy(alpha = 0.6f),
                        fontSize = AppDimens.textSize12
                    )

                    // The triangle is drawn directly on a fixed 6dp square rather than loaded as
                    // an image.
                    Canvas(
                        modifier = Modifier.size(6.dp) // 下三角大小
                    ) {
                        // The path runs from bottom-middle to the top-left and top-right corners,
                        // and close returns it to the start. In a 6dp square, the tip lands at
                        // (3dp, 6dp), so the triangle points down.
                        val path = Path().apply {
                            moveTo(size.width / 2f, size.height) // 底部中点
                            lineTo(0f, 0f) // 左上角
                            lineTo(size.width, 0f) // 右上角
                            close()
                        }
                        // The Fill style paints the enclosed area instead of stroking its outline.
                        drawPath(path, color = AppColors.orangeRed, style = Fill)
                    }
                }
            }
        }
    }
}
