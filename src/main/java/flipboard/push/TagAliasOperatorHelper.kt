/*
 * One instance, from getInstance, is shared by all callers. handleAction turns a bean into a
 * JPushInterface call, and every result callback funnels into finish. finish drops the pending
 * entry and logs the outcome. Only for a successful alias set does it also store the alias under
 * key_jpush_current_alias and register it through the push manager; registration is skipped when
 * pushManager is null.
 */
package flipboard.push

import android.content.Context
import android.util.SparseArray
import cn.jpush.android.api.JPushInterface
import cn.jpush.android.api.JPushMessage
import flipboard.app.FlipboardApplication
import flipboard.service.FlipboardManager
import flipboard.util.Log
import flipboard.util.SharePreferencesUtils

/**
 * Sends JPush alias and tag operations and matches their results by sequence number. Each pending
 * operation is kept under its sequence until the push service reports its result.
 */
class TagAliasOperatorHelper private constructor() {

    /** One alias or tag operation: [action] is one of the ACTION_ constants. */
    class TagAliasBean {
        var action: Int = 0
        var tags: Set<String>? = null
        var alias: String? = null
        var isAliasAction: Boolean = false

        override fun toString() = "TagAliasBean(action=$action, tags=$tags, alias=$alias, isAliasAction=$isAliasAction)"
    }

    private val pending = SparseArray<TagAliasBean>()

    fun handleAction(context: Context, sequence: Int, bean: TagAliasBean?) {
        if (bean == null) {
            return
        }
        // Stored before the call so the result, however quickly it arrives, finds its bean; an
        // action with no matching call is removed again at once.
        pending.put(sequence, bean)
        if (bean.isAliasAction) {
            when (bean.action) {
                ACTION_SET -> JPushInterface.setAlias(context, sequence, bean.alias)
                // Delete and clean both clear the alias by passing null; ADD and GET are not
                // handled for alias beans.
                ACTION_DELETE, ACTION_CLEAN -> JPushInterface.setAlias(context, sequence, null)
                else -> pending.remove(sequence)
            }
        } else {
            // A null tag set is sent as empty; SET and CLEAN are not tag actions here and are
            // dropped.
            val tags = bean.tags ?: emptySet()
            when (bean.action) {
                ACTION_ADD -> JPushInterface.addTags(context, sequence, tags)
                ACTION_DELETE -> JPushInterface.deleteTags(context, sequence, tags)
                ACTION_GET -> JPushInterface.getAllTags(context, sequence)
                else -> pending.remove(sequence)
            }
        }
    }

    fun handleAliasResult(context: Context?, jPushMessage: JPushMessage?) {
        // Unlike onAliasOperatorResult, a null message is tolerated and simply ignored.
        jPushMessage?.let { finish("alias", it) }
    }

    fun onAliasOperatorResult(context: Context, jPushMessage: JPushMessage) = finish("alias", jPushMessage)

    fun onTagOperatorResult(context: Context, jPushMessage: JPushMessage) = finish("tag", jPushMessage)

    fun onCheckTagOperatorResult(context: Context, jPushMessage: JPushMessage) = finish("check tag", jPushMessage)

    fun onMobileNumberOperatorResult(context: Context, jPushMessage: JPushMessage) = finish("mobile number", jPushMessage)

    private fun finish(kind: String, jPushMessage: JPushMessage) {
        // An unknown or already-finished sequence gives a null bean; it is still logged, and the
        // save step below is skipped.
        val bean = pending.get(jPushMessage.sequence)
        pending.remove(jPushMessage.sequence)
        log.info("%s operation %s ended with code %s", kind, bean, jPushMessage.errorCode)
        // Only errorCode 0 with a stored SET bean saves anything; both the preference and the
        // server registration use the alias from the bean, not from the message.
        if (kind == "alias" && jPushMessage.errorCode == 0 && bean?.action == ACTION_SET) {
            SharePreferencesUtils.putString(FlipboardApplication.instance, "key_jpush_current_alias", bean.alias)
            FlipboardManager.instance.pushManager?.registerOnServer(bean.alias)
        }
    }

    companion object {
        const val ACTION_ADD = 1
        const val ACTION_SET = 2
        const val ACTION_DELETE = 3
        const val ACTION_CLEAN = 4
        const val ACTION_GET = 5

        /** The last sequence number handed out; callers increment it before each operation. */
        @JvmField
        var sequence = 1

        private val log: Log = Log.getLog("TagAliasOperatorHelper")
        private val instance = TagAliasOperatorHelper()

        @JvmStatic
        fun getInstance() = instance
    }
}
