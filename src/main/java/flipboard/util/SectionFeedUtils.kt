package flipboard.util

import android.os.Bundle
import flipboard.model.FeedItem
import flipboard.service.FlipboardManager
import flipboard.service.Section

/**
 * Builds the item and section that the share, tuning and report actions of a post card need,
 * when the card only holds the post's id and link.
 */
object SectionFeedUtils {

    /** An item for the post, with its title and excerpt when the extras carry them. */
    @JvmStatic
    fun createFeedItem(itemId: String?, type: String, sourceURL: String?, extras: Bundle?): FeedItem {
        val item = FeedItem()
        item.id = itemId
        item.type = type
        item.sourceURL = sourceURL
        extras?.getString("extra.title")?.let { item.title = it }
        extras?.getString("extra.excerpt")?.let { item.excerptText = it }
        return item
    }

    /** The section the posts are shown in: the user's cover stories, or a plain posts section. */
    @JvmStatic
    fun getCurrentSection(): Section = FlipboardManager.instance.user.coverStoriesSection ?: createSection()

    @JvmStatic
    fun createSection(): Section = flipboard.util.createSection("flipboard/posts", "")
}
