package flipboard.gui.notifications

import flipboard.app.FlipboardApplication
import flipboard.event.NotificationNumEvent
import flipboard.model.PushNumResponse
import flipboard.service.FlapClient
import flipboard.toolbox.rx.ObserverAdapter
import flipboard.util.SharePreferencesUtils
import org.greenrobot.eventbus.EventBus
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * Unread push counts per notification kind: fetched from the server, kept in the preferences the
 * notification screens read ("key_push_<kind>_num") and announced with a [NotificationNumEvent]
 * so the badges redraw.
 */
class NotificationPushNumNetWorkUtils {

    /** Refreshes the counts, e.g. when the main screen opens. */
    fun fetchNotificationNum() {
        fetchPushNum()
    }

    companion object {
        @JvmField
        val instance = NotificationPushNumNetWorkUtils()

        @JvmStatic
        fun fetchPushNum() {
            FlapClient.getNetwork().getPushNum()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : ObserverAdapter<PushNumResponse>() {
                    override fun onNext(response: PushNumResponse) {
                        // A failed answer leaves the stored counts as they were.
                        if (!response.success) return
                        val context = FlipboardApplication.instance
                        SharePreferencesUtils.putInt(context, "key_push_notification_num", response.data.notification)
                        SharePreferencesUtils.putInt(context, "key_push_system_num", response.data.system)
                        SharePreferencesUtils.putInt(context, "key_push_comment_num", response.data.comment)
                        SharePreferencesUtils.putInt(context, "key_push_like_num", response.data.like)
                        SharePreferencesUtils.putInt(context, "key_push_follow_num", response.data.follow)
                        EventBus.getDefault().post(NotificationNumEvent())
                    }
                })
        }

        /** A push arrived: the server's counts now include it. */
        @JvmStatic
        fun updatePushNum() {
            fetchPushNum()
        }
    }
}
