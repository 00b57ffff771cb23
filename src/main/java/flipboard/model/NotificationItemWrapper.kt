/*
 * Pairs an optional header and notification with two display flags that default to false.
 */
package flipboard.model

data class NotificationItemWrapper(val headerItem:NotificationHeaderItem?,val item:NotificationItem?,var isShowIcon:Boolean=false,var isShowWideWidth:Boolean=false)
