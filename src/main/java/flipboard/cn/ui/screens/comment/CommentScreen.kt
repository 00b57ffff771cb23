/*
 * Shows a paged list of comments for one item, with a live count in the title, and lets the user
 * like, reply to, share, delete or report each comment. CommentScreen passes the item id and type
 * to InteractionCommentViewModel and collects from it the paged comments, the total count, the
 * deleted ids and the current user. It also watches the like, report and delete UI states, turning
 * their results into toasts, list refreshes and state resets. commentContent fills the LazyColumn
 * according to the paging load states and drops comments and replies whose ids are in the deleted
 * set. CommentItem draws one comment, with its replies nested one level deep, and keeps its own
 * like state that it syncs from the shared like view model.
 */
package flipboard.cn.ui.screens.comment

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Scaffold
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.paging.LoadState
import androidx.paging.compose.LazyPagingItems
import androidx.paging.compose.collectAsLazyPagingItems
import coil.compose.AsyncImage
import flipboard.cn.R
import flipboard.cn.data.remote.dto.CommentResponse
import flipboard.cn.data.remote.dto.ShareResponse
import flipboard.cn.extension.noRippleClickable
import flipboard.cn.extension.toastShort
import flipboard.cn.ui.base.UiState
import flipboard.cn.ui.components.AppIcon
import flipboard.cn.ui.components.AppText
import flipboard.cn.ui.screens.debate.ActionItem
import flipboard.cn.ui.screens.debate.ActionSourceType
import flipboard.cn.ui.screens.debate.BottomSheetActionScreen
import flipboard.cn.ui.screens.interaction.InteractionLikeViewModel
import flipboard.cn.ui.screens.interaction.InteractionReportViewModel
import flipboard.cn.ui.screens.share.ShareViewModel
import flipboard.cn.ui.theme.AppColors
import flipboard.cn.ui.theme.AppDimens

