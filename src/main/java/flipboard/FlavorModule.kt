package flipboard

import android.app.Application
import android.content.Context
import android.content.Intent
import flipboard.activities.ChinaFirstRunActivity
import flipboard.app.BuildConfig
import flipboard.push.MyJPushServiceManager
import flipboard.service.WeChatServiceManager
import flipboard.wechat.ChinaWeChatManager

/**
 * What this build flavour (the China edition) plugs into the shared code: its start-up work, the
 * WeChat service, the push service and the first-run screen.
 */
object FlavorModule {
    private var weChatServiceManager: WeChatServiceManager? = null

    fun init(application: Application) {
        BuildConfig.clientConfigurator.init(application)
    }

    /** The shared WeChat service, made on first use. */
    @JvmStatic
    fun getWeChatServiceManager(context: Context): WeChatServiceManager? {
        return weChatServiceManager ?: createWeChatServiceManager(context).also { weChatServiceManager = it }
    }

    @JvmStatic
    fun weChatServiceManager(context: Context): WeChatServiceManager? = getWeChatServiceManager(context)

    @JvmStatic
    fun createWeChatServiceManager(context: Context): WeChatServiceManager {
        return ChinaWeChatManager(context.applicationContext)
    }

    @JvmStatic
    fun createPushManager(context: Context): MyJPushServiceManager {
        return MyJPushServiceManager(context)
    }

    @JvmStatic
    fun provideFirstRunIntent(context: Context): Intent {
        return Intent(context, ChinaFirstRunActivity::class.java)
    }
}
