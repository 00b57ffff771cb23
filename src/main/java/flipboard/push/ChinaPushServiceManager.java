/*
 * Shared base for push providers that identify the device by an alias. It keeps the alias the
 * provider holds in currentAlias, and the prefixed token the Flipboard server last accepted in
 * shared preferences under push_alias. syncUser registers or unregisters with the provider
 * according to isRegistrationAllowed. refreshRegistration and updateAlias prefix the alias with
 * getAliasPrefix and send it through registerToServer. A successful server call stores the token
 * with saveAlias, so a repeat of the same token skips the request, and removeUser reads that
 * stored token to unregister it. Subclasses supply the provider calls and the preferences file.
 */
package flipboard.push;

import android.content.Context;
import android.content.SharedPreferences;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.text.TextUtils;

import flipboard.model.FlapObjectResult;
import flipboard.service.FlapClient;
import flipboard.service.FlipboardManager;
import flipboard.service.PushServiceManager;
import flipboard.service.User;
import flipboard.toolbox.rx.ObserverAdapter;
import flipboard.util.Log;

import java.util.List;

import rx.schedulers.Schedulers;

public abstract class ChinaPushServiceManager extends PushServiceManager {
    /**
     * Alias the push provider holds for this device, without the prefix. It is null until
     * setAlias, updateAlias or a subclass assigns it, and clearAlias can reset it.
     */
    String currentAlias = null;

    ChinaPushServiceManager(Context context) {
        super(context);
    }

    /**
     * Asks setAlias only when the held alias is empty or differs from the udid. A subclass may set
     * currentAlias during setAlias, which is why currentAlias is checked again before registering.
     * setUserAccount runs at the end in every case.
     */
    final void refreshRegistration() {
        final String alias = FlipboardManager.instance.getUdid();
        if (TextUtils.isEmpty(currentAlias) || !alias.equals(currentAlias)) {
            setAlias(alias);
        }
        if (!TextUtils.isEmpty(currentAlias)) {
            registerToServer(getAliasPrefix() + currentAlias, FlipboardManager.instance.user);
        }
        setUserAccount();
    }

    /**
     * After the provider removed an alias, forgets it only if it is the one this manager holds.
     */
    final void clearAlias(String alias) {
        // A null or different alias leaves currentAlias untouched, so removing an old alias late
        // does not drop the current one.
        if (alias != null && alias.equals(currentAlias)) {
            currentAlias = null;
        }
    }

    /**
     * registerToServer skips the network call when the prefixed token equals the stored one.
     */
    final void updateAlias(String alias) {
        currentAlias = alias;
        registerToServer(getAliasPrefix() + alias, FlipboardManager.instance.user);
    }

    @Override
    public final void syncUser(@NonNull final User user) {
        // With push disabled globally, neither provider registration nor unregistration happens.
        if (FlipboardManager.instance.pushDisabled) {
            return;
        }
        if (isRegistrationAllowed(user)) {
            registerPush();
        } else {
            unregisterPush();
        }
    }

    @Override
    public final void removeUser(@NonNull final User user) {
        if (FlipboardManager.instance.pushDisabled) {
            return;
        }
        // For a user who may still register, only the server token is dropped and the provider
        // registration stays. Otherwise the provider is unregistered and the stored token is left
        // as it is.
        if (isRegistrationAllowed(user)) {
            log.info("un-setting alias from server.");
            if (isRegistrationAllowed(user) && getRegisteredAlias() != null) {
                final String alias = getRegisteredAlias();
                // The stored token is cleared before the request finishes, so a failed unregister
                // is not retried from here, and a later registerToServer sends the token again.
                saveAlias(null);
                FlapClient.getService().unregisterNotificationToken(alias).subscribeOn(Schedulers.io()).subscribe(new ObserverAdapter<FlapObjectResult>() {
                    @Override
                    public void onCompleted() {
                        log.debug("Device unregistered on server: %s, %s", user, alias);
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.main.info("unregisterNotification failed: %s", e);
                    }
                });
            }
        } else {
            unregisterPush();
        }
    }

    private void registerToServer(@NonNull final String token, final User user) {
        if (!isRegistrationAllowed(user)) {
            return;
        }
        // Example: once xiaomi_ plus the udid has been accepted and saved, sending the same token
        // again returns here without a request. Two calls made before the first completes both
        // still go out.
        if (token.equals(getRegisteredAlias())) {
            return;
        }
        log.debug("registering to server: %s", token);
        // register to server
        FlapClient.getService().registerNotificationToken(token).subscribeOn(Schedulers.io()).subscribe(new ObserverAdapter<FlapObjectResult>() {
            @Override
            public void onCompleted() {
                log.debug("Device registered on server: %s, %s", user, token);
                // The token is stored only after the server accepts it, which is what lets later
                // identical calls skip the request.
                saveAlias(token);
            }

            @Override
            public void onError(Throwable e) {
                Log.main.info("registerNotification failed: %s", e);
                // On failure, removeUser runs for this user. For a user who may register, it
                // unregisters whichever older token is still stored, if any.
                removeUser(user);
            }
        });
    }

    @Nullable
    public static ChinaPushServiceManager getInstance() {
        PushServiceManager instance = FlipboardManager.instance.pushServiceManager;
        // Null means no manager is configured or the configured one is not alias-based, so every
        // caller must check for null.
        if (instance == null || !(instance instanceof ChinaPushServiceManager)) {
            log.warning("ChinaPushServiceManager not available");
            return null;
        } else {
            return (ChinaPushServiceManager) instance;
        }
    }

    public abstract void subscribeTopic(Context context, String topic);

    public abstract void unsubscribeTopic(Context context, String topic);

    public abstract List<String> getTopics();

    @Nullable
    private String getRegisteredAlias() {
        // Prefixed token last accepted by the server, or null when none was saved or it was
        // cleared.
        return getPreferences().getString("push_alias", null);
    }

    public final void saveAlias(String alias) {
        SharedPreferences.Editor editor = getPreferences().edit();
        // Writing null removes the entry, so getRegisteredAlias returns null afterwards. apply
        // writes to disk asynchronously.
        editor.putString("push_alias", alias);
        editor.apply();
    }

    protected abstract void registerPush();

    protected abstract void unregisterPush();

    protected abstract void setAlias(String alias);

    protected abstract void setUserAccount();

    protected abstract String getAliasPrefix();

    protected abstract SharedPreferences getPreferences();

    /**
     * Only logs. The Getui command callback posts this through FlipboardManager after a set-tag
     * result with code 0.
     */
    static void onTopicSubscribed(String topic) {
        log.debug("onTopicSubscribed topic: %s", topic);
    }

    static void onTopicUnsubscribed(String topic) {
        log.debug("onTopicUnsubscribed topic: %s", topic);
    }
}
