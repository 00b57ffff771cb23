/*
 * Receives the JPush SDK's callbacks for tag and alias operations and feeds the results back into
 * the JPushServiceManager held by FlipboardManager. Tag results are told apart by the sequence
 * number defined in JPushServiceManager. Add and delete confirmations prune that manager's pending
 * sets, then trigger a getAllTags query. The result of that query is cached in the manager's
 * preferences under tagsKey.
 */
package flipboard.push

import android.content.Context
import cn.jpush.android.api.JPushInterface
import cn.jpush.android.api.JPushMessage
import cn.jpush.android.service.JPushMessageReceiver
import flipboard.service.FlipboardManager
import flipboard.util.defaultLog
import flipboard.util.runTask

class FlJPushMessageReceiver : JPushMessageReceiver() {
    override fun onCheckTagOperatorResult(context: Context?, message: JPushMessage?) {
        super.onCheckTagOperatorResult(context, message)
    }

    override fun onTagOperatorResult(context: Context?, message: JPushMessage?) {
        super.onTagOperatorResult(context, message)
        // Only an error code of exactly 0 counts as success; a null message or a missing code
        // leaves success false.
        var success = false
        var errorCode = message?.errorCode
        if (errorCode != null && errorCode == 0) {
            success = true
        }
        val pushServiceManager = FlipboardManager.instance.pushServiceManager
        val jpushServiceManager = pushServiceManager as? JPushServiceManager
        val sequence = message?.sequence
        // A non-null sequence means message was non-null, which is why the !! below cannot throw.
        if (sequence != null && sequence == JPushServiceManager.querySequence) {
            val tags = message!!.tags
            if (tags != null) {
                defaultLog().debug("onTagOperatorResult Query errorCode=$errorCode;tags=$tags")
                jpushServiceManager?.preferences?.edit()?.putStringSet(JPushServiceManager.tagsKey, tags)?.apply()
            }

        } else if (sequence != null && sequence == JPushServiceManager.subscribeSequence) {
            defaultLog().debug("onTagOperatorResult Subscribe errorCode=$errorCode;tags=${message!!.tags}")
            // Only confirmed tags leave the pending subscribe set, so failed ones stay queued; the
            // query below runs either way to refresh the cached tag list.
            if (success) {
                runTask {
                    jpushServiceManager?.getCurrentUserKey()?.removeAll(message.tags)
                }
            }
            JPushInterface.getAllTags(context, JPushServiceManager.querySequence)
        } else if (sequence != null && sequence == JPushServiceManager.unsubscribeSequence) {
            defaultLog().debug("onTagOperatorResult Unsubscribe errorCode=$errorCode;tags=${message!!.tags}")
            if (success) {
                runTask {
                    jpushServiceManager?.loadAlias()?.removeAll(message.tags)
                }
            }
            JPushInterface.getAllTags(context, JPushServiceManager.querySequence)
        }

    }

    override fun onAliasOperatorResult(context: Context?, jPushMessage: JPushMessage?) {
        TagAliasOperatorHelper.getInstance().handleAliasResult(context, jPushMessage)
        super.onAliasOperatorResult(context, jPushMessage)
    }
}
