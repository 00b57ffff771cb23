/*
 * Wraps the JPush SDK as a PushServiceManager. Tag changes are not sent at once but collected in
 * two in-memory sets. enablePush initialises the SDK, sets the user's alias after a delay and
 * schedules one timed run that sends either the pending deletions or the pending additions.
 * FlJPushMessageReceiver later prunes these sets from the SDK's confirmations and stores the
 * server's tag list in this class's SharedPreferences, which getTags reads back.
 */
package flipboard.push

import android.content.Context
import android.content.SharedPreferences
import cn.jpush.android.api.JPushInterface
import flipboard.service.FlipboardManager
import flipboard.util.FlipboardUtil
import flipboard.util.HandlerTimer
import flipboard.util.Log
import flipboard.util.post
import flipboard.util.postDelayed
import java.util.ConcurrentModificationException

class JPushServiceManager(context: Context) : PushServiceManager(context) {
    companion object {
        private var aliasPrefix = ("jpush_alias_")
        var tagsKey = "jpush_tags"
        private var prefsName = "jpush_pref_"

        /**
         * The values 0, 1 and 2 are the request codes passed to addTags, deleteTags and
         * getAllTags. FlJPushMessageReceiver compares them with each result's sequence to pick its
         * branch, so they must stay distinct.
         */
        val subscribeSequence = 0
        val unsubscribeSequence = subscribeSequence + 1
        val querySequence = unsubscribeSequence + 1
    }

    private val unsubscribeTags: MutableSet<String> = mutableSetOf()
    private val subscribeTags: MutableSet<String> = mutableSetOf()
    private val log2 = Log.create("JPushServiceManager", FlipboardUtil.isLoggingEnabled())


    override fun initPush(context: Context, topic: String?) {
        log2.debug("subscribe topic=$topic")
        //添加当前的推送tag
        topic?.let {
            subscribeTags.add(it)
        }

    }

    override fun getTags(): MutableList<String> {
        log2.debug("getAllTopics")
        // Returns the list cached by the last getAllTags result, or an empty list before any query
        // has been answered; it never asks the SDK directly.
        var stringSet = getPreferences().getStringSet(tagsKey, setOf<String>())
        return stringSet.toMutableList()
    }

    override fun setTags(context: Context, tags: List<String>?) {
        tags?.let {
            subscribeTags.addAll(it)
        }

    }

    override fun removeTags(context: Context, tags: List<String>?) {
        tags?.let {
            unsubscribeTags.addAll(it)
        }

    }

    fun loadAlias(): MutableSet<String> {
        return unsubscribeTags
    }

    fun getCurrentUserKey(): MutableSet<String> {
        return subscribeTags
    }

    fun getLog(): Log {
        return log2
    }


    override fun isSupported(context: Context): Boolean {
        return false
    }


    fun reportClickEvent(msgId: String?) {
        log2.debug("reportClickEvent msgId=$msgId")
        if (msgId != null) {
            JPushInterface.reportNotificationOpened(context, msgId)
        }
    }

    override fun enablePush() {
        log2.debug("registerPush")
        JPushInterface.setDebugMode(FlipboardUtil.isLoggingEnabled())
        JPushInterface.init(context)

        postDelayed(3000) {
            val flipboardManager = FlipboardManager.instance
            // A user key equal to "0" gets no alias.
            if ("0" != flipboardManager.currentUser.userKey) {
                setAlias(flipboardManager.currentUser.userKey)
            }
        }

        scheduleTagTask()
    }

    private fun scheduleTagTask() {
        post {
            HandlerTimer().schedule(Runnable {
                try {
                    // Deletions take precedence: when both sets are non-empty, only deleteTags is
                    // sent in this run, and the additions wait for a later call to
                    // scheduleTagTask.
                    if (loadAlias().isNotEmpty()) {
                        getLog().debug("scheduleTagTask unsubscribe ")
                        JPushInterface.deleteTags(context, unsubscribeSequence, loadAlias())
                    } else if (getCurrentUserKey().isNotEmpty()) {
                        getLog().debug("scheduleTagTask subscribe ")
                        JPushInterface.addTags(context, subscribeSequence, getCurrentUserKey())
                    }
                } catch (e: ConcurrentModificationException) {
                    e.printStackTrace()
                }

            }, 5000)
        }

    }

    override fun disablePush() {

    }

    override fun setAlias(aliasToSet: String?) {
        log2.debug("setAlias aliasToSet = $aliasToSet")
        if (aliasToSet != null) {
            // The alias's hashCode is used as the sequence number, so setAlias and removeAlias for
            // the same alias carry the same sequence; for example, the aliases "a" and "b" get 97
            // and 98.
            JPushInterface.setAlias(context, aliasToSet.hashCode(), aliasToSet)
        }
    }



    override fun removeAlias(alias: String?) {
        log2.debug("removeAlias alias = $alias")
        if (alias != null) {
            JPushInterface.deleteAlias(context, alias.hashCode())
        }
    }

    override fun onRegistrationChanged() {

    }

    override fun getAliasPrefix() = Companion.aliasPrefix

    public override fun getPreferences(): SharedPreferences {
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE)
    }



}
