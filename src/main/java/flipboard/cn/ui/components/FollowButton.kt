/*
 * Draws a follow/unfollow pill that changes its look as soon as it is clicked, then settles the
 * change against the view model's result. A click flips isFollowed, marks a request as pending and
 * asks the view model to toggle the section. A LaunchedEffect keyed on uiState then reports the
 * new value on Success, or reverts the flip on Error. In both cases it clears the pending flag and
 * resets the view model state.
 */
package flipboard.cn.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import flipboard.cn.data.remote.dto.FollowResponse
import flipboard.cn.extension.noRippleClickable
import flipboard.cn.ui.base.UiState
import flipboard.cn.ui.screens.follow.FollowViewModel
import flipboard.cn.ui.theme.AppColors
import flipboard.cn.ui.theme.AppDimens

@Composable
fun FollowButton(
    sectionId: String,
    initialFollowed: Boolean,
    modifier: Modifier = Modifier,
    viewModel: FollowViewModel = hiltViewModel(),
    onFollowChanged: ((Boolean) -> Unit)? = null,
) {
    // Keyed on sectionId and initialFollowed, so a change in either drops the local toggle and
    // starts again from initialFollowed.
    var isFollowed by remember(sectionId, initialFollowed) { mutableStateOf(initialFollowed) }
    // Not keyed, so it records only whether this button is waiting on its own request.
    var isPending by remember { mutableStateOf(false) }
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()

    LaunchedEffect(uiState) {
        // Without a pending click, state changes (including the initial one) leave the button
        // untouched.
        if (!isPending) return@LaunchedEffect
        when (uiState) {
            is UiState.Success -> {
                onFollowChanged?.invoke(isFollowed)
                isPending = false
                viewModel.resetState()
            }
            is UiState.Error -> {
                // Undo the optimistic toggle made on click
                isFollowed = !isFollowed
                isPending = false
                viewModel.resetState()
            }
            else -> {}
        }
    }

    fun handleClick() {
        // Optimistic flip, for example false to true, which switches the label and colour before
        // the result arrives.
        isFollowed = !isFollowed
        isPending = true
        viewModel.toggleSectionFollow(sectionId)
    }

    Box(
        modifier = modifier
            .noRippleClickable { handleClick() }
            .background(
                color = if (isFollowed) AppColors.gray200 else AppColors.tomato,
                shape = RoundedCornerShape(AppDimens.radius4),
            )
            .padding(
                horizontal = AppDimens.padding16,
                vertical = AppDimens.padding4,
            ),
        contentAlignment = Alignment.Center,
    ) {
        // Label and colours are derived from isFollowed alone, so they follow both the click and
        // any revert.
        AppText(
            text = if (isFollowed) "取消关注" else " 关注 ",
            color = if (isFollowed) AppColors.gray600 else AppColors.white,
            fontSize = AppDimens.textSize14,
            fontWeight = FontWeight.Medium,
        )
    }
}
