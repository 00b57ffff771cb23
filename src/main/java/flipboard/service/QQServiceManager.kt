/*
 * Wraps the Tencent SDK so screens can share images and links to QQ or Qzone and log in with QQ.
 * Each share and login first calls initTencent, which lazily builds one Tencent client from the
 * companion's appId and the application context, so setAppContext (or one of its aliases) must run
 * before any of them. Login is an Observable whose listener is kept in loginListener, and the host
 * activity must forward its result through handleActivityResult so the SDK can reach that
 * listener. formatAccessToken turns the emitted token into a string through a resource, and share
 * callbacks only log.
 */
package flipboard.service

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.tencent.tauth.IUiListener
import com.tencent.tauth.Tencent
import com.tencent.tauth.UiError
import flipboard.cn.R
import flipboard.model.FeedItem
import flipboard.toolbox.usage.UsageEvent
import flipboard.usage.UsageHelper
import flipboard.util.FlipboardUtil
import flipboard.util.Log
import org.json.JSONException
import org.json.JSONObject
import rx.Observable

class QQServiceManager {
    /**
     * Created by the first share or login and reused by every later one; null until then.
     */
    private var tencent : Tencent? = null
    /**
     * Holds the application context rather than an Activity, so this singleton keeps no screen
     * alive; initTencent and formatAccessToken dereference it with !! and throw if setAppContext
     * has not run.
     */
    private var appContext : Context? = null
    /**
     * Listener of the most recent login; handleActivityResult hands it to the SDK, and it stays
     * set until clearLoginListener.
     */
    private var loginListener : IUiListener? = null

    private val log = Log.getLog("QQServiceManager", FlipboardUtil.isCdnLogEnabled())

    /**
     * Keeps the first client: later calls do nothing, even if setAppContext has since been called
     * with another context.
     */
    private fun initTencent() {
        if (tencent == null) {
            tencent = Tencent.createInstance(appId, appContext!!)
        }
    }

    fun setAppContext(context: Context) {
        appContext = context.applicationContext
    }

    /**
     * Shares a local image file to QQ with req_type 5 and cflag 2. shareImageToQzone sends the
     * same req_type with cflag 1 and no appName, and it also goes through shareToQQ.
     */
    fun shareImageToQQ(activity: Activity, imagePath: String) {
        val bundle = Bundle()
        bundle.putString("imageLocalUrl", imagePath)
        bundle.putString("appName", "")
        bundle.putInt("req_type", 5)
        bundle.putInt("cflag", 2)
        initTencent()
        // The ?. skips the share only if createInstance returned null. Cancel, complete and error
        // are only logged, so the caller learns nothing of the outcome.
        tencent?.shareToQQ(activity, bundle, object : IUiListener {
            override fun onWarning(code: Int) {}
            override fun onCancel() {
                log.info("onCancel")
            }

            override fun onComplete(p0: Any?) {
                log.info("onComplete $p0")
            }

            override fun onError(p0: UiError?) {
                log.info("onError ${p0?.errorCode} ${p0?.errorMessage} ${p0?.errorDetail}")
            }
        })
    }

    fun shareImageToQzone(activity: Activity, imagePath: String) {
        val bundle = Bundle()
        bundle.putInt("req_type", 5)
        bundle.putString("imageLocalUrl", imagePath)
        bundle.putInt("cflag", 1)
        initTencent()
        tencent?.shareToQQ(activity, bundle, object : IUiListener {
            override fun onWarning(code: Int) {}
            override fun onCancel() {
                log.info("onCancel")
            }

            override fun onComplete(p0: Any?) {
                log.info("onComplete $p0")
            }

            override fun onError(p0: UiError?) {
                log.info("onError ${p0?.errorCode} ${p0?.errorMessage} ${p0?.errorDetail}")
            }
        })
    }

    /**
     * Shares a link card to QQ for a whole section or a single item, chosen by item.isSection. A
     * section supplies its sharing title, excerpt and image, and an item supplies its title,
     * stripped excerpt and sharing image. The target URL always comes from the item.
     */
    fun shareSectionOrItemToQQ(activity: Activity, section: Section, item: FeedItem) {
        val bundle = Bundle()
        bundle.putInt("req_type", 1)
        val shareUrl = item.getSharingURL(item.id)
        bundle.putString("targetUrl", shareUrl)

        if (item.isSection) {
            bundle.putString("title", section.sharingTitle)
            // A null excerpt becomes an empty summary, and a null or blank image URL, e.g. "" or "
            // ", falls back to QQ_SHARE_DEFAULT_ICON.
            bundle.putString("summary", section.sharingExcerpt ?: "")
            if (section.sharingImageUrl.isNullOrBlank()) {
                bundle.putString("imageUrl", QQ_SHARE_DEFAULT_ICON)
            } else {
                bundle.putString("imageUrl", section.sharingImageUrl)
            }

        } else {
            bundle.putString("title", item.title)
            bundle.putString("summary", item.strippedExcerptText ?: "")
            if (item.sharingImageUrl.isNullOrBlank()) {
                bundle.putString("imageUrl", QQ_SHARE_DEFAULT_ICON)
            } else {
                bundle.putString("imageUrl", item.sharingImageUrl)
            }
        }

        // The usage event, tagged "qq", is submitted before the dialog opens, so the share is
        // counted even when the user then cancels or the share fails.
        UsageHelper.createItemEvent(
                if (item.isSection) UsageEvent.EventCategory.section else UsageEvent.EventCategory.item,
                UsageEvent.EventAction.share,
                section,
                item,
                "qq"
        ).submit()
        initTencent()
        tencent?.shareToQQ(activity, bundle, object : IUiListener {
            override fun onWarning(code: Int) {}
            override fun onCancel() {
                log.info("onCancel")
            }

            override fun onComplete(p0: Any?) {
                log.info("onComplete $p0")
            }

            override fun onError(p0: UiError?) {
                log.info("onError ${p0?.errorCode} ${p0?.errorMessage} ${p0?.errorDetail}")
            }
        })
    }