/**
 * Each view model defaults to hiltViewModel(), so callers normally pass only itemId, itemType and
 * the navigation callbacks.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CommentScreen(
    itemId: String,
    itemType: String,
    onBackClick: () -> Unit = {},
    viewModel: InteractionCommentViewModel = hiltViewModel(),
    likeViewModel: InteractionLikeViewModel = hiltViewModel(),
    shareViewModel: ShareViewModel = hiltViewModel(),
    reportViewModel: InteractionReportViewModel = hiltViewModel(),
    onNavigateToShare: (ShareResponse) -> Unit = {},
) {
    val context = LocalContext.current
    // Keyed on itemId and itemType, so the parameters reach the comment view model on first
    // composition and again only when either value changes, not on every recomposition.
    LaunchedEffect(itemId, itemType) {
        viewModel.setCommentParams(itemId, itemType)
    }
    val items = viewModel.comments.collectAsLazyPagingItems()
    val totalCount by viewModel.totalCount.collectAsState()
    val deletedIds by viewModel.deletedCommentIds.collectAsState()
    val currentUserId by viewModel.currentUserId.collectAsState()
    // The title prefers the server total; while that is null it shows the number of paging items
    // loaded so far, e.g. 20 after a first page of 20 even if more comments exist.
    val count = totalCount ?: items.itemCount
    val navigateToShare = shareViewModel.navigateToShare
    
    // The action sheet is open while showActions is true; selectedComment holds the comment whose
    // More button opened it and is cleared on dismiss.
    var showActions by remember { mutableStateOf(false) }
    var selectedComment by remember { mutableStateOf<CommentResponse?>(null) }

    // Latest like state per comment id, taken from like results received on this screen.
    val likedStates = remember { mutableStateMapOf<String?, Boolean>() }
    // The like view model is shared with every CommentItem, so this state is the result of the
    // latest like call made from anywhere on the screen.
    val likeState = likeViewModel.uiState.collectAsState().value
    LaunchedEffect(likeState) {
        if (likeState is UiState.Success) {
            val likeResponse = likeState.data
            // Only comment likes are recorded, keyed by the response's item id; the map's key type
            // allows that id to be null.
            if (likeResponse.itemType == "comment") {
                likedStates[likeResponse.itemId] = likeResponse.isLiked
            }
        }
    }
    
    // 回复相关状态
    var isReplyMode by remember { mutableStateOf(false) }
    // Id of the comment being replied to, null for a top-level comment; the action sheet's Reply
    // sets it and a finished submit or a close clears it.
    var replyingToCommentId by remember { mutableStateOf<String?>(null) }
    // Controls the input overlay, which opens from either the bottom bar or the Reply action.
    var showCommentBottom by remember { mutableStateOf(false) }

    // These ids are non-null only between starting an action and handling its result; the effects
    // below return early while they are null, so a leftover Success or Error in a view model
    // produces no toast.
    var pendingDeleteId by remember { mutableStateOf<String?>(null) }
    var pendingReportId by remember { mutableStateOf<String?>(null) }
    
    val deleteUiState by viewModel.uiState.collectAsState()
    // Re-runs when the comment view model state or the pending id changes. A Success counts only
    // if the returned comment id matches the pending id, so another success from the same view
    // model is left alone. On a match it toasts, refreshes the paging data, clears the pending id
    // and resets the state, so the same success cannot fire twice.
    LaunchedEffect(deleteUiState, pendingDeleteId) {
        if (pendingDeleteId == null) return@LaunchedEffect
        when (deleteUiState) {
            is UiState.Success -> {
                val resp = (deleteUiState as UiState.Success<CommentResponse>).data
                if (resp.id == pendingDeleteId) {
                    context.toastShort("已删除")
                    items.refresh()
                    pendingDeleteId = null
                    viewModel.resetState()
                }
            }
            is UiState.Error -> {
                // Any error while a delete is pending is treated as that delete failing, with a
                // fixed fallback message when the error carries none.
                context.toastShort((deleteUiState as UiState.Error).message ?: "删除失败")
                pendingDeleteId = null
                viewModel.resetState()
            }
            else -> Unit
        }
    }

    val reportState = reportViewModel.uiState.collectAsState().value
    // Unlike the delete effect, this one accepts any Success while a report is pending, because
    // the result is not checked against the reported id.
    LaunchedEffect(reportState, pendingReportId) {
        if (pendingReportId == null) return@LaunchedEffect
        when (reportState) {
            is UiState.Success -> {
                context.toastShort("已举报")
                pendingReportId = null
                reportViewModel.resetState()
            }
            is UiState.Error -> {
                context.toastShort((reportState).message ?: "举报失败")
                pendingReportId = null
                reportViewModel.resetState()
            }
            else -> Unit
        }
    }

    // Keyed on Unit, so collection starts once and lasts while the screen is in composition; each
    // emitted share info is forwarded to onNavigateToShare.
    LaunchedEffect(Unit) {
        navigateToShare.collect { shareInfo ->
            onNavigateToShare(shareInfo)
        }
    }

    // contentWindowInsets is zero, so the Scaffold adds no system-bar insets and innerPadding
    // covers only the top and bottom bars.
    Scaffold(
        topBar = {
            CenterAlignedTopAppBar(
                title = {
                    AppText(
                        text = "${count}条评论",
                        color = AppColors.gray900,
                        fontSize = AppDimens.textSize16,
                        fontWeight = FontWeight.SemiBold,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                    )
                },
                navigationIcon = {
                    AppIcon(
                        resId = R.drawable.ic_chevron_left_24,
                        modifier =
                            Modifier
                                .padding(
                                    start = AppDimens.padding16,
                                ).noRippleClickable {
                                    onBackClick()
                                },
                        tint = AppColors.gray900,
                    )
                },
                colors =
                    TopAppBarDefaults.topAppBarColors(
                        containerColor = AppColors.white,
                    ),
            )
        },
        bottomBar = {
              CommentBottomView({
                  // This opens the input without touching replyingToCommentId, so it starts as a
                  // top-level comment unless a reply target is still set.
                  showCommentBottom = true
              })
        },
        containerColor = AppColors.white,
        contentWindowInsets = WindowInsets(0, 0, 0, 0),
    ) { innerPadding ->
        Box(Modifier.fillMaxSize().padding(innerPadding)) {
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding =
                    PaddingValues(
                        start = AppDimens.padding16,
                        end = AppDimens.padding16,
                        bottom = AppDimens.padding16,
                    ),
                verticalArrangement = Arrangement.spacedBy(AppDimens.padding16),
            ) {
                // Deleted ids are filtered at render time, so a removed comment disappears as soon
                // as the view model reports it, before the refresh completes.
                commentContent(
                    comments = items,
                    itemType = itemType,
                    likeViewModel = likeViewModel,
                    deletedCommentIds = deletedIds,
                    onCommentMoreClick = { existingComment ->
                        selectedComment = existingComment
                        showActions = true
                    },
                )
            }
            if (showActions) {
                // isSelf needs a non-null author id equal to the current user id, so a comment
                // with no author id never counts as the user's own, even when currentUserId is
                // also null.
                val isSelf = selectedComment?.user?.id != null && selectedComment?.user?.id == currentUserId
                BottomSheetActionScreen(
                    sourceType = ActionSourceType.COMMENT,
                    showDelete = isSelf,
                    onDismiss = {
                        showActions = false
                        selectedComment = null
                    },
                    onActionClick = { action ->
                        val commentId = selectedComment?.id
                        when (action) {
                            is ActionItem.Share -> {
                                commentId?.let {
                                    // This only requests the share info; navigation happens when
                                    // navigateToShare emits and the collector above forwards it.
                                    shareViewModel.getCommentShareInfo(it)
                                }
                            }
                            is ActionItem.Applaud ->
                                commentId?.let {
                                    // The like state comes from the latest like result for this
                                    // comment, falling back to the comment snapshot taken when
                                    // the sheet opened.
                                    likeViewModel.toggleCommentLike(commentId, likedStates[commentId] ?: selectedComment?.hasLiked ?: false)
                                }
                            is ActionItem.Reply -> {
                                commentId?.let {
                                    // Setting the reply target changes the key below, so a fresh
                                    // input view is created for this comment.
                                    replyingToCommentId = commentId
                                    showCommentBottom = true
                                }
                            }
                            is ActionItem.Delete -> {
                                // The sheet shows Delete only when isSelf is true, and this check
                                // repeats that rule for the action itself.
                                if (!isSelf) {
                                    context.toastShort("只能删除自己的评论")
                                } else {
                                    commentId?.let {
                                        // The pending id is set before the delete call so the
                                        // delete effect accepts the result that follows.
                                        pendingDeleteId = it
                                        viewModel.deleteComment(it)
                                    }
                                }
                            }
                            is ActionItem.Report -> {
                                commentId?.let {
                                    // Marked pending first so the report effect handles the
                                    // result; the reason sent is a fixed text.
                                    pendingReportId = it
                                    reportViewModel.reportComment(it, "举报评论")
                                }
                            }
                        }
                    },
                )
            }

            // 回复功能
            if (showCommentBottom) {
                // The input is rebuilt whenever visibility or the reply target changes, dropping
                // its remembered state, so a draft typed for one target does not carry over to
                // another.
                key(showCommentBottom, replyingToCommentId) {
                    // The first callback refreshes the list and clears the reply target but leaves
                    // the input open; the second only turns reply mode off; the third closes the
                    // input and clears both the reply target and reply mode.
                    CommentInputView(
                        {
                            items.refresh()
                            replyingToCommentId = null
                        },
                        replyingToCommentId,
                        isReplyMode,
                        {
                            isReplyMode = false
                        },
                        {
                            showCommentBottom = false
                            replyingToCommentId = null
                            isReplyMode = false
                        },
                        viewModel,
                    )
                }
            }
        }
    }
}

/**
 * The refresh load state picks what is added to the list: a progress bar, an error text, an empty
 * text, or one row per loaded comment followed by a footer driven by the append state.
 */
