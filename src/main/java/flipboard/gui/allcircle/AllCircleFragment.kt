/*
 * Shows every hashtag circle in one list, split into followed and not-followed sections, and lets
 * the user follow, unfollow and switch each circle's featured-content push. getData loads the list
 * from FlapClient off the main thread and rebuilds the shared hashtags list, which the adapter
 * reads directly. Row callbacks go to toggleFollowCircle and updatePushSwitch, which change the
 * row in place or reload the list. After a follow change the fragment posts a FollowHashTagEvent
 * on EventBus. Other registered instances reload on that event, and the sender skips its own.
 */
package flipboard.gui.allcircle

import android.os.Bundle
import androidx.fragment.app.DialogFragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import flipboard.activities.FlipboardActivity
import flipboard.activities.FlipboardPageFragment
import flipboard.cn.R
import flipboard.event.FollowHashTagEvent
import flipboard.event.FollowHashTagInterface
import flipboard.gui.FLToast
import flipboard.gui.dialog.FLAlertDialogFragment
import flipboard.gui.dialog.FLDialogAdapter
import flipboard.model.BaseListAllHashTag
import flipboard.model.EmptyFollowed
import flipboard.model.FlapObjectResult
import flipboard.model.ListAllHashtagsResponse
import flipboard.model.ListHashTagTitle
import flipboard.model.flapresponse.FlipboardBaseResponse
import flipboard.service.FlapClient
import flipboard.util.ActivityUtil
import flipboard.util.FlipboardUtil
import flipboard.util.FollowCircleManager
import flipboard.util.UsageEventUtils
import flipboard.util.isNotEmpty
import flipboard.util.sharedPreferences

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import rx.android.schedulers.AndroidSchedulers
import rx.Subscription
import rx.functions.Action0
import rx.functions.Action1
import rx.schedulers.Schedulers

class AllCircleFragment : FlipboardPageFragment(), FollowHashTagInterface {
    /**
     * Caches findViewById results by id. getOrPut runs the lookup again while the stored value is
     * null, so a lookup made before the view exists is retried later. The cache is cleared in
     * onDestroyView, so a recreated view never gets old views.
     */
    private val viewCache = HashMap<Int, View?>()
    private var dataSubscription: Subscription? = null
    /**
     * The adapter holds this same list instance. getData and the follow handlers change it in
     * place and then must call notifyDataSetChanged for the rows to update.
     */
    val hashtags = ArrayList<BaseListAllHashTag>()
    val adapter: AllCircleAdapter = AllCircleAdapter(hashtags, {
        val context = context
        ActivityUtil.openCircle(context, it.hashtagId, "circlelist")
    }, {
        toggleFollowCircle(this, it)
    }, {
        // When the switch is on, the user must confirm first, and then the switch is sent as off
        // and the list reloads. When it is off, it is sent as on with a success toast and a
        // reload.
        if (it.notificationSwitch) {
            FLAlertDialogFragment().apply {
                setMessage("是否关闭该小馆的精选想法推送？")
                setPositiveButton("确定")
                setNegativeButton("取消")
                setResponse(object : FLDialogAdapter() {
                    override fun onPositiveClicked(dialogFragment: DialogFragment) {
                        updatePushSwitch(it.hashtagId, false, true, "")
                    }
                })
                show(this@AllCircleFragment.fragmentManager!!, "cancel_hashtags_push_switch")
            }
        } else {
            updatePushSwitchAndRefresh(this, it.hashtagId, true, it.name)
        }
    })

