/*
 * Runs the comment screen for one item. setCommentParams chooses the item id and type. The lazily
 * built comments flow combines them into a paged repository query, restarts it whenever either
 * value changes, and stays empty until both are non-empty. Posting and deleting go through the
 * repository. A deleted comment is hidden at once through deletedCommentIds, and its outcome is
 * reported through the base class's loading, success and error states.
 */
package flipboard.cn.ui.screens.comment

import androidx.lifecycle.viewModelScope
import androidx.paging.PagingData
import androidx.paging.cachedIn
import flipboard.cn.data.local.UserPreferences
import flipboard.cn.data.remote.dto.CommentRequest
import flipboard.cn.data.remote.dto.CommentResponse
import flipboard.cn.data.repository.UserInteractionRepository
import flipboard.cn.ui.analytics.AnalyticsHelper
import flipboard.cn.ui.base.BaseViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class InteractionCommentViewModel @Inject constructor(
    private val userInteractionRepository: UserInteractionRepository,
    private val userPreferences: UserPreferences,
    analytics: AnalyticsHelper
) : BaseViewModel<CommentResponse>(analytics) {
    private val _itemId = MutableStateFlow("")
    val itemId: StateFlow<String> = _itemId
    private val _itemType = MutableStateFlow("")
    val itemType: StateFlow<String> = _itemType
    /**
     * Stays null until the paged fetch reports a total through its callback, and goes back to null
     * whenever the parameters change.
     */
    val totalCount = MutableStateFlow<Int?>(null)
    /**
     * Shares the stored user id while anyone collects it, keeps the upstream alive 5000 ms after
     * the last collector leaves, and starts as null.
     */
    val currentUserId: StateFlow<String?> = userPreferences.userId.stateIn(
        viewModelScope, SharingStarted.WhileSubscribed(5000), null
    )
    private val _deletedCommentIds = MutableStateFlow<Set<String>>(emptySet())
    val deletedCommentIds: StateFlow<Set<String>> = _deletedCommentIds
    /**
     * Resetting the count and the hidden ids keeps a previous item's state from showing on the new
     * one.
     */
    fun setCommentParams(itemId: String, itemType: String) {
        _itemId.value = itemId
        _itemType.value = itemType
        totalCount.value = null
        _deletedCommentIds.value = emptySet()
    }

    /**
     * Built on first access. flatMapLatest cancels the old item's paging flow when the id or type
     * changes. cachedIn keeps loaded pages in viewModelScope, so collecting again reuses them.
     */
    val comments: Flow<PagingData<CommentResponse>> by lazy {
        combine(_itemId, _itemType) { itemId, itemType ->
            if (itemId.isNotEmpty() && itemType.isNotEmpty()) {
                userInteractionRepository.fetchComments(itemId, itemType) {
                    totalCount.value = it
                }
            } else { emptyFlow() }
        }.flatMapLatest { it }
            .cachedIn(viewModelScope)
    }

    fun comment(content: String, replyTo: String? = null) {
        val currentItemId = _itemId.value
        val currentItemType = _itemType.value

        // A post made before both parameters are set is dropped with no state change.
        if (currentItemId.isEmpty() || currentItemType.isEmpty()) {
            return
        }

        launchRequest {
            val request = CommentRequest(
                currentItemId,
                currentItemType,
                content,
                replyTo
            )
            val response = userInteractionRepository.postComment(request)
            // Both a null payload and an unsuccessful response throw instead of returning, using
            // the server message when there is one.
            if (response.isSuccess) {
                response.data ?: throw Exception("评论失败：数据为空")
            } else {
                throw Exception(response.message ?: "评论失败")
            }
        }
    }

    fun deleteComment(commentId: String) {
        if (commentId.isBlank()) return
        // Hide the comment right away; restored if the request fails
        _deletedCommentIds.update { it + commentId }
        viewModelScope.launch {
            setLoading()
            runCatching { userInteractionRepository.deleteComment(commentId) }
                .onSuccess { setSuccess(CommentResponse(commentId)) }
                .onFailure {
                    _deletedCommentIds.update { s -> s - commentId }
                    setError(it.message ?: "删除评论失败")
                }
        }
    }
}
