/*
 * Immutable record of one daily video, with its linked article's details, holding every field as a
 * non-null string.
 */
package flipboard.model

/**
 * As a data class, equality and copy cover all fields.
 */
data class DailyVideo(
        val vid: String,
        val title: String,
        val publisher: String,
        val videourl: String,
        val videoteaserurl: String,
        val videolength: String,
        /** 头像url */
        val avatarurl: String,
        /** 资讯url */
        val articleurl: String,
        /** 资讯标题 */
        val articletitle: String,
        /** 资讯日期 */
        val articledate: String,
        val articledescription: String,
        /** 资讯图片url */
        val articleimage: String,
        /** 创建日期 */
        val date_created: String,
        val sourceUrl: String
)