fun LazyListScope.commentContent(
    comments: LazyPagingItems<CommentResponse>,
    itemType: String,
    likeViewModel: InteractionLikeViewModel,
    deletedCommentIds: Set<String> = emptySet(),
    onCommentMoreClick: ((CommentResponse) -> Unit)? = null,
) {
    when (comments.loadState.refresh) {
        is LoadState.Loading ->
            item {
                LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
            }
        is LoadState.Error ->
            item {
                AppText(
                    text = "加载失败，请重试",
                )
            }
        else -> {
            // The empty message appears only once refresh is neither loading nor failed and the
            // list still has no items.
            if (comments.itemCount == 0) {
                item {
                    AppText(text = "暂无评论")
                }
            } else {
                // Reading comments[index] tells the paging library which index was accessed, which
                // triggers loading of further pages as the user nears the end; a null placeholder
                // gives an empty row.
                items(count = comments.itemCount) { index ->
                    val comment = comments[index] ?: return@items
                    // A deleted top-level comment still takes its index but draws nothing.
                    if (comment.id != null && deletedCommentIds.contains(comment.id)) return@items
                    // Replies with a null id are kept because they cannot match a deleted id; copy
                    // hands CommentItem the filtered list without changing the paged item.
                    val filteredReplies = comment.replies?.filter { it.id == null || !deletedCommentIds.contains(it.id) }
                    CommentItem(
                        comment = comment.copy(replies = filteredReplies),
                        itemType = itemType,
                        likeViewModel = likeViewModel,
                        modifier = Modifier.fillMaxWidth(),
                        onCommentMoreClick = onCommentMoreClick,
                    )
                }

                // The footer is always added after the rows and stays empty unless appending is
                // loading or has failed.
                item {
                    when (comments.loadState.append) {
                        is LoadState.Loading -> {
                            LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
                        }
                        is LoadState.Error -> {
                            AppText(
                                text = "加载失败，请重试",
                                modifier =
                                    Modifier
                                        .fillMaxWidth()
                                        .padding(vertical = AppDimens.padding16),
                                color = AppColors.gray600,
                                fontSize = AppDimens.textSize14,
                            )
                        }
                        else -> {}
                    }
                }
            }
        }
    }
}

