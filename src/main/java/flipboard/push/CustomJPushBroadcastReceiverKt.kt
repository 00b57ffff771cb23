@file:JvmName("CustomJPushBroadcastReceiverKt")

package flipboard.push

import android.os.Bundle
import android.text.TextUtils
import flipboard.app.DeepLinkRouter
import flipboard.json.JsonSerializationWrapper
import flipboard.model.NotificationMessage
import flipboard.service.FlipboardManager
import flipboard.util.LongDeepLinkUtils
import flipboard.util.UsageEventUtils
import flipboard.util.log
import org.json.JSONObject

/**
 * Reads the msg_content field of the JPush extras JSON.
 */
fun parseReceivedExtras(msgExtras: String?): NotificationMessage? = parseExtras(msgExtras)

/**
 * Parses a custom message body directly as a payload, without the extras wrapper.
 */
fun parseMessageContent(content: String?) = parsePayload(content)

/**
 * Returns null for empty input, invalid JSON, or JSON without a "msg_content" key; parse errors
 * are only logged, never thrown.
 */
fun parseExtras(msgExtras: String?): NotificationMessage? {
    var msgContent: NotificationMessage? = null
    if (!TextUtils.isEmpty(msgExtras)) {
        log().debug("This message has Extra data")
        try {
            val json = JSONObject(msgExtras!!)
            var it = json.keys()

            while (it.hasNext()) {
                val key = it.next()
                log().debug("\nkey:, value: [" + key + " - " + json.optString(key) + "]")
                // Stops at the first msg_content key; other keys are only logged.
                if (key == "msg_content") {
                    msgContent = parsePayload(json.optString(key))
                    break
                }
            }

        } catch (e: Throwable) {
            log().debug("Get message extra JSON error!")
        }
    }
    return msgContent
}

/**
 * Expects the shape {"data": {...}} and returns just the inner message, or null when content is
 * null or empty.
 */
fun parsePayload(content: String?) = if (content.isNullOrEmpty()) null else JsonSerializationWrapper.readFromString(content!!, Payload::class.java)?.data

/**
 * Tags the foreground source before parsing, so the tag is set even when nothing opens.
 */
fun resolveExtraData(container: String?, serviceMsgId: String?, title: String?, desc: String?) {
    FlipboardManager.instance.setForegroundTag("push_notification")
    val message = parseExtras(container)
    LongDeepLinkUtils.changeLongUrlNotificationMessage(message) {
        // 将msgId、通知栏文字等信息放到 message 里面
        it?.let {
            it.serviceMsgId = serviceMsgId
            it.title = title
            it.text = desc
            // Without a valid action URL the click is neither logged nor routed.
            if (it.actionURL == null || !it.actionURL.isValid()) return@let
            //点击埋点
            UsageEventUtils.logSystemNotification(UsageEventUtils.Companion.PushMessageMethod.clicked, message?.actionURL, message?.usage_event_type, title, message?.serviceMsgId)
            UsageEventUtils.logPushMessageClicked(message?.actionURL, message?.usage_event_type, title, message?.serviceMsgId)
            var bundle = Bundle().also {
                it.putString("extra.title", title)
                it.putString("extra.excerpt", desc)
            }
            // The title and excerpt travel with the deep link so the target screen can show the
            // notification text.
            DeepLinkRouter.instance.openActionURL(it.actionURL, "push_notification", bundle)
        }
    }
}
