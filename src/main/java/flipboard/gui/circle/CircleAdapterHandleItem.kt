/*
 * Item callback, usable as a function value, that does nothing with the item it receives.
 */
package flipboard.gui.circle

import flipboard.model.HashtagStatusesResponse

object CircleAdapterHandleItem: (HashtagStatusesResponse.Item) -> Unit{
    override fun invoke(item: HashtagStatusesResponse.Item) {
        handleItem(item)
    }

    private fun handleItem(item: HashtagStatusesResponse.Item) {
        // 无需处理
    }
}
