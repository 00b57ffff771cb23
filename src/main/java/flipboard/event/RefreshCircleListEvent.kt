package flipboard.event

/**
 * 刷新CircleFragment列表数据
 *
 */
class RefreshCircleListEvent(val refresh: Boolean? = false)
