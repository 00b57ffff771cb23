/*
 * Models a circle response as plain mutable holders: top-level status fields and Meta describe the
 * circle, and items lists CircleItem entries, each nesting covers, two kinds of comment lists and
 * its circles. Every field starts non-null (zero, false, an empty string or an empty list), so an
 * object built without arguments reads without null checks.
 */
package flipboard.model

class InfluencerCircleResponse {

    var code = 0
    var success = false
    var time = 0
    var total = 0
    var pageKey = ""
    var meta = Meta()
    /**
     * items starts as a mutable ArrayList, but the nested lists start as read-only empty lists and
     * must be replaced, not added to.
     */
    var items = ArrayList<CircleItem>()

    class Meta {
        var __v = 0
        var articleEstimates = 0
        var influencerEstimates = 0
        var description = ""
        var status = ""
        var cover = ""
        var name = ""
        var createdAt = ""
        var updatedAt = ""
        var id = ""
    }

    class CircleItem {
        var __v = 0
        var commentCount = 0
        var isDeleted = false
        var score = 0.0
        var tags = emptyList<String>()
        var title = ""
        var excerpt = ""
        var sourceUrl = ""
        var covers = emptyList<Cover>()
        var flitId = ""
        var publishedAt = ""
        var publisherDisplayName = ""
        var publisherId = ""
        var fl_url = ""
        var fl_itemId = ""
        /**
         * InfluencerComment and HomefeedComment overlap; only the former carries like state and
         * slugs, only the latter postedAt.
         */
        var influencerComments = emptyList<InfluencerComment>()
        var homefeedComment = emptyList<HomefeedComment>()
        var createdAt = ""
        var updatedAt = ""
        var id = ""
        var circles = emptyList<Circle>()

        class Cover {
            var _id = ""
            var url = ""
            var hints = ""
        }

        class InfluencerComment {
            var isLiked = false
            var likes = 0
            var nickname = ""
            var description = ""
            var avatar = ""
            var fl_uid = ""
            var authorId = ""
            var comentId = ""
            var comment = ""
            var slug = ""
            var fullSlug = ""
            var fl_commentId = ""
        }

        class HomefeedComment {
            var authorId = ""
            var commentId = ""
            var fl_uid = ""
            var nickname = ""
            var avatar = ""
            var description = ""
            var comment = ""
            var postedAt = ""
        }

        class Circle {
            var _id = ""
            var name = ""
            var id = ""
        }
    }
}
