package flipboard.cn.ui

import android.app.Application
import dagger.hilt.android.HiltAndroidApp
import flipboard.cn.BuildConfig
import flipboard.cn.push.PushManagerFactory

/**
 * The application of the Compose app. Its Hilt base builds the singleton component; here it
 * starts the vendor push manager that PushManagerFactory picks for the device.
 */
@HiltAndroidApp(Application::class)
class FbApplication : Hilt_FbApplication() {

    override fun onCreate() {
        super.onCreate()
        PushManagerFactory.getInstance(this).init(this, BuildConfig.DEBUG)
    }
}