/**
 * Renders one comment row, with its replies beneath it when the comment is top-level; replies
 * reuse this function with isReply set to true and smaller sizes.
 */
@Composable
private fun CommentItem(
    comment: CommentResponse,
    itemType: String,
    likeViewModel: InteractionLikeViewModel,
    modifier: Modifier = Modifier,
    isReply: Boolean = false,
    onMoreClick: (() -> Unit)? = null,
    onCommentMoreClick: ((CommentResponse) -> Unit)? = null,
) {
    val createdAt = comment.createdAt ?: ""
    val replies = comment.replies ?: emptyList()

    // Keyed on comment.id, so the local like state comes from the comment snapshot and is reset
    // only when the id changes; a refreshed item with the same id keeps its local values.
    var isLiked by remember(comment.id) { mutableStateOf(comment.hasLiked ?: false) }
    var likeCount by remember(comment.id) { mutableStateOf(comment.likeCount ?: 0) }
    
    // 监听ViewModel的点赞状态变化，更新本地状态
    val likeState = likeViewModel.uiState.collectAsState().value
    // Only a like response for this exact comment id updates this row, e.g. isLiked true with
    // likeCount 5 for id "a" changes row "a" alone; the count changes only when the response
    // carries one.
    LaunchedEffect(likeState, comment.id) {
        if (likeState is UiState.Success) {
            val likeResponse = likeState.data
            if (likeResponse.itemType == "comment" && likeResponse.itemId == comment.id) {
                isLiked = likeResponse.isLiked
                likeResponse.likeCount?.let { likeCount = it }
            }
        }
    }

    // 根据是否为回复评论设置不同的样式
    val avatarSize = if (isReply) 32.dp else 40.dp
    // Reply rows use the smaller variant of every size.
    val userNameSize = if (isReply) AppDimens.textSize12 else AppDimens.textSize14
    val commentContentSize = if (isReply) AppDimens.textSize12 else AppDimens.textSize14
    val commentLineHeight = if (isReply) AppDimens.textSize18 else AppDimens.textSize20
    val timeTextSize = if (isReply) AppDimens.textSize10 else AppDimens.textSize12
    val likeIconSize = if (isReply) 12.dp else 14.dp
    val likeCountSize = if (isReply) AppDimens.textSize10 else AppDimens.textSize12
    val moreButtonSize = if (isReply) 20.dp else 24.dp
    // The condition is inverted compared with the lines above, but the result is the same: 16.dp
    // for top-level comments and 14.dp for replies.
    val moreIconSize = if (!isReply) 16.dp else 14.dp

    Column(
        modifier = modifier,
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(AppDimens.padding12),
        ) {
            AsyncImage(
                model = comment.user?.avatarUrl ?: R.drawable.ic_profile_default,
                contentDescription = "用户头像",
                modifier = Modifier.size(avatarSize),
                contentScale = ContentScale.Crop,
            )
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(AppDimens.padding4),
            ) {
                AppText(
                    text = comment.user?.name ?: "",
                    color = AppColors.gray900,
                    fontSize = userNameSize,
                    fontWeight = FontWeight.SemiBold,
                )
                AppText(
                    text = comment.content ?: "",
                    modifier = Modifier.padding(top = AppDimens.padding4),
                    color = AppColors.gray900,
                    fontSize = commentContentSize,
                    lineHeight = commentLineHeight,
                )

                Row(
                    modifier = Modifier.padding(top = AppDimens.padding8),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    AppText(
                        text = createdAt,
                        color = AppColors.gray500,
                        fontSize = timeTextSize,
                    )
                    Spacer(Modifier.weight(1f))
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(AppDimens.padding16),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Row(
                            modifier =
                                Modifier.clickable {
                                    // The current isLiked value is passed so the view model knows
                                    // which way to toggle; the row itself changes only after the
                                    // response arrives through the effect above.
                                    comment.id?.let { commentId ->
                                        likeViewModel.toggleCommentLike(commentId, isLiked)
                                    }
                                },
                            horizontalArrangement = Arrangement.spacedBy(AppDimens.padding4),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            // The grey tint is applied only to the unliked icon; the liked icon
                            // keeps its own colors.
                            Image(
                                painter =
                                    painterResource(
                                        id = if (isLiked) R.drawable.ic_comment_liked else R.drawable.ic_comment_like,
                                    ),
                                contentDescription = "点赞",
                                modifier = Modifier.size(likeIconSize),
                                colorFilter = if (!isLiked) ColorFilter.tint(Color(0xFF666666)) else null,
                            )
                            AppText(
                                text = likeCount.toString(),
                                color = AppColors.gray500,
                                fontSize = likeCountSize,
                            )
                        }
                        // onMoreClick takes precedence when set; commentContent passes only
                        // onCommentMoreClick, and replies inherit it, so More on a reply opens the
                        // action sheet for that reply.
                        IconButton(
                            onClick = {
                                if (onMoreClick != null) onMoreClick() else onCommentMoreClick?.invoke(comment)
                            },
                            modifier = Modifier.size(moreButtonSize),
                        ) {
                            Icon(
                                painter = painterResource(id = R.drawable.ic_more),
                                contentDescription = "更多",
                                modifier = Modifier.size(moreIconSize),
                                tint = AppColors.gray500,
                            )
                        }
                    }
                }
            }
        }

        // Nesting stops at one level: replies are drawn with isReply true, so their own replies
        // are never shown.
        if (!isReply && replies.isNotEmpty()) {
            Column(
                modifier =
                    Modifier
                        .fillMaxWidth()
                        .padding(start = 52.dp, top = AppDimens.padding12),
            ) {
                replies.forEach { reply ->
                    CommentItem(
                        comment = reply,
                        itemType = itemType,
                        likeViewModel = likeViewModel,
                        modifier = Modifier.fillMaxWidth(),
                        isReply = true,
                        onMoreClick = onMoreClick,
                        onCommentMoreClick = onCommentMoreClick,
                    )
                    // Adds space between replies but not after the last one.
                    if (reply != replies.last()) {
                        Spacer(modifier = Modifier.height(AppDimens.padding12))
                    }
                }
            }
        }

        // The divider goes only under top-level comments, closing each thread together with its
        // replies.
        if (!isReply) {
            HorizontalDivider(
                modifier = Modifier.padding(top = AppDimens.padding16),
                thickness = 1.dp,
                color = AppColors.gray100,
            )
        }
    }
}
