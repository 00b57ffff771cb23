package flipboard.testing

import android.os.Looper
import flipboard.io.NetworkManager
import flipboard.service.FlapClient
import flipboard.service.FlipboardManager
import flipboard.stub.server.FlapServer
import org.junit.Assert.fail
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf
import java.nio.file.Files
import java.nio.file.Paths
import java.nio.file.StandardCopyOption

/**
 * Starts the older app's stand-in server (stubs/server FlapServer) on a free loopback port with a
 * fresh copy of stubs/server/flap-data.json, and points the app at it through the
 * "redboard_settings" preferences server_baseurl and adserver_baseurl (Flap follows them through its
 * preference listener). Robolectric keeps statics between tests: FlipboardManager.instance (and its
 * settingsPrefs) is the first test's, so the rule writes there, and FlapClient's Retrofit client, built
 * once from the base URL of that moment, is dropped so it is built again. The app learns it is online
 * from the system's sticky connectivity broadcast, which the host does not send: the rule tells
 * NetworkManager what that broadcast would (connected, on wifi).
 */
class FlapStandIn : ExternalResource() {
    lateinit var server: FlapServer

    override fun before() {
        val data = Files.createTempFile("flap-data", ".json")
        Files.copy(Paths.get("stubs/server/flap-data.json"), data, StandardCopyOption.REPLACE_EXISTING)
        server = FlapServer.start(data, 0)
        FlipboardManager.instance.settingsPrefs.edit()
            .putString("server_baseurl", server.baseUrl())
            .putString("adserver_baseurl", server.baseUrl())
            .commit()
        FlapClient.network = null
        NetworkManager.instance.setConnectionStatus(true, false, true)
    }

    override fun after() {
        FlapClient.network = null
        server.stop()
    }
}

/** Runs the main looper until [get] gives a value (the app answers on its own threads), or fails after the timeout. */
fun <T : Any> poll(what: String, timeoutMs: Long = 10_000, get: () -> T?): T {
    val deadline = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        get()?.let { return it }
        if (System.currentTimeMillis() > deadline) fail("timed out waiting for $what")
        Thread.sleep(20)
    }
}
