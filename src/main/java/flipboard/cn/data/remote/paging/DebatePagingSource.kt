/*
 * Loads debate vote entries page by page with the server cursor as the key, and stops when the
 * server says there are no more. Unlike the other sources, it catches every exception in one block
 * and does not log it.
 */
package flipboard.cn.data.remote.paging

import androidx.paging.PagingSource
import androidx.paging.PagingState
import flipboard.cn.data.remote.ApiService
import flipboard.cn.data.remote.dto.VoteDetailResponse

class DebatePagingSource(
    private val apiService: ApiService
) : PagingSource<String, VoteDetailResponse>() {

    override suspend fun load(params: LoadParams<String>): LoadResult<String, VoteDetailResponse> {
        return try {
            // 使用页码作为分页键，初始为空字符串
            val page = params.key ?: ""

            // 调用API获取数据
            val response = apiService.getDebateFeedData(page)

            if (response.isSuccess && response.data != null) {
                val feedResponse = response.data

                // 获取下一页的key
                val nextKey = if (feedResponse.hasMore) feedResponse.cursor else null

                LoadResult.Page(
                    data = feedResponse.items ?: emptyList(),
                    // 上一页的key
                    prevKey = null,
                    // 下一页的key
                    nextKey = nextKey
                )
            } else {
                LoadResult.Error(Exception(response.message))
            }
        } catch (e: Exception) {
            LoadResult.Error(e)
        }
    }

    // 分页刷新键
    override fun getRefreshKey(state: PagingState<String, VoteDetailResponse>): String? {
        // With a null refresh key, a refresh reloads from the initial key instead of the current
        // scroll position.
        return null
    }
}
