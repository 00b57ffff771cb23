/*
 * Shows a paged list of users matching the query passed in "intent_query_text", fetched from
 * FlapClient.search2 with type "referrer", and lets the user open a profile or follow and unfollow
 * from each row. The referrers list is shared with the adapter and updated in place by paging, by
 * the follow callbacks and by FollowUserEvent posts; each change ends in a full adapter refresh.
 * The activity registers with EventBus in onCreate and unregisters in onDestroy.
 */
package flipboard.activities

import android.os.Bundle
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import flipboard.app.R
import flipboard.event.FollowUserEvent
import flipboard.event.FollowUserInterface
import flipboard.gui.discovery.search.adapter.searchuserlist.SearchUserListAdapter
import flipboard.gui.view.LoadMoreRecyclerView
import flipboard.model.SearchResponse
import flipboard.service.FlapClient
import flipboard.util.ActivityUtil
import flipboard.util.FollowUserManager
import flipboard.util.UsageEventUtils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SearchUserListActivity : FlipboardActivity(), FollowUserInterface {

    /**
     * Cursor for the next page, taken from each successful response and passed back when the
     * list's load-more callback fires.
     */
    var nextPage = ""
    var query = ""
    val referrers = ArrayList<SearchResponse.Referrer>()

    /**
     * The follow callback passes six lambdas to FollowUserManager; each either sets the row's
     * isFollowing flag and redraws, or logs a follow or unfollow usage event with the "like_list"
     * source.
     */
    val adapter = SearchUserListAdapter(referrers, { user ->
        ActivityUtil.openBigVProfile(this, user.uid, "like_list")
    }, { user ->
        FollowUserManager.followUser(this, user.uid, user.isFollowing, this, {
            user.isFollowing = true
            notifyDataChanged()
        }, {
            user.isFollowing = false
            notifyDataChanged()
        }, {
            UsageEventUtils.logProfileFollow(user.uid, "like_list")
        }, {
            user.isFollowing = false
            notifyDataChanged()
        }, {
            UsageEventUtils.logProfileUnfollow(user.uid, "like_list")
        }, {
            user.isFollowing = true
            notifyDataChanged()
        })
    })

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun followUser(event: FollowUserEvent) {
        // Events whose followUserInterface is this activity are skipped; otherwise only the first
        // referrer with the same uid is updated, and a uid not in the list changes nothing.
        if (event.followUserInterface != this) {
            for (referrer in referrers) {
                if (referrer.uid == event.uid) {
                    referrer.isFollowing = event.isFollowed
                    notifyDataChanged()
                    break
                }
            }
        }
    }

    override fun getPageName(): String {
        return "SearchUserListActivity"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(flipboard.cn.R.layout.activity_search_user_list)

        EventBus.getDefault().register(this)

        query = intent.getStringExtra("intent_query_text") ?: ""

        findViewById<FrameLayout>(R.id.fl_back).setOnClickListener {
            finish()
        }

        findViewById<LoadMoreRecyclerView>(R.id.rv_search_user).layoutManager = LinearLayoutManager(this)
        findViewById<LoadMoreRecyclerView>(R.id.rv_search_user).adapter = adapter

        findViewById<LoadMoreRecyclerView>(R.id.rv_search_user).setLoadMoreCallback {
            fetchNewData(nextPage, true)
        }

        fetchNewData("",false)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }


    /**
     * load false replaces the list, as for the first page with an empty cursor, while load true
     * appends the next page; an unsuccessful or failed response leaves both list and cursor
     * unchanged.
     */
    private fun fetchNewData(nextPage: String, load: Boolean) {
        FlapClient.search2(query, "referrer", nextPage)
                .subscribe({
                    if (it.success) {
                        this.nextPage = it.referrer_nextPage
                        if (!load) {
                            referrers.clear()
                        }
                        referrers.addAll(it.referrers)
                        adapter.notifyDataSetChanged()
                    }
                }, {
                    it.printStackTrace()
                })
    }

    companion object {

    }

    fun notifyDataChanged() {
        adapter.notifyDataSetChanged()
    }
}
