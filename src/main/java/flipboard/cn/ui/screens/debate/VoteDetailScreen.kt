/*
 * Renders one debate poll and routes its actions through four view models. VoteDetailViewModel
 * holds the detail UiState, performs votes and reports login. InteractionLikeViewModel toggles
 * applause, and a Success from it triggers a detail refresh so the counts update. ShareViewModel
 * fetches share info and emits it on navigateToShare, which this screen turns into navigation.
 * InteractionReportViewModel files reports. VoteDetailScreen switches between content,
 * error-with-retry and spinner, and shows the action sheet only once detail data is loaded.
 * VoteDetailContent and VoteOptionItem are stateless renderers of the response.
 */
package flipboard.cn.ui.screens.debate

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import coil.compose.AsyncImage
import flipboard.cn.data.remote.dto.ShareResponse
import flipboard.cn.data.remote.dto.VoteDetailResponse
import flipboard.cn.data.remote.dto.VoteOption
import flipboard.cn.extension.noRippleClickable
import flipboard.cn.ui.base.UiState
import flipboard.cn.ui.components.AppScaffold
import flipboard.cn.ui.components.AppText
import flipboard.cn.ui.components.SpacerHorizontal
import flipboard.cn.ui.components.SpacerHorizontalWeight
import flipboard.cn.ui.components.SpacerVertical
import flipboard.cn.ui.screens.interaction.InteractionLikeViewModel
import flipboard.cn.ui.screens.interaction.InteractionReportViewModel
import flipboard.cn.ui.screens.share.ShareViewModel
import flipboard.cn.ui.theme.AppColors
import flipboard.cn.ui.theme.AppDimens
import flipboard.cn.util.toColor

/**
 * 辩题（投票）详情：头图、标题、说明、参考链接、选项（投票后显示比例）、参与者和计数。
 * 投票和鼓掌需要登录，未登录时跳转登录页。
 */
@Composable
fun VoteDetailScreen(
    voteId: String,
    onNavigateToBack: () -> Unit,
    onNavigateToComments: () -> Unit,
    onNavigateToUserProfile: () -> Unit,
    onNavigateToUserArticles: () -> Unit,
    onNavigateToShare: (ShareResponse) -> Unit,
    onNavigateToLogin: () -> Unit,
    onNavigateToLink: (String) -> Unit,
    viewModel: VoteDetailViewModel = hiltViewModel(),
    likeViewModel: InteractionLikeViewModel = hiltViewModel(),
    reportViewModel: InteractionReportViewModel = hiltViewModel(),
    shareViewModel: ShareViewModel = hiltViewModel()
) {
    // collectAsState is not lifecycle-aware, so these states are collected for as long as the
    // screen is in composition.
    val uiState by viewModel.uiState.collectAsState()
    val likeUiState by likeViewModel.uiState.collectAsState()
    // A plain remember, so an open action sheet is closed again after a configuration change.
    var showActionSheet by remember { mutableStateOf(false) }
    // The login check runs at click time, not at composition. An action tapped while logged out is
    // dropped and not replayed after logging in.
    val requireLogin: (() -> Unit) -> Unit = { action ->
        if (viewModel.isUserLoggedIn()) action() else onNavigateToLogin()
    }

    // Keyed on voteId, so opening another id refetches. An empty id never fetches, and the screen
    // stays in whatever state the view model starts with.
    LaunchedEffect(voteId) {
        if (voteId.isNotEmpty()) viewModel.fetchVoteDetail(voteId)
    }

    // 处理跳转分享页面
    LaunchedEffect(Unit) {
        // Keyed on Unit, so one collector runs for the whole time the screen is composed. Every
        // emission navigates. Both the toolbar icon and the sheet's Share rely on this collector,
        // since they only request share info.
        shareViewModel.navigateToShare.collect { shareResponse -> onNavigateToShare(shareResponse) }
    }

    // 鼓掌成功后重新拉取详情，更新计数和状态
    LaunchedEffect(likeUiState) {
        // Runs whenever likeUiState changes. Only a Success refreshes the detail; loading and
        // error states are ignored here.
        if (likeUiState is UiState.Success) viewModel.refresh()
    }

    // The toolbar title and icons come from prebuilt composable lambdas. The share box only
    // requests share info; navigation happens later through the navigateToShare collector.
    AppScaffold(
        titleContent = ComposableSingletonsVoteDetailScreenKt.textLambda,
        onBackClick = onNavigateToBack,
        actions = {
            Box(
                modifier = Modifier
                    .padding(end = AppDimens.padding16)
                    .noRippleClickable { shareViewModel.getPollShareInfo(voteId) }
            ) {
                ComposableSingletonsVoteDetailScreenKt.shareIconLambda()
            }
        }
    ) { paddingValues ->
        Box(
            modifier = Modifier
                .padding(paddingValues)
                .fillMaxSize()
                .background(AppColors.gray10)
        ) {
            // Binding uiState to a val lets each branch smart-cast it. Any state other than
            // Success or Error, such as loading or initial, shows the spinner.
            when (val state = uiState) {
                is UiState.Success -> VoteDetailContent(
                    voteDetail = state.data,
                    onOptionClick = { option -> requireLogin { viewModel.vote(option.id) } },
                    onLinkClick = onNavigateToLink,
                    onAvatarsClick = onNavigateToUserProfile,
                    onParticipantCountClick = onNavigateToUserArticles,
                    onCommentClick = onNavigateToComments,
                    onMoreClick = { showActionSheet = true }
                )

                is UiState.Error -> Column(
                    modifier = Modifier.align(Alignment.Center),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // A null error message falls back to a fixed "加载失败" text.
                    AppText(
                        text = state.message ?: "加载失败",
                        color = AppColors.gray600,
                        fontSize = AppDimens.textSize14
                    )
                    SpacerVertical(AppDimens.spacer16)
                    // Retry calls fetchVoteDetail again with the same voteId.
                    Button(
                        onClick = { viewModel.fetchVoteDetail(voteId) },
                        colors = ButtonDefaults.buttonColors(containerColor = AppColors.orangeRed),
                        content = ComposableSingletonsVoteDetailScreenKt.retryTextLambda
                    )
                }

                else -> CircularProgressIndicator(
                    modifier = Modifier.align(Alignment.Center),
                    color = AppColors.tomato
                )
            }
        }
    }

    // Reads the detail a second time, outside the scaffold, so the action sheet can use hasLiked.
    // It is null whenever the state is not Success.
    val voteDetail = when (val state = uiState) {
        is UiState.Success -> state.data
        else -> null
    }
    // The sheet needs both the flag and loaded data. If the state leaves Success while the flag is
    // true, the sheet disappears but the flag stays set, so the sheet shows again once data
    // returns.
    if (showActionSheet && voteDetail != null) {
        BottomSheetActionScreen(
            sourceType = ActionSourceType.POLL,
            onDismiss = { showActionSheet = false },
            onActionClick = { action ->
                when (action) {
                    // Share from the sheet takes the same path as the toolbar icon.
                    ActionItem.Share -> shareViewModel.getPollShareInfo(voteId)
                    ActionItem.Applaud -> requireLogin {
                        // Passes the current like state so the view model knows which way to
                        // toggle; a null hasLiked counts as not liked.
                        likeViewModel.togglePollLike(voteId, voteDetail.hasLiked ?: false)
                    }
                    // Report goes straight to the report view model with the literal
                    // "vote_detail_report", without the login check. Actions the when does not
                    // list do nothing.
                    ActionItem.Report -> reportViewModel.reportPoll(voteId, "vote_detail_report")
                    else -> {}
                }
            }
        )
    }
}

