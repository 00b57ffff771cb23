package flipboard.event

/**
 * 重新加载MainPageActivity中所有的Tab
 *
 */
class RecreateMainPageEvent
