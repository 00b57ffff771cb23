/*
 * Connects the app's push service layer to MiPush. syncUser registers the device with MiPush; the
 * result reaches MiPushReceiver, which sets the alias and calls back into registerAlias.
 * registerAlias tells the server about "xiaomi_" plus the alias and, on success, stores that value
 * in shared preferences so the same value is not sent twice. removeUser clears the stored value
 * and asks the server to unregister it. When registration is not allowed, both paths unset the
 * aliases and unregister from MiPush. All of this is skipped while push is disabled.
 */
package flipboard.mipush;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.xiaomi.mipush.sdk.MiPushClient;

import flipboard.model.FlapObjectResult;
import flipboard.service.FlapClient;
import flipboard.service.FlipboardManager;
import flipboard.service.PushServiceManager;
import flipboard.service.User;
import flipboard.toolbox.rx.ObserverAdapter;
import flipboard.util.Log;

import rx.schedulers.Schedulers;

public class MiPushServiceManager extends PushServiceManager {
    /**
     * Alias confirmed with the MiPush SDK, without the prefix; the stored preference holds the
     * prefixed value sent to the server.
     */
    String alias = null;

    public MiPushServiceManager(Context context) {
        super(context);
    }

    /**
     * The base's context, for the receiver callbacks in this package.
     */
    final Context getContext() {
        return context;
    }

    /**
     * Null, with an error logged, when the app's push manager is another kind.
     */
    static MiPushServiceManager getInstance() {
        PushServiceManager pushServiceManager = FlipboardManager.instance.pushServiceManager;
        if (pushServiceManager != null && pushServiceManager instanceof MiPushServiceManager) {
            return (MiPushServiceManager) pushServiceManager;
        } else {
            log.error("MiPushServiceManager not available");
            return null;
        }
    }

    @Override
    public final void syncUser(User user) {
        if (FlipboardManager.instance.pushDisabled) {
            return;
        }
        if (isRegistrationAllowed(user)) {
            log.info("initialize MiPush: %s %s", context.getPackageName(), Integer.valueOf(android.os.Process.myPid()));
            MiPushClient.registerPush(context, "YOUR_MIPUSH_APP_ID", "YOUR_MIPUSH_APP_KEY");
        } else {
            unregisterAllAliases();
        }

    }

    @Override
    public final void removeUser(User user) {
        if (FlipboardManager.instance.pushDisabled) {
            return;
        }
        if (isRegistrationAllowed(user)) {
            log.warning("un-setting alias from server.");
            if (isRegistrationAllowed(user) && getStoredAlias() != null) {
                String storedAlias = getStoredAlias();
                // The stored value is cleared before the server replies, and a failed unregister
                // is only logged, so it is not retried from here.
                setAlias((String) null);
                FlapClient.getService().unregisterNotificationToken(storedAlias)
                        .subscribeOn(Schedulers.io()).subscribe(new UnregisterAliasObserver(this, user, storedAlias));
            }
        } else {
            unregisterAllAliases();
        }

    }

    private void unregisterAllAliases() {
        // With no alias in memory there is no single alias to remove, so every alias the SDK
        // reports is unset.
        if (TextUtils.isEmpty(alias)) {
            for (String registeredAlias : MiPushClient.getAllAlias(context)) {
                MiPushClient.unsetAlias(context, registeredAlias, null);
                log.info("un-setting alias: %s", registeredAlias);
            }
        } else {
            MiPushClient.unsetAlias(context, alias, null);
            log.info("un-setting alias: %s", alias);
        }
        MiPushClient.unregisterPush(context);
    }

    final void registerAlias(final String service, final User user) {
        // Skips the server call when the prefixed alias equals the stored one; the stored value is
        // written only on success.
        if (isRegistrationAllowed(user) && !service.equals(getStoredAlias())) {
            log.info("registering to server: %s", service);
            FlapClient.getService().registerNotificationToken(service)
                    .subscribeOn(Schedulers.io()).subscribe(new RegisterAliasObserver(this, user, service));
        }
    }

    private String getStoredAlias() {
        return getPreferences().getString("mipush_alias", null);
    }

    public final void setAlias(String alias) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putString("mipush_alias", alias);
        editor.apply();
    }

    private SharedPreferences getPreferences() {
        // Mode 0 is MODE_PRIVATE.
        return context.getSharedPreferences("flipborad_mipush", 0);
    }

    public final boolean isSupported(Context context) {
        return false;
    }

    @Override
    public final void reportClick(String messageId) {
        MiPushClient.reportMessageClicked(context, messageId);
    }

    @Override
    public final boolean isAliasEnabled() {
        return true;
    }

    static class RegisterAliasObserver extends ObserverAdapter<FlapObjectResult> {
        final MiPushServiceManager manager;
        final User user;
        final String service;

        RegisterAliasObserver(MiPushServiceManager mipushservicemanager, User user, String s) {
            this.manager = mipushservicemanager;
            this.user = user;
            this.service = s;
        }

        @Override
        public void onCompleted() {
            PushServiceManager.log.info("Device registered on server: %s, %s", this.user, this.service);
            // Recording the value turns later registerAlias calls with it into no-ops.
            this.manager.setAlias(this.service);
        }

        @Override
        public void onError(Throwable throwable) {
            Log.defaultLog.warning("registerNotification failed: %s", throwable);
            // Clearing it lets the next registerAlias call retry.
            this.manager.setAlias((String) null);
        }
    }

    static class UnregisterAliasObserver extends ObserverAdapter<FlapObjectResult> {
        final MiPushServiceManager manager;
        final User user;
        final String service;

        UnregisterAliasObserver(MiPushServiceManager mipushservicemanager, User user, String s) {
            this.manager = mipushservicemanager;
            this.user = user;
            this.service = s;
        }

        @Override
        public void onCompleted() {
            PushServiceManager.log.info("Device unregistered on server: %s, %s", this.user, this.service);
        }

        @Override
        public void onError(Throwable throwable) {
            // Failure is only logged; removeUser already cleared the stored alias.
            Log.defaultLog.warning("unregisterNotification failed: %s", throwable);
        }
    }
}
