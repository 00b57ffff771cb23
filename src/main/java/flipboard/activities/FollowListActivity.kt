/*
 * Shows a paged list of users that the signed-in user follows, or of users who follow them, chosen
 * by the page type in the launching intent. fetchNewData loads pages through FlapClient and keeps
 * the page key from each response. It replaces the list on the first load or a pull-to-refresh,
 * and appends to it on load more. Follow buttons run FollowUserManager with this activity as the
 * origin. Follow changes made elsewhere arrive as EventBus events and update the matching row, so
 * registration in onCreate must be paired with unregistration in onDestroy.
 */
package flipboard.activities

import android.os.Bundle
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.bytedance.applog.tracker.Tracker

import flipboard.app.R
import flipboard.event.FollowUserEvent
import flipboard.event.FollowUserInterface
import flipboard.gui.followings.FollowListAdapter
import flipboard.gui.view.LoadMoreRecyclerView
import flipboard.model.User
import flipboard.service.FlapClient
import flipboard.service.FlipboardManager
import flipboard.util.ActivityUtil
import flipboard.util.hide
import flipboard.util.show
import flipboard.util.FollowUserManager
import flipboard.util.UsageEventUtils

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class FollowListActivity : FlipboardActivity(), FollowUserInterface {
    /**
     * Key for the next page, taken from the last successful response; an empty string asks for the
     * first page.
     */
    private var pageKey = ""
    private var pageType = 0 // 0是关注用户列表，其他是粉丝列表
    private var statusId = ""
    private var navFrom = ""
    /**
     * The adapter holds this same list, so every change to it must be followed by
     * notifyDataSetChanged.
     */
    private val users = ArrayList<User>()
    /**
     * The first lambda handles a row tap and opens that user's profile; the second handles the
     * follow button.
     */
    private val adapter = FollowListAdapter(users, fun(user) {
        ActivityUtil.openBigVProfile(this, user.userid, "nav_from_follow_list")
    }, fun(user) {
        // Each non-null callback sets the row's following flag to true or false and redraws the
        // list. Only the first two also log a usage event.
        FollowUserManager.followUser(this, user.userid, user.isFollowing, this@FollowListActivity, {
            user.isFollowing = true
            notifyAdapter()
            UsageEventUtils.logProfileFollow(user.userid, "other")
        }, {
            user.isFollowing = false
            notifyAdapter()
            UsageEventUtils.logProfileUnfollow(user.userid, "other")
        }, null, {
            user.isFollowing = false
            notifyAdapter()
        }, null, {
            user.isFollowing = true
            notifyAdapter()
        })
    })
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun followUser(event: FollowUserEvent) {
        // Skips events raised by this activity's own follow calls, because the callbacks above
        // already updated those rows. Any other event sets the flag on the first row whose user id
        // matches.
        if(event.followUserInterface != this){
            for(user in users){
                if(user.userid == event.uid){
                    user.isFollowing = event.isFollowed
                    notifyAdapter()
                    break
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(flipboard.cn.R.layout.activity_follow_list)
        // Pairs with unregister in onDestroy; without that call EventBus would keep the destroyed
        // activity subscribed.
        EventBus.getDefault().register(this)
        statusId = intent.getStringExtra("intent_status_id").toString()
        navFrom = intent.getStringExtra("intent_nav_from").toString()
        navFrom = intent.getStringExtra("intent_nav_from").toString()
        pageType = intent.getIntExtra("intent_page_type", 0)
        findViewById<FrameLayout>(R.id.fl_back).setOnClickListener {
            Tracker.onClick(it)
            finish()
        }

        findViewById<LoadMoreRecyclerView>(R.id.rv_follow).apply {
            layoutManager = LinearLayoutManager(this@FollowListActivity)
            adapter = this@FollowListActivity.adapter
        }
        // Appends the page after the stored key. For example, if the last response returned key K,
        // this calls fetchNewData(K, true).
        findViewById<LoadMoreRecyclerView>(R.id.rv_follow).setLoadMoreCallback{
            fetchNewData(pageKey, true )
        }

        // Starts again from the first page with an empty key and replaces the list.
        findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout)?.setOnRefreshListener {
            fetchNewData("", false)
        }
        // Picks the title and empty-state texts with the same page-type test that fetchNewData
        // uses to choose its endpoint.
        if(pageType == 0){
            findViewById<TextView>(R.id.tv_title).text = getString(flipboard.cn.R.string.title_followed)
            findViewById<TextView>(R.id.tv_no_data_title).text = getString(flipboard.cn.R.string.followed_no_data_title)
            findViewById<TextView>(R.id.tv_no_data_content).text = getString(flipboard.cn.R.string.followed_no_data_content)
        }else {
            findViewById<TextView>(R.id.tv_title).text = getString(flipboard.cn.R.string.title_follower)
            findViewById<TextView>(R.id.tv_no_data_title).text = getString(flipboard.cn.R.string.follower_no_data_title)
            findViewById<TextView>(R.id.tv_no_data_content).text = getString(flipboard.cn.R.string.follower_no_data_content)
        }
        fetchNewData("", false)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Both branches do the same work for the current user's uid, each against its own endpoint. An
     * unsuccessful response changes nothing.
     */
    private fun fetchNewData(pageKey: String, isLoadMore: Boolean){
        if(pageType == 0){
            FlapClient.getFollowedList(FlipboardManager.instance.user.uid, pageKey)
                .subscribe({ response ->
                    if (response.success) {
                        this@FollowListActivity.pageKey = response.pageKey!!
                        // A refresh drops the old rows first; load more adds the new items after
                        // the existing ones.
                        if (!isLoadMore) {
                            this.users.clear()
                        }
                        this.users.addAll(response.items)
                        adapter.notifyDataSetChanged()
                        // An empty list after loading shows the no-data panel in place of the
                        // list. For example, a user with no followers sees the follower no-data
                        // texts.
                        if (users.isEmpty()) {
                            findViewById<LinearLayout>(R.id.lyt_no_data).show()
                            findViewById<LoadMoreRecyclerView>(R.id.rv_follow).hide()
                        } else {
                            findViewById<LinearLayout>(R.id.lyt_no_data).hide()
                            findViewById<LoadMoreRecyclerView>(R.id.rv_follow).show()
                        }
                    }
                }, {
                    // The error path only stops the refresh spinner, so the list and the page key
                    // stay as they were and a later load more asks for the same key.
                    it.printStackTrace()
                    findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout)?.isRefreshing = false
                }, {
                    // The completion callback also stops the spinner after a load.
                    findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout)?.isRefreshing = false
                })
        }else {
            FlapClient.getFollowerList(FlipboardManager.instance.user.uid, pageKey)
                .subscribe({ response ->
                    if (response.success) {
                        this@FollowListActivity.pageKey = response.pageKey!!
                        if (!isLoadMore) {
                            this.users.clear()
                        }
                        this.users.addAll(response.items)
                        adapter.notifyDataSetChanged()
                        if (users.isEmpty()) {
                            findViewById<LinearLayout>(R.id.lyt_no_data).show()
                            findViewById<LoadMoreRecyclerView>(R.id.rv_follow).hide()
                        } else {
                            findViewById<LinearLayout>(R.id.lyt_no_data).hide()
                            findViewById<LoadMoreRecyclerView>(R.id.rv_follow).show()
                        }
                    }
                }, {
                    it.printStackTrace()
                    findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout)?.isRefreshing = false
                }, {
                    findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout)?.isRefreshing = false
                })
        }
    }

    /**
     * Rebinds the whole list, since the position of the changed user is not tracked.
     */
    private fun notifyAdapter(){
        adapter.notifyDataSetChanged()
    }

    override fun getPageName(): String {
        return "FollowListActivity"
    }

    companion object
}
