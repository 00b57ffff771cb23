package flipboard.cn.data.local.mapper

import flipboard.cn.data.local.ArticleWithReadTime
import flipboard.cn.data.local.FullArticleFromDatabase
import flipboard.cn.data.local.entity.ArticleEntity
import flipboard.cn.data.local.entity.ArticleRecordEntity
import flipboard.cn.data.local.entity.ImageEntity
import flipboard.cn.data.local.entity.SectionEntity
import flipboard.cn.model.Article
import flipboard.cn.model.RemoteImage
import flipboard.cn.model.SectionMeta

import kotlin.Pair

/**
 * A missing section or image row gives a null section or image on the Article. Fields are copied
 * by name, so a new Article field has to be added to all three mappers here.
 */
fun FullArticleFromDatabase.toDomain(): Article = Article(
    id = article.id,
    title = article.title,
    description = article.description,
    section = section?.let {
        SectionMeta(it.id, it.name, it.logoUrl, it.coverUrl, it.description, it.feedId)
    },
    author = article.author,
    postedAt = article.postedAt,
    link = article.link,
    image = image?.let { RemoteImage(it.url, md5 = it.md5, format = it.format, color = it.color) },
    deeplink = article.deeplink,
)

/**
 * Null ids become empty strings in the section and image entities. The article row's sectionId and
 * imageId stay null when the section id or image md5 is null. The image row is keyed by its md5.
 */
fun Article.toEntity(): FullArticleFromDatabase = FullArticleFromDatabase(
    article = ArticleEntity(
        id = id ?: "",
        title = title,
        description = description,
        author = author,
        postedAt = postedAt,
        link = link,
        deeplink = deeplink,
        sectionId = section?.id,
        imageId = image?.md5,
    ),
    section = section?.let {
        SectionEntity(it.id ?: "", it.name, it.logoUrl, it.coverUrl, it.description, it.feedId)
    },
    image = image?.let { ImageEntity(it.md5 ?: "", it.url, it.format, it.color) },
)

/**
 * Pair is (userId, articleId); the record is stamped with the wall-clock time of the call, not the
 * time the article was read.
 */
fun Pair<String, String>.toReadRecordEntity(): ArticleRecordEntity =
    ArticleRecordEntity(userId = first, articleId = second, timestamp = System.currentTimeMillis())

/**
 * Same mapping as the FullArticleFromDatabase version. The read time is not carried into the
 * returned Article.
 */
fun ArticleWithReadTime.toDomain(): Article = Article(
    id = article.id,
    title = article.title,
    description = article.description,
    section = section?.let {
        SectionMeta(it.id, it.name, it.logoUrl, it.coverUrl, it.description, it.feedId)
    },
    author = article.author,
    postedAt = article.postedAt,
    link = article.link,
    image = image?.let { RemoteImage(it.url, md5 = it.md5, format = it.format, color = it.color) },
    deeplink = article.deeplink,
)
