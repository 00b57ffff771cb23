/*
 * Carries out likes, collections, comments and reports by forwarding each request to the injected
 * API service. Like and collect choose between two endpoints based on the caller's current state,
 * and comments arrive as a paged flow. The class holds no state beyond the service, so calls need
 * no particular order.
 */
package flipboard.cn.data.repository

import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import flipboard.cn.data.remote.ApiService
import flipboard.cn.data.remote.dto.ApiResponse
import flipboard.cn.data.remote.dto.CommentRequest
import flipboard.cn.data.remote.dto.CommentResponse
import flipboard.cn.data.remote.dto.EmptyResponse
import flipboard.cn.data.remote.dto.InteractionCollectRequest
import flipboard.cn.data.remote.dto.InteractionCollectResponse
import flipboard.cn.data.remote.dto.InteractionLikeRequest
import flipboard.cn.data.remote.dto.InteractionLikeResponse
import flipboard.cn.data.remote.dto.ReportRequest
import flipboard.cn.data.remote.paging.CommentPagingSource
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow

/**
 * 用户交互仓库实现：点赞、评论、收藏、举报
 */
class UserInteractionRepositoryImpl @Inject constructor(
    private val apiService: ApiService
) : UserInteractionRepository {

    companion object {
        /**
         * Page size for comment loading, also used as initialLoadSize, so the first request
         * fetches 20 items rather than Paging's default of 60.
         */
        private const val DEFAULT_PAGE_SIZE = 20
    }

    /**
     * 点赞或取消点赞文章/视频
     */
    override suspend fun toggleItemLike(itemId: String, itemType: String, isLiked: Boolean): ApiResponse<InteractionLikeResponse> {
        val request = InteractionLikeRequest(
            itemId = itemId,
            itemType = itemType
        )
        // isLiked is the state before the action. True sends the unlike call and false sends the
        // like call, so passing the desired new state instead would invert the action.
        return if (isLiked) {
            apiService.unlikeItem(request)
        } else {
            apiService.likeItem(request)
        }
    }

    /**
     * 获取评论列表（分页）
     */
    override fun fetchComments(
        itemId: String,
        itemType: String,
        onTotalCountReceived: ((Int) -> Unit)?
    ): Flow<PagingData<flipboard.cn.data.remote.dto.CommentResponse>> {
        // Each source created on refresh gets the same item id, item type and optional total-count
        // callback, which is passed through unchanged and may be null.
        return Pager(
            config = PagingConfig(
                pageSize = DEFAULT_PAGE_SIZE,
                enablePlaceholders = false,
                prefetchDistance = 2,
                initialLoadSize = DEFAULT_PAGE_SIZE
            ),
            pagingSourceFactory = {
                CommentPagingSource(
                    apiService = apiService,
                    itemId = itemId,
                    itemType = itemType,
                    onTotalCountReceived = onTotalCountReceived
                )
            }
        ).flow
    }

    override suspend fun postComment(request: CommentRequest): ApiResponse<flipboard.cn.data.remote.dto.CommentResponse> {
        return apiService.postComment(request)
    }

    override suspend fun deleteComment(commentId: String): ApiResponse<EmptyResponse> {
        return apiService.deleteCommentById(commentId)
    }

    override suspend fun toggleItemCollect(itemId: String, itemType: String, isCollected: Boolean): ApiResponse<InteractionCollectResponse> {
        val request = InteractionCollectRequest(
            itemId = itemId,
            itemType = itemType
        )
        // Same rule as likes: isCollected true means the item is already collected, so the
        // uncollect endpoint is called. False calls collect.
        return if (isCollected) {
            apiService.uncollectItem(request)
        } else {
            apiService.collectItem(request)
        }
    }

    override suspend fun reportItem(request: ReportRequest): ApiResponse<EmptyResponse> {
        return apiService.reportItem(request)
    }
}
