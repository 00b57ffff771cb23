/*
 * Wraps the Material 3 pull-to-refresh box with an indicator in app colors, pushed down by
 * topPadding. It keeps isRefreshing and onRefresh as given, and the caller turns isRefreshing off
 * when loading ends.
 */
package flipboard.cn.ui.components

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.pulltorefresh.PullToRefreshDefaults
import androidx.compose.material3.pulltorefresh.rememberPullToRefreshState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import flipboard.cn.ui.theme.AppColors

/**
 * 下拉刷新容器，指示器从 topPadding 以下出现（避开状态栏和顶部栏）
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PullToRefreshBox(
    isRefreshing: Boolean,
    onRefresh: () -> Unit,
    modifier: Modifier = Modifier,
    topPadding: Dp = 0.dp,
    content: @Composable BoxScope.() -> Unit
) {
    // The box and the indicator share this one state, so the indicator's position follows the drag
    // the box detects.
    val state = rememberPullToRefreshState()
    // Fully qualified because this wrapper has the same name, and an unqualified call here would
    // resolve to the wrapper itself.
    androidx.compose.material3.pulltorefresh.PullToRefreshBox(
        isRefreshing = isRefreshing,
        onRefresh = onRefresh,
        modifier = modifier,
        state = state,
        indicator = {
            PullToRefreshDefaults.Indicator(
                state = state,
                isRefreshing = isRefreshing,
                modifier = Modifier
                    .align(Alignment.TopCenter)
                    .padding(top = topPadding),
                containerColor = AppColors.white,
                color = AppColors.orangeRed
            )
        },
        content = content
    )
}
