/*
 * Serves feed, follow, video and read-history data by combining a remote API with a local
 * database. Remote lists are exposed as Paging flows whose Pager factory builds a new paging
 * source for each paging generation, so a refresh starts from a fresh source rather than reusing
 * an old one. Read history lives only in the database: articles are stored in full, read records
 * link a user to an article id, and queries map stored rows back to domain Articles. Single-item
 * network calls wrap the response in a Result, so a non-success status or a null payload becomes a
 * failure.
 */
package flipboard.cn.data.repository

import android.util.Log

import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.map

import flipboard.cn.data.local.AppDatabase
import flipboard.cn.data.local.mapper.toDomain
import flipboard.cn.data.local.mapper.toEntity
import flipboard.cn.data.local.mapper.toReadRecordEntity
import flipboard.cn.data.remote.ApiService
import flipboard.cn.data.remote.dto.AppCoverResponse
import flipboard.cn.data.remote.dto.FollowRequest
import flipboard.cn.data.remote.dto.FollowResponse
import flipboard.cn.data.remote.paging.ArticlesPagingSource
import flipboard.cn.data.remote.paging.FollowFeedPagingSource
import flipboard.cn.data.remote.paging.FollowListPagingSource
import flipboard.cn.data.remote.paging.VideoPagingSource
import flipboard.cn.model.Article
import flipboard.cn.model.FeedResponse
import flipboard.cn.model.VideoItem

