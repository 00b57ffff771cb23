/*
 * Sends a report with a reason for an article, video, poll or comment through
 * UserInteractionRepository. Each public method fixes the item type and forwards to reportItem,
 * which builds a ReportRequest inside launchRequest. No payload is read back, so success yields a
 * fresh EmptyResponse and failure throws.
 */
package flipboard.cn.ui.screens.interaction

import flipboard.cn.data.remote.dto.EmptyResponse
import flipboard.cn.data.remote.dto.ReportRequest
import flipboard.cn.data.repository.UserInteractionRepository
import flipboard.cn.ui.analytics.AnalyticsHelper
import flipboard.cn.ui.base.BaseViewModel

import javax.inject.Inject

/**
 * 举报ViewModel
 */
class InteractionReportViewModel @Inject constructor(
    private val userInteractionRepository: UserInteractionRepository,
    analytics: AnalyticsHelper
) : BaseViewModel<EmptyResponse>(analytics) {
    
    /**
     * 举报项目
     */
    private fun reportItem(itemId: String, itemType: String, reason: String) {
        launchRequest {
            // itemId, itemType and reason go into the request unchanged; reason is not checked for
            // emptiness here.
            val request = ReportRequest(
                itemId = itemId,
                itemType = itemType,
                reason = reason
            )
            val response = userInteractionRepository.reportItem(request)
            if (response.isSuccess()) {
                // Any data in the response is ignored; only its success flag decides the outcome.
                EmptyResponse()
            } else {
                throw Exception(response.message ?: "举报失败")
            }
        }
    }
    
    /**
     * 举报文章
     */
    fun reportArticle(articleId: String, reason: String) {
        reportItem(articleId, ITEM_TYPE_ARTICLE, reason)
    }
    
    /**
     * 举报视频
     */
    fun reportVideo(videoId: String, reason: String) {
        reportItem(videoId, ITEM_TYPE_VIDEO, reason)
    }
    
    /**
     * 举报投票
     */
    fun reportPoll(pollId: String, reason: String) {
        reportItem(pollId, ITEM_TYPE_POLL, reason)
    }
    
    /**
     * 举报评论
     */
    fun reportComment(commentId: String, reason: String) {
        reportItem(commentId, ITEM_TYPE_COMMENT, reason)
    }
    
    /**
     * Same values as the collect and like ViewModels, passed to the repository as itemType.
     */
    companion object {
        const val ITEM_TYPE_ARTICLE = "article"
        const val ITEM_TYPE_VIDEO = "video"
        const val ITEM_TYPE_POLL = "poll"
        const val ITEM_TYPE_COMMENT = "comment"
    }
}
