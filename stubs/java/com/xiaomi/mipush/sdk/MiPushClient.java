// Stand-in for the Xiaomi MiPush SDK (not on Maven Central): no MiPush server is reachable, so
// registerPush makes the reg ID on this device and keeps it, and register, alias and topic commands
// are answered with result code 0 through a broadcast to the app's PushMessageReceiver (action
// com.xiaomi.mipush.RECEIVE_MESSAGE), as the real SDK answers them. Pause, resume and clear are
// accepted without effect (no pushed notifications exist to clear). The aliases and topics set are
// kept on this device, so getAllAlias and getAllTopic list them.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class MiPushClient {
    static final String ACTION_RECEIVE_MESSAGE = "com.xiaomi.mipush.RECEIVE_MESSAGE";
    static final String EXTRA_COMMAND = "key_command";
    static final String COMMAND_REGISTER = "register";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("mipush_stand_in", Context.MODE_PRIVATE);
    }

    public static void registerPush(Context context, String appId, String appKey) {
        String regId;
        synchronized (MiPushClient.class) {
            regId = getRegId(context);
            if (regId == null) {
                regId = UUID.randomUUID().toString().replace("-", "");
                prefs(context).edit().putString("reg_id", regId).apply();
            }
        }
        answer(context, COMMAND_REGISTER, regId);
    }

    public static String getRegId(Context context) {
        return prefs(context).getString("reg_id", null);
    }

    public static void unregisterPush(Context context) {
        prefs(context).edit().clear().apply();
    }

    public static void setAlias(Context context, String alias, String category) {
        keep(context, "aliases", alias, true);
        answer(context, "set-alias", alias);
    }

    public static void unsetAlias(Context context, String alias, String category) {
        keep(context, "aliases", alias, false);
        answer(context, "unset-alias", alias);
    }

    public static List<String> getAllAlias(Context context) {
        return new ArrayList<>(prefs(context).getStringSet("aliases", new HashSet<>()));
    }

    public static void subscribe(Context context, String topic, String category) {
        keep(context, "topics", topic, true);
        answer(context, "subscribe-topic", topic);
    }

    public static void unsubscribe(Context context, String topic, String category) {
        keep(context, "topics", topic, false);
        answer(context, "unsubscibe-topic", topic);
    }

    public static List<String> getAllTopic(Context context) {
        return new ArrayList<>(prefs(context).getStringSet("topics", new HashSet<>()));
    }

    public static void setUserAccount(Context context, String account, String category) {
        answer(context, "set-account", account);
    }

    public static void reportMessageClicked(Context context, String messageId) {
    }

    private static synchronized void keep(Context context, String key, String value, boolean add) {
        Set<String> values = new HashSet<>(prefs(context).getStringSet(key, new HashSet<>()));
        if (add) values.add(value); else values.remove(value);
        prefs(context).edit().putStringSet(key, values).apply();
    }

    public static void pausePush(Context context, String category) {
    }

    public static void resumePush(Context context, String category) {
    }

    public static void clearNotification(Context context) {
    }

    private static void answer(Context context, String command, String argument) {
        MiPushCommandMessage message =
                new MiPushCommandMessage(command, new ArrayList<>(Arrays.asList(argument)), 0L);
        context.sendBroadcast(new Intent(ACTION_RECEIVE_MESSAGE)
                .setPackage(context.getPackageName())
                .putExtra(EXTRA_COMMAND, message));
    }
}
