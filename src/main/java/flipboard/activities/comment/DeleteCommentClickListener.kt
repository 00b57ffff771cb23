/*
 * Dialog click listener that deletes a comment: it dismisses the dialog, sends a delete request
 * keyed by the activity's source id or draft key, then reports the result to the activity or shows
 * a failure toast when the request errors.
 */
package flipboard.activities.comment

import android.content.DialogInterface
import android.text.TextUtils
import com.bytedance.applog.tracker.Tracker
import flipboard.gui.FLToast
import flipboard.model.CommentariesItem
import flipboard.service.FlapClient

internal class DeleteCommentClickListener(private val activity: BaseCommentariesActivity,
                                          private val item: CommentariesItem
) : DialogInterface.OnClickListener {

    override fun onClick(di: DialogInterface?, i: Int) {
        Tracker.onClick(di, i)
        activity.dismissDialog(di)
        activity.let {
            // Falls back to draftKey when sourceId is null or empty.
            val book = if (!TextUtils.isEmpty(it.sourceId)) {
                it.sourceId
            } else {
                it.draftKey
            }

            // A null replyId or rootId is sent as an empty string.
            FlapClient.deleteComment2(book, item.id, item.replyId ?: "",
                    item.rootId ?: "")
                    .subscribe({ response ->
                        if (response.success) {
                            it.onCommentDeleted(false)
                        } else {
                            // A response that reports no success passes the item to the activity's
                            // deleteCommentRequest.
                            it.deleteCommentRequest(item)
                        }
                    }, {
                        FLToast.showFailureToast(activity, "删除失败，请稍后重试")
                    })
        }
    }
}
