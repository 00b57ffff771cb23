/*
 * Wraps the JPush SDK. Construction sets the debug mode and initializes the SDK, with wake-up
 * disabled on HarmonyOS. Alias handling binds the user's uid as the JPush alias after a delay and
 * then re-reports the registration id. registerOnServer and unregisterOnServer send the alias
 * token to the Flap backend. Tags are mirrored in a local preference set, which is all that
 * allowTopics reads, and tag and alias requests share the TagAliasOperatorHelper.sequence counter.
 * Alias updates and click reports go ahead only once the key_privacy_already_show flag is true.
 */
package flipboard.push

import android.content.Context
import cn.jiguang.api.JCoreInterface
import cn.jpush.android.api.JPushInterface
import flipboard.app.FlipboardApplication
import flipboard.service.FlapClient
import flipboard.service.User
import flipboard.util.FlipboardUtil
import flipboard.util.RegistrationIdUtils
import flipboard.util.SharePreferencesUtils
import flipboard.util.log
import flipboard.util.runDelayed
import flipboard.util.statusbar.OSUtils
import rx.schedulers.Schedulers

/**
 * 处理 Android 端 JPush 推送逻辑
 */
class MyJPushServiceManager(val context: Context) {

    /**
     * Runs once per instance, so each construction calls JPushInterface.init again.
     */
    init {
        JPushInterface.setDebugMode(FlipboardUtil.isCdnLogEnabled())
        JCoreInterface.setDebugMode(FlipboardUtil.isCdnLogEnabled())

        //鸿蒙系统上关闭唤醒
        if (OSUtils.isHarmonyOS()) JCoreInterface.setWakeEnable(context, false)
        //初始化 JPush
        JPushInterface.init(context)
    }

    /**
     * 更新 alias
     */
    fun updateAlias(user: User) {
        //uid有效，联网请求
        if (user.hasUid() && SharePreferencesUtils.getBoolean2(context, "key_privacy_already_show", false)) {
            // The stored alias defaults to an empty string. A uid that differs from it triggers
            // registration, and an unchanged uid does nothing.
            val currentAlias = SharePreferencesUtils.getString2(context, "key_jpush_current_alias", "")
            val uid = user.uid
            if (uid != currentAlias) {
                //注册 JPush 别名
                registerPush(uid)
            }
        }
    }

    /**
     * 注册别名,通过 svr 关联设备 id
     */
    fun registerOnServer(alias: String?) {
        // Null, blank or "0" aliases are rejected, so a uid of 0 never reaches the server.
        if (alias == null || alias.isBlank() || alias == "0") return
        // Fire-and-forget on the io scheduler: the success, error and completion handlers are
        // empty, so a failed request is neither retried nor reported.
        FlapClient.getNetwork().registerNotificationToken("jpush_alias_$alias")
                .subscribeOn(Schedulers.io())
                .subscribe({ }, { }, { })
    }

    /**
     * 取消注册别名
     */
    fun unregisterOnServer(alias: String?) {
        if (alias == null || alias.isBlank() || alias == "0") return
        FlapClient.getNetwork().unregisterNotificationToken("jpush_alias_$alias")
                .subscribeOn(Schedulers.io())
                .subscribe({ }, { }, { })
    }

    fun registerPush(alias: String) {
        // Everything in this block runs after a 3000 ms delay, not at call time.
        runDelayed(3000) {
            val jPushMessage = TagAliasOperatorHelper.TagAliasBean()
            with(jPushMessage) {
                isAliasAction = true
                this.alias = alias
                action = 2
            }
            // The shared counter is bumped before use, so this request carries a number distinct
            // from earlier alias and tag requests.
            TagAliasOperatorHelper.sequence++
            TagAliasOperatorHelper.getInstance().handleAction(FlipboardApplication.instance, TagAliasOperatorHelper.sequence, jPushMessage)
            //新注册后，register id 未上报，重置状态
            SharePreferencesUtils.putBoolean(context, "key_is_reported_registration_id", false)
            RegistrationIdUtils.reportRegistrationId(FlipboardApplication.instance)
        }
    }

    /**
     * 点击上报
     */
    fun reportClick(msgId: String?) {
        log().debug("reportClickEvent msgId=$msgId")
        // Both the privacy flag and a non-null id are required. Otherwise the click goes
        // unreported, with no error.
        if (SharePreferencesUtils.getBoolean2(context, "key_privacy_already_show", false) && msgId != null) {
            JPushInterface.reportNotificationOpened(this.context, msgId)
        }
    }

    /**
     * The tags this device is bound to, as last set through [setTags]/[initPush] (kept locally,
     * since JPush answers tag queries only asynchronously).
     */
    val allTopics: List<String>
        get() = context.getSharedPreferences("jpush_pref_", Context.MODE_PRIVATE)
                .getStringSet(JPushServiceManager.tagsKey, emptySet())!!.toList()

    /** Binds this device to one more tag. */
    fun initPush(context: Context, topic: String?) {
        // A null topic is ignored, and a non-null one goes through setTags as a one-element list.
        topic?.let { setTags(context, listOf(it)) }
    }

    fun setTags(context: Context, tags: List<String>?) {
        // A null or empty list returns before the preferences or the SDK are touched.
        if (tags.isNullOrEmpty()) return
        // The local set is written before the SDK call, whatever JPush later reports for the
        // request. Duplicates collapse when the list is saved as a set.
        saveTags(allTopics + tags)
        JPushInterface.addTags(context, ++TagAliasOperatorHelper.sequence, tags.toSet())
    }

    fun removeTags(context: Context, tags: List<String>?) {
        if (tags.isNullOrEmpty()) return
        // List subtraction drops every stored occurrence of each given tag. Tags that were never
        // stored are just absent from the result.
        saveTags(allTopics - tags)
        JPushInterface.deleteTags(context, ++TagAliasOperatorHelper.sequence, tags.toSet())
    }

    /**
     * Replaces the whole stored set under JPushServiceManager.tagsKey. apply() writes to disk
     * asynchronously.
     */
    private fun saveTags(tags: List<String>) {
        context.getSharedPreferences("jpush_pref_", Context.MODE_PRIVATE).edit()
                .putStringSet(JPushServiceManager.tagsKey, tags.toSet()).apply()
    }

    companion object
}
