/*
 * Models a search result: a top-level response with lists of items, sections, topics, hashtags and
 * referrers, and separate next-page cursors for items, sections and referrers.
 */
package flipboard.model

import java.util.Date

/**
 * Every property has a default, so a response missing any field still builds with empty lists,
 * empty strings, zero and false.
 */
data class SearchResponse(
        val code: Int = 0,
        val item_nextPage: String = "",
        val items: List<Item> = ArrayList(),
        val section_nextPage: String = "",
        val referrer_nextPage: String = "",
        val sections: List<Section> = ArrayList(),
        val success: Boolean = false,
        val time: Int = 0,
        val topics: ArrayList<Topic> = ArrayList(),
        val hashtags: List<Hashtag> = ArrayList(),
        val referrers: List<Referrer> = ArrayList()) {

    /**
     * Item and Section both implement BaseSearchData, so they can be handled together; Topic does
     * not. Here title and image may be null.
     */
    data class Item(
            val dateCreated: Date? = null, val esid: String = "", val excerptText: String = "",
            val id: String = "", val image: Image? = null,
            val inlineImage: InlineImage = InlineImage(), val itemid: String = "", val publisherName: String = "",
            val title: String? = "", val type: String = "", val url: String = ""): BaseSearchData

    data class InlineImage(val mediumURL: String = "", val original_height: Int = 0,
                           val original_hints: String = "",  val original_width: Int = 0,
                           val smallURL: String = "")

    data class Section(val description: String = "", val imageURL: String = "",
                       val remoteid: String = "", val title: String = "", val type: String = ""): BaseSearchData

    data class Topic(val description: String = "", val imageURL: String = "",
                    val remoteid: String = "", val title: String = "", val type: String = "")

    /**
     * isFollowing is the only var in the file, so a referrer's follow state can change in place
     * without copying.
     */
    data class Referrer(val avatar: String = "", val description: String = "", val introduction: String = "",
                     val isVip: Boolean = false, var isFollowing: Boolean = false, val nickname: String = "",
                      val uid: String = "", val badges: List<User.Badge> = ArrayList())
}
