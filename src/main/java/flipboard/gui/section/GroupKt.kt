@file:JvmName("GroupKt")

package flipboard.gui.section

import flipboard.model.FeedItem
import flipboard.model.isAdPost
import flipboard.util.FlipboardUtil
import kotlin.math.min

/**
 * ensureItems保证新的Group的Items符合规定
 * 比如 top3 需要至少有一个带图的item
 */
fun Group.ensureItems(availableItems: List<FeedItem>, newSize: Int): List<FeedItem> {
    // With no template name, this keeps the first newSize items, or fewer if the list is shorter.
    val templateName = template.name
        ?: return availableItems.subList(0, min(newSize, availableItems.size))

    when (templateName) {
        "Top 2 DaV" -> {
            // Picks the last top-2 post-page item scanned before one plain item is found; the loop
            // stops once both exist.
            var first: FeedItem? = null
            val second = ArrayList<FeedItem>()
            for (item in availableItems) {
                when {
                    item.isShowPostPage && item.isShowPostPageTop2 -> {
                        first = item
                    }
                    !item.isShowPostPage && second.size < 1 -> {
                        second.add(item)
                    }
                }
                if (first != null && second.size >= 1) {
                    break
                }
            }

            // Without a suitable post-page item, the whole list is returned untrimmed rather than
            // newSize items.
            if (first != null) {
                val list = ArrayList<FeedItem>()
                list.add(first)
                list.addAll(second)
                return list
            }
            return availableItems
        }
        "Top 3 DaV" -> {
            // Same as Top 2, but needs a post-page item that is not top-2, plus two plain items.
            var first: FeedItem? = null
            val second = ArrayList<FeedItem>()
            for (item in availableItems) {
                when {
                    item.isShowPostPage && !item.isShowPostPageTop2 -> {
                        first = item
                    }
                    !item.isShowPostPage && second.size < 2 -> {
                        second.add(item)
                    }
                }
                if (first != null && second.size >= 2) {
                    break
                }
            }

            if (first != null) {
                val list = ArrayList<FeedItem>()
                list.add(first)
                list.addAll(second)
                return list
            }
            return availableItems
        }
        "Top 3", "Top 3 Not Immersive" -> {
            // Copied to a mutable list so slot 0 can be replaced without writing into
            // availableItems.
            val top3 = availableItems.subList(0, min(newSize, availableItems.size)).toMutableList()
            if (top3.any { it.hasImage() || it.isVPost() }) {
                return top3
            }
            if (FlipboardUtil.isCdnLogEnabled()) {
                Group.LOG.info("ensureItems Top3 items NO Images " + top3.map { it.title })
            }

            // Takes the first image item beyond the top slice; if none exists, the group stays
            // without an image.
            val itemWithImage = (availableItems - top3).firstOrNull { it.hasImage() }
            Group.LOG.info("ensureItems Top3 find item with image=" + itemWithImage?.title)
            if (itemWithImage != null) {
                top3[0] = itemWithImage
            }
            return top3
        }
    }
    return availableItems.subList(0, min(newSize, availableItems.size))
}

/**
 * 找出Group中要插入广告的位置
 */
fun Group.findIndexToInsertAd(): Int {
    // Middle slot, for example 3 items gives index 1 and 4 gives index 2.
    var result = items.size / 2
    val template = this.template
    if (template.isTop3 || template.isTop3NotImmersive) {
        // top3 模板下只有一张图且正好在中间时不插入
        if (items.count { it.hasImage() } == 1 && items[result].hasImage()) {
            result = -1
        }
    }
    return result
}

/**
 * 找出要插入 Flipboard 半页广告的位置
 */
fun Group.findIndexToInsertHalfAd(): Int {
    // Just before the middle, for example 4 items gives index 1; with 1 item this is -1, so
    // nothing is inserted.
    var result = items.size / 2 - 1
    val template = this.template
    if (template.isTop3 || template.isTop3NotImmersive) {
        // top3 模板插在中间偏前的位置
    } else {
        // top3 以外模板，不插入半页广告
        result = -1
    }
    return result
}

/**
 * 把 Flipboard 广告插入到Group的items中
 */
fun Group.insertFlipboardAd() {
    // onAdInserted is called only after an ad actually replaces an item, so a skipped ad is not
    // marked as used.
    val am = section.flipboardAdManager
    val flipboardAd = am.getNextAd()
    if (flipboardAd != null) {
        if (flipboardAd.isHalfPageAd) {
            val index = findIndexToInsertHalfAd()
            if (index != -1) {
                // The ad replaces an existing item, so the item count never changes.
                items[index] = flipboardAd.toFeedItem().apply {
                    subtype = "hapost"
                }
                am.onAdInserted(flipboardAd)
            }
        } else {
            val index = findIndexToInsertAd()
            if (index != -1) {
                items[index] = flipboardAd.toFeedItem()
                am.onAdInserted(flipboardAd)
            }
        }
    }
}

/**
 * sortItems 对Group的items按照规则排序
 */
fun Group.sortItems() {
    // The first VPost is swapped with item 0; the swap does nothing if it is already first.
    val omIndex = items.indexOfFirst { it.isVPost() }
    val hasOm = omIndex != -1
    val top3 = template.isTop3 || template.isTop3NotImmersive
    if (hasOm) {
        // VPost 总是放到第一位
        val vPostItem = items[omIndex]
        val firstItem = items.first()
        items[0] = vPostItem
        items[omIndex] = firstItem
    }

    // Skipped when a VPost took slot 0, so the VPost stays first even without an image.
    if (top3 && !hasOm && items.firstOrNull()?.hasImage() != true) {
        // top3 必须有图(Immersive)，尝试修改图的位置
        val itemIndexWithImage = items.indexOfFirst { it.hasImage() && !it.isAdPost() }
        if (itemIndexWithImage != -1) {
            val firstItem = items.first()
            items[0] = items[itemIndexWithImage]
            items[itemIndexWithImage] = firstItem
        }
    }
}
