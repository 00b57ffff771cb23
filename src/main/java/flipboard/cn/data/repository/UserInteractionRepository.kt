package flipboard.cn.data.repository

import androidx.paging.PagingData
import flipboard.cn.data.remote.dto.ApiResponse
import flipboard.cn.data.remote.dto.CommentRequest
import flipboard.cn.data.remote.dto.CommentResponse
import flipboard.cn.data.remote.dto.EmptyResponse
import flipboard.cn.data.remote.dto.InteractionCollectResponse
import flipboard.cn.data.remote.dto.InteractionLikeResponse
import flipboard.cn.data.remote.dto.ReportRequest
import kotlinx.coroutines.flow.Flow

/**
 * 用户交互仓库接口：点赞、评论、收藏、举报
 */
interface UserInteractionRepository {
    /**
     * 点赞或取消点赞文章/视频
     * @param itemId 文章或视频ID
     * @param itemType 类型
     * @param isLiked 当前点赞状态，true表示已点赞（需要取消），false表示未点赞（需要点赞）
     * @return API响应
     */
    suspend fun toggleItemLike(itemId: String, itemType: String, isLiked: Boolean): ApiResponse<InteractionLikeResponse>

    /**
     * 获取评论列表（分页）
     * @param itemId 文章或视频ID
     * @param itemType 类型
     * @param onTotalCountReceived 总条数回调（可选）
     * @return 评论列表的PagingData Flow
     */
    fun fetchComments(
        itemId: String,
        itemType: String,
        onTotalCountReceived: ((Int) -> Unit)? = null
    ): Flow<PagingData<flipboard.cn.data.remote.dto.CommentResponse>>

    /**
     * 发表评论（包括回复评论）
     * @param request 评论请求
     * @return API响应
     */
    suspend fun postComment(request: CommentRequest): ApiResponse<flipboard.cn.data.remote.dto.CommentResponse>

    /**
     * 删除评论
     * @param commentId 评论ID
     * @return API响应
     */
    suspend fun deleteComment(commentId: String): ApiResponse<EmptyResponse>

    /**
     * 收藏或取消收藏文章/视频
     * @param itemId 文章或视频ID
     * @param itemType 类型
     * @param isCollected 当前收藏状态，true表示已收藏（需要取消），false表示未收藏（需要收藏）
     * @return API响应
     */
    suspend fun toggleItemCollect(itemId: String, itemType: String, isCollected: Boolean): ApiResponse<InteractionCollectResponse>

    /**
     * 举报
     * @param request 举报请求
     * @return API响应
     */
    suspend fun reportItem(request: ReportRequest): ApiResponse<EmptyResponse>
}
