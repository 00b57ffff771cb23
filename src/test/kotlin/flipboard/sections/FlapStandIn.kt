package flipboard.sections

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.google.gson.JsonParser
import flipboard.app.flipping.ViewScreenshotCreator
import flipboard.io.NetworkManager
import flipboard.launch.pointAppAt
import flipboard.service.FlipboardManager
import flipboard.stub.server.FlapServer
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf
import java.net.HttpURLConnection
import java.net.URL
import java.nio.file.Files
import java.nio.file.Paths

/**
 * Starts the older app's stand-in server (stubs/server FlapServer) on a free loopback port with a copy of
 * stubs/server/flap-data.json plus this package's flap-extra.json (a travel topic with enough items
 * for several pages), and points the app at it through the "redboard_settings" server_baseurl /
 * adserver_baseurl settings (and the Retrofit client FlapClient keeps); the device is online.
 */
class FlapStandIn : ExternalResource() {
    lateinit var server: FlapServer

    override fun before() {
        val root = JsonParser.parseString(Files.readString(Paths.get("stubs/server/flap-data.json"))).asJsonObject
        val extra = JsonParser.parseReader(javaClass.getResourceAsStream("flap-extra.json")!!.reader()).asJsonObject
        for ((key, list) in extra.entrySet()) root.getAsJsonArray(key).addAll(list.asJsonArray)
        val data = Files.createTempFile("flap-data", ".json")
        Files.writeString(data, root.toString())
        server = FlapServer.start(data, 0)
        val context = ApplicationProvider.getApplicationContext<Context>()
        FlipboardManager.instance.setServerBaseUrl(server.baseUrl())
        FlipboardManager.instance.setAdServerUrl(server.baseUrl())
        // The FlipboardManager (and its NetworkManager) outlives a test: launch's helper sets its preferences too.
        pointAppAt(server.baseUrl())
        // The flip engine's screenshot bitmaps (kept for the process) were drawn with an earlier test's graphics.
        ViewScreenshotCreator.instance = null
        // The system's sticky connectivity broadcast, which NetworkManager waits for before it sends requests
        // (a manager from an earlier test listens on that test's context, so it is told directly).
        context.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        NetworkManager.instance.setConnectionStatus(true, NetworkManager.instance.isPaused, true)
        // Its config came from an earlier test's server: it is fetched from this one (now or once the network resumes).
        FlipboardManager.instance.remoteFiles["config.json"]?.forceFetch()
        shadowOf(Looper.getMainLooper()).idle()
        // The app's config (its bundled config.json) loads at start, before any screen opens.
        waitUntil("config") { FlipboardManager.instance.configLoaded }
    }

    /** A request from another client of the server (e.g. a user flipping an item into a magazine). */
    fun call(pathAndQuery: String): String {
        val connection = URL(server.baseUrl() + pathAndQuery).openConnection() as HttpURLConnection
        return connection.inputStream.use { it.readBytes().toString(Charsets.UTF_8) }
    }

    override fun after() {
        if (!FlipboardManager.instance.user.hasNoFlipboardAccount()) FlipboardManager.instance.resetToLoggedOutUser()
        server.stop()
    }
}
