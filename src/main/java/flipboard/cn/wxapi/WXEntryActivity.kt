package flipboard.cn.wxapi

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import dagger.hilt.android.EntryPointAccessors
import flipboard.cn.util.SocialAccountHelper
import flipboard.cn.util.SocialAccountHelperEntryPoint
import flipboard.service.WeChatServiceManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Activity that handles WeChat SDK callbacks via IWXAPIEventHandler.
 */
class WXEntryActivity : ComponentActivity(), IWXAPIEventHandler {

    /** 
     * SocialAccountHelper obtained lazily from the Hilt EntryPoint
     */
    private val socialAccountHelper: SocialAccountHelper by lazy {
        EntryPointAccessors.fromApplication(
            applicationContext,
            SocialAccountHelperEntryPoint::class.java
        ).getSocialAccountHelper()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // WeChat delivers its callback as the launching intent, so it is read on first creation.
        handleWeChatIntent()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replaces the stored intent so handleWeChatIntent reads the new callback rather than the
        // one from creation.
        setIntent(intent)
        handleWeChatIntent()
    }

    private fun handleWeChatIntent() {
        socialAccountHelper.weChatApi.handleIntent(intent, this)
    }

    override fun onReq(req: BaseReq) { }

    override fun onResp(resp: BaseResp) {
        if (resp is SendAuth.Resp) {
            // Zero is the success code; failed or cancelled logins carry no usable code and skip
            // the token update.
            if (resp.errCode == 0) {
                // The older app's screens wait for the code of their three states on tokenRequests.
                if (resp.state in listOf("flipboard_register_wechat_state", "flipboard_login_wechat_state", "flipboard_account_bind_wechat_state")) {
                    WeChatServiceManager.tokenRequests.onNext(resp.code)
                }
                // Launched in its own scope, so finish() below does not cancel this update once the
                // activity is destroyed.
                CoroutineScope(SupervisorJob() + Dispatchers.Main).launch {
                    socialAccountHelper.updateToken(resp.code)
                }
            }
        }
        // Closes for every response type so this callback screen never stays visible.
        finish()
    }
}
