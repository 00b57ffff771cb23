/*
 * Handles vivo push SDK callbacks. A notification click relaunches the app's launcher activity
 * with a from_push flag and each custom message parameter as extras. Registration only logs the
 * regId. Failures while handling a click are logged and swallowed.
 */
package flipboard.cn.push

import android.content.Context
import android.content.Intent
import android.util.Log
import com.vivo.push.model.UPSNotificationMessage
import com.vivo.push.sdk.OpenClientPushMessageReceiver

/**
 * VIVO 推送消息接收器
 * 使用 OpenClientPushMessageReceiver
 */
class VivoPushReceiver : OpenClientPushMessageReceiver() {

    companion object {
        private const val TAG = "VivoPushReceiver"
    }

    /**
     * 用户点击通知消息回调
     * @param context 上下文
     * @param message 通知消息内容
     */
    override fun onNotificationMessageClicked(context: Context, message: UPSNotificationMessage) {
        Log.d(TAG, "用户点击通知")
        Log.d(TAG, "标题: ${message.title}")
        Log.d(TAG, "内容: ${message.content}")

        try {
            // 启动主Activity并传递消息数据
            val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)
                ?.apply {
                    // NEW_TASK is needed because the receiver context is not an activity.
                    // CLEAR_TOP reuses an existing instance and removes activities above it.
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                    // Custom params are added after this flag, so a param keyed "from_push"
                    // replaces this value.
                    putExtra("from_push", true)
                    // 添加自定义参数
                    message.params?.forEach { (key, value) ->
                        putExtra(key, value)
                    }
                }
            
            // The intent is null when the package has no launcher activity; in that case nothing
            // is started.
            intent?.let {
                context.startActivity(it)
            }
        } catch (e: Exception) {
            Log.e(TAG, "处理通知点击失败", e)
        }
    }

    /**
     * 接收到 RegId
     * @param context 上下文
     * @param regId Registration ID
     */
    override fun onReceiveRegId(context: Context, regId: String) {
        // The regId is only logged here, not stored or forwarded.
        Log.d(TAG, "VIVO 推送注册成功，RegId: $regId")
    }
}
