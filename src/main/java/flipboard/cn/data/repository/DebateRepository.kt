/*
 * Declares the debate and vote data contract: a paged feed of vote details, plus suspend calls to
 * vote for one option and to fetch one vote's detail by id.
 */
package flipboard.cn.data.repository

import androidx.paging.PagingData
import flipboard.cn.data.remote.dto.ApiResponse
import flipboard.cn.data.remote.dto.EmptyResponse
import flipboard.cn.data.remote.dto.VoteDetailResponse
import kotlinx.coroutines.flow.Flow

interface DebateRepository {
    /**
     * 获取辩论/投票内容流
     */
    fun fetchDebateFeedData(): Flow<PagingData<VoteDetailResponse>>
    
    /**
     * 投票接口
     */
    suspend fun vote(id: String, optionId: String): ApiResponse<EmptyResponse>
    
    /**
     * 获取投票详情
     */
    suspend fun fetchVoteDetail(id: String): ApiResponse<VoteDetailResponse>
}
