/*
 * Turns the user's search text into a paged stream of articles. search() stores the trimmed text
 * in a query state flow, and each new query restarts the repository search, cancelling the
 * previous one. A blank query produces an empty page set instead of calling the repository.
 * Results are cached in the view model scope, so new collectors reuse the loaded pages rather than
 * starting the query again.
 */
package flipboard.cn.ui.screens.search

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.PagingData
import androidx.paging.cachedIn
import dagger.hilt.android.lifecycle.HiltViewModel
import flipboard.cn.data.repository.SearchRepository
import flipboard.cn.model.Article
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf

/**
 * 搜索ViewModel
 */
@HiltViewModel
class SearchViewModel @Inject constructor(
    private val searchRepository: SearchRepository
) : ViewModel() {
    
    // 搜索查询字符串
    private val _searchQuery = MutableStateFlow("")
    val searchQuery: StateFlow<String> = _searchQuery.asStateFlow()
    
    // 搜索结果（Flow<PagingData<Article>>）
    val searchResults: Flow<PagingData<Article>> = _searchQuery
        .flatMapLatest { query ->
            if (query.isBlank()) {
                flowOf(PagingData.empty())
            } else {
                searchRepository.searchArticles(query)
            }
        }
        .cachedIn(viewModelScope)
    
    /**
     * 输入搜索查询
     */
    fun search(query: String) {
        // Trimming means that "  news " and "news" store the same value, and since a state flow
        // skips equal values, no new search starts.
        _searchQuery.value = query.trim()
    }
    
    /**
     * 清除搜索
     */
    fun clearSearch() {
        _searchQuery.value = ""
    }
}
