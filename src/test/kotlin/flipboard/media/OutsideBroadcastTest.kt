/*
 * Sends two broadcasts the way outside senders would and polls for what their receivers store. The
 * install referrer's flipit parameter becomes a redirect link kept in the redboard_settings
 * preferences. The sstream broadcast's uid and tuuid reach FlipboardManager's user, its tuuid and
 * the uid-prefs file, after which the user's flipboard account arrives from the server behind the
 * flap rule.
 */
package flipboard.media

import android.app.Application
import android.content.Context
import android.content.Intent
import androidx.test.core.app.ApplicationProvider
import flipboard.service.FlipboardManager
import flipboard.sstream.SstreamBroadcastReceiver
import flipboard.testing.FlapStandIn
import flipboard.testing.poll
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The install-referrer and sstream broadcasts from outside store what they carry. */
@RunWith(RobolectricTestRunner::class)
class OutsideBroadcastTest {
    @get:Rule val flap = FlapStandIn()

    private val app = ApplicationProvider.getApplicationContext<Application>()

    @Test
    fun installReferrerStoresTheLinkItsShortLinkResolvesTo() {
        // setPackage limits the implicit broadcast to this app's receivers; the flipit value is
        // percent-encoded so its colon and slashes stay inside one referrer parameter.
        app.sendBroadcast(Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.packageName)
            .putExtra("referrer", "utm_source=news&utm_campaign=spring&flipit=https%3A%2F%2Fflip.it%2Ftech"))
        val stored = poll("the stored redirect") {
            app.getSharedPreferences("redboard_settings", Context.MODE_PRIVATE).getString("key_playstore_flipit_redirect", null)
        }
        // The section id flipboard/topic%2Ftech is percent-encoded once more inside the stored
        // link, so its slash shows as %2F and its %2F as %252F.
        assertTrue(stored, stored.contains("flipboard://showSection/flipboard%2Ftopic%252Ftech"))
    }

    @Test
    fun sstreamBroadcastHandsItsUserToTheApp() {
        app.sendBroadcast(Intent(app, SstreamBroadcastReceiver::class.java)
            .putExtra("uid", "1001").putExtra("tuuid", "tu-77").putExtra("logged_in_to_service", "flipboard"))
        val user = FlipboardManager.instance.user
        // takeIf yields null until the uid is 1001, and poll keeps retrying while the block gives
        // null.
        poll("the user id") { user.uid.takeIf { it == "1001" } }
        assertEquals("tu-77", app.getSharedPreferences("uid-prefs", 0).getString("tuuid", null))
        assertEquals("tu-77", FlipboardManager.instance.tuuid)
        // the user's state and accounts come down from the server
        val account = poll("the flipboard account from the server") { user.getAccountForService("flipboard") }
        assertEquals("林晓", account.name)
    }
}
