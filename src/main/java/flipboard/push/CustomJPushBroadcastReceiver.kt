/*
 * Receives JPush broadcasts and dispatches on the intent action. A registration id goes to
 * RegistrationIdUtils. A custom message is parsed from its MESSAGE extra and shown as a local
 * notification. A received system notification is parsed from the EXTRA bundle string for usage
 * logging, and the unread count is refreshed. An opened notification is handed to resolveExtraData
 * for routing. Parsing uses the top-level functions in CustomJPushBroadcastReceiverKt, which yield
 * null on empty content, so those branches then skip their message work.
 */
package flipboard.push

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import flipboard.cn.UserInterestsTracker
import flipboard.gui.notifications.NotificationPushNumNetWorkUtils
import flipboard.notifications.NotificationIntentHelper
import flipboard.service.FlapClient
import flipboard.util.FlipboardUtil
import flipboard.util.Log
import flipboard.util.RegistrationIdUtils
import flipboard.util.UsageEventUtils

/**
 * 自定义接收器
 * <p>
 * 接收一些Registration Id 注册，用户自定义消息，通知，通知点击等等事件.
 */
class CustomJPushBroadcastReceiver : BroadcastReceiver() {

    /**
     * Created per receiver instance, so the CDN-log flag is read once, when the receiver is
     * constructed.
     */
    val log = Log.create("CustomJPushBroadcastReceiver", FlipboardUtil.isCdnLogEnabled())

    override fun onReceive(context: Context, intent: Intent?) {
        val action = intent?.action
        log.debug("onReceive action=" + action)
        // Runs before the null check, so every broadcast triggers the uid sync, even one with no
        // intent or no action.
        FlapClient.syncUserUid()
        // A null intent or action falls through silently, and an action that matches no branch
        // below is ignored as well.
        if (intent != null && action != null) {

            val bundle = intent.extras
            when (action) {
                "cn.jpush.android.intent.REGISTRATION" -> {
                    //Registration Id 注册成功的广播
                    val regId = intent.getStringExtra("cn.jpush.android.REGISTRATION_ID")
                    RegistrationIdUtils.updateRegistrationId(context, regId)
                }
                "cn.jpush.android.intent.MESSAGE_RECEIVED" -> {
                    //用户收到自定义消息时触发。
                    val title = intent.getStringExtra("cn.jpush.android.TITLE")
                    val message = intent.getStringExtra("cn.jpush.android.MESSAGE")
                    val msgId = intent.getStringExtra("cn.jpush.android.MSG_ID")
                    log.debug("title=$title; message=$message")
                    // A null result, from an empty message or a Payload with no data, skips both
                    // the display and the interest tracking.
                    parseMessageContent(message)?.let {
                        it.serviceMsgId = msgId
                        NotificationIntentHelper.displayNotification(context, it, true, true)
                        UserInterestsTracker.onPushReceived()
                    }
                }
                "cn.jpush.android.intent.NOTIFICATION_RECEIVED" -> {
                    // user received message
                    val content = bundle?.getString("cn.jpush.android.EXTRA")
                    val msgId = intent.getStringExtra("cn.jpush.android.MSG_ID")
                    val title = intent.getStringExtra("cn.jpush.android.NOTIFICATION_CONTENT_TITLE")
                    val notificationDesc = intent.getStringExtra("cn.jpush.android.ALERT")
                    // Title and text from the intent overwrite whatever the parsed msg_content
                    // carried before the received event is logged. The unread-count update after
                    // this block runs even when parsing yields null.
                    parseReceivedExtras(content)?.let { message ->
                        message.serviceMsgId = msgId
                        message.title = title
                        message.text = notificationDesc
                        UsageEventUtils.logSystemNotification(UsageEventUtils.Companion.PushMessageMethod.received, message.actionURL, message.usage_event_type, title, msgId)
                        UserInterestsTracker.onPushReceived()
                    }

                    //更新通知栏未读信息数量
                    NotificationPushNumNetWorkUtils.updatePushNum()

                }
                "cn.jpush.android.intent.NOTIFICATION_OPENED" -> {
                    //用户在通知栏点击通知时触发
                    log.debug("用户打开了通知")
                    val content = bundle?.getString("cn.jpush.android.EXTRA")
                    val msgId = intent.getStringExtra("cn.jpush.android.MSG_ID")
                    val title = intent.getStringExtra("cn.jpush.android.NOTIFICATION_CONTENT_TITLE")
                    val desc = intent.getStringExtra("cn.jpush.android.ALERT")
                    // Routing happens in resolveExtraData, which also sets the foreground tag to
                    // push_notification before parsing.
                    resolveExtraData(content, msgId, title, desc)
                }
            }
        }
    }

    companion object
}
