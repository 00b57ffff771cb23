/*
 * Notification list result, valid only while expireTime, in epoch milliseconds, lies in the
 * future; the default 0 never does.
 */
package flipboard.model

class NotificationResponse: FlapObjectResult<List<NotificationItem>>() {

    //检验notificationResponse是否有效
    fun isValid(): Boolean {
        return expireTime > System.currentTimeMillis()
    }


    // 响应失效的时间
    var expireTime: Long = 0

    var itemKey: String = ""
}
