/*
 * Shows a screen with three status labels, for likes, viewing history and followed sections, each
 * reading "not collected" or a running count. Likes and history come from one commentary request
 * for the user's posts magazine id, while the follow count is computed locally from
 * FlipboardManager's sections. refreshCollectionStatus runs on create and on every resume. A
 * sections observer, registered in onCreate and removed in onDestroy, also recomputes the follow
 * count. Signed-out users see all three labels as not collected with no request made, and tapping
 * the likes or history card sends them to login instead.
 */
package flipboard.activities

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.bytedance.applog.tracker.Tracker
import flipboard.cn.R
import flipboard.model.CommentaryResult
import flipboard.service.Flap
import flipboard.service.FlipboardManager
import flipboard.toolbox.Observer
import flipboard.util.ActivityUtil
import java.util.Collections

/**
 * 使用过程信息收集页面
 * 展示最终收集的数据汇总情况
 */
class UsageProcessInformationActivity : FlipboardActivity() {
    /**
     * Bound in onCreate before refreshCollectionStatus first runs; later writes reach them through
     * the main-looper handler or runOnMainThread.
     */
    private lateinit var tvLikesCollectionStatus: TextView
    private lateinit var tvHistoryCollectionStatus: TextView
    private lateinit var tvFollowCollectionStatus: TextView
    
