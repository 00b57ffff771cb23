/*
 * Receives callbacks from the Xiaomi push SDK and passes them on to the app. Pass-through messages
 * carrying JSON are parsed into a NotificationMessage, which the app then displays. Notified,
 * clicked and arrived messages are only logged. Successful registration and command results go to
 * the ChinaPushServiceManager singleton through Runnables posted with
 * FlipboardManager.instance.post, so none of that manager work runs inside the SDK callback
 * itself. Alias results are written to the alias field first, and the posted Runnable reads that
 * field when it runs.
 */
package flipboard.push;

import android.content.Context;
import androidx.annotation.Nullable;
import android.text.TextUtils;

import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import flipboard.cn.UserInterestsTracker;
import flipboard.json.JsonSerializable;
import flipboard.json.JsonSerializationWrapper;
import flipboard.model.NotificationMessage;
import flipboard.notifications.NotificationIntentHelper;
import flipboard.service.FlipboardManager;
import flipboard.util.FlipboardUtil;
import flipboard.util.Log;

import java.util.List;

public class MiPushReceiver extends PushMessageReceiver {
    /**
     * Shared by every instance; whether debug output is enabled is fixed when the class is loaded.
     */
    public static Log log = Log.getLog("mipush", FlipboardUtil.isLoggingEnabled());
    private String regId;
    private String alias;

    public MiPushReceiver() {

    }

    @Override
    public void onReceiveMessage(Context context, MiPushMessage message) {
        log.debug("Received message: %s", message);
    }

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        super.onReceivePassThroughMessage(context, message);
        log.debug("onReceivePassThroughMessage message: %s", message);
        String content = message.getContent();
        // Skips messages the SDK has already displayed and messages with null or empty content, so
        // a message is never shown twice and parsing is never attempted on nothing.
        if (!message.isNotified() && !TextUtils.isEmpty(content)) {
            // Pass-through messages are shown by the app itself
            NotificationMessage nm = parseMessage(content);
            if (nm != null) {
                // Copies the SDK message id onto the parsed model before display, so the shown
                // notification carries it.
                nm.serviceMsgId = message.getMessageId();
                NotificationIntentHelper.showNotification(context, nm, true);
                // Runs only after a payload parses and is shown; an unparseable body produces no
                // notification and no tracking call.
                UserInterestsTracker.INSTANCE.onPushReceived();
            }

        }
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        super.onNotificationMessageClicked(context, message);
        log.debug("onNotificationMessageClicked message: %s", message);
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        super.onNotificationMessageArrived(context, message);
        log.debug("onNotificationMessageArrived message: %s", message);
    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        super.onReceiveRegisterResult(context, message);
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        // First command argument, or null when the argument list is null or empty; for a
        // successful register it is the registration id that gets logged.
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        if ("register".equals(command)) {
            // Only a result code of 0 is acted on; any other code leaves the registration
            // untouched apart from the super call.
            if (message.getResultCode() == 0L) {
                Log.main.info("xiaomi mipush onReceiveRegisterResult regId=" + cmdArg1);
                ChinaPushServiceManager manager = ChinaPushServiceManager.getInstance();
                // When no manager instance exists, the result is dropped and nothing is refreshed.
                if (manager != null) {
                    FlipboardManager.instance.post(new Runnable() {
                        @Override
                        public void run() {
                            manager.refreshRegistration();
                        }
                    });
                }
            }

        }
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        log.debug("Command result: %s", message);
        // Failed commands are only logged above and never reach the manager.
        if (message.getResultCode() == 0L) {
            String command = message.getCommand();
            List<String> arguments = message.getCommandArguments();
            String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
            final ChinaPushServiceManager manager = ChinaPushServiceManager.getInstance();
            switch (command) {
                case "set-alias":
                    // Saved to the field rather than captured, because the posted Runnable reads
                    // alias at the moment it runs.
                    alias = cmdArg1;
                    if (manager != null) {
                        FlipboardManager.instance.post(new Runnable() {
                            @Override
                            public void run() {
                                manager.updateAlias(alias);
                            }
                        });
                    }
                    break;
                case "unset-alias":
                    alias = cmdArg1;
                    if (manager != null) {
                        FlipboardManager.instance.post(new Runnable() {
                            @Override
                            public void run() {
                                manager.clearAlias(alias);
                            }
                        });
                    }
                    break;
                case "subscribe-topic":
                    if (manager != null) {
                        // Copied to a local so the Runnable can capture it; the topic callbacks
                        // are static but still run only when a manager exists.
                        String topic = cmdArg1;
                        FlipboardManager.instance.post(new Runnable() {
                            @Override
                            public void run() {
                                ChinaPushServiceManager.onTopicSubscribed(topic);
                            }
                        });
                    }
                    break;
                case "unsubscibe-topic":
                    if (manager != null) {
                        String topic = cmdArg1;
                        FlipboardManager.instance.post(new Runnable() {
                            @Override
                            public void run() {
                                ChinaPushServiceManager.onTopicUnsubscribed(topic);
                            }
                        });
                    }
                    break;
                // Any other successful command is reported only as a warning.
                default:
                    log.warning("Unhandled command result: %s", message);
                    break;
            }
        }
    }

    @Nullable
    private static NotificationMessage parseMessage(String rawMessage) {
        // Expects an object whose data field holds the notification; the result is null if reading
        // fails or data is absent, and callers must check for that.
        Payload payload = JsonSerializationWrapper.readFromString(rawMessage, Payload.class);
        return payload != null ? payload.data : null;
    }

    /**
     * A wrapper used only to read the data member out of the pass-through JSON.
     */
    public static class Payload extends JsonSerializable {
        public NotificationMessage data;
    }
}
