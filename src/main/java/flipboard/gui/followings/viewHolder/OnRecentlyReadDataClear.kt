package flipboard.gui.followings.viewHolder

/**
 * 清空最近阅读数据的事件
 */
class OnRecentlyReadDataClear
