/*
 * Shows the user's followed circles in a pull-to-refresh list and handles following and
 * unfollowing them from their rows. The host activity (AllCircleActivity or MyFollowActivity)
 * loads the data and pushes it in through updateList and stopRefreshing; a swipe refresh or a
 * foreign FollowHashTagEvent asks that host to reload. A follow or unfollow tap goes to
 * FlapClient; on success FollowCircleManager is updated, the hashtag is dropped from the list, and
 * an event carrying this fragment is posted so other subscribers reload while this one ignores its
 * own. The event bus subscription lasts from onCreateView to onDestroyView.
 */
package flipboard.gui.allcircle

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import flipboard.activities.AllCircleActivity
import flipboard.activities.FlipboardActivity
import flipboard.activities.FlipboardPageFragment
import flipboard.activities.MyFollowActivity
import flipboard.app.R as AppR
import flipboard.cn.R
import flipboard.event.FollowHashTagEvent
import flipboard.event.FollowHashTagInterface
import flipboard.event.FollowUserInterface
import flipboard.gui.FLToast
import flipboard.gui.dialog.FLAlertDialogFragment
import flipboard.gui.dialog.FLDialogAdapter
import flipboard.gui.dialog.HostFollowFragment
import flipboard.model.ListAllHashtagsResponse
import flipboard.service.FlapClient
import flipboard.service.FlipboardManager
import flipboard.util.ActivityUtil
import flipboard.util.FollowCircleManager
import flipboard.util.FollowUserManager
import flipboard.util.SharePreferencesUtils
import flipboard.util.UsageEventUtils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class CircleFollowedFragment : FlipboardPageFragment(), FollowHashTagInterface,
    FollowUserInterface {

    /**
     * Shared by reference with allCircleAdapter. Every change here must be followed by
     * notifyDataSetChanged, because the adapter reads sizes and items straight from this list.
     */
    private val hashtags = ArrayList<ListAllHashtagsResponse.Hashtag>()
    /**
     * The row callback opens the circle page. The follow callback drops the position the holder
     * reports and passes on only the hashtag.
     */
    private val allCircleAdapter: CircleFollowedAdapter = CircleFollowedAdapter(hashtags, {
        ActivityUtil.openCircleById(context, it.hashtagId, "circlelist")
    } , { hashtag: ListAllHashtagsResponse.Hashtag, position: Int ->
        followCircle(hashtag)
    })

    /**
     * The row's isFollowed flag picks the path: a hashtag that is not followed is followed at
     * once, and a followed one needs confirmation first. Request errors become a false result, so
     * each path ends in its own result handler.
     */
    private fun followCircle(data: ListAllHashtagsResponse.Hashtag) {
        if (!data.isFollowed) {
            FlapClient.followHashtag2(data.hashtagId).subscribe({ response ->
                followCircleResult(response.success,data)
            },{
                followCircleResult(false,data)
            })

        } else {
            // Ask for confirmation before unfollowing
            val context = context
            val dialogFragment = FLAlertDialogFragment()
            dialogFragment.setMessage(context?.getString(R.string.are_you_sure_cancel_follow))
            dialogFragment.setPositiveText(context?.getString(R.string.button_confirm))
            dialogFragment.setNegativeText(context?.getString(R.string.button_cancel))
            dialogFragment.setResponse(object : FLDialogAdapter() {
                override fun onPositiveClicked(fragment: DialogFragment) {
                    // The unfollow request is sent only when the confirm button is pressed.
                    FlapClient.unfollowHashtag2(data.hashtagId).subscribe({
                        handleCancelFollowResult(it.success,data)
                    },{
                        handleCancelFollowResult(false,data)
                    })
                }
            })
            dialogFragment.show(fragmentManager!!,"cancel_follow");
        }
    }

    /**
     * On success, the local follow state is cleared and the row is removed before the event is
     * posted. The toast appears only when the host is a FlipboardActivity. On failure, the list is
     * left untouched.
     */
    private fun handleCancelFollowResult(success: Boolean, data: ListAllHashtagsResponse.Hashtag) {
        if (success) {
            FollowCircleManager.setFollowed(data.hashtagId,false)
            activity.let {
                if (it is FlipboardActivity) {
                    FLToast.showSuccessToast(it,context?.getString(R.string.cancel_follow_success));
                }
            }
            // Removal matches with the Hashtag's equals. If nothing matches, the list stays the
            // same but the adapter is still notified.
            hashtags.remove(data)
            allCircleAdapter.notifyDataSetChanged()
            // Passing this lets followHashTag recognise the fragment's own event and skip a second
            // reload.
            EventBus.getDefault().post(FollowHashTagEvent(this))

        } else {
            activity.let {
                if (it is FlipboardActivity) {
                    FLToast.showFailureToast(it,context?.getString(R.string.cancel_follow_fail));
                }
            }
        }
    }

    /**
     * After a successful follow, the user may be offered the circle's owner to follow too. This is
     * skipped when the never-ask preference is set, there is no owner, the owner is already
     * followed, or the owner is the current user.
     */
    private fun followCircleResult(success: Boolean, data: ListAllHashtagsResponse.Hashtag) {
        if (success) {
            UsageEventUtils.logCircleFollow("circlelist",data.hashtagId,data.displayName)
            FollowCircleManager.setFollowed(data.hashtagId,true)
            hashtags.remove(data)
            allCircleAdapter.notifyDataSetChanged()
            EventBus.getDefault().post(FollowHashTagEvent(this))
            if(!SharePreferencesUtils.getBoolean2(activity, "key_is_follow_host_never_ask", false)) {
                data.ownerObj?.let { user ->
                    if(!user.isFollowing && user.userid != FlipboardManager.instance.user.userid) {
                        val hostFollowFragment = HostFollowFragment()
                        hostFollowFragment.neverAsk = true
                        hostFollowFragment.user = user
                        // When the dialog closes, the owner is followed with its current
                        // isFollowing state. Both start callbacks flip that flag as the request
                        // begins, so the shared user object shows the new state.
                        hostFollowFragment.onClose = {
                            FollowUserManager.followUser(
                                activity as FlipboardActivity,
                                user.userid,
                                user.isFollowing,
                                this@CircleFollowedFragment,
                                onStartFollow = {
                                    user.isFollowing = !user.isFollowing
                                }, onStartCancelFollow = { user.isFollowing = !user.isFollowing })
                        }
                        // The dialog is not shown when the fragment has no fragment manager, for
                        // example once it is detached.
                        fragmentManager?.let {
                            hostFollowFragment.show(it, "HostFollowFragment")
                        }
                    }
                }
            }
        } else {
            activity.let {
                if (it is FlipboardActivity) {
                    FLToast.showFailureToast(it,context?.getString(R.string.follow_fail));
                }
            }
        }
    }

    /**
     * Only these two host types are handled. Under any other host, both pull-to-refresh and
     * event-driven reloads do nothing.
     */
    private fun refreshParentActivity() {
        val activity = activity
        if(activity is AllCircleActivity) {
            activity.getData(true)
        } else if (activity is MyFollowActivity) {
            activity.loadHashtags(true)
        }
    }

    fun stopRefreshing() {
        view?.findViewById<SwipeRefreshLayout>(AppR.id.refresh_layout)?.isRefreshing = false
    }

    /**
     * When init is true the list is replaced; when it is false the batch is appended. The empty
     * view is chosen from the new batch alone, not from what hashtags already holds.
     */
    fun updateList(init: Boolean, list: MutableList<ListAllHashtagsResponse.Hashtag>) {
        if(init) {
            hashtags.clear()
        }
        if (list.isEmpty()) {
            view?.findViewById<LinearLayout>(AppR.id.ll_empty)?.visibility = View.VISIBLE
            view?.findViewById<SwipeRefreshLayout>(AppR.id.refresh_layout)?.visibility = View.GONE
            view?.findViewById<TextView>(AppR.id.tv_empty_title)?.text = getString(R.string.all_cicle_is_follow_no_data_title)
        } else {
            view?.findViewById<LinearLayout>(AppR.id.ll_empty)?.visibility = View.GONE
            view?.findViewById<SwipeRefreshLayout>(AppR.id.refresh_layout)?.visibility = View.VISIBLE
        }
        // toList copies the batch, so later changes to the caller's mutable list do not reach the
        // adapter.
        hashtags.addAll(list.toList())
        allCircleAdapter.notifyDataSetChanged()
    }

    /**
     * Runs on the main thread because the host reload touches UI. Events posted by this fragment
     * are ignored, since its list was already updated locally.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun followHashTag(event: FollowHashTagEvent) {
        if(event.followHashTagInterface != this) {
            refreshParentActivity()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Registering here and unregistering in onDestroyView limits event delivery to the
        // lifetime of the view.
        EventBus.getDefault().register(this)
        return inflater.inflate(R.layout.fragment_circle_followed,null)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }

    /**
     * The adapter and its backing list are created with the fragment, so they survive view
     * recreation and are attached again here.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val layoutManager = LinearLayoutManager(context)
        view.findViewById<RecyclerView>(AppR.id.rv_all_circle).layoutManager = layoutManager
        view.findViewById<RecyclerView>(AppR.id.rv_all_circle).adapter = allCircleAdapter
        // A pull only asks the host to reload. The spinner keeps turning until the host calls
        // stopRefreshing.
        view.findViewById<SwipeRefreshLayout>(AppR.id.refresh_layout)?.setOnRefreshListener {
            refreshParentActivity()
        }
    }
}
