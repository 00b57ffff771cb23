package flipboard.cn.testing

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.datastore.preferences.core.edit
import androidx.test.core.app.ApplicationProvider
import flipboard.cn.data.local.userDataStore
import kotlinx.coroutines.runBlocking
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

/**
 * The device as a fresh install finds it; call before the activity starts (e.g. in the test's init).
 * Nothing stored in the app's DataStore: its instance outlives one test's app in Robolectric's shared
 * sandbox, so consent or a login from an earlier test would leak in. The default network online with
 * internet access: Robolectric's default network has no capabilities, which the app reads as offline.
 */
fun freshDevice() {
    val context = ApplicationProvider.getApplicationContext<Context>()
    runBlocking { context.userDataStore.edit { it.clear() } }
    val connectivity = context.getSystemService(ConnectivityManager::class.java)!!
    val internet = ShadowNetworkCapabilities.newInstance()
    shadowOf(internet).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, internet)
}
