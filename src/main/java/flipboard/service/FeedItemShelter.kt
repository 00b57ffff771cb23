/*
 * Keeps the latest FeedItem for each id in a process-wide map for lookup by id; items with no id
 * are ignored.
 */
package flipboard.service

import flipboard.model.FeedItem

object FeedItemShelter {

    internal val items = HashMap<String, FeedItem>()

    fun put(item: FeedItem?) {
        if (item != null && item.id != null) {
            // A stored item takes its isLiked value from the primaryItem of the item it replaces,
            // or false when there is none.
            item.isLiked = items[item.id]?.primaryItem?.isLiked ?: false
            items[item.id] = item
        }
    }

    fun get(id: String?): FeedItem? {
        return items[id]
    }

    fun remove(item: FeedItem?) {
        item?.id?.let {
            items.remove(it)
        }
    }

    fun getItem(id: String?): FeedItem? = get(id)

}
