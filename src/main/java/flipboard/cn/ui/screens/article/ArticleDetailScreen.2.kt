package flipboard.cn.ui.screens.article

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import flipboard.cn.R
import flipboard.cn.data.remote.dto.FollowResponse
import flipboard.cn.data.remote.dto.InteractionCollectResponse
import flipboard.cn.data.remote.dto.InteractionLikeResponse
import flipboard.cn.extension.noRippleClickable
import flipboard.cn.ui.base.UiState
import flipboard.cn.ui.components.AppDivider
import flipboard.cn.ui.components.AppIcon
import flipboard.cn.ui.components.AppText
import flipboard.cn.ui.theme.AppColors
import flipboard.cn.ui.theme.AppDimens

/**
 * 底部操作栏：评论、点赞、收藏、分享（操作后按钮高亮显示）
 */
@Composable
private fun ArticleBottomActionBar(
    modifier: Modifier = Modifier,
    hasLiked: Boolean,
    hasCollected: Boolean,
    onCommentClick: () -> Unit,
    onLikeClick: () -> Unit,
    onCollectClick: () -> Unit,
    onShareClick: () -> Unit
) {
    // Only the navigation-bar inset is read here, so the bar's background reaches under the system
    // navigation bar while the buttons stay above it.
    val bottomPadding = WindowInsets.navigationBars.asPaddingValues().calculateBottomPadding()

    Column(
        modifier = modifier
            .fillMaxWidth()
            .background(AppColors.white),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        AppDivider()
        // The bottom padding adds the inset to the base 8dp; with a 24dp navigation bar the row
        // gets 32dp at the bottom, and 8dp when there is no bar.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    start = AppDimens.padding24,
                    top = AppDimens.padding8,
                    end = AppDimens.padding24,
                    bottom = AppDimens.padding8 + bottomPadding
                ),
            horizontalArrangement = Arrangement.SpaceEvenly,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Comment and share are never highlighted because they keep no state; only like and
            // collect take a selected flag from the caller.
            ArticleBottomActionItem(
                modifier = Modifier.weight(1f),
                iconRes = R.drawable.ic_comment,
                label = "评论",
                isSelected = false,
                onClick = onCommentClick
            )
            // Each item takes weight 1f, so the four items share the row width equally after the
            // 24dp start and end padding.
            ArticleBottomActionItem(
                modifier = Modifier.weight(1f),
                iconRes = R.drawable.ic_like,
                label = "点赞",
                isSelected = hasLiked,
                onClick = onLikeClick
            )
            ArticleBottomActionItem(
                modifier = Modifier.weight(1f),
                iconRes = R.drawable.ic_collect,
                label = "收藏",
                isSelected = hasCollected,
                onClick = onCollectClick
            )
            ArticleBottomActionItem(
                modifier = Modifier.weight(1f),
                iconRes = R.drawable.ic_share,
                label = "分享",
                isSelected = false,
                onClick = onShareClick
            )
        }
    }
}

/**
 * 底部操作项（图标+文字，选中时高亮）
 */
@Composable
private fun ArticleBottomActionItem(
    modifier: Modifier = Modifier,
    iconRes: Int,
    label: String,
    isSelected: Boolean = false,
    onClick: () -> Unit = {}
) {
    // The clickable modifier is applied before the padding, so the vertical padding is part of the
    // touch area.
    Column(
        modifier = modifier
            .noRippleClickable(onClick)
            .padding(vertical = AppDimens.padding4),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center
    ) {
        // Color.Unspecified leaves the drawable's own colors when the item is not selected, while
        // the label falls back to gray600.
        val iconColor = if (isSelected) AppColors.orangeRed else Color.Unspecified
        AppIcon(
            resId = iconRes,
            modifier = Modifier.size(AppDimens.iconSize16),
            tint = iconColor,
            contentDescription = label
        )
        AppText(
            text = label,
            color = if (isSelected) AppColors.orangeRed else AppColors.gray600,
            fontSize = AppDimens.textSize10
        )
    }
}

/**
 * These readers return the State's current value; calling one inside a composable makes that scope
 * recompose when the value changes.
 */
private fun readArticleDetailState(state: State<ArticleDetailState>): ArticleDetailState = state.value

private fun readFollowState(state: State<UiState<FollowResponse>>): UiState<FollowResponse> = state.value

private fun readLikeState(state: State<UiState<InteractionLikeResponse>>): UiState<InteractionLikeResponse> = state.value

private fun readCollectState(state: State<UiState<InteractionCollectResponse>>): UiState<InteractionCollectResponse> = state.value

/**
 * Writing value on a MutableState notifies every composable that read it.
 */
private fun MutableState<String>.setTextState(value: String) {
    this.value = value
}
