/*
 * Receives data messages from the push SDK as a DataMessageCallbackService subclass.
 * processMessage lets the base class handle each message first, then logs its title, content and
 * extra data, catching any exception raised while reading the extras.
 */
package flipboard.cn.push

import android.content.Context
import android.util.Log

import com.heytap.msp.push.mode.DataMessage
import com.heytap.msp.push.service.DataMessageCallbackService

/**
 * OPPO 推送消息接收器
 * 处理 OPPO 推送消息回调
 */
class OppoPushReceiver : DataMessageCallbackService() {
    
    companion object {
        private const val TAG = "OppoPushReceiver"
    }
    
    override fun processMessage(context: Context, message: DataMessage) {
        super.processMessage(context, message)
        
        Log.d(TAG, "收到推送消息")
        Log.d(TAG, "标题: ${message.title}")
        Log.d(TAG, "内容: ${message.content}")
        Log.d(TAG, "数据: ${message.dataExtra}")
        
        // 读取消息附加数据
        try {
            val dataExtra = message.dataExtra
        } catch (e: Exception) {
            Log.e(TAG, "处理消息失败", e)
        }
    }
}
