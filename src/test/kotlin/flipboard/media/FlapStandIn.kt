package flipboard.media

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import flipboard.model.UserInfo
import flipboard.service.Flap
import flipboard.service.FlapClient
import flipboard.service.FlipboardManager
import flipboard.stub.server.FlapServer
import flipboard.toolbox.Observer
import org.junit.Assert.assertNotNull
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf
import java.nio.file.Files
import java.nio.file.Paths

/**
 * Starts the older app's stand-in server (stubs/server FlapServer) on a free loopback port with a copy of
 * stubs/server/flap-data.json, plus the static files given here, and points the older app at it: the
 * "redboard_settings" server_baseurl / adserver_baseurl (of the manager Robolectric keeps between tests and
 * of this test's application), a fresh FlapClient Retrofit client, and the connectivity broadcast the
 * network manager waits for.
 */
class FlapStandIn(private val staticFiles: Map<String, String> = emptyMap()) : ExternalResource() {
    lateinit var server: FlapServer

    override fun before() {
        val root = JsonParser.parseString(String(Files.readAllBytes(Paths.get("stubs/server/flap-data.json")), Charsets.UTF_8)).asJsonObject
        val static = root.getAsJsonObject("static") ?: JsonObject().also { root.add("static", it) }
        staticFiles.forEach { (name, json) -> static.add(name, JsonParser.parseString(json)) }
        val data = Files.createTempFile("flap-data", ".json")
        Files.write(data, root.toString().toByteArray(Charsets.UTF_8))
        server = FlapServer.start(data, 0)
        val context = ApplicationProvider.getApplicationContext<Context>()
        for (prefs in listOf(context.getSharedPreferences("redboard_settings", 0), FlipboardManager.instance.settingsPrefs)) {
            prefs.edit().putString("server_baseurl", server.baseUrl()).putString("adserver_baseurl", server.baseUrl()).commit()
        }
        // Flap's own listener to these settings is held weakly by the preferences and may be gone
        FlipboardManager.instance.setServerBaseUrl(server.baseUrl())
        FlipboardManager.instance.setAdServerUrl(server.baseUrl())
        FlapClient.network = null
        context.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        idle()
    }

    override fun after() {
        server.stop()
    }
}

fun idle() = shadowOf(Looper.getMainLooper()).idle()

/** Runs the main looper until [what] gives a value (or fails after [seconds]). */
fun <T> waitFor(what: String, seconds: Long = 15, value: () -> T?): T {
    val deadline = System.currentTimeMillis() + seconds * 1000
    while (true) {
        idle()
        value()?.let { return it }
        if (System.currentTimeMillis() > deadline) break
        Thread.sleep(50)
    }
    assertNotNull("timed out waiting for $what", null)
    throw AssertionError(what)
}

/** Signs in on the stand-in as the program's sign-in screen does (login, then the manager takes the user in). */
fun signIn(username: String, password: String) {
    val manager = FlipboardManager.instance
    var signedIn = false
    manager.login(manager.user, username, password, false, object : Flap.AccountRequestObserver() {
        override fun notifySuccess(info: UserInfo) {
            manager.loginWithUserInfo(info, object : Observer<FlipboardManager, FlipboardManager.LoginMessage, Any> {
                override fun onChanged2(target: FlipboardManager, message: FlipboardManager.LoginMessage, data: Any?) {
                    signedIn = true
                }
            })
        }
        override fun onError(errorcode: Int, message: String?) = throw AssertionError(message)
    })
    waitFor("the sign-in") { signedIn.takeIf { it } }
}