    /**
     * Same link share as shareSectionOrItemToQQ, built from plain values and without a usage
     * event.
     */
    fun shareToQQ(activity: Activity, title: String, excerpt: String, imageUrl: String?, shareUrl: String) {
        val bundle = Bundle()
        bundle.putInt("req_type", 1)
        bundle.putString("title", title)
        bundle.putString("summary", excerpt)
        if (imageUrl.isNullOrBlank()) {
            bundle.putString("imageUrl", QQ_SHARE_DEFAULT_ICON)
        } else {
            bundle.putString("imageUrl", imageUrl)
        }
        bundle.putString("targetUrl", shareUrl)

        initTencent()
        tencent?.shareToQQ(activity, bundle, object : IUiListener {
            override fun onWarning(code: Int) {}
            override fun onCancel() {
                log.info("onCancel")
            }

            override fun onComplete(p0: Any?) {
                log.info("onComplete $p0")
            }

            override fun onError(p0: UiError?) {
                log.info("onError ${p0?.errorCode} ${p0?.errorMessage} ${p0?.errorDetail}")
            }
        })
    }

    /**
     * Qzone form of shareSectionOrItemToQQ. The image goes in as a one-element list under
     * imageUrl. The fallback uses ?:, so only a null URL is replaced by QQ_SHARE_DEFAULT_ICON, and
     * the excerpt is passed without an empty-string default.
     */
    fun shareSectionOrItemToQzone(activity: Activity, section: Section, item: FeedItem) {
        val bundle = Bundle()
        val images = arrayListOf<String>()
        bundle.putInt("req_type", 1)
        val shareUrl = item.getSharingURL(item.id)
        bundle.putString("targetUrl", shareUrl)

        if (item.isSection) {
            bundle.putString("title", section.sharingTitle)
            bundle.putString("summary", section.sharingExcerpt)
            images.add(section.sharingImageUrl ?: QQ_SHARE_DEFAULT_ICON)
        } else {
            bundle.putString("title", item.title)
            bundle.putString("summary", item.strippedExcerptText)
            images.add(item.getSharingImageUrl() ?: QQ_SHARE_DEFAULT_ICON)
        }
        bundle.putStringArrayList("imageUrl", images)

        // Tagged "qzone" and, as with QQ, submitted before the SDK call.
        UsageHelper.createItemEvent(
                if (item.isSection) UsageEvent.EventCategory.section else UsageEvent.EventCategory.item,
                UsageEvent.EventAction.share,
                section,
                item,
                "qzone"
        ).submit()
        initTencent()
        tencent?.shareToQzone(activity, bundle, object : IUiListener {
            override fun onWarning(code: Int) {}
            override fun onCancel() {
                log.info("onCancel")
            }

            override fun onComplete(p0: Any?) {
                log.info("onComplete $p0")
            }

            override fun onError(p0: UiError?) {
                log.info("onError ${p0?.errorCode} ${p0?.errorMessage} ${p0?.errorDetail}")
            }
        })
    }

    /**
     * Plain-value Qzone share. Unlike shareSectionOrItemToQzone it also replaces a blank image
     * URL, and it submits no usage event.
     */
    fun shareToQzone(activity: Activity, title: String, excerpt: String, imageUrl: String?, shareUrl: String) {
        val bundle = Bundle()
        val images = arrayListOf<String>()
        bundle.putInt("req_type", 1)
        bundle.putString("targetUrl", shareUrl)
        bundle.putString("title", title)
        bundle.putString("summary", excerpt)
        if (!imageUrl.isNullOrBlank()) {
            images.add(imageUrl)
        } else {
            images.add(QQ_SHARE_DEFAULT_ICON)
        }
        bundle.putStringArrayList("imageUrl", images)

        initTencent()
        tencent?.shareToQzone(activity, bundle, object : IUiListener {
            override fun onWarning(code: Int) {}
            override fun onCancel() {
                log.info("onCancel")
            }

            override fun onComplete(p0: Any?) {
                log.info("onComplete $p0")
            }

            override fun onError(p0: UiError?) {
                log.info("onError ${p0?.errorCode} ${p0?.errorMessage} ${p0?.errorDetail}")
            }
        })
    }