import javax.inject.Inject

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class FeedRepositoryImpl @Inject constructor(
  private val apiService: ApiService,
  private val db: AppDatabase,
  private val configRepository: ConfigRepository
) : FeedRepository {
  companion object {
    /**
     * Shared by every pager here. Where initialLoadSize is also set to it, the first load asks for
     * 12 items instead of Paging's default of three pages (36).
     */
    const val DEFAULT_PAGE_SIZE = 12
    private const val TAG = "FeedRepositoryImpl"
  }

  override fun fetchFeedData(feed: String): Flow<PagingData<FeedResponse>> {
    Log.d(TAG, "fetchFeedData called with feed: $feed")
    // With a prefetch distance of 2, the next page is requested once the UI is within two items of
    // the loaded end. With placeholders disabled, the list grows only as pages actually arrive.
    return Pager(
      PagingConfig(
        pageSize = DEFAULT_PAGE_SIZE,
        prefetchDistance = 2,
        enablePlaceholders = false,
        initialLoadSize = DEFAULT_PAGE_SIZE
      )
    ) {
      Log.d(TAG, "Creating new ArticlesPagingSource for feed: $feed")
      // The feed value is captured by the lambda, so every regenerated source loads the same feed.
      ArticlesPagingSource(apiService, configRepository, feed)
    }.flow
  }

  override fun fetchFollowFeedData(uid: String): Flow<PagingData<FeedResponse>> {
    Log.d(TAG, "fetchFollowFeedData called with uid: $uid")
    return Pager(
      PagingConfig(
        pageSize = DEFAULT_PAGE_SIZE,
        prefetchDistance = 2,
        enablePlaceholders = false,
        initialLoadSize = DEFAULT_PAGE_SIZE
      )
    ) {
      Log.d(TAG, "Creating new FollowFeedPagingSource for uid: $uid")
      FollowFeedPagingSource(apiService, uid)
    }.flow
  }

  override fun fetchFollowList(uid: String, type: String): Flow<PagingData<FeedResponse>> {
    Log.d(TAG, "fetchFollowList called with uid: $uid, type: $type")
    return Pager(
      PagingConfig(
        pageSize = DEFAULT_PAGE_SIZE,
        prefetchDistance = 2,
        enablePlaceholders = false,
        initialLoadSize = DEFAULT_PAGE_SIZE
      )
    ) {
      Log.d(TAG, "Creating new FollowListPagingSource for uid: $uid, type: $type")
      FollowListPagingSource(apiService, uid, type)
    }.flow
  }


  /**
   * Unlike the remote pagers, this one keeps the defaults: the prefetch distance equals the page
   * size (12) and the first load is three pages (36 rows).
   */
  override fun fetchArticlesReadRecords(userId: String): Flow<PagingData<Article>> {
    return Pager(
      PagingConfig(pageSize = DEFAULT_PAGE_SIZE, enablePlaceholders = false)
    ) {
      // The DAO supplies the paging source itself. The outer Flow.map and the inner PagingData.map
      // then convert each row lazily as pages are emitted.
      db.articleDao().pagingReadArticles(userId)
    }.flow.map { pagingData ->
      pagingData.map { it.toDomain() }  // 转换 PagingData<FullArticleFromDatabase> 为 PagingData<Article>
    }
  }

  override suspend fun insertArticleToDatabase(article: Article) {
    db.articleDao().insertFullArticle(article.toEntity())
  }

  override suspend fun markArticleAsRead(userId: String, articleId: String) {
    // Only the (userId, articleId) pair is stored. The article content read back by the history
    // queries comes from what insertArticleToDatabase saved.
    db.articleDao().insertReadRecord(Pair(userId, articleId).toReadRecordEntity())
  }

  override fun getReadArticlesCount(userId: String): Flow<Int> {
    return db.articleDao().observeReadArticlesCount(userId)
  }

  /**
   * Every new list the DAO flow emits is remapped in full. Each row becomes a pair of its domain
   * Article and its read timestamp.
   */
  override fun fetchArticlesReadRecordsWithTime(userId: String): Flow<List<Pair<Article, Long>>> =
    db.articleDao().observeReadArticlesWithTime(userId).map { list ->
      list.map { item ->
        // 提取文章实体和阅读时间
        val article = item.toDomain()
        article to item.readTimestamp  // 返回 Pair<Article, Long>
      }
    }

  override suspend fun clearReadRecords(userId: String) {
    db.articleDao().deleteReadRecordsByUser(userId)
  }

  override suspend fun getArticleDetail(articleId: String): Result<Article> {
    // Exceptions thrown by the API call and the explicit throw below both end up as a failed
    // Result. For example, a success status with null data still fails and carries
    // response.message.
    return runCatching {
      val response = apiService.getArticleDetail(articleId)
      if (response.isSuccess() && response.data != null) {
        response.data
      } else {
        throw Exception(response.message)
      }
    }.onFailure { error ->
      Log.e(TAG, "Failed to get article detail: $articleId", error)
    }
  }

  override suspend fun toggleFollowSection(
    uid: String,
    sectionId: String,
    itemType: String
  ): Result<FollowResponse> {
    return runCatching {
      // The request carries only the section id and its item type; the uid goes in the call
      // itself.
      val request = FollowRequest(id = sectionId, type = itemType)
      val response = apiService.followSection(uid, request)
      if (response.isSuccess() && response.data != null) {
        response.data
      } else {
        throw Exception(response.message)
      }
    }.onFailure { error ->
      Log.e(TAG, "Failed to toggle follow section: $sectionId", error)
    }
  }

  override fun fetchVideoFeedData(): Flow<PagingData<VideoItem>> {
    Log.d(TAG, "fetchVideoFeedData called")
    return Pager(
      PagingConfig(
        pageSize = DEFAULT_PAGE_SIZE,
        prefetchDistance = 2,
        enablePlaceholders = false,
        initialLoadSize = DEFAULT_PAGE_SIZE
      )
    ) {
      Log.d(TAG, "Creating new VideoPagingSource")
      VideoPagingSource(apiService)
    }.flow
  }

  override suspend fun getVideoDetail(videoId: String): Result<VideoItem> {
    return runCatching {
      val response = apiService.getVideoDetail(videoId)
      if (response.isSuccess() && response.data != null) {
        response.data
      } else {
        throw Exception(response.message)
      }
    }.onFailure { error ->
      Log.e(TAG, "Failed to get video detail: $videoId", error)
    }
  }
  override suspend fun getAppCover(): Result<AppCoverResponse> {
    return runCatching {
      // Here the response is returned as is, with no isSuccess or null-data check. Only a thrown
      // exception turns this into a failure.
      apiService.getAppCover()
    }.onFailure { error ->
      Log.e(TAG, "Failed to get app cover config", error)
    }
  }
}
