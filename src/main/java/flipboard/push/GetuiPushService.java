/*
 * Receives Getui push SDK callbacks and passes them into the app. A new client id triggers
 * ChinaPushServiceManager.refreshRegistration, posted through FlipboardManager. Pass-through
 * payloads are parsed as MiPushReceiver.Payload JSON and shown as notifications. A successful
 * set-tag command result goes to onTopicSubscribed, and the other callbacks only log.
 */
package flipboard.push;

import android.content.Context;
import android.text.TextUtils;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.FeedbackCmdMessage;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.igexin.sdk.message.SetTagCmdMessage;

import flipboard.cn.UserInterestsTracker;
import flipboard.json.JsonSerializationWrapper;
import flipboard.model.NotificationMessage;
import flipboard.notifications.NotificationIntentHelper;
import flipboard.service.FlipboardManager;
import flipboard.util.FlipboardUtil;
import flipboard.util.Log;

public class GetuiPushService extends GTIntentService {
    public static Log log = Log.getLog("getui", FlipboardUtil.isLoggingEnabled());

    @Override
    public void onReceiveServicePid(Context context, int pid) {
        log.debug("onReceiveServicePid: %d", pid);
    }

    @Override
    public void onReceiveClientId(Context context, final String clientId) {
        Log.main.info("onReceiveRegisterResult clientId=" + clientId);
        // When the configured push manager is not a ChinaPushServiceManager, the client id is only
        // logged and no server registration follows.
        final ChinaPushServiceManager manager = ChinaPushServiceManager.getInstance();
        if (manager != null) {
            FlipboardManager.instance.post(new Runnable() {
                @Override
                public void run() {
                    manager.refreshRegistration();
                }
            });
        }
    }

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage message) {
        log.debug("onReceivePassThroughMessage message: %s", message);
        // The payload bytes are decoded with the platform default charset.
        String data = new String(message.getPayload());
        String taskId = message.getTaskId();
        String messageId = message.getMessageId();
        if (!TextUtils.isEmpty(data)) {
            // Getui messages use the same JSON shape as MiPush payloads. A null payload or a
            // missing data field means no notification is shown.
            MiPushReceiver.Payload payload = JsonSerializationWrapper.readFromString(data, MiPushReceiver.Payload.class);
            final NotificationMessage notificationMessage = payload != null ? payload.data : null;
            if (notificationMessage != null) {
                // Task id and message id are joined with a comma. For example, task t1 and message
                // m9 give t1,m9.
                notificationMessage.serviceMsgId = taskId + "," + messageId;
                NotificationIntentHelper.showNotification(context, notificationMessage, true);
                // The interest tracker is told only when a notification was actually shown.
                UserInterestsTracker.INSTANCE.onPushReceived();
            }
        }
    }

    /**
     * 接收 cid 在线状态
     */
    @Override
    public void onReceiveOnlineState(Context context, boolean online) {
        log.debug("onReceiveOnlineState : %s", (online ? "online" : "offline"));
    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage) {
        int cmd = cmdMessage.getAction();
        log.debug("onReceiveCommandResult : %d", cmd);
        // 10006: feedback result, 10009: set-tag result
        if (cmd == 10006) {
            // Feedback results are only logged.
            FeedbackCmdMessage feedbackCmdMsg = (FeedbackCmdMessage) cmdMessage;
            log.debug("sendFeedbackResult : ", feedbackCmdMsg);
        } else if (cmd == 10009) {
            SetTagCmdMessage setTagCmdMsg = (SetTagCmdMessage) cmdMessage;
            final ChinaPushServiceManager manager = ChinaPushServiceManager.getInstance();
            log.info(setTagCmdMsg.getSn());
            log.info(setTagCmdMsg.getCode());
            final String code = setTagCmdMsg.getCode();
            // A code that does not parse as an integer throws out of this callback. Only code 0
            // counts as success, and nothing is reported when no ChinaPushServiceManager is
            // configured.
            if (manager != null && Integer.parseInt(setTagCmdMsg.getCode()) == 0) {
                FlipboardManager.instance.post(new Runnable() {
                    @Override
                    public void run() {
                        ChinaPushServiceManager.onTopicSubscribed(code);
                    }
                });
            }
        }
    }
}
