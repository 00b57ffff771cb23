/*
 * Shows a screen of comment and support notifications, loaded from the Flap client and listed
 * newest first in a RecyclerView. fetchNew combines five requests: the comment page fills dataList
 * through handleResponse, and the article, system, like and follow feeds each keep only their
 * first entry or a placeholder. itemKey is the paging cursor, and fetchMore uses it from the
 * scroll listener and whenever the list has fewer than 8 rows. Replying runs onReplyClick, then
 * showReplyBox, then the send button. replyItem holds the current target, and unsent text is kept
 * as drafts in BaseCommentariesActivity's shared map under a "url:id" key.
 */
package flipboard.gui.notifications.commentsupport

import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.jakewharton.rxbinding.view.RxView
import flipboard.activities.FlipboardActivity
import flipboard.activities.FlipboardPageFragment
import flipboard.activities.NotificationActivity2 as NotificationActivity
import flipboard.activities.comment.BaseCommentariesActivity
import flipboard.app.DeepLinkRouter
import flipboard.app.R
import flipboard.event.ClearNotificationDataEvent
import flipboard.gui.FLTextView
import flipboard.gui.FLToast
import flipboard.gui.dialog.FLAlertDialogFragment
import flipboard.gui.dialog.FLDialogAdapter
import flipboard.gui.notifications.commentsupport.adapter.CommentSupportAdapter
import flipboard.model.BaseNotificationItem
import flipboard.model.NotificationCommentSupportResponse
import flipboard.service.FlapClient
import flipboard.toolbox.AndroidUtil
import flipboard.toolbox.rx.ObserverAdapter
import flipboard.util.ActivityUtil
import flipboard.util.SoftKeyBoardListener
import flipboard.util.logger
import java.util.concurrent.TimeUnit
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class NotificaitonCommentSupportFragment : FlipboardPageFragment() {

    /**
     * Shared guard for fetchNew and fetchMore: whichever is running makes the other return early,
     * and the flag is cleared only in a completion or error callback.
     */
    var isLoading = false
    var articleItem: NotificationCommentSupportResponse.Item? = null
    var systemItem: NotificationCommentSupportResponse.Item? = null
    var likeItem: NotificationCommentSupportResponse.Item? = null
    var followItem: NotificationCommentSupportResponse.Item? = null
    /**
     * The notification currently being replied to; the send button refuses to post while it is
     * null, and saveReplyDraft resets it to null.
     */
    var replyItem: NotificationCommentSupportResponse.Item? = null

    val dataList = ArrayList<BaseNotificationItem>()
    /**
     * The first two callbacks are method references for row and reply clicks; the rest open a user
     * profile or one of the four notification lists by push type.
     */
    var adapter = CommentSupportAdapter(dataList, this::onItemClick, this::onReplyClick,
        {
            //查看用户个人页
            ActivityUtil.openBigVProfile(context, it, "notification")
        },
        {
            // 查看文章列表
            ActivityUtil.openNotifications(context, "notification", NotificationActivity.PushType.PUSH_ARTICLE)
        },
        {
            // 查看系统列表
            ActivityUtil.openNotifications(context, "notification", NotificationActivity.PushType.PUSH_SYSTEM)
        },
        {
            // 查看点赞列表
            ActivityUtil.openNotifications(context, "notification", NotificationActivity.PushType.PUSH_LIKE)
        },
        {
            // 查看关注列表
            ActivityUtil.openNotifications(context, "notification", NotificationActivity.PushType.PUSH_FOLLOW)
        })

    /**
     * Paging cursor from the most recent successful comment response; it is empty until the first
     * success and is what fetchMore asks for next.
     */
    var itemKey: String = ""

    companion object {

    }

    /**
     * Fetches the next page using the given cursor and appends it through handleResponse, which
     * also sorts the list and redraws it.
     */
    private fun fetchMore(itemKey: String) {
        if (isLoading)
            return
        isLoading = true
        FlapClient.getCommentNotifications(itemKey).subscribe({
            handleResponse(it, false)
        }, {
            isLoading = false
        }, {
            // Cleared in the completion and error callbacks so the next fetch can start.
            isLoading = false
            // After a page is added, the list may still be shorter than 8 rows. It keeps paging
            // only while the response moved the cursor. For example, if page "a" returns key "b",
            // it fetches "b". If the key stays "a", because the response failed or the server
            // repeated it, it stops and so avoids looping.
            if (dataList.size < 8) {
                // 防止列表高太高，加载不够一页的数据
                if (this.itemKey.isNotBlank() && this.itemKey != itemKey)
                    fetchMore(this.itemKey)
            }
        })
    }

    /**
     * Reloads everything from the first page; it runs on view creation, pull to refresh and a
     * ClearNotificationDataEvent.
     */
    fun fetchNew() {
        if (isLoading) {
            // A fetch is already running, so the refresh spinner is just stopped and no second
            // request is made.
            view?.findViewById<SwipeRefreshLayout>(R.id.refresh_layout)?.isRefreshing = false
            return
        }
        isLoading = true
        // zip emits once, after all five requests have each produced a value, and passes the
        // results to the combiner in argument order; if any request fails, the error callback runs
        // instead and none of the fields change.
        Observable.zip(
            FlapClient.getCommentNotifications(""),
            FlapClient.getNotificationsComment("", "notification"),
            FlapClient.getNotificationsComment("", "system"),
            FlapClient.getNotificationsComment("", "like"),
            FlapClient.getNotificationsComment("", "follow"),
            { t1, t2, t3, t4, t5 ->
                handleResponse(t1, true)
                // A failed call and an empty result both produce the same placeholder item, whose
                // third argument is true.
                articleItem = if (t2.success) {
                    if (t2.result.isNotEmpty()) {
                        //只取第一条
                        t2.result[0]
                    } else {
                        NotificationCommentSupportResponse.Item("item", "暂无文章推送", true)
                    }
                } else NotificationCommentSupportResponse.Item("item", "暂无文章推送", true)

                systemItem = if (t3.success) {
                    if (t3.result.isNotEmpty()) {
                        // Only the first entry is used, and its type is set to the feed name after
                        // it arrives, so each shortcut item is tagged even if the server left the
                        // type blank.
                        t3.result[0].apply {
                            type = "system"
                        }
                    } else {
                        NotificationCommentSupportResponse.Item("system", "暂无系统通知", true)
                    }
                } else NotificationCommentSupportResponse.Item("system", "暂无系统通知", true)

                likeItem = if (t4.success) {
                    if (t4.result.isNotEmpty()) {
                        t4.result[0].apply {
                            type = "like"
                        }
                    } else {
                        NotificationCommentSupportResponse.Item("like", "", true)
                    }
                } else NotificationCommentSupportResponse.Item("like", "", true)

                followItem = if (t5.success) {
                    if (t5.result.isNotEmpty()) {
                        t5.result[0].apply {
                            type = "followed"
                        }
                    } else {
                        NotificationCommentSupportResponse.Item("followed", "", true)
                    }
                } else NotificationCommentSupportResponse.Item("followed", "", true)
            }).subscribe({
            // handleResponse in the combiner cleared and refilled dataList with clear=true without
            // redrawing, so the single redraw happens here.
            refreshList()
        }, {
            isLoading = false
            view?.findViewById<SwipeRefreshLayout>(R.id.refresh_layout)?.isRefreshing = false
        }, {
            isLoading = false
            view?.findViewById<SwipeRefreshLayout>(R.id.refresh_layout)?.isRefreshing = false
            // Same top-up as in fetchMore: the spinner is stopped and isLoading is cleared before
            // calling fetchMore, otherwise fetchMore would return at once.
            if (dataList.size < 8) {
                // 防止列表高太高，加载不够一页的数据
                if (itemKey.isNotBlank())
                    fetchMore(itemKey)
            }
        })
    }

    /**
     * Focuses the shared input and opens the keyboard. Showing the keyboard makes the keyboard
     * listener reveal the input frame. It then restores any draft for this target.
     */
    private fun showReplyBox(item: NotificationCommentSupportResponse.Item) {
        requireView().findViewById<EditText>(R.id.edt_publish_comment).requestFocus()
        AndroidUtil.showSoftKeyboard(
            context,
            requireView().findViewById<EditText>(R.id.edt_publish_comment),
            0
        )
        val replyEditText = requireView().findViewById<EditText>(R.id.edt_publish_comment)
        replyEditText.hint = "回复 " + item.name + " :"
        // Draft key built from the deep link's query: url=abc&id=42 gives "abc:42". A missing
        // parameter is written as "null" by the string template.
        val uri = Uri.parse(item.actionURL.deepLink)
        val statusLink: String =
            "${uri.getQueryParameter("url")}:${uri.getQueryParameter("id")}"
        val savedDraft = BaseCommentariesActivity.getDrafts()[statusLink] ?: ""
        replyEditText.setText(savedDraft)
        // Puts the cursor after the restored draft so typing continues at its end.
        replyEditText.setSelection(replyEditText.text.length)
    }

    /**
     * Checks the comment's state before opening it, so the detail screen gets the current
     * disableReply value; on error it only prints the stack trace and does not navigate.
     */
    private fun onItemClick(item: NotificationCommentSupportResponse.Item) {
        //点击或跳转评论详情
        FlapClient.checkComment(item.rootId, item.id, item.statusId).subscribe({
            val actionURL = item.actionURL
            val extra = Bundle().apply {
                putString("extra.id", item.id)
                putString("extra.title", item.text)
                putBoolean("extra.disable.reply", it.disableReply)
            }
            DeepLinkRouter.openActionURL(actionURL, "notification", extra)
        }, {
            it.printStackTrace()
        })
    }

    /**
     * On success it clears the input and hides the keyboard, which in turn saves an empty draft
     * and ends the reply. On failure it shows the server's message or a default text.
     */
    private fun onCommentResult(success: Boolean, displayMessage: String?, statusLink: String) {
        if (success) {
            FLToast.showSuccessToast(activity as FlipboardActivity?, "评论成功")
            requireView().findViewById<EditText>(R.id.edt_publish_comment).text.clear()
            AndroidUtil.hideSoftKeyboard(activity)
        } else
            FLToast.showFailureToast(activity as FlipboardActivity?, displayMessage ?: "评论失败，请稍后重试")
    }

    /**
     * Refuses to reply when the server says replies are disabled; otherwise it saves the previous
     * target's draft first, so that text is stored under the old key before replyItem changes.
     */
    private fun onReplyClick(b: NotificationCommentSupportResponse.Item) {
        //点击回复
        FlapClient.checkComment(b.rootId, b.id, b.statusId).subscribe({
            if (it.disableReply) {
                FLToast.showFailureToast(activity as FlipboardActivity?, "该评论已删除，无法回复")
                return@subscribe
            }
            saveReplyDraft()
            replyItem = b
            showReplyBox(b)
        }, {
            it.printStackTrace()
        })

    }

    /**
     * Loads more once scrolling stops at the bottom of a list taller than the screen. For example,
     * with itemCount 20 and childCount 8, a last visible position of 19 triggers it. A list with
     * every row on screen never triggers it, and fetchNew's top-up covers that case.
     */
    private val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                val rv = requireView().findViewById<RecyclerView>(R.id.rv_comment_support)
                val mLayoutManager = rv.layoutManager!!
                val lastVisibleItem = when (mLayoutManager) {
                    is GridLayoutManager -> mLayoutManager.findLastVisibleItemPosition()
                    is LinearLayoutManager -> mLayoutManager.findLastVisibleItemPosition()
                    else -> 0
                }
                if (mLayoutManager.childCount > 0 && lastVisibleItem >= mLayoutManager.itemCount - 1 && mLayoutManager.itemCount > mLayoutManager.childCount) {
                    if (itemKey.isNotEmpty())
                        fetchMore(itemKey)
                    logger.debug("进行加载更多操作")
                }

            }
        }
    }

    /**
     * Clears focus and stores the input text, including an empty string, under the current
     * target's key, then drops the target. It does nothing when no reply is in progress.
     */
    private fun saveReplyDraft() {
        requireView().findViewById<EditText>(R.id.edt_publish_comment).clearFocus()
        if (replyItem != null) {
            val uri = Uri.parse(replyItem?.actionURL?.deepLink)
            val statusLink: String =
                "${uri.getQueryParameter("url")}:${uri.getQueryParameter("id")}"
            val input = requireView().findViewById<EditText>(R.id.edt_publish_comment)
            val draft = input.text.toString()
            BaseCommentariesActivity.getDrafts()[statusLink] = draft
            replyItem = null
        }
    }

    /**
     * Hiding the keyboard also hides the input frame and ends the reply, so sending again needs a
     * new reply tap.
     */
    private val keyboardListener = object : SoftKeyBoardListener.OnSoftKeyBoardChangeListener {
        override fun onKeyboardHidden(i: Int) {
            view?.findViewById<FrameLayout>(R.id.fl_comment_input)?.visibility = View.GONE
            saveReplyDraft()
        }

        override fun onKeyboardShown(i: Int) {
            view?.findViewById<FrameLayout>(R.id.fl_comment_input)?.visibility = View.VISIBLE
        }
    }

    /**
     * Runs after fetchNew's combined result: it removes the host's loading page, adds the article
     * item, toggles the empty view, sorts and redraws.
     */
    private fun refreshList() {
        if (this.activity is NotificationActivity) {
            val activity = this.activity
            if (activity != null && !activity.isFinishing)
                (this.activity as NotificationActivity).hideLoadingPage()
        }
        articleItem?.apply {
            // Index 0 is not a fixed place, because sortDataList runs next and moves this item to
            // where its date puts it.
            dataList.add(0, this)
        }
        if (dataList.isEmpty()) {
            showEmptyView()
        } else {
            hideEmptyView()
        }
        sortDataList()
        adapter.notifyDataSetChanged()
    }

    /**
     * A response with success false is ignored completely: the list, the cursor and the screen
     * stay as they were.
     */
    private fun handleResponse(response: NotificationCommentSupportResponse, clear: Boolean) {
        if (response.success) {
            itemKey = response.itemKey
            if (clear) {
                dataList.clear()
            }
            dataList.addAll(response.dataList)
            if (!clear) {
                sortDataList()
                adapter.notifyDataSetChanged()
            }
        }
    }

    /**
     * Registering here pairs with unregistering in onDestroyView, so events reach this fragment
     * only while its view exists.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Register for events
        EventBus.getDefault().register(this)
        val view = inflater.inflate(flipboard.cn.R.layout.notifications_comment_support_layout, null)
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stores any unsent reply text before the view goes away.
        saveReplyDraft()
        requireView().findViewById<RecyclerView>(R.id.rv_comment_support).removeOnScrollListener(scrollListener)
        // Unregistering events
        EventBus.getDefault().unregister(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        activity?.let { SoftKeyBoardListener.attachListener(it, keyboardListener) }

        val mLayoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.rv_comment_support).layoutManager = mLayoutManager
        requireView().findViewById<RecyclerView>(R.id.rv_comment_support).adapter = adapter
        requireView().findViewById<RecyclerView>(R.id.rv_comment_support).addOnScrollListener(scrollListener)

        // throttleFirst accepts the first tap and drops further taps for the next 3 seconds, so a
        // double tap cannot post the same reply twice.
        RxView.clicks(requireView().findViewById<TextView>(R.id.tv_send_comment))
            .throttleFirst(3, TimeUnit.SECONDS).subscribe({
                //点击评论
                val replyEditText = requireView().findViewById<EditText>(R.id.edt_publish_comment)
                val comment = replyEditText.text.toString().trim()
                // The text is trimmed first, so input of only spaces counts as empty.
                if (replyItem == null || comment.isBlank()) {
                    FLToast.showMessageToast(activity as FlipboardActivity?, "评论不能为空~")
                    return@subscribe
                }
                val uri = Uri.parse(replyItem?.actionURL?.deepLink)
                val fromUid = replyItem?.fromUid ?: ""
                val statusId = replyItem?.statusId ?: ""
                val openUrl = uri.getQueryParameter("url")
                val openId = uri.getQueryParameter("id")
                // Parameter fallbacks: with no rootId the link's id is used as the thread root,
                // and with no url parameter the statusId is used as the target.
                val rootId = if (!TextUtils.isEmpty(replyItem?.rootId)) replyItem?.rootId else openId
                val trueOpenUrl = if (openUrl.isNullOrBlank()) statusId else openUrl
                // The request runs on the io scheduler and its result comes back on the main
                // thread, so onCommentResult can touch views and show toasts.
                FlapClient.getClient().replyBigVComment(
                    trueOpenUrl,
                    comment,
                    fromUid,
                    openId,
                    rootId,
                    statusId,
                    ""
                )
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        onCommentResult(it.success, it.displaymessage, comment)
                    }, {
                        it.printStackTrace()
                        // A network error is reported like a failed response, using the default
                        // failure text.
                        onCommentResult(false, null, comment)
                    })
            }, {
                it.printStackTrace()
            })

        requireView().findViewById<SwipeRefreshLayout>(R.id.refresh_layout).setOnRefreshListener {
            fetchNew()
        }

        fetchNew()
    }

    /**
     * Asks for confirmation, then deletes the comment notifications on the server; the local list
     * changes only after a successful reply.
     */
    fun showDeleteConfirm() {
        val dialog = FLAlertDialogFragment()
        dialog.setTitle("删除确认")
        dialog.setMessage("删除后，列表中的通知信息将不可恢复。")
        dialog.setPositiveText("删除")
        dialog.setNegativeText("取消")
        dialog.setResponse(object : FLDialogAdapter() {
            override fun onPositiveClicked(fragment: DialogFragment?) {
                // Sent when the positive button, 删除, is pressed.
                FlapClient.getClient().deleteNotificationsComment("comment").subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : ObserverAdapter<NotificationCommentSupportResponse>() {
                        // Set in onNext and read in onCompleted. Under the Rx contract onCompleted
                        // does not run after an error, so a failed request leaves the list as it
                        // was.
                        var deleted = false

                        // The list is rebuilt in onCompleted when the response reported success:
                        // everything is cleared and only the article item is put back.
                        override fun onCompleted() {
                            super.onCompleted()
                            if (!deleted) return
                            dataList.clear()
                            systemItem
                            articleItem?.apply {
                                dataList.add(0, this)
                            }
                            likeItem
                            followItem
                            adapter.notifyDataSetChanged()
                            // Done after the redraw so the empty view matches the rebuilt list.
                            if (dataList.isEmpty()) {
                                showEmptyView()
                            } else {
                                hideEmptyView()
                            }
                        }

                        override fun onNext(response: NotificationCommentSupportResponse) {
                            deleted = response.success
                        }
                    })
            }
        })

        // Requires the fragment to be attached; the non-null assertion throws if fragmentManager
        // is null.
        dialog.show(fragmentManager!!, "delete_confirm")
    }

    fun showEmptyView() {
        view?.findViewById<FLTextView>(R.id.tv_empty)?.text =
            context?.resources?.getString(flipboard.cn.R.string.no_message_text)
        view?.findViewById<FLTextView>(R.id.tv_empty)?.visibility = View.VISIBLE
    }

    fun hideEmptyView() {
        view?.findViewById<FLTextView>(R.id.tv_empty)?.visibility = View.GONE
    }

    /**
     * Delivered on the main thread, so fetchNew can touch views; a fetch already in progress makes
     * this call a no-op.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun clearNotificationData(event: ClearNotificationDataEvent) {
        fetchNew()
    }

    /**
     * Sorts by date, newest first: the comparator returns 1 when o1 is older, which puts o2 ahead.
     * For dates 5 and 9, comparing 5 with 9 gives 1, so the order is 9 then 5; equal dates return
     * 0 and keep their order.
     */
    fun sortDataList() {
        // 按时间倒序
        dataList.sortWith(Comparator { o1, o2 -> if (o1.date < o2.date) 1 else if (o1.date > o2.date) -1 else 0 })
    }
}
