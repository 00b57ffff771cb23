package flipboard.event

/**
 * 通知CircleDetailActivity切换至“全部”列表
 *
 */
class SkipCircleDetailAllListEvent
