/*
 * Base for push back ends, where subclasses supply the SDK hooks: enabling and disabling push,
 * aliases, tags and the preferences store. User and logout callbacks choose between enabling push,
 * disabling it or unregistering, all through canRegister. updateRegistration sets the alias to the
 * current user's uid and registers the prefixed alias with the server. The last alias the server
 * accepted is kept in SharedPreferences under push_alias, so an unchanged alias skips the request
 * and logout can unregister it. A failed registration falls back to onUserLogout.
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
import flipboard.service.User;
import flipboard.toolbox.rx.ObserverAdapter;
import flipboard.util.FlipboardUtil;
import flipboard.util.Log;

import java.util.List;

import rx.schedulers.Schedulers;

/**
 * Push service base class
 */
public abstract class PushServiceManager {

    public static Log log = Log.getLog("PushServiceManager", FlipboardUtil.isLoggingEnabled());

    /**
     * While true, canRegister also accepts users who are not logged in.
     */
    protected static boolean forceRegistration = true;

    /**
     * updateRegistration reads this right after calling setAlias, so whatever value setAlias
     * leaves here decides whether the server is contacted.
     */
    protected String registeredAlias = null;
    private boolean initialized = false;
    private Context context;

    public PushServiceManager(Context context) {
        this.context = context;
    }

    @NonNull
    protected Context getContext() {
        return context;
    }

    /**
     * The global pushDisabled switch always wins. Otherwise a null user gives false, and a
     * non-null user passes if logged in or if forceRegistration is set.
     */
    protected static boolean canRegister(@NonNull User user) {
        if (FlipboardManager.instance.pushDisabled) {
            return false;
        }
        return user != null && (user.isLoggedIn() || forceRegistration);
    }

    public abstract void initPush(Context context, String userid);

    public abstract boolean isSupported(Context context);

    public abstract void setTags(Context context, List<String> tags);

    public abstract void removeTags(Context context, List<String> tags);

    public abstract void setAlias(String alias);

    protected abstract void removeAlias(String alias);

    protected abstract void enablePush();

    protected abstract void disablePush();

    // Register or change callback
    public void onUserChanged(@NonNull User user) {
        if (!FlipboardManager.instance.pushDisabled) {
            if (canRegister(user)) {
                enablePush();
            } else {
                disablePush();
            }
        }
    }

    // Logout callback
    public void onUserLogout(@NonNull User user) {
        if (!FlipboardManager.instance.pushDisabled) {
            // A user who can still register keeps push enabled and only has the stored alias
            // removed on the server; otherwise the SDK is disabled.
            if (canRegister(user)) {
                log.warning("un-setting alias from server.");
                unregisterFromServer(user);
            } else {
                disablePush();
            }
        }
    }

    protected abstract void onRegistrationChanged();

    public void updateRegistration(String userid) {
        String currentUser = getCurrentUserKey();
        // reset to the current user
        if (TextUtils.isEmpty(registeredAlias) || !currentUser.equals(registeredAlias)) {
            setAlias(currentUser);
        }

        if (!TextUtils.isEmpty(registeredAlias)) {
            // The server gets the subclass prefix joined to the alias, while push_alias stores
            // that same prefixed form, which is what the duplicate check in registerWithServer
            // compares against.
            registerWithServer(getAliasPrefix() + registeredAlias, FlipboardManager.instance.getUser());
        }

        onRegistrationChanged();
    }

    protected abstract String getAliasPrefix();

    void registerWithServer(final String registeredAlias, final User user) {
        if (canRegister(user)) {
            // Stops here when the server already accepted this exact alias, which avoids a repeat
            // request on every user change.
            if (registeredAlias.equals(loadAlias())) {
                return;
            }
            log.debug("registering to server: %s", registeredAlias);
            FlapClient.getClient().registerNotificationToken(registeredAlias)
                    .subscribeOn(Schedulers.io())
                    .subscribe(new ObserverAdapter<FlapObjectResult>() {
                        @Override
                        public void onCompleted() {
                            log.debug("Device registered on server: %s, %s", user, registeredAlias);
                            // The alias is saved only after the server confirms, so a failed
                            // attempt is retried on the next registration.
                            saveAlias(registeredAlias);
                        }

                        @Override
                        public void onError(Throwable e) {
                            Log.main.warning("registerNotification failed: %s", e);
                            // Falls back to the logout path, which unregisters any previously
                            // stored alias or disables push.
                            onUserLogout(user);
                        }
                    });
        }
    }

    void unregisterFromServer(final User user) {
        if (canRegister(user) && loadAlias() != null) {
            final String aliasToDelete = loadAlias();
            // The stored alias is cleared before the request is sent. It stays cleared even if
            // unregistering fails, so a later registerWithServer for the same alias is not
            // skipped.
            saveAlias(null);
            FlapClient.getClient().unregisterNotificationToken(aliasToDelete)
                    .subscribeOn(Schedulers.io())
                    .subscribe(new ObserverAdapter<FlapObjectResult>() {
                        @Override
                        public void onCompleted() {
                            log.debug("Device unregistered on server: %s, %s", user, aliasToDelete);
                        }

                        @Override
                        public void onError(Throwable e) {
                            Log.main.warning("unregisterNotification failed: %s", e);
                        }
                    });
        }
    }

    public abstract List<String> getTags();

    @Nullable
    private String loadAlias() {
        return getPreferences()
                .getString("push_alias", null);
    }

    private void saveAlias(String alias) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putString("push_alias", alias);
        // apply writes the change asynchronously; reads through getPreferences see the new value
        // at once.
        editor.apply();
    }

    private String getCurrentUserKey() {
        // Needs a current user, because uid is read without a null check.
        return FlipboardManager.instance.getUser().uid;
    }

    abstract SharedPreferences getPreferences();
}