    companion object {
        private const val QQ_SHARE_DEFAULT_ICON = "http://assets.example/app_icon.png"
        /**
         * The one shared manager; getInstance returns this same object for Java callers.
         */
        @JvmField
        val instance = QQServiceManager()

        @JvmStatic
        fun getInstance(): QQServiceManager = instance
        /**
         * initTencent reads appId and getAccessToken reads scope; isQQResultOk accepts only
         * defaultResultCode.
         */
        private var appId: String = "YOUR_QQ_APP_ID"
        private var scope: String = "get_simple_userinfo"
        private var defaultResultCode: Int = -1
    }

    /**
     * After this, handleActivityResult passes null as the listener, so a pending login result no
     * longer reaches its subscriber.
     */
    fun clearLoginListener() {
        loginListener = null
    }

    /**
     * Returns a cold Observable, so nothing happens until it is subscribed. Each subscription
     * builds a new listener that replaces loginListener and then starts the SDK login with scope.
     * The result arrives only after the host activity forwards onActivityResult to
     * handleActivityResult.
     */
    fun getAccessToken(activity: Activity) : Observable<QQOauth2Token> {
        return Observable.create(Observable.OnSubscribe<QQOauth2Token> { subscriber ->
            initTencent()
            loginListener = object : IUiListener {
                override fun onWarning(code: Int) {}
                override fun onComplete(response: Any) {
                    // Only a JSONObject response is handled, and it must carry both access_token
                    // and openid, or the JSONException goes to onError. A response of any other
                    // type emits nothing.
                    if (response is JSONObject) {
                        try {
                            val qqToken = QQOauth2Token()
                            qqToken.accessToken = response.getString("access_token")
                            qqToken.openId = response.getString("openid")

                            subscriber.onNext(qqToken)
                            subscriber.onCompleted()
                        } catch (e : JSONException) {
                            e.printStackTrace()
                            subscriber.onError(e)
                        }
                    }

                }

                override fun onError(uiError: UiError) {
                    // Errors and cancellation both end the stream with an Exception; cancellation
                    // uses the message "onCancel", so subscribers can tell the two apart only by
                    // message.
                    subscriber.onError(Exception(uiError.errorMessage))
                }

                override fun onCancel() {
                    subscriber.onError(Exception("onCancel"))
                }
            }
            // The !! relies on initTencent having run just above; a null from createInstance would
            // throw here.
            tencent!!.login(activity, scope, loginListener)
        })
    }

    /**
     * Fills the QQ SSO string resource with the access token first and the openId second.
     */
    fun formatAccessToken(qqOauth2Token: QQOauth2Token): String {
        return appContext!!.getString(R.string.sso_access_token_format_qq,
                qqOauth2Token.accessToken,
                qqOauth2Token.openId)
    }

    /**
     * Returns whatever Tencent.onActivityResultData reports. It passes loginListener so that a
     * login outcome reaches the Observable from getAccessToken.
     */
    fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?) : Boolean {
        return Tencent.onActivityResultData(requestCode, resultCode, data, loginListener)
    }

    /**
     * True only when the request code is one of the two below and resultCode equals
     * defaultResultCode (-1). For example, (11101, -1) gives true and (11101, 0) gives false.
     */
    fun isQQResultOk(requestCode: Int, resultCode: Int): Boolean {
        // 腾讯 SDK 回调使用的请求码
        if (requestCode == 11101 || requestCode == 10102) {
            if (resultCode == defaultResultCode) {
                return true
            }
        }
        return false
    }

    // Names the screens use for the calls above.

    fun prepare(context: Context) = setAppContext(context)

    /**
     * Like prepare, init and initialize only store the context; the Tencent client is still built
     * on the first share or login.
     */
    fun init(context: Context) = setAppContext(context)

    fun initialize(context: Context) = setAppContext(context)

    /**
     * login and authorize each return their own cold Observable. Subscribing to both replaces
     * loginListener, so only the later one receives the result.
     */
    fun login(activity: Activity): Observable<QQOauth2Token> = getAccessToken(activity)

    fun authorize(activity: Activity): Observable<QQOauth2Token> = getAccessToken(activity)

    fun canHandleResult(requestCode: Int, resultCode: Int): Boolean = isQQResultOk(requestCode, resultCode)

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean =
            handleActivityResult(requestCode, resultCode, data)

    fun release() = clearLoginListener()

    fun toSSOToken(qqOauth2Token: QQOauth2Token): String = formatAccessToken(qqOauth2Token)

    fun getAuthToken(qqOauth2Token: QQOauth2Token): String = formatAccessToken(qqOauth2Token)

    /**
     * Only the section/item Qzone share has an alias here; shareToQzone, with a lower-case z,
     * takes plain values.
     */
    fun shareToQZone(activity: Activity, section: Section, item: FeedItem) =
            shareSectionOrItemToQzone(activity, section, item)

    /**
     * Filled only by getAccessToken from the login response's access_token and openid, and read by
     * formatAccessToken.
     */
    class QQOauth2Token {
        var accessToken: String? = null
        var openId: String? = null
    }
}
