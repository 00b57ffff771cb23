/*
 * Shows the comment list for one article. On creation it resolves the section and feed item from
 * intent extras, then uses the item's source URL both as the draft key and as the id passed to the
 * commentary fetch. Every load goes through fetchCommentaries, which refills and sorts the shared
 * commentaries list and then runs a callback that hides the loading page, stops the swipe refresh
 * and updates the title and empty view. Deletions and successful posts refetch and then post the
 * new count on EventBus.
 */
package flipboard.activities.comment

import android.os.Bundle
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import android.view.View
import android.widget.EditText
import android.widget.TextView

import flipboard.app.R
import flipboard.gui.FLToast
import flipboard.model.CommentariesItem
import flipboard.model.FeedItem
import flipboard.model.Hashtag
import flipboard.service.FeedItemShelter
import flipboard.service.FlapClient
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.toolbox.usage.UsageEvent
import flipboard.util.log

import java.util.ArrayList
import java.util.Comparator

import org.greenrobot.eventbus.EventBus

@Suppress("DEPRECATION")
class ArticleCommentActivity2 : BaseCommentariesActivity() {

    private var section: Section? = null
    private var item: FeedItem? = null

    private var navFrom: String? = null
    private var loading = false
    /**
     * The same instance is refilled by each successful response and handed to callbacks and the
     * adapter, so a failed fetch leaves the previous comments in place.
     */
    val commentaries: MutableList<CommentariesItem> = ArrayList()

    override fun getActivityName(): String? = "ArticleCommentActivity"
    override val hashtag: Hashtag?
        get() = null
    override val sourceId: String
        get() = ""
    override val contentType: String
        get() = "article"
    override val detailId: String
        get() = ""
    override val usageContext: String
        get() = ""
    override val permissions: List<String>
        get() = emptyList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val sectionId = intent.getStringExtra("sid")
        // An unknown or missing sid gets a new section registered with the section manager, so
        // section is non-null after this block.
        section = if (sectionId != null) FlipboardManager.instance.sectionManager.findSectionById(sectionId) else null
        if (section == null) {
            section = Section(sectionId, null, "flipboard", null, false)
            FlipboardManager.instance.sectionManager.addSection(section)
        }
        val itemId = intent.getStringExtra("item_id_string")
        if (section != null && !itemId.isNullOrBlank()) {
            item = section?.findItemById(itemId)
        }
        // Falls back to the shelter when the section has no matching item or the id is blank; item
        // may still be null, in which case draftKey becomes empty.
        if (item == null) {
            item = FeedItemShelter.getItem(itemId)
        }
        navFrom = intent.getStringExtra("source")
        draftKey = item?.sourceURL ?: ""

        // 记录进入评论的日志
        UsageEvent.create(UsageEvent.EventAction.enter_comment, UsageEvent.EventCategory.item)
                .set(UsageEvent.CommonEventData.url, item?.sourceURL).set(UsageEvent.CommonEventData.nav_from, navFrom)
                .set(UsageEvent.CommonEventData.section_id, sectionId)
                .submit()

