/*
 * Handles the tap on a push notification and then closes at once, since finish runs right after
 * the handling in onCreate. The payload is read from the intent's data URI, or failing that from
 * the "JMessageExtra" extra, and parsed as JSON. Its message id and ROM type are reported to JPush
 * as opened, and the title, content and extras go to resolveExtraData.
 */
package flipboard.activities

import android.os.Bundle
import android.text.TextUtils
import cn.jpush.android.api.JPushInterface
import flipboard.cn.R
import flipboard.push.resolveExtraData
import flipboard.util.defaultLogger
import org.json.JSONObject

/**
 * 此Activity用于接收通知的点击事件
 */
class JPushOpenClickActivity : FlipboardActivity() {
    override fun getPageName(): String {
        return "JPushOpenClick"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_jpush_open_click)
        handleOpenClick()
        finish()
    }

    /**
     * 处理点击事件,解析消息数据内容并上报打开事件
     */
    private fun handleOpenClick() {
        // The data URI is tried first; the extra is read only when the URI is absent or empty.
        var data = if (intent.data!=null)  intent.data!!.toString() else null
        if (TextUtils.isEmpty(data)) {
            data =  if (intent.extras != null)  intent.extras!!.getString("JMessageExtra") else data
        }
        defaultLogger().info("OpenClickActivity msg content is $data")
        if (TextUtils.isEmpty(data)) {
            return
        }
        try {
            val jsonObject = JSONObject(data!!)
            val message = jsonObject.optString("msg_id")
            // optInt gives 0 when "rom_type" is missing, and the value is narrowed to a Byte for
            // the report call.
            val romType = jsonObject.optInt("rom_type").toByte()
            val nTitle = jsonObject.optString("n_title")
            val nContent = jsonObject.optString("n_content")
            val nExtras = jsonObject.optString("n_extras")
            JPushInterface.reportNotificationOpened(this, message, romType)
            resolveExtraData(nExtras.toString(), message, nTitle, nContent)
        } catch (e: Exception) {
            defaultLogger().info("OpenClickActivityparse notification error")
        }
    }

    companion object {


    }
}
