/*
 * Shows a fixed list of four history categories and turns a tap on a row into a data-recovery
 * action. onViewCreated fills the inner adapter with key-to-label pairs, and the adapter's click
 * handler matches each row's key against the fragment's key getters. Magazine and subscription
 * rows open DataRecoveryResultActivity with a title and result type. Likes and articles rows call
 * FlDataRecovery.recover with a path built for the current user id. The title callback is only
 * invoked in onViewCreated, so it has to be set before the view is created, which newInstance
 * does.
 */
package flipboard.gui.settings

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import butterknife.bindView
import flipboard.FlDataRecovery
import flipboard.activities.DataRecoveryResultActivity
import flipboard.activities.FlipboardPageFragment
import flipboard.cn.R
import flipboard.gui.recyclerutil.LinearLayoutItemDecoration
import flipboard.settings.SimplePreferenceView
import flipboard.toolbox.AndroidUtil

/**
 * @description 我的历史记录
 */
class UserHistoryListFragment : FlipboardPageFragment() {
    /**
     * Each label pairs a key, used to choose the click action, with the text shown on the row.
     */
    private val magazineKey = "magazine"
    private val magazineLabel = magazineKey to "我的杂志"
    private val subscriptionKey = "subscription"
    private val subscriptionLabel = subscriptionKey to "我的关注"
    private val likesKey = "likes"
    private val likesLabel = likesKey to "我的点赞"
    private val articlesKey = "articles"
    private val articlesLabel = articlesKey to "我的文章"
    /**
     * Stays null unless setTitleCallback or newInstance sets it; while null, no title is reported.
     */
    private var titleCallback: ((String) -> Unit)? = null

    fun setTitleCallback(onReceiveTitleCallback: ((String) -> Unit)?) {
        this.titleCallback = onReceiveTitleCallback
    }

    /**
     * The rows are added in the order shown on screen: magazines, subscriptions, likes, articles.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        recyclerView.apply {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            val itemDecoration = LinearLayoutItemDecoration(AndroidUtil.dpToPx(this.context, 1f))
            addItemDecoration(itemDecoration)
        }
        recyclerView.adapter = UserHistoryAdapter().apply {
            items.add(magazineLabel)
            items.add(subscriptionLabel)
            items.add(likesLabel)
            items.add(articlesLabel)
        }
        // Runs on every view creation, so the host receives the title again whenever the view is
        // recreated.
        titleCallback?.invoke("历史数据")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The layout must contain R.id.list, because recyclerView is bound to that id.
        return inflater.inflate(R.layout.user_history_fragment, container, false)
    }

    fun getLikesKey(): String {
        return likesKey
    }

    fun getMagazineKey(): String {
        return magazineKey
    }

    fun getArticlesKey(): String {
        return articlesKey
    }

    fun getSubscriptionKey(): String {
        return subscriptionKey
    }

    /**
     * Resolved by id from the fragment's view, so it can only be used after onCreateView has
     * returned that view.
     */
    val recyclerView: RecyclerView by bindView(R.id.list)

    /**
     * Inner, so it can use the fragment's context and key getters inside its click handler.
     */
    inner class UserHistoryAdapter : RecyclerView.Adapter<UserHistoryViewHolder>() {
        val items = mutableListOf<Pair<String, String>>()
        override fun onBindViewHolder(holder: UserHistoryViewHolder, position: Int) {
            val item = items[position]
            holder.prefTextView?.text = item.second
            // The listener is set again on every bind, so a recycled holder acts for the row it
            // now shows.
            holder.itemView?.setOnClickListener {
                when {
                    // Likes and articles need FlDataRecovery.getUserId(). While it is null the click
                    // does nothing.
                    item.first == getLikesKey() -> {
                        FlDataRecovery.getUserId()?.let {
                            // The path is percent-encoded, with %2F standing for a slash inside a
                            // single path segment.
                            FlDataRecovery.recover("auth/flipboard/curator%2Flikes", it)
                        }
                    }
                    item.first == getMagazineKey() -> {
                        val intent = Intent(context, DataRecoveryResultActivity::class.java)
                        intent.putExtra(DataRecoveryResultActivity.EXTRA_TITLE, "杂志")
                        intent.putExtra(DataRecoveryResultActivity.EXTRA_RESULT_TYPE, DataRecoveryResultActivity.RESULT_TYPE_MAGAZINE)
                        // context is null once the fragment is detached, and then no activity is
                        // started.
                        context?.startActivity(intent)
                    }
                    item.first == getSubscriptionKey() -> {
                        val intent = Intent(context, DataRecoveryResultActivity::class.java)
                        intent.putExtra(DataRecoveryResultActivity.EXTRA_TITLE, "关注内容源")
                        intent.putExtra(DataRecoveryResultActivity.EXTRA_RESULT_TYPE, DataRecoveryResultActivity.RESULT_TYPE_SECTION)
                        context?.startActivity(intent)
                    }
                    item.first == getArticlesKey() -> {
                        FlDataRecovery.getUserId()?.let {
                            // The user id is used twice, once inside the encoded path and once as
                            // the second argument.
                            FlDataRecovery.recover("flipboard/user%2F$it", it)
                        }
                    }
                }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UserHistoryViewHolder {
            // The row view is built in code instead of being inflated; the holder then looks up
            // R.id.pref_text inside it.
            val view = SimplePreferenceView(recyclerView.context)
            return UserHistoryViewHolder(view)
        }

        override fun getItemCount(): Int {
            return items.size
        }
    }


    class UserHistoryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val prefTextView: TextView by bindView(R.id.pref_text)

    }

    companion object {
        /**
         * Creates the fragment with the callback already set, so the title reaches the caller when
         * the view is created.
         */
        fun newInstance(onReceiveTitleCallback: ((String) -> Unit)): UserHistoryListFragment {
            return UserHistoryListFragment().also { it.setTitleCallback(onReceiveTitleCallback) }
        }
    }
}
