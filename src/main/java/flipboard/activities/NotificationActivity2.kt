package flipboard.activities

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import flipboard.cn.R
import flipboard.event.NotificationNumEvent
import flipboard.gui.notifications.commentsupport.NotificaitonCommentSupportFragment
import flipboard.gui.notifications.follow.FollowNotificationFragment
import flipboard.gui.notifications.like.LikeNotificationFragment
import flipboard.gui.notifications.notificationnew.NotificationsFragment
import flipboard.gui.notifications.system.SystemNotificationFragment
import flipboard.model.PushNumResponse
import flipboard.service.FlapClient
import flipboard.toolbox.rx.ObserverAdapter
import flipboard.util.SharePreferencesUtils

import org.greenrobot.eventbus.EventBus

import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class NotificationActivity2 : FlipboardActivity() {
    private var currentFragment: FlipboardPageFragment? = null

    override fun getPageId() = "notification_activity"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_notification)

        when (intent.getSerializableExtra("intent_push_type") as PushType) {
            PushType.PUSH_ARTICLE -> {
                val tv_title = findViewById(flipboard.app.R.id.tv_title) as TextView
                tv_title.text = getString(R.string.push_article)
                currentFragment = NotificationsFragment()
                if (savedInstanceState == null) supportFragmentManager.beginTransaction().add(R.id.fragment_container, currentFragment!!).commitAllowingStateLoss()
                val pushNum = SharePreferencesUtils.getInt(this, "key_push_notification_num", 0)
                if (pushNum > 0) {
                    FlapClient.getClient().decrPushNum("notification", pushNum).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : ObserverAdapter<PushNumResponse>() {
                        override fun onNext(pushNumResponse: PushNumResponse) {

                        }
                    })
                    SharePreferencesUtils.putInt(this, "key_push_notification_num", 0)

                }
            }


            PushType.PUSH_SYSTEM -> {
                val tv_title = findViewById(flipboard.app.R.id.tv_title) as TextView
                tv_title.text = getString(R.string.push_system)
                currentFragment = SystemNotificationFragment()
                if (savedInstanceState == null) supportFragmentManager.beginTransaction().add(R.id.fragment_container, currentFragment!!).commitAllowingStateLoss()
                val pushNum = SharePreferencesUtils.getInt(this, "key_push_system_num", 0)
                if (pushNum > 0) {
                    FlapClient.getClient().decrPushNum("system", pushNum).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : ObserverAdapter<PushNumResponse>() {
                        override fun onNext(pushNumResponse: PushNumResponse) {

                        }
                    })
                    SharePreferencesUtils.putInt(this, "key_push_system_num", 0)
                    EventBus.getDefault().post(NotificationNumEvent())
                }
            }



            PushType.PUSH_LIKE, PushType.PUSH_FOLLOW -> {
                val like = intent.getSerializableExtra("intent_push_type") == PushType.PUSH_LIKE
                val kind = if (like) "like" else "follow"
                val tv_title = findViewById(flipboard.app.R.id.tv_title) as TextView
                tv_title.text = getString(if (like) R.string.push_like else R.string.push_follow)
                currentFragment = if (like) LikeNotificationFragment() else FollowNotificationFragment()
                if (savedInstanceState == null) supportFragmentManager.beginTransaction().add(R.id.fragment_container, currentFragment!!).commitAllowingStateLoss()
                val pushNum = SharePreferencesUtils.getInt(this, "key_push_${kind}_num", 0)
                if (pushNum > 0) {
                    FlapClient.getClient().decrPushNum(kind, pushNum).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : ObserverAdapter<PushNumResponse>() {
                        override fun onNext(pushNumResponse: PushNumResponse) {

                        }
                    })
                    SharePreferencesUtils.putInt(this, "key_push_${kind}_num", 0)
                    EventBus.getDefault().post(NotificationNumEvent())
                }
            }

            PushType.PUSH_COMMENT -> {
                val tv_title = findViewById(flipboard.app.R.id.tv_title) as TextView
                tv_title.text = "消息"
                currentFragment = NotificaitonCommentSupportFragment()
                if (savedInstanceState == null) supportFragmentManager.beginTransaction().add(R.id.fragment_container, currentFragment!!).commitAllowingStateLoss()
                val pushNum = SharePreferencesUtils.getInt(this, "key_push_comment_num", 0)
                if (pushNum > 0) {
                    FlapClient.getClient().decrPushNum("comment", pushNum).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : ObserverAdapter<PushNumResponse>() {
                        override fun onNext(pushNumResponse: PushNumResponse) {

                        }
                    })
                    SharePreferencesUtils.putInt(this, "key_push_comment_num", 0)
                    EventBus.getDefault().post(NotificationNumEvent())
                }
            }
        }
        // After a recreation the restored fragment is the one shown.
        (supportFragmentManager.findFragmentById(R.id.fragment_container) as? FlipboardPageFragment)?.let { currentFragment = it }
        val btn_back_click_wrapper = findViewById(flipboard.app.R.id.btn_back_click_wrapper) as FrameLayout
        btn_back_click_wrapper.setOnClickListener {
            finish()
        }

        val delete = findViewById(flipboard.app.R.id.delete) as ImageView
        delete.setOnClickListener {
            when (currentFragment) {
                is NotificaitonCommentSupportFragment -> (currentFragment as NotificaitonCommentSupportFragment).showDeleteConfirm()
                is SystemNotificationFragment -> {
                    (currentFragment as SystemNotificationFragment).showDeleteConfirmDialog()
                }
                is NotificationsFragment -> (currentFragment as NotificationsFragment).showDeleteConfirmDialog()
                is LikeNotificationFragment -> (currentFragment as LikeNotificationFragment).showDeleteConfirmDialog()
                is FollowNotificationFragment -> (currentFragment as FollowNotificationFragment).showDeleteConfirmDialog()
            }
        }
    }

    fun hideLoadingPage() {
        findViewById<View>(R.id.loadingPage).visibility = View.GONE
    }

    enum class PushType {
        PUSH_ARTICLE,
        PUSH_SYSTEM,
        PUSH_COMMENT,
        PUSH_LIKE,
        PUSH_FOLLOW
    }

    companion object

}
