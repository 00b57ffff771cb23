/*
 * Opens a profile page for the user id from the intent. It first requests that user's statuses,
 * then adds a BigVFragment, passing whether the response's user is a publisher. If the container
 * already holds a fragment, as after recreation, no request is made. The subscription is released
 * and the back listener removed in onDestroy. Back press goes home when activityCount is 1, and
 * swipe-back is turned off.
 */
package flipboard.activities

import android.graphics.Color
import android.os.Bundle

import flipboard.app.ActivityLifecycleMonitor
import flipboard.cn.R
import flipboard.gui.bigvprofile.BigVFragment
import flipboard.model.userstatus.UserStatusResponse
import flipboard.service.FlapClient
import flipboard.toolbox.rx.ObserverAdapter

import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import flipboard.util.statusbar.StatusBarUtil

class BigVProfileActivity : FlipboardActivity() {

    private val backPressedListener = FlipboardActivity.OnBackPressedListener {
        if (ActivityLifecycleMonitor.activityCount == 1) {
            goHome()
            true
        } else {
            false
        }
    }

    private var statusSubscription: Subscription? = null

    override fun getPageName(): String = "big_v_profile"

    override fun getStatusBarColor(): Int = Color.TRANSPARENT

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarUtil.setTransparent(this)
        setContentView(R.layout.activity_fragment)
        addBackPressedListener(backPressedListener)
        val userId = intent.getStringExtra("intent_user_id") ?: ""
        val navFrom = intent.getStringExtra("intent_nav_from") ?: ""
        // Skips the request when a fragment is already attached, so recreation does not add a
        // second one.
        if (supportFragmentManager.findFragmentById(R.id.fragment_container) != null) return
        // Passes the user id, an empty string and 20 to userStatuses. The network work runs on io
        // and the result is delivered on the main thread.
        statusSubscription = FlapClient.getApi()
                .userStatuses(userId, "", 20)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : ObserverAdapter<UserStatusResponse>() {
                    // The fragment is added only here, so the container stays empty until a
                    // response arrives.
                    override fun onNext(response: UserStatusResponse) {
                        val isPublisher = response.user.isPublisher
                        supportFragmentManager.beginTransaction()
                                .add(R.id.fragment_container, BigVFragment.newInstance(userId, navFrom, isPublisher))
                                .commitAllowingStateLoss()
                    }

                })
    }


    override fun onDestroy() {
        super.onDestroy()
        // Unsubscribing stops a response that arrives after destruction from reaching onNext and
        // committing a transaction.
        statusSubscription?.unsubscribe()
        removeBackPressedListener(backPressedListener)
    }

    override fun isSwipeBackEnabled(): Boolean = false
}
