/*
 * Screen listing the hashtags the user follows, with a switch on each to toggle its push
 * notifications. The fragment owns hashtagList and hands the same list to the adapter, so loadData
 * refills it in place and notifies the adapter. Data is fetched on every onResume and on
 * pull-to-refresh. Toggling a switch sends the inverted notificationSwitch and reloads on success.
 * Child views come from findCachedView, a lazily created id-to-view map that onDestroyView
 * empties.
 */
package flipboard.gui.hashtagmanager

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.bytedance.applog.tracker.Tracker

import flipboard.activities.FlipboardActivity
import flipboard.activities.FlipboardPageFragment
import flipboard.cn.R
import flipboard.event.FollowHashTagInterface
import flipboard.gui.FLToast
import flipboard.model.BaseListAllHashTag
import flipboard.model.EmptyFollowed
import flipboard.model.ListAllHashtagsResponse
import flipboard.service.FlapClient
import flipboard.util.ActivityUtil
import flipboard.util.isNotNullOrEmpty

import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class HashtagsPushManagerFragment : FlipboardPageFragment(), FollowHashTagInterface {
    /**
     * This same instance is passed to the adapter, so it must only be changed on the main thread
     * and followed by an adapter notification.
     */
    val hashtagList = ArrayList<BaseListAllHashTag>()
    val adapter = HashtagsPushManagerAdapter(hashtagList, onItemClick = {
        ActivityUtil.openCircleById(context, it.hashtagId, "hashtags_push_manager_list")
    }, onSwitchClick = { setNotificationSwitch(it) })

    /**
     * The hashtag object is not changed locally; the reload on success brings back the new state.
     * For example, notificationSwitch false sends true, shows the success toast and reloads, while
     * true sends false and only reloads.
     */
    private fun setNotificationSwitch(hashtag: ListAllHashtagsResponse.Hashtag) {
        FlapClient.updateUserHashtagSwitch2(hashtag.hashtagId, !hashtag.notificationSwitch)
            .subscribe({
                if (!hashtag.notificationSwitch && activity is FlipboardActivity) {
                    FLToast.showSuccessToast(activity as FlipboardActivity, "成功定制「${hashtag.name}」精选推送～")
                }
                loadData()
            }, {
                (activity as? FlipboardActivity)?.let { FLToast.showFailureToast(it, "失败，请稍后重试") }
            })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val nav_from = (arguments?.getString("intent_nav_from") ?: "")
        return inflater.inflate(R.layout.fragment_hashtag_push_manager, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (findCachedView(flipboard.app.R.id.fl_back) as FrameLayout)
            .setOnClickListener {
                Tracker.onClick(it)
                activity?.finish()
            }
        val linearLayoutManager = LinearLayoutManager(context)
        (findCachedView(flipboard.app.R.id.rv_hashtaglist) as RecyclerView)
            .layoutManager = linearLayoutManager
        (findCachedView(flipboard.app.R.id.rv_hashtaglist) as RecyclerView)
            .adapter = adapter
        (findCachedView(flipboard.app.R.id.refresh_layout) as SwipeRefreshLayout?)?.setOnRefreshListener {
            loadData()
        }
        // The loading view stays visible until loadData's completion or error handler hides it.
        findCachedView(flipboard.app.R.id.loading_view)?.visibility = View.VISIBLE
    }

    override fun onResume() {
        super.onResume()
        // The list is fetched again each time the fragment resumes, not only when it is first
        // created.
        loadData()
    }

    @SuppressLint("CheckResult")
    fun loadData() {
        // setHashtags runs on the io scheduler and only for successful responses. The results then
        // move to the main thread, where the list is touched.
        FlapClient.listAllHashtags2()
            .observeOn(Schedulers.io())
            .map {
                if (it.success) {
                    it.setHashtags()
                }
                it
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // On failure the current list is left as it was; a request error clears the
                // refresh spinner and loading view and shows a failure toast.
                if (it.success) {
                    // The list is cleared and refilled. An empty or null followed list becomes one
                    // EmptyFollowed placeholder, which the adapter shows as view type 1.
                    hashtagList.clear()
                    if (isNotNullOrEmpty(it.isFollowedHashtags)) {
                        hashtagList.addAll(it.isFollowedHashtags)
                    } else {
                        hashtagList.add(EmptyFollowed(getString(R.string.all_cicle_is_follow_no_data_title)))
                    }
                    adapter.notifyDataSetChanged()
                }
            }, {
                (findCachedView(flipboard.app.R.id.refresh_layout) as SwipeRefreshLayout?)?.isRefreshing = false
                findCachedView(flipboard.app.R.id.loading_view)?.visibility = View.GONE
                (activity as? FlipboardActivity)?.let { FLToast.showFailureToast(it, "失败，请稍后重试") }
            }, {
                (findCachedView(flipboard.app.R.id.refresh_layout) as SwipeRefreshLayout?)?.isRefreshing = false
                // The refresh spinner and loading view are cleared on completion, and also on
                // error since completion does not run when the request fails.
                findCachedView(flipboard.app.R.id.loading_view)?.visibility = View.GONE
            })
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Emptying the cache stops lookups from returning views of the destroyed layout.
        clearViewCache()
    }

    companion object {
        /**
         * The value is stored under "intent_nav_from", the key onCreateView reads back.
         */
        fun newInstance(nav_from: String): HashtagsPushManagerFragment {
            return HashtagsPushManagerFragment().apply {
                arguments = Bundle().apply {
                    putString("intent_nav_from", nav_from)
                }
            }
        }
    }

    /**
     * The cache stays null until the first findCachedView call creates it.
     */
    private var viewCache: HashMap<Int, View?>? = null
    fun clearViewCache() {
        viewCache?.clear()
    }

    /**
     * A cache hit is returned directly. On a miss with a view present, findViewById is run and its
     * result stored. A stored null reads as a miss, so it is looked up again next time. Before the
     * view exists, the method returns null without caching.
     */
    fun findCachedView(idRes: Int): View? {
        val cache = if (viewCache != null) {
            viewCache
        } else {
            viewCache = HashMap()
            viewCache
        }
        var retView = cache?.get(idRes)
        if (retView == null && view != null) {
            retView = cacheView(view, idRes)
            cache?.put(idRes, retView)//把资源缓存起来
        }
        return retView
    }

    private fun cacheView(view: View?, id: Int): View? {
        // Only reached from findCachedView after view was checked to be non-null.
        return view!!.findViewById(id)
    }
}
