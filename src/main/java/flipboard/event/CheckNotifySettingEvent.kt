package flipboard.event

/**
 * 查询通知是否开启
 */
class CheckNotifySettingEvent