        // The title starts as the empty-state text until updateEmptyView replaces it once data
        // arrives.
        findViewById<TextView>(R.id.tv_tool_name).text = getString(flipboard.cn.R.string.comment_info_empty)
        findViewById<View>(R.id.loadingPage).visibility = View.VISIBLE
        loadComments(draftKey)
        findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).setOnRefreshListener {
            loadComments(draftKey)
        }
        // Publish starts hidden; showPublishButton and hidePublishButton toggle it later.
        findViewById<TextView>(R.id.tv_publish).visibility=View.GONE
        findViewById<TextView>(R.id.tv_share).visibility=View.GONE
    }

    override fun onCommentDeleted(isStatusDeleted: Boolean) {
        FLToast.showSuccessToast(this, "删除成功")
        // The refetched list size is what other screens receive as the new comment count.
        fetchCommentaries(draftKey) {
            onDataLoaded()
            EventBus.getDefault().post(CommentCountChangeEvent(it.size))
        }
    }

    private fun loadComments(commentId: String) {
        fetchCommentaries(commentId) {
            onDataLoaded()
        }
    }

    private fun onDataLoaded() {
        findViewById<View>(R.id.loadingPage).visibility = View.GONE
        findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).isRefreshing = false
        // For example, 5 comments hides the empty view and formats article_comment_info with 5,
        // while 0 restores the empty-state text.
        updateEmptyView(commentaries.size)
        commentAdapter.setData(commentaries)
    }

    private fun updateEmptyView(count: Int) {
        if (count == 0) {
            findViewById<TextView>(R.id.empty_view).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_tool_name).text = getString(flipboard.cn.R.string.comment_info_empty)
        } else {
            findViewById<TextView>(R.id.empty_view).visibility = View.GONE
            findViewById<TextView>(R.id.tv_tool_name).text = getString(flipboard.cn.R.string.article_comment_info, count)
        }
    }


    fun setLoading(isLoading: Boolean) {
        this.loading = isLoading
    }

    private fun fetchCommentaries(commentId: String, callback: ((List<CommentariesItem>) -> Unit)?) {
        // A call made while another fetch is in flight is dropped along with its callback; the
        // in-flight fetch's callback does the UI update instead.
        if (!loading) {
            setLoading(true)

            log.info("commentaries:" + "开始加载数据" +
                    commentId)

            // The second argument is fixed at 0, and sourceId is this class's empty override.
            FlapClient.getBigVCommentaries(commentId, 0, sourceId).subscribe({ response->

                log.info("commentaries:" + "成功")

                // An unsuccessful response leaves the list untouched, and the completion handler
                // still passes the old contents to the callback.
                if (response.success) {

                    commentaries.clear()
                    if (response.commentaries != null) {
                        commentaries.addAll(response.commentaries)
                    }
                    // VIP comments first, then newest first
                    commentaries.sortWith(Comparator { o1, o2 ->
                        if (o1.isVip() && !o2.isVip()) {
                            -1
                        } else if (!o1.isVip() && o2.isVip()) {
                            // Example: A (VIP, createTime 100), B (non-VIP, 200) and C (VIP, 300)
                            // sort to C, A, B, because VIP status outranks time.
                            1
                        } else if (o2.createTime > o1.createTime) {
                            // Two items with the same VIP state and equal createTime compare as
                            // equal.
                            1
                        } else if (o2.createTime < o1.createTime) {
                            -1
                        } else {
                            0
                        }
                    })
                }
            }, { e->
                log.info("commentaries:" + "失败")
                e.printStackTrace()
                setLoading(false)
                // On error the callback receives whatever the list held before, so the screen
                // still leaves its loading state.
                callback?.invoke(commentaries)
            }, {
                log.info("commentaries:" + "完成")
                // The flag is cleared in the completion handler and in the error handler, so a
                // failed load does not block later fetches.
                setLoading(false)
                callback?.invoke(commentaries)
            })
        }
    }


    override fun onCommentResult(isSuccess: Boolean, isReply: Boolean, errorMessage: String?, curText: String, commentType: Int, hashtagId: String, hashtagName: String) {
        if (isSuccess) {
            // 记录评论的日志
            UsageEvent.create(UsageEvent.EventAction.comment, UsageEvent.EventCategory.item)
                    .set(UsageEvent.CommonEventData.comment_text, curText).set(UsageEvent.CommonEventData.url, draftKey)
                    .set(UsageEvent.CommonEventData.section_id, section?.remoteId)
                    .set(UsageEvent.CommonEventData.nav_from, navFrom)
                    .submit()
            FLToast.showSuccessToast(this, "评论成功")
            findViewById<EditText>(R.id.edt_publish_comment).text.clear()
            hideCommentInput()
            // Posting clears and closes the input before refetching, and the new size is broadcast
            // as after a deletion.
            fetchCommentaries(draftKey) {
                onDataLoaded()
                EventBus.getDefault().post(CommentCountChangeEvent(it.size))
            }
        } else {
            FLToast.showFailureToast(this, errorMessage ?: "评论失败，请稍后重试")
        }
    }

    /**
     * A Void? return type admits only null, so these overrides only toggle visibility.
     */
    override fun showPublishButton(): Void? {
        findViewById<TextView>(R.id.tv_publish).visibility = View.VISIBLE
        return null
    }

    override fun hidePublishButton(): Void? {
        findViewById<TextView>(R.id.tv_publish).visibility = View.GONE
        return null
    }


}
