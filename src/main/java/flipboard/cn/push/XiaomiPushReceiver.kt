/*
 * Receives Mi Push SDK callbacks and mostly turns them into log lines. Its one other action
 * launches the app when a notification is tapped. Registration and alias/topic results branch on
 * the command string, and the result code decides success or failure. No state is kept between
 * callbacks, so each call stands alone in whatever order the SDK delivers them.
 */
package flipboard.cn.push

import android.content.Context
import android.content.Intent
import android.util.Log
import com.xiaomi.mipush.sdk.MiPushCommandMessage
import com.xiaomi.mipush.sdk.MiPushMessage
import com.xiaomi.mipush.sdk.PushMessageReceiver

/**
 * 小米推送消息接收器
 */
class XiaomiPushReceiver : PushMessageReceiver() {
    
    /**
     * 注册结果回调
     */
    override fun onReceiveRegisterResult(context: Context, message: MiPushCommandMessage) {
        val command = message.command
        val arguments = message.commandArguments!!
        // Missing positions become null rather than failing, so a one-element argument list gives
        // cmdArg2 null.
        val cmdArg1 = if (arguments.isNotEmpty()) arguments[0] else null
        val cmdArg2 = if (arguments.size > 1) arguments[1] else null
        
        // A command string matching no branch is ignored, with nothing logged.
        when (command) {
            "register" -> {
                val regId = cmdArg1
                // A result code of exactly 0 counts as success, and any other value is logged as
                // an error together with the code.
                if (message.resultCode == 0L) {
                    Log.d("XiaomiPushReceiver", "小米推送注册成功，RegId: $regId")
                } else {
                    Log.e("XiaomiPushReceiver", "小米推送注册失败，错误码: ${message.resultCode}")
                }
            }
            "set-alias" -> {
                if (message.resultCode == 0L) {
                    Log.d("XiaomiPushReceiver", "设置别名成功: $cmdArg1")
                } else {
                    Log.e("XiaomiPushReceiver", "设置别名失败，错误码: ${message.resultCode}")
                }
            }
            "unset-alias" -> {
                if (message.resultCode == 0L) {
                    Log.d("XiaomiPushReceiver", "删除别名成功")
                } else {
                    Log.e("XiaomiPushReceiver", "删除别名失败，错误码: ${message.resultCode}")
                }
            }
            "subscribe-topic" -> {
                if (message.resultCode == 0L) {
                    Log.d("XiaomiPushReceiver", "订阅标签成功: $cmdArg1")
                } else {
                    Log.e("XiaomiPushReceiver", "订阅标签失败，错误码: ${message.resultCode}")
                }
            }
            "unsubscibe-topic" -> {
                if (message.resultCode == 0L) {
                    Log.d("XiaomiPushReceiver", "取消订阅标签成功: $cmdArg1")
                } else {
                    Log.e("XiaomiPushReceiver", "取消订阅标签失败，错误码: ${message.resultCode}")
                }
            }
        }
    }
    
    /**
     * 通知消息点击回调
     */
    override fun onNotificationMessageClicked(context: Context, message: MiPushMessage) {
        Log.d("XiaomiPushReceiver", "用户点击通知 - 标题: ${message.title}, 内容: ${message.content}")
        
        // 打开应用
        context.let {
            val packageManager = it.packageManager
            // This returns null when the package has no launch activity, and then the safe-call
            // below skips starting anything.
            val intent = packageManager.getLaunchIntentForPackage(it.packageName)
            intent?.apply {
                // NEW_TASK is needed because a receiver context is not an activity. CLEAR_TOP
                // brings an existing instance forward by dropping activities above it.
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                putExtra("from_push", true)
                // Extras are copied after from_push, so a push extra with that key would replace
                // the marker.
                message.extra?.forEach { (key, value) ->
                    putExtra(key, value)
                }
                it.startActivity(this)
            }
        }
    }
    
    /**
     * 通知消息到达回调
     */
    override fun onNotificationMessageArrived(context: Context, message: MiPushMessage) {
        Log.d("XiaomiPushReceiver", "收到通知 - 标题: ${message.title}, 内容: ${message.content}")
    }
    
    /**
     * 透传消息回调
     */
    override fun onReceivePassThroughMessage(context: Context, message: MiPushMessage) {
        Log.d("XiaomiPushReceiver", "收到透传消息 - 标题: ${message.title}, 内容: ${message.content}")
    }
    
    /**
     * 命令结果回调
     */
    override fun onCommandResult(context: Context, message: MiPushCommandMessage) {
        // Only the command name and result code are logged, and arguments are not inspected here.
        Log.d("XiaomiPushReceiver", "命令结果: ${message.command}, 结果码: ${message.resultCode}")
    }

    companion object {
        private const val TAG = "XiaomiPushReceiver"
    }
}
