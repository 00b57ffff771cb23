/*
 * Stores articles with their optional section and image rows in Room, reads them back as
 * FullArticleFromDatabase, and builds each user's reading history by joining articles_table with
 * article_records. Writes put the section and image rows before the article row, all in one
 * transaction. History reads differ in how they treat repeated reads: the GROUP BY queries return
 * each article once, ranked by its latest read, while the ungrouped ones return one row per read
 * record. Counts come from article_records alone.
 */
package flipboard.cn.data.local.dao

import androidx.paging.PagingSource
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import flipboard.cn.data.local.ArticleWithReadTime
import flipboard.cn.data.local.FullArticleFromDatabase
import flipboard.cn.data.local.entity.ArticleEntity
import flipboard.cn.data.local.entity.ArticleRecordEntity
import flipboard.cn.data.local.entity.ImageEntity
import flipboard.cn.data.local.entity.SectionEntity
import kotlinx.coroutines.flow.Flow

/**
 * 文章 DAO
 */
@Dao
interface ArticleDao {

    /**
     * 插入或更新文章节点
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertSectionEntity(section: SectionEntity)

    /**
     * 插入或更新文章节点列表
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertSectionEntities(sections: List<SectionEntity>)

    /**
     * 插入或更新图片
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertImageEntity(image: ImageEntity)

    /**
     * 插入或更新图片列表
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertImageEntities(images: List<ImageEntity>)

    /**
     * 插入或更新文章
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertArticleEntity(article: ArticleEntity)

    /**
     * 插入或更新文章列表
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertArticleEntities(articles: List<ArticleEntity>)

    /**
     * 插入文章（同时插入关联的 Section 和 Image）
     */
    @Transaction
    suspend fun insertFullArticle(full: FullArticleFromDatabase) {
        // Null section or image is skipped. The article row is written last. With REPLACE, a row
        // whose key already exists is deleted and inserted again rather than updated in place.
        full.section?.let { insertSectionEntity(it) }
        full.image?.let { insertImageEntity(it) }
        insertArticleEntity(full.article)
    }

    /**
     * 批量插入文章
     */
    @Transaction
    suspend fun insertFullArticles(articles: List<FullArticleFromDatabase>) {
        // The takeIf guards mean a list that yields nothing makes no insert call. For example,
        // three articles where one lacks a section give a two-row section insert. An empty input
        // list writes nothing.
        articles.mapNotNull { it.section }.takeIf { it.isNotEmpty() }?.let { insertSectionEntities(it) }
        articles.mapNotNull { it.image }.takeIf { it.isNotEmpty() }?.let { insertImageEntities(it) }
        articles.map { it.article }.takeIf { it.isNotEmpty() }?.let { insertArticleEntities(it) }
    }

    /**
     * Not suspend and not a Flow, so it runs on the calling thread and blocks it until the whole
     * table is read.
     */
    @Transaction
    @Query("SELECT * FROM articles_table")
    fun getAllArticles(): List<FullArticleFromDatabase>

    /**
     * Returns null when no article has this id.
     */
    @Transaction
    @Query("SELECT * FROM articles_table WHERE id = :articleId")
    suspend fun getArticle(articleId: String): FullArticleFromDatabase?

    /**
     * 获取用户阅读过的文章（完整数据）
     * 按阅读时间倒序排列
     */
    @Transaction
    @Query("""
        SELECT a.* FROM articles_table a
        INNER JOIN article_records ar ON a.id = ar.articleId
        WHERE ar.userId = :userId
        ORDER BY ar.timestamp DESC
    """)
    /**
     * With no GROUP BY, an article read several times comes back once per read record, each copy
     * placed by that record's timestamp; it does not match getReadArticlesCount.
     */
    suspend fun getReadArticles(userId: String): List<FullArticleFromDatabase>

