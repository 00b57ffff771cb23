/*
 * Pages through the comments of one item by cursor, sending the item id and type with each
 * request. The first load also reports the total comment count through an optional callback, so a
 * caller can show the count before later pages arrive. The list only grows downward. Any failure
 * is returned as a LoadResult.Error.
 */
package flipboard.cn.data.remote.paging

import androidx.paging.PagingSource
import androidx.paging.PagingState
import flipboard.cn.data.remote.ApiService
import flipboard.cn.data.remote.dto.CommentResponse
import java.io.IOException
import retrofit2.HttpException

// 分页数据源，加载评论
class CommentPagingSource(
    private val apiService: ApiService,
    private val itemId: String,
    private val itemType: String,
    private val onTotalCountReceived: ((Int) -> Unit)? = null // 总数回调
) : PagingSource<String, CommentResponse>() {
    
    override suspend fun load(params: LoadParams<String>): LoadResult<String, CommentResponse> {
        // Unlike the feed sources, the null key is passed straight to the API on the first load.
        val page = params.key // 分页键，初始为null
        
        try {
            // 调用API获取评论
            val response = apiService.getComments(
                itemId = itemId,
                itemType = itemType,
                after = page
            )
            
            // 处理结果
            return if (response.isSuccess && response.data != null) {
                val commentWrapper = response.data
                val comments = commentWrapper.items ?: emptyList()
                
                // 确定下一页的键
                val nextKey = if (commentWrapper.hasMore) commentWrapper.cursor else null
                
                // 获取评论总数并通过回调提供
                val totalCount = commentWrapper.total
                // Checking for a null key limits the callback to the first page, so appended pages
                // do not report the count again. The callback runs inside load, on the loading
                // coroutine. A missing total is never reported.
                if (page == null && totalCount != null) {
                    onTotalCountReceived?.invoke(totalCount)
                }
                
                LoadResult.Page(
                    data = comments,
                    prevKey = null, // 只支持向下加载
                    nextKey = nextKey
                )
            } else {
                // If the server gives no message, a fixed fallback text is used.
                LoadResult.Error(Exception(response.message ?: "获取评论失败"))
            }
        } catch (e: IOException) {
            return LoadResult.Error(e)
        } catch (e: HttpException) {
            return LoadResult.Error(e)
        } catch (e: Exception) {
            return LoadResult.Error(e)
        }
    }
    
    // 分页刷新键
    override fun getRefreshKey(state: PagingState<String, CommentResponse>): String? {
        return null // 不需要刷新键，始终从头加载
    }
}
