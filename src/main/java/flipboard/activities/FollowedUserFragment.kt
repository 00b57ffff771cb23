package flipboard.activities

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import flipboard.cn.R
import flipboard.event.FollowUserInterface
import flipboard.gui.followings.FollowListAdapter
import flipboard.model.User
import flipboard.service.FlapClient
import flipboard.service.FlipboardManager
import flipboard.util.ActivityUtil
import flipboard.util.FollowUserManager
import flipboard.util.UsageEventUtils
import flipboard.util.hide
import flipboard.util.show

class FollowedUserFragment : FlipboardPageFragment(), FollowUserInterface {
    private val rv_follow: flipboard.gui.view.LoadMoreRecyclerView get() = requireView().findViewById(R.id.rv_follow)
    private val lyt_no_data: android.view.View get() = requireView().findViewById(R.id.lyt_no_data)

    // The adapter is built in init over the same users list, so later edits to users show up after
    // notifyDataSetChanged without rebinding.
    private val adapter: FollowListAdapter
    private val users: ArrayList<User> = arrayListOf()
    var pageKey = ""

    init {
        adapter = FollowListAdapter(users, { user ->
            ActivityUtil.openBigVProfile(activity, user.userid, "nav_from_follow_list")
        }) { userInFollow ->
            val activity = activity as FlipboardActivity
            // The two callbacks after this set isFollowing to the new state and log the change;
            // the later two roll it back to the prior state, so the row matches the server result.
            FollowUserManager.followUser(activity, userInFollow.userid, userInFollow.isFollowing, this, {
                userInFollow.isFollowing = true
                notifyAdapter()
                UsageEventUtils.logFollowUser(userInFollow.userid, "other")
            }, {
                userInFollow.isFollowing = false
                notifyAdapter()
                UsageEventUtils.logUnfollowUser(userInFollow.userid, "other")
            }, null, {
                // Restores the unfollowed state when a follow attempt does not complete.
                userInFollow.isFollowing = false
                notifyAdapter()
            }, null, {
                // Restores the followed state when an unfollow attempt does not complete.
                userInFollow.isFollowing = true
                notifyAdapter()
            })
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_follow_user_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        rv_follow.layoutManager = LinearLayoutManager(activity)
        rv_follow.adapter = adapter
        // Each load-more request uses the page key saved from the previous response, so pages are
        // fetched in order.
        rv_follow.setLoadMoreCallback {
            fetchNewData(pageKey)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun fetchNewData(currentPageKey: String) {
        FlapClient.getFollowedList(FlipboardManager.instance.user.uid, currentPageKey).subscribe({ resp ->
            if (resp.success) {
                // The response must carry a page key when success is true, or this throws; the key
                // is kept for the next load-more.
                pageKey = resp.pageKey!!
                // Appends rather than replaces, so this path only extends the list that showUsers
                // seeded.
                users.addAll(resp.items)
                adapter.notifyDataSetChanged()
                // The empty view is shown only when nothing has loaded in total, not when a later
                // page is empty.
                if (users.isEmpty()) {
                    lyt_no_data.show()
                    rv_follow.hide()
                } else {
                    lyt_no_data.hide()
                    rv_follow.show()
                }
            }
        }, { error ->
            error.printStackTrace()
        })
    }

    // Replaces the whole list and resets paging, so later loads continue from this page key.
    fun showUsers(list: List<User>, pageKey: String) {
        this.pageKey = pageKey
        users.clear()
        users.addAll(list)
        adapter.notifyDataSetChanged()
        if (users.isEmpty()) {
            lyt_no_data.show()
            rv_follow.hide()
        } else {
            lyt_no_data.hide()
            rv_follow.show()
        }
    }

    private fun notifyAdapter() {
        adapter.notifyDataSetChanged()
    }
}
