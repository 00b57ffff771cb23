/*
 * Starts WeChat and QQ sign-in, WeChat account binding, mini program launches and link sharing
 * through the Tencent SDKs, as one app-wide Hilt singleton. The WeChat and QQ API objects are
 * created on first use and then cached. Each login, bind, launch and share method first checks
 * that the app is installed, and shows a toast instead if it is not. A WeChat auth request records
 * a random state in authState, and handleBindingResult later accepts a returned code only with
 * that same state. updateToken publishes codes to weChatTokenFlow collectors, while QQ login keeps
 * its listener so that handleQQActivityResult can route the SDK's activity result to it.
 */
package flipboard.cn.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.util.Log

import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.tencent.tauth.IUiListener
import com.tencent.tauth.Tencent
import com.tencent.tauth.UiError

import dagger.hilt.android.qualifiers.ApplicationContext

import flipboard.cn.R
import flipboard.cn.data.remote.dto.ShareResponse
import flipboard.cn.extension.toastShort

import java.io.ByteArrayOutputStream
import java.util.UUID

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

import org.json.JSONException
import org.json.JSONObject

/**
 * 社交账号帮助类
 * 负责微信和QQ的登录、分享、小程序跳转等功能
 */
@Singleton
class SocialAccountHelper @Inject constructor(
    @ApplicationContext val context: Context,
    private val deepLinkHandler: DeepLinkHandler
) {

    companion object {
        private const val TAG = "SocialAccountHelper"
        private const val WECHAT_AUTH_SCOPE = "snsapi_userinfo"
        /**
         * Prefix of the state for a login request; startWeChatLogin appends an underscore and a
         * random UUID string of 36 characters.
         */
        private const val LOGIN_WECHAT_AUTH_STATE = "flipboard_login_wechat_state"
        /**
         * Prefix of the state for a bind request, built the same way by startWeChatBind.
         */
        private const val ACCOUNT_BIND_WECHAT_AUTH_STATE = "flipboard_account_bind_wechat_state"

        /**
         * QQ login scope passed to qqApi.login in getQQAccessToken.
         */
        private const val QQ_SSO_SCOPE = "get_simple_userinfo"
    }

    init {
        // Hands this instance to deepLinkHandler. Kotlin runs init blocks and property
        // initializers in source order, so this happens before authState, the flows and the API
        // fields below are set up.
        deepLinkHandler.socialAccountHelper = this
    }

    /** The state sent with the last WeChat auth request: an auth result is taken only with this state. */
    var authState: String? = null
        /**
         * Written only by startWeChatLogin and startWeChatBind, and each call replaces the
         * previous value, so a result from an earlier request no longer matches.
         */
        private set

    // 用于管理QQ登录回调
    private var qqLoginListener: IUiListener? = null

    // 用于传递微信token
    private val _weChatTokenFlow = MutableSharedFlow<String>()
    /**
     * _weChatTokenFlow has no replay or buffer, so emit suspends until every current collector
     * takes the code, and a code emitted while nothing collects is dropped.
     */
    val weChatTokenFlow: SharedFlow<String> = _weChatTokenFlow.asSharedFlow()

    // 用于传递QQ token
    private val _qqTokenFlow = MutableSharedFlow<Pair<String, String>>()
    /**
     * Exposed read-only in the same way and with the same no-replay delivery as weChatTokenFlow.
     */
    val qqTokenFlow: SharedFlow<Pair<String, String>> = _qqTokenFlow.asSharedFlow()


    /**
     * 处理QQ登录回调
     */
    fun handleQQActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Log.d(TAG, "handleQQActivityResult: requestCode=$requestCode, resultCode=$resultCode")
        // The SDK parses the result and calls qqLoginListener, so the result reaches whichever
        // listener the latest getQQAccessToken call stored.
        Tencent.onActivityResultData(requestCode, resultCode, data, qqLoginListener)
    }

    private var _weChatApi: IWXAPI? = null

    /**
     * Created and registered on a read that finds _weChatApi null, then cached, so later reads
     * return the same instance.
     */
    val weChatApi: IWXAPI
        get() = _weChatApi ?: WXAPIFactory.createWXAPI(
            context.applicationContext,
            "YOUR_WECHAT_APP_ID",
            true
        ).also {
            // registerApp runs on each newly created instance before it is cached, and so before
            // any sendReq through it.
            it.registerApp("YOUR_WECHAT_APP_ID")
            _weChatApi = it
        }

    private var _qqApi: Tencent? = null

    /**
     * Uses the same create-on-first-use caching as weChatApi for the QQ instance that serves the
     * install check, login and sharing.
     */
    fun getQQApi(): Tencent =
        _qqApi ?: Tencent.createInstance("YOUR_QQ_APP_ID", context).also { _qqApi = it }

    /**
     * 检查微信是否已安装
     */
    private val isWechatInstalled: Boolean
        get() = weChatApi.isWXAppInstalled

    /**
     * 检查QQ是否已安装
     */
    private val isQQInstalled: Boolean
        get() = getQQApi().isQQInstalled(context)

    /**
     * 开始微信登录授权
     */
    fun startWeChatLogin() {
        // Login stops here with a toast and records no state, so authState keeps any earlier
        // value.
        if (!isWechatInstalled) {
            toastShort(context, context.getString(R.string.toast_not_install_wechat))
            return
        }

        val req = SendAuth.Req()
        req.scope = WECHAT_AUTH_SCOPE
        // The state value lets the auth callback tell a login from an account bind, since both use
        // the same scope; its random end ties the result to this request.
        req.state = "${LOGIN_WECHAT_AUTH_STATE}_${UUID.randomUUID()}"
        // Recorded before sendReq so that handleBindingResult can match the state WeChat returns.
        authState = req.state
        weChatApi.sendReq(req)
    }

    /**
     * 开始微信账号绑定
     */
    fun startWeChatBind() {
        if (!isWechatInstalled) {
            toastShort(context, context.getString(R.string.toast_not_install_wechat))
            return
        }

        val req = SendAuth.Req()
        req.scope = WECHAT_AUTH_SCOPE
        // The request is the same as for login except for this prefix, so the returned state tells
        // a bind from a login.
        req.state = "${ACCOUNT_BIND_WECHAT_AUTH_STATE}_${UUID.randomUUID()}"
        authState = req.state
        weChatApi.sendReq(req)
    }

    /**
     * 发布微信授权码更新事件
     * @param code 微信授权码
     */
    suspend fun updateToken(code: String) {
        Log.d(TAG, "updateToken")
        // Suspends until each active collector of weChatTokenFlow has the code; with no
        // collectors, the code is lost.
        _weChatTokenFlow.emit(code)
    }

    /**
     * 启动QQ授权
     * @param activity 需要Activity上下文来启动QQ授权
     */
    fun getQQAccessToken(activity: Activity, responseListener: (String, String) -> Unit) {
        Log.d(TAG, "getQQAccessToken called")
        
        if (!isQQInstalled) {
            Log.w(TAG, "QQ is not installed")
            toastShort(context, context.getString(R.string.toast_not_install_qq))
            return
        }

        Log.d(TAG, "QQ is installed, starting login")

        // Kept in a field because the result arrives later through handleQQActivityResult; a new
        // call replaces the listener from any earlier call.
        qqLoginListener = object : IUiListener {
            override fun onComplete(data: Any) {
                Log.d(TAG, "QQ login onComplete")
                // Only a JSONObject holding both access_token and openid reaches responseListener.
                // A missing key throws JSONException, which is logged, and the caller's callback
                // is then never invoked.
                if (data is JSONObject) {
                    try {
                        val accessToken = data.getString("access_token")
                        val openId = data.getString("openid")
                        Log.d(TAG, "QQ login success: openId=$openId")
                        responseListener(accessToken, openId)
                    } catch (e: JSONException) {
                        Log.e(TAG, "Failed to parse QQ login response: ${e.message}")
                        e.printStackTrace()
                    }
                } else {
                    Log.e(TAG, "QQ login response is not JSONObject: ${data.javaClass}")
                }
            }

            override fun onError(uiError: UiError) {
                Log.e(
                    TAG,
                    "QQ login error: code=${uiError.errorCode}, message=${uiError.errorMessage}, detail=${uiError.errorDetail}"
                )
                toastShort(context, "QQ登录失败: ${uiError.errorMessage}")
            }

            // Cancelling only logs, so responseListener is not called and no toast shows.
            override fun onCancel() {
                Log.d(TAG, "QQ login canceled by user")
            }

            override fun onWarning(p0: Int) {
                Log.w(TAG, "QQ login warning: $p0")
            }
        }

        // 调用QQ授权
        try {
            val qqApi = getQQApi()
            Log.d(TAG, "Calling qqApi.login() with scope: $QQ_SSO_SCOPE")
            // An exception thrown while starting login is caught and shown as a toast; the stored
            // listener stays set.
            qqApi.login(activity, QQ_SSO_SCOPE, qqLoginListener)
            Log.d(TAG, "qqApi.login() called successfully")
        } catch (e: Exception) {
            Log.e(TAG, "Exception calling qqApi.login(): ${e.message}", e)
            toastShort(context, "启动QQ登录失败: ${e.message}")
        }
    }

    /**
     * 启动微信小程序
     */
    fun launchWeChatMiniProgram(
        userName: String,
        path: String? = null,
        miniprogramType: Int = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE
    ) {
        if (!isWechatInstalled) {
            toastShort(context, context.getString(R.string.toast_not_install_wechat))
            return
        }

        val req = WXLaunchMiniProgram.Req().apply {
            this.userName = userName
            // A null or empty path leaves the request's path unset instead of sending an empty
            // one.
            if (!path.isNullOrEmpty()) {
                this.path = path
            }
            this.miniprogramType = miniprogramType
        }

        // A false result is only logged, so the caller gets no signal.
        val success = weChatApi.sendReq(req)
        if (!success) {
            Log.e(TAG, "跳转微信小程序失败: userName=$userName")
        }
    }

    /**
     * 分享到微信好友
     */
    fun shareToWeChatFriend(activity: Activity, shareData: ShareResponse) {
        // Friend and Moments shares differ only in the scene passed to shareToWeChat.
        shareToWeChat(activity, shareData, SendMessageToWX.Req.WXSceneSession)
    }

    /**
     * 分享到微信朋友圈
     */
    fun shareToWeChatMoments(activity: Activity, shareData: ShareResponse) {
        shareToWeChat(activity, shareData, SendMessageToWX.Req.WXSceneTimeline)
    }

    /**
     * 分享到QQ好友
     */
    fun shareToQQFriend(activity: Activity, shareData: ShareResponse) {
        if (!isQQInstalled) {
            toastShort(activity, activity.getString(R.string.toast_not_install_qq))
            return
        }

        val params = Bundle().apply {
            putInt("req_type", 1)
            putString("targetUrl", shareData.link)
            // safeTruncate cuts the title to 128 and the summary to 512 UTF-16 units.
            putString("title", shareData.title.safeTruncate(128))
            putString("summary", shareData.description.safeTruncate(512))
            // A blank imageUrl is left out of the bundle.
            if (shareData.imageUrl.isNotBlank()) {
                putString("imageUrl", shareData.imageUrl)
            }
            putString("appName", activity.getString(R.string.app_name))
        }

        // Share results are only logged, except errors, which also show a toast on the sharing
        // activity.
        getQQApi().shareToQQ(activity, params, object : IUiListener {
            override fun onComplete(data: Any?) {
                Log.d(TAG, "QQ share complete: $data")
            }

            override fun onError(error: UiError) {
                Log.e(TAG, "QQ share error: ${error.errorCode}, ${error.errorMessage}")
                toastShort(activity, activity.getString(R.string.toast_share_failed))
            }

            override fun onCancel() {
                Log.d(TAG, "QQ share canceled")
            }

            override fun onWarning(p0: Int) {
                Log.w(TAG, "QQ share warning: $p0")
            }
        })
    }

    /**
     * 分享到微信
     */
    private fun shareToWeChat(activity: Activity, shareData: ShareResponse, scene: Int) {
        if (!isWechatInstalled) {
            toastShort(activity, activity.getString(R.string.toast_not_install_wechat))
            return
        }

        val webpage = WXWebpageObject().apply {
            webpageUrl = shareData.link
        }

        // thumbData comes from defaultThumb, which is built on the first share and reused for
        // later ones.
        val msg = WXMediaMessage(webpage).apply {
            // WeChat gets larger limits than QQ: 512 units for the title and 1024 for the
            // description.
            title = shareData.title.safeTruncate(512)
            description = shareData.description.safeTruncate(1024)

            // 使用应用默认图标作为缩略图
            thumbData = defaultThumb
        }

        val req = SendMessageToWX.Req().apply {
            // Tags the request with the send time in milliseconds, so shares sent in different
            // milliseconds get different transactions.
            transaction = "webpage_${System.currentTimeMillis()}"
            this.scene = scene
            message = msg
        }

        // A false result means the SDK did not send the request, and a toast is the only outcome.
        val success = weChatApi.sendReq(req)
        if (!success) {
            toastShort(activity, activity.getString(R.string.toast_share_failed))
        }
    }

    /**
     * 生成用于微信分享的默认缩略图（应用图标），首次使用时创建
     */
    private val defaultThumb: ByteArray by lazy {
        // Runs once, on first access. Any failure is logged, and an empty array is then cached for
        // every later share.
        try {
            val info = context.packageManager.getApplicationInfo(context.packageName, 0)
            val icon = context.packageManager.getApplicationIcon(info)
            // The icon becomes a 120 by 120 bitmap, which toCompressedBytes then encodes with a
            // target of 32 * 1024 = 32768 bytes.
            val bmp = icon.toBitmapSafely(120, 120)
            bmp.toCompressedBytes(32 * 1024)
        } catch (e: Exception) {
            Log.e(TAG, "Failed to create default wechat thumb: ${e.message}")
            ByteArray(0)
        }
    }

    /**
     * Drawable 转 Bitmap
     */
    private fun Drawable.toBitmapSafely(width: Int, height: Int): Bitmap {
        if (this is BitmapDrawable) {
            // A bitmap that is already 120 by 120 is returned itself, so callers must not recycle
            // it; toCompressedBytes respects this.
            if (bitmap.width == width && bitmap.height == height) return bitmap
            return Bitmap.createScaledBitmap(bitmap, width, height, true)
        }
        // A drawable without an intrinsic size (0 or negative) is drawn straight at the target
        // size. Others are drawn at their own size, for example 192 by 192, and then scaled to 120
        // by 120.
        val w = if (intrinsicWidth > 0) intrinsicWidth else width
        val h = if (intrinsicHeight > 0) intrinsicHeight else height
        val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        // Bounds are set to the full canvas before draw, since a drawable paints only within its
        // bounds.
        setBounds(0, 0, canvas.width, canvas.height)
        draw(canvas)
        if (w == width && h == height) return bitmap
        return Bitmap.createScaledBitmap(bitmap, width, height, true)
    }

    /**
     * 压缩为小尺寸并输出字节数组
     */
    private fun Bitmap.toCompressedBytes(maxSizeBytes: Int): ByteArray {
        val targetW = 120
        val targetH = 120
        // Input from toBitmapSafely is already 120 by 120, so scaled is then the receiver itself.
        val scaled = if (width == targetW && height == targetH) this else Bitmap.createScaledBitmap(this, targetW, targetH, true)

        val out = ByteArrayOutputStream()
        // PNG is tried first; Android ignores the quality argument for PNG.
        scaled.compress(Bitmap.CompressFormat.PNG, 100, out)
        var data = out.toByteArray()
        var quality = 90
        // If the PNG exceeds maxSizeBytes, JPEG is tried at 90, 80 and so on down to 20, at most
        // eight times, stopping at the first result within the limit. If quality 20 is still too
        // large, that last result is returned anyway.
        while (data.size > maxSizeBytes && quality > 10) {
            out.reset()
            scaled.compress(Bitmap.CompressFormat.JPEG, quality, out)
            data = out.toByteArray()
            quality -= 10
        }
        // Only a bitmap created here is recycled; the receiver belongs to the caller.
        if (scaled != this) scaled.recycle()
        return data
    }

    /**
     * 按长度截断，超出时追加省略号
     */
    private fun String.safeTruncate(maxUnits: Int): String {
        // Length counts UTF-16 units, not characters.
        if (this.length <= maxUnits) return this
        val ellipsis = "…"
        // With maxUnits 128 and a 200-unit title, cut is 127, so 127 units plus the one-unit
        // ellipsis give 128. A maxUnits of 0 or 1 gives cut 0, which leaves just the ellipsis.
        val cut = (maxUnits - ellipsis.length).coerceAtLeast(0)
        // The cut is by UTF-16 unit and steps back one unit rather than split a surrogate pair.
        val sub = this.substring(0, if (cut > 0 && this[cut - 1].isHighSurrogate()) cut - 1 else cut)
        // Trailing whitespace is dropped before the ellipsis is added, so the result can be
        // shorter than maxUnits.
        return sub.trimEnd() + ellipsis
    }


//region DeepLink

    /**
     * 处理绑定结果
     * @param uri 包含绑定结果的URI
     * @return 获取到的授权码，失败时返回null
     */
    fun handleBindingResult(uri: Uri): String? {
        // getQueryParameter throws on an opaque, non-hierarchical URI, and the catch turns that
        // into null.
        return try {
            val code = uri.getQueryParameter("code")
            val state = uri.getQueryParameter("state")

            // A missing or empty code gives null, and so does a state other than the one last sent.
            if (code.isNullOrEmpty() || state != authState) {
                Log.e(TAG, "授权码为空")
                null
            } else {
                Log.d(TAG, "获取授权码成功, state: $state")
                // Only the code is returned, so the caller cannot see whether it came from a login
                // or a bind, and authState is left unchanged.
                code
            }
        } catch (e: Exception) {
            Log.e(TAG, "处理绑定结果失败: ${e.message}")
            null
        }
    }


    //endregion DeepLink

}
