/*
 * Implements the alias-based push manager on the Xiaomi MiPush client. Registration, alias and
 * topic calls all go to MiPushClient with the stored context. setAlias and unregisterPush
 * reconcile the aliases MiPush reports with currentAlias. Server tokens get the xiaomi_ prefix,
 * and the accepted token lives in this provider's own private preferences file.
 */
package flipboard.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.xiaomi.mipush.sdk.MiPushClient;

import flipboard.service.FlipboardManager;

import java.util.List;

public class MiPushServiceManager extends ChinaPushServiceManager {

    public MiPushServiceManager(Context context) {
        super(context);
    }

    @Override
    public final boolean isAliasEnabled() {
        return false;
    }

    @Override
    public final void reportClick(String messageId) {
        MiPushClient.reportMessageClicked(context, messageId);
    }

    @Override
    protected final void setAlias(String alias) {
        // Every reported alias other than the target is unset, and a matching one is adopted into
        // currentAlias without a new set call. For example, aliases [a, b] with target b unset a
        // and keep b.
        for (String pushAlias : MiPushClient.getAllAlias(context)) {
            if (pushAlias.equals(alias)) {
                currentAlias = pushAlias;
                log.debug("alias already set: %s", pushAlias);
            } else {
                MiPushClient.unsetAlias(context, pushAlias, null);
                log.debug("un-setting alias: %s", pushAlias);
            }
        }
        // MiPushClient.setAlias runs only when currentAlias is still empty after the loop. This
        // call does not assign currentAlias, so the new alias must reach it some other way.
        if (TextUtils.isEmpty(currentAlias)) {
            log.debug("setting alias: %s", alias);
            MiPushClient.setAlias(context, alias, null);
        }
    }

    @Override
    public final List<String> getTopics() {
        return MiPushClient.getAllTopic(context);
    }

    @Override
    public final void subscribeTopic(Context context, String topic) {
        MiPushClient.subscribe(context, topic, null);
    }

    @Override
    public final void unsubscribeTopic(Context context, String topic) {
        MiPushClient.unsubscribe(context, topic, null);
    }

    @Override
    protected final void registerPush() {
        log.debug("initialize MiPush: %s %s", context.getPackageName(), android.os.Process.myPid());
        MiPushClient.registerPush(context, "YOUR_MIPUSH_APP_ID", "YOUR_MIPUSH_APP_KEY");
    }

    @Override
    protected final void unregisterPush() {
        // With no alias held, every alias MiPush reports is unset. Otherwise only the held one is.
        // Then the whole registration is dropped.
        if (TextUtils.isEmpty(currentAlias)) {
            for (String alias : MiPushClient.getAllAlias(context)) {
                MiPushClient.unsetAlias(context, alias, null);
                log.debug("un-setting alias: %s", alias);
            }
        } else {
            MiPushClient.unsetAlias(context, currentAlias, null);
            log.debug("un-setting alias: %s", currentAlias);
        }
        MiPushClient.unregisterPush(context);
    }

    @Override
    protected final void setUserAccount() {
        // The current user's uid becomes the MiPush user account. refreshRegistration calls this
        // after each alias check.
        MiPushClient.setUserAccount(context, FlipboardManager.instance.user.uid, null);
    }

    @Override
    protected final String getAliasPrefix() {
        return "xiaomi_";
    }

    @Override
    protected final SharedPreferences getPreferences() {
        // The file is private to the app and holds the push_alias entry written by saveAlias.
        return context.getSharedPreferences("flipborad_mipush", Context.MODE_PRIVATE);
    }
}
