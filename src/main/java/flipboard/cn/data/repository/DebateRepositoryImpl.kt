package flipboard.cn.data.repository

import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import flipboard.cn.data.remote.ApiService
import flipboard.cn.data.remote.dto.ApiResponse
import flipboard.cn.data.remote.dto.EmptyResponse
import flipboard.cn.data.remote.dto.VoteDetailResponse
import flipboard.cn.data.remote.dto.VoteRequest
import flipboard.cn.data.remote.paging.DebatePagingSource
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow

/**
 * 辩论/投票内容仓库实现。
 *
 * 负责投票及获取投票详情。
 */
class DebateRepositoryImpl @Inject constructor(
    private val apiService: ApiService
) : DebateRepository {

    // ─── 辩论/投票内容流 ──────────────────────────────────────────────────────

    /**
     * 获取辩论/投票内容流（分页）。
     *
     * @return 分页数据流，每项为一条 [VoteDetailResponse]
     */
    override fun fetchDebateFeedData(): Flow<PagingData<VoteDetailResponse>> =
        Pager(
            config = PagingConfig(
                pageSize = 20,
                prefetchDistance = 2,
                enablePlaceholders = false,
                initialLoadSize = 20
            ),
            pagingSourceFactory = { DebatePagingSource(apiService) }
        ).flow

    // ─── 投票 ─────────────────────────────────────────────────────────────────

    /**
     * 投票（选择一个选项）。
     *
     * @param id        投票话题 ID
     * @param optionId  用户选择的选项 ID
     * @return [ApiResponse]<[EmptyResponse]>
     */
    override suspend fun vote(id: String, optionId: String): ApiResponse<EmptyResponse> =
        apiService.vote(id, VoteRequest(optionId))

    // ─── 投票详情拉取 ─────────────────────────────────────────────────────────

    /**
     * 获取投票详情。
     *
     * @param id 投票话题 ID
     * @return [ApiResponse]<[VoteDetailResponse]>
     */
    override suspend fun fetchVoteDetail(id: String): ApiResponse<VoteDetailResponse> =
        apiService.getVoteDetail(id)
}
