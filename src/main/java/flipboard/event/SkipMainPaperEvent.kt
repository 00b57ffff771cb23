package flipboard.event

/**
 * 跳转到蓝鲸钻页面
 *
 */
class SkipMainPaperEvent
