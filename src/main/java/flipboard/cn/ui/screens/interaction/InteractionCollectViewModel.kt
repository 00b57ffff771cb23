/*
 * Sends collect or un-collect requests for articles, videos, polls and comments through
 * UserInteractionRepository. Each public method only picks the item type string and forwards to
 * one private toggle. That toggle's block for launchRequest yields the response data on success
 * and throws otherwise.
 */
package flipboard.cn.ui.screens.interaction

import flipboard.cn.data.remote.dto.InteractionCollectResponse
import flipboard.cn.data.repository.UserInteractionRepository
import flipboard.cn.ui.analytics.AnalyticsHelper
import flipboard.cn.ui.base.BaseViewModel

import javax.inject.Inject

/**
 * 收藏/取消收藏ViewModel
 */
class InteractionCollectViewModel @Inject constructor(
    private val userInteractionRepository: UserInteractionRepository,
    analytics: AnalyticsHelper
) : BaseViewModel<InteractionCollectResponse>(analytics) {
    
    /**
     * 切换收藏状态
     */
    private fun toggleItemCollect(itemId: String, itemType: String, isCollected: Boolean) {
        launchRequest {
            val response = userInteractionRepository.toggleItemCollect(itemId, itemType, isCollected)
            if (response.isSuccess()) {
                // A successful response without data still throws, so the block never yields null.
                response.data ?: throw Exception("收藏失败：数据为空")
            } else {
                // Uses the response message when present, else a fixed fallback text.
                throw Exception(response.message ?: "收藏失败")
            }
        }
    }
    
    /**
     * 收藏/取消收藏文章
     */
    fun toggleArticleCollect(articleId: String, isCollected: Boolean) {
        toggleItemCollect(articleId, ITEM_TYPE_ARTICLE, isCollected)
    }
    
    /**
     * 收藏/取消收藏视频
     */
    fun toggleVideoCollect(videoId: String, isCollected: Boolean) {
        toggleItemCollect(videoId, ITEM_TYPE_VIDEO, isCollected)
    }
    
    /**
     * 收藏/取消收藏投票
     */
    fun togglePollCollect(pollId: String, isCollected: Boolean) {
        toggleItemCollect(pollId, ITEM_TYPE_POLL, isCollected)
    }
    
    /**
     * 收藏/取消收藏评论
     */
    fun toggleCommentCollect(commentId: String, isCollected: Boolean) {
        toggleItemCollect(commentId, ITEM_TYPE_COMMENT, isCollected)
    }
    
    /**
     * These strings are passed to the repository as itemType; the like and report ViewModels
     * declare the same four values.
     */
    companion object {
        const val ITEM_TYPE_ARTICLE = "article"
        const val ITEM_TYPE_VIDEO = "video"
        const val ITEM_TYPE_POLL = "poll"
        const val ITEM_TYPE_COMMENT = "comment"
    }
}
