/*
 * Sends like or unlike requests for articles, videos, polls and comments through
 * UserInteractionRepository. The public methods differ only in the item type string they pass to
 * the private toggle. The toggle runs inside launchRequest and ends either with the response data
 * or with a thrown exception.
 */
package flipboard.cn.ui.screens.interaction

import flipboard.cn.data.remote.dto.InteractionLikeResponse
import flipboard.cn.data.repository.UserInteractionRepository
import flipboard.cn.ui.analytics.AnalyticsHelper
import flipboard.cn.ui.base.BaseViewModel

import javax.inject.Inject

/**
 * 点赞/取消点赞ViewModel
 */
class InteractionLikeViewModel @Inject constructor(
    private val userInteractionRepository: UserInteractionRepository,
    analytics: AnalyticsHelper
) : BaseViewModel<InteractionLikeResponse>(analytics) {
    
    /**
     * 切换点赞状态
     */
    private fun toggleItemLike(itemId: String, itemType: String, isLiked: Boolean) {
        // The lambda's last expression is its result, so the data returned by the elvis expression
        // below becomes the request's value.
        launchRequest {
            val response = userInteractionRepository.toggleItemLike(itemId, itemType, isLiked)
            if (response.isSuccess()) {
                // A success flag with null data counts as a failure.
                response.data ?: throw Exception("点赞失败：数据为空")
            } else {
                throw Exception(response.message ?: "点赞失败")
            }
        }
    }
    
    /**
     * 点赞/取消点赞文章
     */
    fun toggleArticleLike(articleId: String, isLiked: Boolean) {
        toggleItemLike(articleId, ITEM_TYPE_ARTICLE, isLiked)
    }
    
    /**
     * 点赞/取消点赞视频
     */
    fun toggleVideoLike(videoId: String, isLiked: Boolean) {
        toggleItemLike(videoId, ITEM_TYPE_VIDEO, isLiked)
    }
    
    /**
     * 点赞/取消点赞投票
     */
    fun togglePollLike(pollId: String, isLiked: Boolean) {
        toggleItemLike(pollId, ITEM_TYPE_POLL, isLiked)
    }
    
    /**
     * 点赞/取消点赞评论
     */
    fun toggleCommentLike(commentId: String, isLiked: Boolean) {
        toggleItemLike(commentId, ITEM_TYPE_COMMENT, isLiked)
    }
    
    /**
     * These are sent as itemType; changing one needs the matching change in the other interaction
     * ViewModels.
     */
    companion object {
        const val ITEM_TYPE_ARTICLE = "article"
        const val ITEM_TYPE_VIDEO = "video"
        const val ITEM_TYPE_POLL = "poll"
        const val ITEM_TYPE_COMMENT = "comment"
    }
}