/**
 * Holds no state of its own. Every click is passed out through the given lambdas, and the whole
 * column scrolls as one.
 */
@Composable
private fun VoteDetailContent(
    voteDetail: VoteDetailResponse,
    onOptionClick: (VoteOption) -> Unit,
    onLinkClick: (String) -> Unit,
    onAvatarsClick: () -> Unit,
    onParticipantCountClick: () -> Unit,
    onCommentClick: () -> Unit,
    onMoreClick: () -> Unit
) {
    // 参与过的辩题只显示结果，不能再投
    val hasParticipated = voteDetail.participants?.hasParticipated ?: false
    // The header prefers the detail image and falls back to the original. If both are null, no
    // header image is drawn.
    val images = voteDetail.images
    val imageUrl = images?.detailImageUrl ?: images?.originalImageUrl
    val total = voteDetail.participants?.total
    // Null participants or users become an empty list, so the avatars get no URLs rather than
    // null.
    val users = voteDetail.participants?.users ?: emptyList()
    val hasLiked = voteDetail.hasLiked ?: false

    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
    ) {
        if (imageUrl != null) {
            AsyncImage(
                model = imageUrl,
                contentDescription = null,
                contentScale = ContentScale.Crop,
                modifier = Modifier
                    .fillMaxWidth()
                    .aspectRatio(1f)
            )
        }
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(AppColors.white)
                .padding(AppDimens.padding16)
        ) {
            // A null title renders as empty text, keeping the layout in place.
            AppText(
                text = voteDetail.title ?: "",
                color = AppColors.gray900,
                fontSize = AppDimens.textSize20,
                fontWeight = FontWeight.Bold
            )
            // A null or blank description is skipped along with its spacer.
            if (!voteDetail.description.isNullOrBlank()) {
                SpacerVertical(AppDimens.spacer8)
                AppText(
                    text = voteDetail.description,
                    color = AppColors.gray600,
                    fontSize = AppDimens.textSize14,
                    lineHeight = AppDimens.textSize20
                )
            }
            // Each attachment renders as one ellipsized line. A tap hands its deeplink to
            // onLinkClick, which the screen maps to onNavigateToLink.
            voteDetail.attachments?.forEach { attachment ->
                AppText(
                    text = attachment.title,
                    modifier = Modifier
                        .padding(top = AppDimens.padding8)
                        .noRippleClickable { onLinkClick(attachment.deeplink) },
                    color = AppColors.darkSkyBlue,
                    fontSize = AppDimens.textSize12,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
            }
            SpacerVertical(AppDimens.spacer16)
            // Options are sorted ascending with a null sortOrder treated as 0; sortedBy is stable,
            // so ties keep server order. For example, orders [2, null, 1] display as null, 1, 2.
            voteDetail.options.orEmpty().sortedBy { it.sortOrder ?: 0 }.forEach { option ->
                VoteOptionItem(
                    option = option,
                    showResult = hasParticipated,
                    onClick = { if (!hasParticipated) onOptionClick(option) }
                )
                // The spacer follows every option, including the last, so the participant row
                // always sits 12 below the options.
                SpacerVertical(AppDimens.spacer12)
            }
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Wrapping the avatars in a Box makes the whole stack one tap target for
                // onAvatarsClick.
                Box(modifier = Modifier.noRippleClickable(onAvatarsClick)) {
                    OverlappedAvatars(
                        avatars = users.map { it.avatarUrl },
                        size = 18.dp,
                        overlap = 3.dp,
                        borderColor = Color.White
                    )
                }
                // A null total hides the count and its spacer, while a total of 0 still shows
                // "0人参与".
                if (total != null) {
                    SpacerHorizontal(AppDimens.spacer8)
                    AppText(
                        text = "${total}人参与",
                        modifier = Modifier.noRippleClickable(onParticipantCountClick),
                        color = AppColors.gray600,
                        fontSize = AppDimens.textSize12
                    )
                }
            }
        }
        // 计数栏：评论、鼓掌、更多
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = AppDimens.padding16, vertical = AppDimens.padding12),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Missing metrics show 0 for both counts.
            AppText(
                text = "评论 ${voteDetail.metrics?.commentCount ?: 0}",
                modifier = Modifier.noRippleClickable(onCommentClick),
                color = AppColors.gray600,
                fontSize = AppDimens.textSize12
            )
            SpacerHorizontal(AppDimens.spacer16)
            // The applause count is display-only: it has no click handler and is toggled from the
            // action sheet. It turns orange-red once the user has liked.
            AppText(
                text = "鼓掌 ${voteDetail.metrics?.likeCount ?: 0}",
                color = if (hasLiked) AppColors.orangeRed else AppColors.gray600,
                fontSize = AppDimens.textSize12
            )
            // The weighted spacer takes the remaining width, pushing the more icon to the right
            // edge.
            SpacerHorizontalWeight()
            Box(modifier = Modifier.noRippleClickable(onMoreClick)) {
                ComposableSingletonsVoteDetailScreenKt.moreIconLambda()
            }
        }
    }
}