    /**
     * 获取用户阅读过的文章列表（带阅读时间）
     * 按阅读时间倒序排列
     */
    @Transaction
    @Query("""
        SELECT a.*, MAX(ar.timestamp) as readTimestamp
        FROM articles_table a
        INNER JOIN article_records ar ON a.id = ar.articleId
        WHERE ar.userId = :userId
        GROUP BY a.id
        ORDER BY readTimestamp DESC
    """)
    /**
     * The readTimestamp alias holds the latest read time per article. Two reads at 100 and 200
     * give readTimestamp = 200.
     */
    fun observeReadArticlesWithTime(userId: String): Flow<List<ArticleWithReadTime>>

    /**
     * 获取用户阅读过的文章列表（Paging）
     */
    @Transaction
    @Query("""
        SELECT a.* FROM articles_table a
        INNER JOIN article_records ar ON a.id = ar.articleId
        WHERE ar.userId = :userId
        GROUP BY a.id
        ORDER BY MAX(ar.timestamp) DESC
    """)
    /**
     * GROUP BY a.id returns each article once, placed by its latest read. Reads of A at 100 and
     * 300 and of B at 200 give the order A, B.
     */
    fun pagingReadArticles(userId: String): PagingSource<Int, FullArticleFromDatabase>

    /**
     * 获取用户阅读过的文章列表（Paging，带阅读时间）
     */
    @Transaction
    @Query("""
        SELECT a.*, MAX(ar.timestamp) as readTimestamp
        FROM articles_table a
        INNER JOIN article_records ar ON a.id = ar.articleId
        WHERE ar.userId = :userId
        GROUP BY a.id
        ORDER BY readTimestamp DESC
    """)
    /**
     * Same rows and order as pagingReadArticles, with the latest read time also mapped into each
     * ArticleWithReadTime.
     */
    fun pagingReadArticlesWithTime(userId: String): PagingSource<Int, ArticleWithReadTime>

    /**
     * Newest postedAt comes first. The Flow re-emits when the observed tables change.
     */
    @Transaction
    @Query("SELECT * FROM articles_table ORDER BY postedAt DESC")
    fun observeAllArticles(): Flow<List<FullArticleFromDatabase>>

    /**
     * 观察用户阅读过的文章（完整数据）
     */
    @Transaction
    @Query("""
        SELECT a.* FROM articles_table a
        INNER JOIN article_records ar ON a.id = ar.articleId
        WHERE ar.userId = :userId
        ORDER BY ar.timestamp DESC
    """)
    /**
     * Same ungrouped join as getReadArticles, so an article read twice is emitted twice. The list
     * is emitted again whenever the queried tables change.
     */
    fun observeReadArticles(userId: String): Flow<List<FullArticleFromDatabase>>

    /**
     * 获取用户阅读过的文章数量
     */
    @Query("""
        SELECT COUNT(DISTINCT articleId) FROM article_records
        WHERE userId = :userId
    """)
    /**
     * Does not join articles_table, so it counts every distinct article id in this user's records,
     * whether or not a matching article row exists. A user with no records gets 0.
     */
    suspend fun getReadArticlesCount(userId: String): Int

    /**
     * 观察用户阅读过的文章数量
     */
    @Query("""
        SELECT COUNT(DISTINCT articleId) FROM article_records
        WHERE userId = :userId
    """)
    /**
     * Same count as getReadArticlesCount, emitted again whenever article_records changes.
     */
    fun observeReadArticlesCount(userId: String): Flow<Int>

    // 阅读记录相关

    /**
     * 插入或更新阅读记录
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertReadRecord(record: ArticleRecordEntity)

    /**
     * 删除文章
     */
    @Query("DELETE FROM articles_table WHERE id = :articleId")
    suspend fun deleteArticle(articleId: String)

    /**
     * 删除所有文章
     */
    @Query("DELETE FROM articles_table")
    suspend fun deleteAllArticles()

    /**
     * 删除用户的阅读记录
     */
    @Query("DELETE FROM article_records WHERE userId = :userId")
    suspend fun deleteReadRecordsByUser(userId: String)
}
