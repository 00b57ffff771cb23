/*
 * Builds one fixed sample notification message and passes it straight to NotificationIntentHelper
 * for display. It takes no input, so every call sends the same content apart from its send time.
 */
package flipboard.test

import flipboard.model.ActionURL
import flipboard.model.NotificationMessage
import flipboard.notifications.NotificationIntentHelper
import flipboard.util.appContext

object TestController {

    @JvmStatic
    fun sendTestNotification() {
        val action = ActionURL("flipboardcn://open/item?url=https%3A%2F%2Fmp.weixin.qq.com%2Fs%3F__biz%3DMzI2MTE2NzE4Mg%253D%253D%26chksm%3Df1bb5fe3c6ccd6f5b3e7abf6d34c67be8b7f2cd02d103d35df0db0a469dbb7c187fca90459ae%26idx%3D1%26mid%3D2651946690%26scene%3D0%26sn%3D7fb90bdfa399e5217fea07811ff01fb6%23rd&type=post&id=flipboard-EIgW9bIVThmPQOIBxLOZWg%3Aa%3A2058205389-1527903536", "", null)
        val context = appContext()
        val message = NotificationMessage().apply {
            actionURL = action
            contentImage = ""
            text = "员工赢了！历时三个月的谷歌“AI军事门”风波，终于暂告一段落。"
            title = "员工赢了！历时三个月的谷歌“AI军事门”风波，终于暂告一段落。"
            // Milliseconds become whole seconds, for example 1,700,000,000,123 ms becomes
            // 1,700,000,000 because integer division drops the remainder.
            dateSent = System.currentTimeMillis() / 1000
            expireAt = 0
            group = NotificationMessage.Group()
            ignoreUid = "true"
            usage_event_type = ""
        }
        NotificationIntentHelper.showNotification(context, message, true)
    }
}
