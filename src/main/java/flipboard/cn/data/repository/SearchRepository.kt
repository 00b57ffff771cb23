/*
 * Declares article search as a paged flow built for one query string.
 */
package flipboard.cn.data.repository

import androidx.paging.PagingData
import flipboard.cn.model.Article
import kotlinx.coroutines.flow.Flow

interface SearchRepository {
    fun searchArticles(query: String): Flow<PagingData<Article>>
}
