package flipboard.event

/**
 * 通知大V页面刷新列表
 *
 */
class RefreshBigvListEvent