    companion object {
        // navFrom is read back in onCreateView only to log where the list was opened from.
        fun newInstance(navFrom: String): AllCircleFragment {
            return AllCircleFragment().apply {
                arguments = Bundle().apply {
                    putString("intent_nav_from", navFrom)
                }
            }
        }

        // Always sends the switch as on. Its showToast argument becomes updatePushSwitch's
        // showRefresh flag, and the success toast is always enabled. From the row callback (true)
        // the list reloads. From the follow dialog (false) the caller updates the row itself.
        private fun updatePushSwitchAndRefresh(fragment: AllCircleFragment, hashtagId: String, showToast: Boolean, name: String) {
            fragment.updatePushSwitch(hashtagId, true, showToast, name)
        }

        // On success the local row is marked followed whether or not the push dialog appears. On
        // failure nothing local changes and only a failure toast shows.
        private fun handleFollowResult(fragment: AllCircleFragment, success: Boolean, data: ListAllHashtagsResponse.Hashtag) {
            if (success) {
                UsageEventUtils.logCircleFollow("circlelist", data.hashtagId, data.displayName)
                FollowCircleManager.setFollowed(data.hashtagId, true)
                val sp = sharedPreferences()

                // The push prompt appears after each successful follow until the user picks
                // "不再询问". That choice stores the preference and sends no switch request.
                if (!sp.getBoolean("pref_hasShow_hashtags_push_dialog_allcircle", false)) {
                    var dialog = FLAlertDialogFragment()
                    dialog.run {
                        setMessage("关注成功，需要打开小馆精选内容推送吗？")
                        setPositiveButton("打开精选推送")
                        setNegativeButton("不打开")
                        setNeutralButton("不再询问")
                        setResponse(object : FLDialogAdapter() {
                            override fun onPositiveClicked(dialogFragment: DialogFragment) {
                                // No reload happens here, so the row's notificationSwitch is set
                                // and redrawn locally to match the request just sent.
                                updatePushSwitchAndRefresh(fragment, data.hashtagId, false, data.name)
                                data.notificationSwitch = true
                                fragment.adapter.notifyDataSetChanged()
                                FlipboardUtil.checkNotificationsEnabled(dialog.activity as FlipboardActivity)
                            }

                            override fun onNegativeClicked(dialogFragment: DialogFragment) {
                                fragment.updatePushSwitch(data.hashtagId, false, false, "")
                            }

                            override fun onNeutralClicked(dialogFragment: DialogFragment) {
                                sharedPreferences().edit().putBoolean("pref_hasShow_hashtags_push_dialog_allcircle", true).apply()
                            }
                        })
                        // If the fragment is no longer attached to a manager, the dialog is
                        // skipped and no switch request is sent for this follow.
                        fragment.fragmentManager?.let { show(it, "follow_success") }
                    }

                } else {
                    // With the dialog suppressed, the push switch is sent as off and the local
                    // row is marked to match.
                    fragment.updatePushSwitch(data.hashtagId, false, false, "")
                    data.notificationSwitch = false
                    if (fragment.activity is FlipboardActivity) {
                        FLToast.showSuccessToast(fragment.activity as FlipboardActivity, fragment.context?.getString(R.string.follow_success))
                    }
                }
                data.isFollowed = true
                fragment.adapter.notifyDataSetChanged()
                // The event carries this fragment so that its own followHashTag handler can ignore
                // it while other instances reload.
                EventBus.getDefault().post(FollowHashTagEvent(fragment))
            } else {
                if (fragment.activity is FlipboardActivity) {
                    FLToast.showFailureToast(fragment.activity as FlipboardActivity, fragment.context?.getString(R.string.follow_fail))
                }
            }
        }

        // Mirrors handleFollowResult without any push prompt. Unfollowing sends no switch request.
        private fun handleUnfollowResult(fragment: AllCircleFragment, success: Boolean, data: ListAllHashtagsResponse.Hashtag) {
            if (success) {
                FollowCircleManager.setFollowed(data.hashtagId, false)
                if (fragment.activity is FlipboardActivity) {
                    FLToast.showSuccessToast(fragment.activity as FlipboardActivity, fragment.context?.getString(R.string.cancel_follow_success))
                }
                data.isFollowed = false
                fragment.adapter.notifyDataSetChanged()
                EventBus.getDefault().post(FollowHashTagEvent(fragment))
            } else {
                if (fragment.activity is FlipboardActivity) {
                    FLToast.showFailureToast(fragment.activity as FlipboardActivity, fragment.context?.getString(R.string.cancel_follow_fail))
                }
            }
        }

        /**
         * 切换小馆关注状态
         */
        fun toggleFollowCircle(fragment: AllCircleFragment, hashtag: ListAllHashtagsResponse.Hashtag) {
            val context = fragment.context
            // Following happens straight away. Unfollowing needs confirmation in a dialog. A
            // stream error is handled like a response with success false.
            if (!hashtag.isFollowed) {
                FlapClient.followHashtag2(hashtag.hashtagId).subscribe(Action1 {
                    handleFollowResult(fragment, (it as FlapObjectResult).success, hashtag)
                }, Action1 {
                    handleFollowResult(fragment, false, hashtag)
                })
            } else {
                FLAlertDialogFragment().apply {
                    setMessage(context?.getString(R.string.are_you_sure_cancel_follow))
                    setPositiveButton(context?.getString(R.string.button_confirm))
                    setNegativeButton(context?.getString(R.string.button_cancel))
                    setResponse(object : FLDialogAdapter() {
                        override fun onPositiveClicked(dialogFragment: DialogFragment) {
                            FlapClient.unfollowHashtag2(hashtag.hashtagId).subscribe(Action1 {
                                handleUnfollowResult(fragment, (it as FlapObjectResult).success, hashtag)
                            }, Action1 {
                                handleUnfollowResult(fragment, false, hashtag)
                            })
                        }
                    })
                    show(fragment.fragmentManager!!, "cancel_follow")
                }
            }
        }
    }

