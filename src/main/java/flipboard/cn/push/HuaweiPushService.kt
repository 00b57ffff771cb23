/*
 * Receives callbacks from the push service for token refreshes, incoming messages, upstream send
 * results and token errors. Each override calls super first and then only logs. The token given to
 * onNewToken is not handed to HuaweiPushManager, so that class caches only the token fetched by
 * its own init.
 */
package flipboard.cn.push

import android.util.Log
import com.huawei.hms.push.HmsMessageService
import com.huawei.hms.push.RemoteMessage

/**
 * 华为推送服务
 */
class HuaweiPushService : HmsMessageService() {

    companion object {
        private const val TAG = "HuaweiPushService"
    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        Log.d(TAG, "华为推送 Token 已更新")
        // TODO: 将 Token 发送到你的服务端
    }

    override fun onMessageReceived(message: RemoteMessage) {
        super.onMessageReceived(message)
        Log.d(TAG, "收到推送消息 - From: ${message.from}")

        // 处理数据消息
        val dataOfMap = message.dataOfMap
        // The data map and the notification are checked separately, because a message may carry
        // either one, both or neither.
        if (dataOfMap != null) {
            Log.d(TAG, "数据消息: $dataOfMap")
        }

        // 处理通知消息
        val notification = message.notification
        if (notification != null) {
            Log.d(TAG, "通知消息 - 标题: ${notification.title}, 内容: ${notification.body}")
        }
    }

    override fun onMessageSent(msgId: String) {
        super.onMessageSent(msgId)
        Log.d(TAG, "消息发送成功: $msgId")
    }

    override fun onSendError(msgId: String, exception: Exception) {
        super.onSendError(msgId, exception)
        Log.e(TAG, "消息发送失败: $msgId", exception)
    }

    override fun onTokenError(e: Exception) {
        super.onTokenError(e)
        Log.e(TAG, "Token 错误", e)
    }
}
