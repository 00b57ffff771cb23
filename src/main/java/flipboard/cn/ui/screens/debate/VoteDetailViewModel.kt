/*
 * Loads one vote's detail by id from the debate repository and publishes the result through the
 * base view model's state setters. fetchVoteDetail has to run first, because it stores the id that
 * refresh and vote reuse. Until an id is stored, both refresh and vote do nothing. A vote that
 * succeeds is followed by a refresh, so the shown results come from the server.
 */
package flipboard.cn.ui.screens.debate

import androidx.lifecycle.viewModelScope
import flipboard.cn.data.local.SessionManager
import flipboard.cn.data.remote.dto.VoteDetailResponse
import flipboard.cn.data.repository.DebateRepository
import flipboard.cn.ui.analytics.AnalyticsHelper
import flipboard.cn.ui.base.BaseViewModel
import javax.inject.Inject
import kotlinx.coroutines.launch

class VoteDetailViewModel @Inject constructor(
    private val debateRepository: DebateRepository,
    private val sessionManager: SessionManager,
    analytics: AnalyticsHelper
) : BaseViewModel<VoteDetailResponse>(analytics) {
    private var currentId: String? = null

    fun fetchVoteDetail(id: String) {
        // The id is stored before the request, so refresh can still retry the same id if this
        // first load fails.
        currentId = id
        launchRequest {
            val response = debateRepository.fetchVoteDetail(id)
            if (response.isSuccess()) {
                // A success response with null data is treated as a failure, not passed on as an
                // empty detail.
                response.data ?: throw Exception("获取投票详情失败：数据为空")
            } else {
                throw Exception(response.message ?: "获取投票详情失败")
            }
        }
    }

    fun refresh() {
        currentId?.let { id ->
            viewModelScope.launch {
                try {
                    // The state switches to loading before the network call.
                    setLoading()
                    val response = debateRepository.fetchVoteDetail(id)
                    if (response.isSuccess()) {
                        val data = response.data ?: throw Exception("刷新失败：数据为空")
                        setSuccess(data)
                    } else {
                        setError(response.message ?: "刷新失败")
                    }
                } catch (e: Exception) {
                    setError(e.message)
                }
            }
        }
    }

    fun vote(optionId: String) {
        currentId?.let { id ->
            viewModelScope.launch {
                try {
                    val response = debateRepository.vote(id, optionId)
                    if (response.isSuccess()) {
                        // vote sets no loading state itself; the state changes only when refresh
                        // sets loading after the vote succeeds.
                        refresh()
                    } else {
                        setError(response.message ?: "投票失败")
                    }
                } catch (e: Exception) {
                    setError(e.message)
                }
            }
        }
    }

    fun toggleFollow() {
        viewModelScope.launch {
            try {
                // No follow request is made; the detail is only reloaded
                refresh()
            } catch (e: Exception) {
                setError(e.message)
            }
        }
    }

    fun isUserLoggedIn(): Boolean {
        // A null, empty or whitespace-only token counts as logged out.
        return !sessionManager.authToken.value.isNullOrBlank()
    }
}
