package flipboard.mipush;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.xiaomi.mipush.sdk.MiPushClient;

import flipboard.service.FlapClient;
import flipboard.service.FlipboardManager;
import flipboard.service.PushServiceManager;
import flipboard.service.User;

import rx.schedulers.Schedulers;

/**
 * Push manager for MiPush; the alias last registered with the server is kept in preferences.
 */
public class MiPushServiceManager extends PushServiceManager {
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
     * Returns null when the current push manager is some other kind, so callers must check for
     * null.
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
        // Push is started only for users with push enabled; otherwise every alias is removed.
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
                // The stored alias is cleared before the server call, so local state is cleared
                // even if the call fails.
                setAlias((String) null);
                FlapClient.getService().unregisterNotificationToken(storedAlias)
                        .subscribeOn(Schedulers.io()).subscribe(new MiPushServiceManager$2(this, user, storedAlias));
            }
        } else {
            unregisterAllAliases();
        }

    }

    private void unregisterAllAliases() {
        // With no known alias, every alias reported by the client is removed.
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
        // Skips the server call when this alias is already stored, so registering again does
        // nothing.
        if (isRegistrationAllowed(user) && !service.equals(getStoredAlias())) {
            log.info("registering to server: %s", service);
            FlapClient.getService().registerNotificationToken(service)
                    .subscribeOn(Schedulers.io()).subscribe(new MiPushServiceManager$1(this, user, service));
        }
    }

    /**
     * Null when nothing has been registered.
     */
    private String getStoredAlias() {
        return getPreferences().getString("mipush_alias", null);
    }

    public final void setAlias(String alias) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putString("mipush_alias", alias);
        editor.apply();
    }

    private SharedPreferences getPreferences() {
        return context.getSharedPreferences("flipborad_mipush", 0);
    }

    /**
     * Always false for this manager.
     */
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
}
