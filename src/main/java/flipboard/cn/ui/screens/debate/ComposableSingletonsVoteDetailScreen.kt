/*
 * Holds fixed composable lambdas that are created once and reused as slot content: a title label,
 * a share image, a retry label and a more icon. Each property is built when the object
 * initialises, so the same lambda instance is reused on every recomposition. Only the retry label
 * has a RowScope receiver, which lets it fill a row-scoped slot such as the retry button's
 * content.
 */
package flipboard.cn.ui.screens.debate

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

import flipboard.cn.R
import flipboard.cn.ui.components.AppText
import flipboard.cn.ui.theme.AppColors
import flipboard.cn.ui.theme.AppDimens

@Suppress("ktlint:standard:property-naming")
/**
 * Shared composable content lambdas used by [VoteDetailScreen].
 */
internal object ComposableSingletonsVoteDetailScreenKt {
    // title text
    val textLambda =
        @Composable {
            AppText(
                text = "来辩",
                color = AppColors.gray900,
                fontSize = AppDimens.textSize16,
                fontWeight = FontWeight.SemiBold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }

    // share icon
    val shareIconLambda =
        @Composable {
            Image(
                painter = painterResource(R.drawable.ic_share_black),
                contentDescription = "分享",
                modifier = Modifier.size(AppDimens.iconSize16),
            )
        }

    // retry button label
    val retryTextLambda: @Composable RowScope.() -> Unit = {
        AppText(
            text = "重试",
            fontSize = AppDimens.textSize14,
        )
    }

    // more icon
    val moreIconLambda =
        @Composable {
            // This icon uses a literal 16.dp size and a gray500 tint, whereas the share image
            // takes its size from AppDimens.iconSize16 and keeps its own colours.
            Icon(
                painter = painterResource(R.drawable.ic_more),
                contentDescription = "更多",
                tint = AppColors.gray500,
                modifier = Modifier.size(16.dp),
            )
        }
}
