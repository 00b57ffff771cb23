/*
 * Holds one entry of a profile's item list: article fields, timestamps, tags, covers, a nested
 * comment and fl_-prefixed identifiers. Every field is a mutable var with a default, so a new
 * instance can be filled field by field.
 */
package flipboard.model.bigvprofile

class DynamicItem : BigVProFileBaseData() {
    var __v: Int = 0
    var commentCount: Int = 0
    var isDeleted: Boolean = false
    var postedAtTimestamp: Long = 0
    var publishedAtTimestamp: Long = 0
    var score: Double = 0.toDouble()
    var articleId: String = ""
    var commentId: String = ""
    /**
     * postedAt and publishedAt are the only nullable strings here, so readers must handle null for
     * them.
     */
    var postedAt: String? = ""
    var publishedAt: String? = ""
    var tags = ArrayList<String>()
    var title: String = ""
    var excerpt: String = ""
    var covers = ArrayList<Cover>()
    var flitId: String = ""
    var publisherDisplayName: String = ""
    var publisherId: String = ""
    var fl_url: String = ""
    var fl_itemId: String = ""
    var fl_commentId: String = ""
    var comment = Comment()
    /**
     * isShowLine starts true for each new item, while the other flags start false.
     */
    var isShowLine = true

    class Comment {
        var isDeleted: Boolean = false
        var isLiked: Boolean = false
        var likes: Int = 0
        var content: String = ""
    }

    class Cover {
        var _id: String = ""
        var url: String = ""
        var hints: String = ""
    }
}
