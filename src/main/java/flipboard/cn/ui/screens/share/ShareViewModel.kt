/*
 * Fetches share information for a content item and reports it through the base view model's
 * loading, success and error states. It also emits a one-shot navigation event carrying the
 * result. The typed helpers all call getShareInfo with a fixed item-type string.
 * processedShareLink holds the last link that triggered navigation, and it is cleared at the start
 * of every request.
 */
package flipboard.cn.ui.screens.share

import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import flipboard.cn.data.remote.ApiService
import flipboard.cn.data.remote.dto.ShareRequest
import flipboard.cn.data.remote.dto.ShareResponse
import flipboard.cn.ui.analytics.AnalyticsHelper
import flipboard.cn.ui.base.BaseViewModel
import javax.inject.Inject
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

/**
 * 分享ViewModel
 */
@HiltViewModel
class ShareViewModel @Inject constructor(
    private val apiService: ApiService,
    analytics: AnalyticsHelper
) : BaseViewModel<ShareResponse>(analytics) {
    
    // 记录已处理的分享链接，避免重复触发导航
    private var processedShareLink: String? = null
    
    /**
     * These type strings are sent as itemType in the ShareRequest, and each typed helper below
     * passes exactly one of them.
     */
    companion object {
        const val ITEM_TYPE_ARTICLE = "article"
        const val ITEM_TYPE_VIDEO = "video"
        const val ITEM_TYPE_POLL = "poll"
        const val ITEM_TYPE_COMMENT = "comment"
    }
    
    // 分享导航事件
    private val _navigateToShare = MutableSharedFlow<ShareResponse>(
        replay = 0,
        extraBufferCapacity = 1
    )
    /**
     * With no replay, only collectors active at the moment of emission get the event, and it is
     * dropped if none are collecting. The single extra buffer slot lets emit return without
     * suspending while a collector is still busy.
     */
    val navigateToShare: SharedFlow<ShareResponse> = _navigateToShare.asSharedFlow()
    
    /**
     * 获取分享信息
     * 调用 ApiService.getShareInfo 获取分享链接信息，并触发导航事件
     * 
     * @param itemId 内容ID
     * @param itemType 内容类型（article、video、poll、comment）
     */
    fun getShareInfo(itemId: String, itemType: String) {
        // 重置已处理状态，允许新的分享请求
        resetProcessedShareLink()
        
        viewModelScope.launch {
            setLoading()
            
            try {
                val request = ShareRequest(
                    itemId = itemId,
                    itemType = itemType
                )
                
                val response = apiService.getShareInfo(request)
                
                // Success needs both the flag and non-null data. A success flag with null data
                // goes to the error branch, which uses the server message or else the default
                // text.
                if (response.isSuccess && response.data != null) {
                    val shareData = response.data
                    setSuccess(shareData)
                    
                    // 检查是否已经处理过这个分享链接
                    val currentShareLink = shareData.link
                    // setSuccess has already run by this point, so a repeated link still updates
                    // the state and only skips the navigation emit; return@launch ends just this
                    // coroutine.
                    if (processedShareLink == currentShareLink) {
                        // 已经处理过了，不再触发导航
                        return@launch
                    }
                    
                    // 记录已处理的分享链接
                    processedShareLink = currentShareLink
                    
                    // 触发导航事件，让UI层处理导航到目标页面
                    _navigateToShare.emit(shareData)
                } else {
                    setError(response.message ?: "获取分享信息失败")
                }
            } catch (e: Exception) {
                // Any exception thrown while building the request or making the call lands here,
                // and its message may be null.
                setError(e.message)
            }
        }
    }
    
    /**
     * 重置已处理的分享链接（用于重新分享相同链接）
     */
    fun resetProcessedShareLink() {
        processedShareLink = null
    }
    
    /**
     * 获取文章分享信息
     */
    fun getArticleShareInfo(articleId: String) {
        getShareInfo(articleId, ITEM_TYPE_ARTICLE)
    }
    
    /**
     * 获取视频分享信息
     */
    fun getVideoShareInfo(videoId: String) {
        getShareInfo(videoId, ITEM_TYPE_VIDEO)
    }
    
    /**
     * 获取投票分享信息
     */
    fun getPollShareInfo(pollId: String) {
        getShareInfo(pollId, ITEM_TYPE_POLL)
    }
    
    /**
     * 获取评论分享信息
     */
    fun getCommentShareInfo(commentId: String) {
        getShareInfo(commentId, ITEM_TYPE_COMMENT)
    }
}