/**
 * 单个选项：颜色取自服务端样式；showResult 时在右侧显示得票比例
 */
@Composable
private fun VoteOptionItem(
    option: VoteOption,
    showResult: Boolean,
    onClick: () -> Unit
) {
    // A missing style or a missing color field falls back to the listed default for that colour
    // alone.
    val textColor = option.style?.textColor?.toColor() ?: AppColors.gray900
    val backgroundColor = option.style?.backgroundColor?.toColor() ?: AppColors.white
    val borderColor = option.style?.borderColor?.toColor() ?: AppColors.gray200
    val voteCount = option.metrics?.voteCount ?: 0
    // Integer division truncates. For example, 1 vote of 3 shows 33% and 2 of 3 shows 66%, so
    // displayed shares can add up to less than 100.
    val totalVoteCount = option.metrics?.totalVoteCount ?: 0
    // 总票数为 0 时显示 0%
    val percent = if (totalVoteCount > 0) voteCount * 100 / totalVoteCount else 0
    val shape = RoundedCornerShape(AppDimens.radius8)
    // Modifier order matters here. The clip and border come before the background, so the fill
    // stays inside the rounded corners. The padding comes after noRippleClickable, so the padded
    // area is tappable too.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(shape)
            .border(AppDimens.borderWidth1, borderColor, shape)
            .background(backgroundColor)
            .noRippleClickable(onClick)
            .padding(horizontal = AppDimens.padding16, vertical = AppDimens.padding12),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // weight(1f) gives the text all width left after the percentage, keeping the result
        // right-aligned. Options the user voted for render in SemiBold.
        AppText(
            text = option.text,
            modifier = Modifier.weight(1f),
            color = textColor,
            fontSize = AppDimens.textSize14,
            fontWeight = if (option.hasVoted == true) FontWeight.SemiBold else FontWeight.Normal
        )
        // Results show only after the user has participated, because VoteDetailContent passes
        // hasParticipated here.
        if (showResult) {
            AppText(text = "$percent%", color = textColor, fontSize = AppDimens.textSize14)
        }
    }
}
