/*
 * Notification entry that bundles several comment items and takes its date from the first item.
 */
package flipboard.model

class GroupItem : BaseNotificationItem {
    var itemList: MutableList<NotificationCommentSupportResponse.Item> = ArrayList()
    private var isShowLineLine: Boolean = false

    /**
     * An empty item list gives a date of 0.
     */
    override val date: Long
        get() = if (!itemList.isEmpty()) itemList[0].createdDate else 0

    override var isShowLine: Boolean
        get() = isShowLineLine
        set(isShowLine) {
            this.isShowLineLine = isShowLine
        }
}