    /**
     * Reloads on every resume, so follow changes made on other screens appear when the user comes
     * back.
     */
    override fun onResume() {
        super.onResume()
        getData()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val navFrom = arguments?.getString("intent_nav_from") ?: ""
        UsageEventUtils.logCircleListEnter(navFrom)
        // The EventBus registration here is paired with the unregister in onDestroyView.
        EventBus.getDefault().register(this)
        return inflater.inflate(R.layout.fragment_all_circle, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (getCachedView(flipboard.app.R.id.btn_back_click_wrapper) as FrameLayout).setOnClickListener {
            activity?.finish()
        }

        val layoutManager = LinearLayoutManager(context)

        (getCachedView(flipboard.app.R.id.rv_all_circle) as RecyclerView).run {
            setLayoutManager(layoutManager)
            adapter = this@AllCircleFragment.adapter
        }

        (getCachedView(flipboard.app.R.id.swipe_refresh) as SwipeRefreshLayout?)?.setOnRefreshListener {
            getData()
        }

        // The loading page stays visible until the request ends with an error or completes. onNext
        // alone does not hide it.
        getCachedView(flipboard.app.R.id.loadingPage)?.visibility = View.VISIBLE
    }

    /**
     * Any earlier request is unsubscribed first, so only the newest response rebuilds the list.
     * This covers overlapping calls from onResume, pull-to-refresh and followHashTag.
     */
    fun getData() {
        dataSubscription?.unsubscribe()
        dataSubscription = FlapClient.listAllHashtags2()
                .subscribeOn(Schedulers.io())
                .map {
                    if (it.success) {
                        // setHashtags runs on the IO thread, before the switch to the main thread.
                        // The followed and not-followed lists read below are expected to be filled
                        // by this call.
                        it.setHashtags()
                    }
                    it
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Action1 {
                    // A response with success false leaves the current list as it is.
                    if (it.success) {
                        hashtags.clear()
                        // The followed title row is always added. With 0 followed and 3
                        // not-followed the list becomes title(0), EmptyFollowed, title(3) and
                        // three rows, 6 in all. With 2 followed and none not-followed it is
                        // title(2) and two rows, with no second title.
                        val followed = ListHashTagTitle("我关注的", it.isFollowedHashtags.size, true).apply { tag = "tag_title_is_follow" }
                        hashtags.run {
                            add(followed)
                            if (it.isFollowedHashtags.isNotEmpty()) {
                                addAll(it.isFollowedHashtags)
                            } else {
                                add(EmptyFollowed())
                            }
                            if (it.notFollowedHashtags.isNotEmpty()) {
                                val notFollowed = ListHashTagTitle("未关注的", it.notFollowedHashtags.size, false).apply { tag = "tag_title_no_follow" }
                                add(notFollowed)
                                addAll(it.notFollowedHashtags)
                            }
                        }
                        adapter.notifyDataSetChanged()
                    }
                }, Action1 {
                    (getCachedView(flipboard.app.R.id.swipe_refresh) as SwipeRefreshLayout?)?.run {
                        isRefreshing = false
                    }
                    getCachedView(flipboard.app.R.id.loadingPage)?.visibility = View.GONE
                }, Action0 {
                    (getCachedView(flipboard.app.R.id.swipe_refresh) as SwipeRefreshLayout?)?.run {
                        isRefreshing = false
                    }
                    getCachedView(flipboard.app.R.id.loadingPage)?.visibility = View.GONE
                })
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
        // Stops a pending load from changing the list or touching views after the view is gone.
        dataSubscription?.unsubscribe()
        viewCache.clear()
    }

    /**
     * showToast is both the switch value sent to the server and the flag for the success toast.
     * The list reloads only when the request succeeds and showRefresh is true. A response with
     * success false gives no feedback.
     */
    private fun updatePushSwitch(hashtagId: String, showToast: Boolean, showRefresh: Boolean, name: String) {
        FlapClient.updateUserHashtagSwitch2(hashtagId, showToast).subscribe(Action1 {
            if ((it as FlipboardBaseResponse).success) {
                if (showToast) {
                    if (activity is FlipboardActivity) {
                        FLToast.showSuccessToast(activity as FlipboardActivity, "成功定制「$name」精选推送～")
                    }
                }

                if (showRefresh) {
                    getData()
                }
            }
        }, Action1 {
            (activity as? FlipboardActivity)?.let { FLToast.showFailureToast(it, "失败，请稍后重试") }
        })
    }

    /**
     * 监听 fragment-fragment 的关注通信
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun followHashTag(event: FollowHashTagEvent) {
        // This fragment has already updated its own rows before posting, so only events from other
        // instances trigger a reload.
        if (event.followHashTagInterface != this) {
            getData()
        }
    }

    /**
     * Returns null before onCreateView has produced a view, and null is not kept, so the next call
     * looks the view up again.
     */
    fun getCachedView(id: Int): View? = viewCache.getOrPut(id) { view?.findViewById(id) }
}
