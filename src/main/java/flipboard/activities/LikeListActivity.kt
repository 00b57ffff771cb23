/*
 * Shows a paged list of the users who liked one status, and lets the viewer open each user's
 * profile or follow and unfollow them. onCreate reads the status id from the intent, connects the
 * recycler view to the adapter and requests the first page. Reaching the end of the list requests
 * the next page using the stored pageKey. Follow outcomes and follow events posted by other
 * screens set each user's isFollowing flag, and every change is followed by a full adapter
 * refresh.
 */
package flipboard.activities

import android.os.Bundle
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import com.bytedance.applog.tracker.Tracker
import flipboard.app.R
import flipboard.event.FollowUserEvent
import flipboard.event.FollowUserInterface
import flipboard.gui.likeuserlist.LikeUserListAdapter
import flipboard.gui.view.LoadMoreRecyclerView
import flipboard.model.User
import flipboard.service.FlapClient
import flipboard.util.ActivityUtil
import flipboard.util.FollowUserManager
import flipboard.util.UsageEventUtils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * An activity that displays the users who liked a status.
 */
class LikeListActivity : FlipboardActivity(), FollowUserInterface {

    /**
     * Empty until the first successful response; each load-more sends the key from the latest
     * response.
     */
    private var pageKey = ""
    private var statusId = ""
    private var navFrom = ""
    /**
     * The adapter is built on this same list, so it is changed in place and then the adapter is
     * notified.
     */
    private val users = ArrayList<User>()
    private val adapter: LikeUserListAdapter = LikeUserListAdapter(users, { user ->
        ActivityUtil.openBigVProfile(this, user.userid, "like_list")
    }, { user ->
        // Callbacks: follow succeeded, follow failed, follow tracking,
        // unfollow succeeded, unfollow tracking, unfollow failed
        FollowUserManager.followUser(this, user.userid, user.isFollowing, this@LikeListActivity,
            {
                // A successful follow sets the flag to true, and a failed one resets it to false.
                user.isFollowing = true
                notifyDataChanged()
            }, {
                user.isFollowing = false
                notifyDataChanged()
            }, {
                UsageEventUtils.logProfileFollow(user.userid, "like_list")
            }, {
                // A successful unfollow sets the flag to false, and a failed one restores it to
                // true.
                user.isFollowing = false
                notifyDataChanged()
            }, {
                UsageEventUtils.logProfileUnfollow(user.userid, "like_list")
            }, {
                user.isFollowing = true
                notifyDataChanged()
            })
    })

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun followUser(event: FollowUserEvent) {
        // Events posted by this activity are skipped, because its own callbacks have already
        // updated the row. Only the first user with a matching userid is changed.
        if (event.followUserInterface != this) {
            users.firstOrNull { it.userid == event.uid }?.let { user ->
                user.isFollowing = event.isFollowed
                notifyDataChanged()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(flipboard.cn.R.layout.activity_like_list)
        // Registering here lets followUser receive events; onDestroy unregisters.
        EventBus.getDefault().register(this)
        statusId = intent.getStringExtra("intent_status_id").orEmpty()
        navFrom = intent.getStringExtra("intent_nav_from").orEmpty()
        findViewById<FrameLayout>(R.id.fl_back).setOnClickListener { view ->
            Tracker.onClick(view)
            finish()
        }
        findViewById<LoadMoreRecyclerView>(R.id.rv_like_user).let {
            it.layoutManager = LinearLayoutManager(this)
            it.adapter = adapter
            it.setLoadMoreCallback {
                fetchNewData(pageKey, true)
            }
        }
        fetchNewData("", false)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * With append false the list is replaced, as for the first page; with append true rows are
     * added. On an error or when success is false, the list and pageKey stay unchanged.
     */
    private fun fetchNewData(lastPageKey: String, append: Boolean) {
        FlapClient.listStatusLikeUser2(statusId, lastPageKey, 15)
            .doOnTerminate {
            }
            .subscribe({
                if (it.success) {
                    this.pageKey = it.pageKey
                    if (!append) {
                        this.users.clear()
                    }
                    this.users.addAll(it.items)
                    adapter.notifyDataSetChanged()
                }
            }, {
                it.printStackTrace()
            })
    }

    private fun notifyDataChanged() {
        adapter.notifyDataSetChanged()
    }

    override fun getPageName(): String {
        return "LikeListActivity"
    }

    companion object {

    }
}
