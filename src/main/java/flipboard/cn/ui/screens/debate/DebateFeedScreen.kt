/*
 * Shows the community debate list from the view model's paging flow. The flow is turned into
 * LazyPagingItems, and that object's refresh load state drives everything shown. A first load with
 * no items shows a centred spinner and returns early. Otherwise a pull-to-refresh box wraps either
 * an empty-state text or the list. A refresh can start from a new refreshKey or from the pull
 * gesture. The local isRefreshing flag is set by the gesture and cleared by the load-state effect.
 */
package flipboard.cn.ui.screens.debate

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.paging.LoadState
import androidx.paging.compose.collectAsLazyPagingItems
import flipboard.cn.R
import flipboard.cn.ui.components.PullToRefreshBox
import flipboard.cn.ui.theme.AppColors

/**
 * 社区 tab：辩题列表（分页，可下拉刷新）
 * refreshKey 变化（非 0）时重新加载第一页。
 */
@Composable
fun DebateFeedScreen(
    onItemClick: (debateId: String) -> Unit,
    refreshKey: Long = 0L,
    modifier: Modifier = Modifier,
    viewModel: DebateFeedViewModel = hiltViewModel()
) {
    // Reading an item by index below tells Paging which position is in use, and Paging loads
    // further pages from that.
    val lazyItems = viewModel.debateList.collectAsLazyPagingItems()
    val loadState = lazyItems.loadState
    var isRefreshing by remember { mutableStateOf(false) }

    // 从公告页跳转过来时带新的 key，刷新列表
    LaunchedEffect(refreshKey) {
        // The default 0 never refreshes, so the first composition relies on the initial paging
        // load. Passing the same non-zero key again does not rerun the effect; only a different
        // value does.
        if (refreshKey != 0L) lazyItems.refresh()
    }

    // 刷新结束后收起下拉指示器
    LaunchedEffect(loadState.refresh) {
        // Runs on every change of the refresh state. Both NotLoading and Error clear the
        // indicator, so a failed refresh does not leave it spinning.
        if (loadState.refresh !is LoadState.Loading) isRefreshing = false
    }

    // The full-screen spinner appears only while the list is empty. A refresh with items already
    // loaded keeps the list and shows only the pull indicator.
    if (loadState.refresh is LoadState.Loading && lazyItems.itemCount == 0) {
        Box(modifier = modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            CircularProgressIndicator(color = AppColors.tomato)
        }
        // Returning here means PullToRefreshBox is not composed during the first load.
        return
    }

    PullToRefreshBox(
        isRefreshing = isRefreshing,
        onRefresh = {
            isRefreshing = true
            lazyItems.refresh()
        },
        modifier = modifier
            .fillMaxSize()
            .background(AppColors.gray10)
    ) {
        // The empty text is placed inside the refresh box rather than returned early. This covers
        // a load that finished with zero items, or one that failed with none.
        if (lazyItems.itemCount == 0) {
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Text(stringResource(R.string.screen_empty))
            }
            return@PullToRefreshBox
        }
        LazyColumn(modifier = Modifier.fillMaxSize()) {
            // Slots that are not loaded yet read as null and render nothing until their page
            // arrives.
            items(lazyItems.itemCount) { index ->
                val voteDetail = lazyItems[index]
                // 未加载的占位项不绘制；没有 id 的辩题不可点击
                if (voteDetail != null) {
                    DebateListItemCard(
                        voteDetail = voteDetail,
                        onItemClick = { voteDetail.id?.let(onItemClick) }
                    )
                }
            }
        }
    }
}
