package flipboard.cn.ui

import dagger.hilt.android.HiltAndroidApp
import flipboard.cn.BuildConfig
import flipboard.cn.push.PushManagerFactory
import flipboard.app.FlipboardApplication

/**
 * The application of both generations: its Hilt base extends the older app's FlipboardApplication
 * (which starts FlipboardManager) and builds the singleton component; here it
 * starts the vendor push manager that PushManagerFactory picks for the device.
 */
@HiltAndroidApp(FlipboardApplication::class)
class FbApplication : Hilt_FbApplication() {

    override fun onCreate() {
        super.onCreate()
        PushManagerFactory.getInstance(this).init(this, BuildConfig.DEBUG)
    }
}
