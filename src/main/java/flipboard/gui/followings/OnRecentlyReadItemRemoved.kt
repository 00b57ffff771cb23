package flipboard.gui.followings

/**
 * 最近阅读列表中某条目被移除的事件
 */
data class OnRecentlyReadItemRemoved(val title: String)
