/*
 * Shows the users the current user follows, loaded from FlapClient.getFollowings into a
 * FollowPeopleRecyclerAdapter, with swipe-to-refresh and an empty view that is toggled when each
 * load finishes. Tapping a row's follow button sends logged-out users to login. Otherwise it asks
 * to confirm an unfollow. A successful unfollow updates FollowManager, reloads the list and posts
 * a FollowUserEvent tagged with this fragment as sender. The fragment is registered on the default
 * EventBus from onViewCreated until onDestroyView, and reloads its list when a FollowUserEvent
 * comes from some other sender.
 */
package flipboard.gui.followings

import android.os.Bundle
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import flipboard.activities.FlipboardActivity
import flipboard.activities.FlipboardFragment
import flipboard.cn.R
import flipboard.event.FollowInterface
import flipboard.event.FollowUserEvent
import flipboard.event.FollowUserInterface
import flipboard.gui.FLToast
import flipboard.gui.dialog.FLAlertDialogFragment
import flipboard.gui.dialog.FLDialogAdapter
import flipboard.model.FollowsListResponse
import flipboard.service.FlapClient
import flipboard.service.FlipboardManager
import flipboard.toolbox.rx.ObserverAdapter
import flipboard.util.ActivityUtil
import flipboard.util.FollowManager
import flipboard.util.hide
import flipboard.util.show

import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class FollowPeopleListFragment : FlipboardFragment(), FollowInterface, FollowUserInterface {
    /**
     * These view getters look up the view again on every access, so they return null before
     * onCreateView and after the view is destroyed; every use goes through ?. so a late network
     * callback leaves the views alone.
     */
    private val rv_followings_people: RecyclerView? get() = view?.findViewById(R.id.rv_followings_people)
    private val follow_people_swipe_refresh: SwipeRefreshLayout? get() = view?.findViewById(R.id.follow_people_swipe_refresh)
    private val empty_view: View? get() = view?.findViewById(R.id.empty_view)

    /**
     * The adapter is built once per fragment instance, so it keeps its items across view
     * recreation; its click lambdas read context, activity and fragmentManager at click time, not
     * at construction.
     */
    private val adapter = FollowPeopleRecyclerAdapter(onProfileClick = { uid -> ActivityUtil.openProfile(context, uid, "vcomment_follow_people_list") },
            onFollowClick = click@{ uid ->
                val mFlipboardManager = FlipboardManager.instance
                val user = mFlipboardManager.user
                // A user who must log in gets a toast and the login screen instead of the confirm
                // dialog; return@click leaves only this lambda.
                if (user.needsLogin()) {
                    FLToast.makeText(activity, getString(R.string.please_login_register_account), Toast.LENGTH_SHORT).show()
                    ActivityUtil.openLogin(activity, "vcomment_follow_people_list", false)
                    return@click
                }
                val context = context
                val dialog = FLAlertDialogFragment().apply {
                    setMessage(context?.getString(R.string.are_you_sure_cancel_follow))
                    setPositiveButton(context?.getString(R.string.button_ok))
                    setNegativeButton(context?.getString(R.string.button_cancel))
                    setDialogResponse(object : FLDialogAdapter() {
                        override fun onPositiveClicked(fragment: DialogFragment) {
                            // The unfollow request starts only on the positive button; an error is
                            // handled as a failed result, so both paths end in
                            // handleCancelFollowResult.
                            FlapClient.unfollowUser(uid).subscribe(
                                    {
                                        handleCancelFollowResult(it.success, uid)
                                    },
                                    {
                                        handleCancelFollowResult(false, uid)
                                    }
                            )
                        }
                    })
                }
                // The !! throws if the fragment is no longer attached when the button is tapped.
                dialog.show(fragmentManager!!, "cancel_follow")
            }
    )

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View = inflater.inflate(R.layout.follow_people_list_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Pairs with unregister in onDestroyView, so events arrive only while a view exists.
        EventBus.getDefault().register(this)
        rv_followings_people?.adapter = adapter
        rv_followings_people?.layoutManager = LinearLayoutManager(context)
        // Pull-to-refresh and the first display both call loadFollowings; each call starts its own
        // request.
        follow_people_swipe_refresh?.setOnRefreshListener { loadFollowings() }
        loadFollowings()
    }

    fun updateEmptyView() {
        // Run after each load: with 0 items the empty view replaces the list, otherwise the list
        // is shown.
        if (adapter.itemCount == 0) {
            empty_view?.show()
            rv_followings_people?.hide()
        } else {
            empty_view?.hide()
            rv_followings_people?.show()
        }
    }

    private fun loadFollowings() {
        FlapClient.getFollowings().subscribe(
                object : ObserverAdapter<FollowsListResponse>() {
                    override fun onNext(response: FollowsListResponse) {
                        // An unsuccessful response keeps the previous items; onCompleted still
                        // stops the spinner and updates the empty view.
                        if (response.success) {
                            adapter.setItems(response.items)
                        }
                    }

                    override fun onCompleted() {
                        super.onCompleted()
                        follow_people_swipe_refresh?.isRefreshing = false
                        updateEmptyView()
                    }

                    // The error path also clears the refresh indicator so it does not spin forever
                    // after a failed load.
                    override fun onError(e: Throwable?) {
                        super.onError(e)
                        follow_people_swipe_refresh?.isRefreshing = false
                        updateEmptyView()
                    }
                })
    }

    /**
     * On success the steps run in order: mark uid as not followed in FollowManager, reload the
     * list from the server, then post the event with this fragment as sender. Because this
     * fragment is the sender, its own followUser handler skips a second reload. On failure only a
     * toast is shown. Either toast appears only when the host is a FlipboardActivity.
     */
    private fun handleCancelFollowResult(success: Boolean, uid: String) {
        if (success) {
            if (activity is FlipboardActivity) {
                FLToast.showSuccessToast(activity as FlipboardActivity, getString(R.string.cancel_follow_success))
            }
            FollowManager.setFollowed(uid, false)
            loadFollowings()
            EventBus.getDefault().post(FollowUserEvent(uid, false, this))
        } else {
            if (activity is FlipboardActivity) {
                FLToast.showFailureToast(activity as FlipboardActivity, getString(R.string.cancel_follow_fail))
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }


    /**
     * MAIN delivery keeps loadFollowings and the view updates it triggers on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun followUser(event: FollowUserEvent) {
        if (event.followUserInterface != this) { //订阅者中判断不是当前事件发送者才响应事件
            loadFollowings()
        }
    }
}
