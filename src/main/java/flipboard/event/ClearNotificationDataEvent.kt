package flipboard.event

/**
 * 清空通知栏内所有通知后
 *
 */
class ClearNotificationDataEvent
