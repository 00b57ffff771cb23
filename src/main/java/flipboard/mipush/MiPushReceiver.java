/*
 * Handles MiPush callbacks. Pass-through messages that the push service did not display itself are
 * parsed from JSON and shown as local notifications. Successful register, set-alias and
 * unset-alias command results store their first argument in regId or alias on this receiver and
 * post a task to FlipboardManager. The tasks reconcile the push manager's alias with the device id
 * and register it with the server as "xiaomi_" plus the alias.
 */
package flipboard.mipush;

import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import flipboard.json.JsonSerializationWrapper;
import flipboard.model.NotificationMessage;
import flipboard.notifications.NotificationIntentHelper;
import flipboard.service.FlipboardManager;
import flipboard.util.Log;

import java.util.List;

public class MiPushReceiver extends PushMessageReceiver {
    public static Log log = Log.getLog("mipush");

    @Override
    public void onReceiveMessage(Context context, MiPushMessage miPushMessage) {
        log.info("Received message: %s", miPushMessage);
        String content = miPushMessage.getContent();
        // isNotified is true when MiPush already showed the message itself; only messages it did
        // not show, and that have content, are shown here.
        if (!miPushMessage.isNotified() && !TextUtils.isEmpty(content)) {
            NotificationMessage message = parseMessage(content);
            if (message != null) {
                // The push service's message id travels with the message to the notification
                // helper.
                message.serviceMsgId = miPushMessage.getMessageId();
                NotificationIntentHelper.showNotification(context, message, true);
            }
        }
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage commandMessage) {
        log.info("Command result: %s", commandMessage);
        // Non-zero result codes are failures and only reach the log above.
        if (commandMessage.getResultCode() == 0) {
            String command = commandMessage.getCommand();
            List<String> arguments = commandMessage.getCommandArguments();
            // The first command argument is the registration id or alias; both reads tolerate a
            // null or short argument list.
            String param = (arguments != null && arguments.size() > 0) ? arguments.get(0) : null;
            String userAccount = (arguments != null && arguments.size() > 1) ? arguments.get(1) : null;


            // Null when the active push manager is not a MiPushServiceManager, in which case no
            // task is posted.
            MiPushServiceManager pushServiceManager = MiPushServiceManager.getInstance();
            switch (command) {
                case "register":
                    regId = param;
                    // 设置alias
                    if (pushServiceManager != null) {
                        FlipboardManager.instance.post(new AliasAfterRegisterTask(this, pushServiceManager));
                    }
                    break;
                case "set-alias":
                    alias = param;
                    // 设置alias
                    if (pushServiceManager != null) {
                        FlipboardManager.instance.post(new AliasSetTask(this, pushServiceManager));
                    }
                    break;
                case "unset-alias":
                    alias = param;
                    // 取消alias
                    if (pushServiceManager != null) {
                        FlipboardManager.instance.post(new AliasUnsetTask(this, pushServiceManager));
                    }
                    break;
                default:
                    log.warning("Unhandled command result: %s", commandMessage);
            }
        }
    }

    /**
     * Written by onCommandResult and read by the posted tasks, each of which holds this receiver.
     */
    String regId;
    String alias;

    /**
     * Null when the reader yields nothing or the envelope has no data.
     */
    private static NotificationMessage parseMessage(String payload) {
        MiPushReceiver$Payload result = JsonSerializationWrapper.readFromString(payload, MiPushReceiver$Payload.class);
        return result != null ? result.data : null;
    }

    /**
     * Runs after registration and makes the device id (udid) the only alias set with the SDK.
     */
    static class AliasAfterRegisterTask implements Runnable {
        final MiPushReceiver receiver;
        final MiPushServiceManager manager;

        AliasAfterRegisterTask(MiPushReceiver mipushreceiver, MiPushServiceManager pushServiceManager) {
            this.receiver = mipushreceiver;
            this.manager = pushServiceManager;
        }

        @Override
        public void run() {
            MiPushServiceManager pushServiceManager = this.manager;
            String regId = this.receiver.regId;

            String oldAlias = pushServiceManager.alias;
            String xiaomiAlias = FlipboardManager.instance.getUdid();
            // Example: with udid U and SDK aliases [old, U], old is unset, U is adopted and then
            // registered below; if the manager already holds U, the scan is skipped.
            if (TextUtils.isEmpty(oldAlias) || !xiaomiAlias.equals(oldAlias)) {
                for (String alias : MiPushClient.getAllAlias(this.manager.getContext())) {
                    if (alias.equals(xiaomiAlias)) {
                        this.manager.alias = alias;
                        MiPushServiceManager.log.info("alias already set: %s", alias);
                    } else {
                        MiPushClient.unsetAlias(this.manager.getContext(), alias, null);
                        MiPushServiceManager.log.info("un-setting alias: %s", alias);
                    }
                }
                if (!xiaomiAlias.equals(this.manager.alias)) {
                    // Cleared so the registration below is skipped until the SDK confirms the new
                    // alias through a set-alias result.
                    this.manager.alias = null;
                    MiPushServiceManager.log.info("setting alias: %s", xiaomiAlias);
                    MiPushClient.setAlias(this.manager.getContext(), xiaomiAlias, null);
                }
            }
            // registerAlias itself skips the server call when "xiaomi_" plus the alias is already
            // stored.
            if (!TextUtils.isEmpty(this.manager.alias)) {
                this.manager.registerAlias("xiaomi_" + this.manager.alias, FlipboardManager.instance.user);
            }
        }
    }

    /**
     * Adopts the alias confirmed by a set-alias result and registers it with the server.
     */
    static class AliasSetTask implements Runnable {
        final MiPushReceiver receiver;
        final MiPushServiceManager manager;

        AliasSetTask(MiPushReceiver mipushreceiver, MiPushServiceManager pushServiceManager) {
            this.receiver = mipushreceiver;
            this.manager = pushServiceManager;
        }

        @Override
        public void run() {
            this.manager.alias = this.receiver.alias;
            this.manager.registerAlias("xiaomi_" + this.manager.alias, FlipboardManager.instance.user);
        }
    }

    static class AliasUnsetTask implements Runnable {
        final MiPushReceiver receiver;
        final MiPushServiceManager manager;

        AliasUnsetTask(MiPushReceiver mipushreceiver, MiPushServiceManager pushServiceManager) {
            this.receiver = mipushreceiver;
            this.manager = pushServiceManager;
        }

        @Override
        public void run() {
            String alias = this.receiver.alias;
            // Clears the manager's alias only if it is the one removed; the server registration
            // and the stored alias are left as they are.
            if (alias != null && alias.equals(this.manager.alias)) {
                this.manager.alias = null;
            }
        }
    }
}