    // Observer for sections changes
    private val sectionsObserver = SectionsObserver()
    /**
     * Bound to the main looper, so the delayed follow recount and the observer's recount both run
     * on the UI thread.
     */
    private val handler = Handler(Looper.getMainLooper())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_usage_process_information)

        // 初始化视图
        tvLikesCollectionStatus = findViewById(R.id.tv_likes_collection_status)
        tvHistoryCollectionStatus = findViewById(R.id.tv_history_collection_status)
        tvFollowCollectionStatus = findViewById(R.id.tv_follow_collection_status)

        // 设置返回按钮
        findViewById<View>(R.id.btn_back_click_wrapper)?.setOnClickListener { view ->
            Tracker.onClick(view)
            finish()
        }

        // 设置卡片点击事件 - 跳转到我喜欢
        findViewById<View>(R.id.card_likes_record)?.setOnClickListener { view ->
            Tracker.onClick(view)
            // Signed-out users go to login; a signed-in user whose uid is null gets no navigation
            // at all.
            if (FlipboardManager.instance.getUser().hasNoFlipboardAccount()) {
                ActivityUtil.openLoginPage(this, "personal_center", true)
            } else {
                FlipboardManager.instance.getUser().uid?.let { userId ->
                    ActivityUtil.openCuratorLikes(this, userId, "personal_center")
                }
            }
        }

        // 设置卡片点击事件 - 跳转到浏览历史
        findViewById<View>(R.id.card_history_record)?.setOnClickListener { view ->
            Tracker.onClick(view)
            if (FlipboardManager.instance.getUser().hasNoFlipboardAccount()) {
                ActivityUtil.openLoginPage(this, "personal_center", true)
            } else {
                FlipboardManager.instance.getUser().uid?.let { userId ->
                    ActivityUtil.openViewedHistory(this, userId, "personal_center")
                }
            }
        }

        // 设置卡片点击事件 - 跳转到我关注
        findViewById<View>(R.id.card_follow_record)?.setOnClickListener { view ->
            Tracker.onClick(view)
            // Unlike the other two cards, this one opens without checking for an account.
            ActivityUtil.openMyFollow(this)
        }

        // Add observer for sections changes
        FlipboardManager.instance.addObserver(sectionsObserver)
        
        // 更新收集情况
        refreshCollectionStatus()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Remove observer
        FlipboardManager.instance.deleteObserver(sectionsObserver)
    }

    /**
     * onResume also follows onCreate, so on first show refreshCollectionStatus runs twice and
     * sends two commentary requests.
     */
    override fun onResume() {
        super.onResume()
        // 从其他页面返回时刷新数据
        refreshCollectionStatus()
    }

    override fun getActivityName(): String {
        return "usageProcessInformation"
    }

    private fun refreshCollectionStatus() {
        // Without an account, all three labels are reset synchronously, and neither the fetch nor
        // the follow recount is scheduled.
        if (FlipboardManager.instance.getUser().hasNoFlipboardAccount()) {
            tvLikesCollectionStatus.text = "收集情况: 未收集"
            tvHistoryCollectionStatus.text = "收集情况: 未收集"
            tvFollowCollectionStatus.text = "收集情况: 未收集"
            return
        }

        // We need userId to fetch commentary
        FlipboardManager.instance.getUser().uid?.let { userId ->
            // Fetch commentary metrics for likes and history
            loadCommentaryMetrics(userId)
            
            // Delayed refresh of the follow count
            handler.postDelayed(object : Runnable {
                override fun run() {
                    updateFollowCount()
                }
            }, 300)
        }
    }

    /**
     * Observer to listen for sections changes
     */
    private inner class SectionsObserver : Observer<FlipboardManager, FlipboardManager.SectionsAndAccountMessage, Any> {

        override fun onChanged(observable: FlipboardManager, message: FlipboardManager.SectionsAndAccountMessage, o: Any?) {
            // Other message types are ignored; the recount is posted rather than run directly, so
            // it runs on the main looper whichever thread delivers the message.
            if (message == FlipboardManager.SectionsAndAccountMessage.SECTIONS_CHANGED ||
                message == FlipboardManager.SectionsAndAccountMessage.RESET_SECTIONS) {
                // Update follow count on main thread
                handler.post(object : Runnable {
                    override fun run() {
                        updateFollowCount()
                    }
                })
            }
        }
    }

    /**
     * 更新关注账号数量统计
     */
    private fun updateFollowCount() {
        // Counts sections whose id starts with neither "cover" nor "auth/flipboard/curator" and
        // whose remote id is non-empty. For example, sections "cover/a",
        // "auth/flipboard/curator/x", "rss/b" with remote id "r1", and "rss/c" with an empty
        // remote id give a count of 1.
        val sections = FlipboardManager.instance.getSections()
        var customCount = 0
        if (sections != null && sections.isNotEmpty()) {
            for (section in sections) {
                val sectionId = section.getSectionId()
                val remoteId = section.getRemoteId()
                
                if (sectionId != null &&
                    !sectionId.startsWith("cover") &&
                    !sectionId.startsWith("auth/flipboard/curator") &&
                    remoteId != null && remoteId.isNotEmpty()) {
                    customCount++
                }
            }
        }

        // A null list, an empty list or no matching sections all leave the count at 0 and show the
        // not-collected text.
        if (customCount > 0) {
            tvFollowCollectionStatus.text = "收集情况: 累计${customCount}条"
        } else {
            tvFollowCollectionStatus.text = "收集情况: 未收集"
        }
    }

    private fun loadCommentaryMetrics(userId: String) {
        val observer = object : Flap.CommentaryObserver {
            override fun notifySuccess(result: CommentaryResult) {
                // For each metric with a non-null type, "favorite" sets likeCount and "viewed"
                // sets historyCount to its raw value, and other types are skipped. A repeated type
                // overwrites the earlier one: [favorite 5, viewed 0, favorite 7] gives 7 likes and
                // 0 history, so the history label reads not collected.
                val metrics = result.getProfileMetrics()
                
                if (metrics != null && metrics.isNotEmpty()) {
                    var likeCount = 0
                    var historyCount = 0
                    
                    // Parse metrics
                    for (metric in metrics) {
                        val type = metric.type ?: continue
                        when (type) {
                            "favorite" -> {
                                likeCount = metric.raw
                            }
                            "viewed" -> {
                                historyCount = metric.raw
                            }
                        }
                    }
                    
                    // Update UI on main thread
                    FlipboardManager.instance.runOnMainThread(object : Runnable {
                        override fun run() {
                            // Update Likes
                            if (likeCount > 0) {
                                tvLikesCollectionStatus.text = "收集情况: 累计${likeCount}条"
                            } else {
                                tvLikesCollectionStatus.text = "收集情况: 未收集"
                            }
                            
                            // Update History
                            if (historyCount > 0) {
                                tvHistoryCollectionStatus.text = "收集情况: 累计${historyCount}条"
                            } else {
                                tvHistoryCollectionStatus.text = "收集情况: 未收集"
                            }
                        }
                    })
                } else {
                    // No metrics found or empty result
                    FlipboardManager.instance.runOnMainThread(object : Runnable {
                        override fun run() {
                            tvLikesCollectionStatus.text = "收集情况: 未收集"
                            tvHistoryCollectionStatus.text = "收集情况: 未收集"
                        }
                    })
                }
            }
            
            // The error message is neither shown nor logged, so a failure looks the same on screen
            // as an empty result.
            override fun notifyFailure(errorMessage: String) {
                // On failure show both as not collected
                FlipboardManager.instance.runOnMainThread(object : Runnable {
                    override fun run() {
                        tvLikesCollectionStatus.text = "收集情况: 未收集"
                        tvHistoryCollectionStatus.text = "收集情况: 未收集"
                    }
                })
            }
        }
        
        // Built from the user id, so uid 42 gives "flipboard-_posts_:m:42-0"; the request carries
        // this single id only.
        val magazineId = "flipboard-_posts_:m:$userId-0"
        
        // fetchCommentaryForIds takes List<String>
        FlipboardManager.instance.fetchCommentaryForIds(Collections.singletonList(magazineId), observer)
    }
    
}
