package flipboard.cn.data.repository

import androidx.paging.PagingData
import flipboard.cn.data.remote.dto.AppCoverResponse
import flipboard.cn.data.remote.dto.FollowResponse
import flipboard.cn.model.Article
import flipboard.cn.model.FeedResponse
import flipboard.cn.model.VideoItem
import kotlinx.coroutines.flow.Flow

/**
 * Feed, video, follow and read-history access; paged lists come back as Flow<PagingData>, one-shot
 * calls as Result, and markArticleAsRead, clearReadRecords and insertArticleToDatabase return
 * nothing, so callers cannot see whether they succeeded.
 */
interface FeedRepository {
    /**
     * 获取Feed数据
     */
    fun fetchFeedData(feed: String): Flow<PagingData<FeedResponse>>
    
    /**
     * 获取视频流分页数据。
     *
     * @return [PagingData]<[VideoItem]> 的分页数据流
     */
    fun fetchVideoFeedData(): Flow<PagingData<VideoItem>>
    
    /**
     * 获取Follow Feed数据
     */
    fun fetchFollowFeedData(uid: String): Flow<PagingData<FeedResponse>>
    
    /**
     * 获取关注列表
     * @param uid 用户ID
     * @param type 列表类型
     */
    fun fetchFollowList(uid: String, type: String): Flow<PagingData<FeedResponse>>
    
    /**
     * 获取封面数据
     * @return 封面响应
     */
    suspend fun getAppCover(): Result<AppCoverResponse>
    
    /**
     * 切换栏目关注状态
     */
    suspend fun toggleFollowSection(uid: String, sectionId: String, itemType: String): Result<FollowResponse>
    
    /**
     * 获取文章详情
     */
    suspend fun getArticleDetail(articleId: String): Result<Article>
    
    /**
     * 获取视频详情
     */
    suspend fun getVideoDetail(videoId: String): Result<VideoItem>
    
    /**
     * 标记文章为已读
     */
    suspend fun markArticleAsRead(userId: String, articleId: String)
    
    /**
     * 获取已读文章列表
     * @param userId 用户ID
     * @return 已读文章的分页数据流
     */
    fun fetchArticlesReadRecords(userId: String): Flow<PagingData<Article>>
    
    /**
     * 获取已读文章列表（带读取时间）
     * @param userId 用户ID
     * @return 已读文章列表和对应的读取时间
     */
    fun fetchArticlesReadRecordsWithTime(userId: String): Flow<List<Pair<Article, Long>>>
    
    /**
     * 获取已读记录总数
     * @param userId 用户ID
     * @return 已读记录总数的 Flow
     */
    fun getReadArticlesCount(userId: String): Flow<Int>
    
    /**
     * 清空已读记录
     * @param userId 用户ID
     */
    suspend fun clearReadRecords(userId: String)
    
    /**
     * 将文章插入数据库
     * @param article 要插入的文章
     */
    suspend fun insertArticleToDatabase(article: Article)
}
