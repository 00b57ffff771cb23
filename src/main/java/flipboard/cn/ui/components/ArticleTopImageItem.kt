/*
 * Renders an article card as a column with a cropped thumbnail above a text block, splitting the
 * height the caller supplies between the two by weight. The whole column is the tap target through
 * noRippleClickable, while the text block's more action goes to onMoreClick; ArticleTextColumn
 * handles laying out the text itself.
 */
package flipboard.cn.ui.components

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp

import flipboard.cn.extension.noRippleClickable
import flipboard.cn.ui.theme.AppDimens

/**
 * source is shown as ArticleTextColumn's sectionName; thumbnailUrl goes to AppImage with
 * ContentScale.Crop, so the picture fills its slot and the overflow beyond its aspect ratio is
 * trimmed.
 */
@Composable
fun ArticleTopImageItem(
    title: String,
    description: String,
    source: String,
    timeText: String,
    likes: Int,
    thumbnailUrl: String,
    modifier: Modifier = Modifier,
    onMoreClick: () -> Unit = {},
    onClick: () -> Unit = {}
) {
    // The 160:176 weight split applies to the height set through modifier. The image has no bottom
    // padding because the text block's padding on all sides already gives the gap between them.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .wrapContentHeight()
            .noRippleClickable(onClick),
    ) {
        // 顶部图片（按权重 160 分配高度）
        AppImage(
            url = thumbnailUrl,
            modifier = Modifier
                .fillMaxWidth()
                .weight(160f)
                .padding(
                    start = AppDimens.padding16,
                    top = AppDimens.padding16,
                    end = AppDimens.padding16,
                    bottom = 0.dp
                ),
            contentScale = ContentScale.Crop
        )

        // 文字内容（底部布局）
        ArticleTextColumn(
            title = title,
            description = description,
            sectionName = source,
            timeText = timeText,
            likes = likes,
            onMoreClick = onMoreClick,
            modifier = Modifier
                .fillMaxWidth()
                .weight(176f)
                .padding(AppDimens.padding16),
        )
    }
}

@Composable
private fun ArticleTopImagePreview() {
    // With a 336.dp height, the 160 and 176 weights add up to 336, so they map one-to-one onto dp:
    // the image slot is 160dp and the text slot 176dp, padding included.
    ArticleTopImageItem(
        title = "即时零售大战，快递行业慌了",
        description = "在快递市场中。快递市场的增长危机。电商快递进入低增长阶段。快递行业真正的危机在2025年降临——在快递市场中。快递市场的增长危机。电商快递进入低增长阶段。快递行业真正的危机在2025年降临——",
        source = "斑马消费",
        timeText = "12小时前",
        likes = 78,
        thumbnailUrl = "https://cdn.example/images/b7441ba265545b983be6b6c293b725ee.jpg",
        modifier = Modifier.height(336.dp),
        onMoreClick = {},
        onClick = {},
    )
}
