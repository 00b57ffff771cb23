package flipboard.account

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import flipboard.io.NetworkManager
import flipboard.service.FlapClient
import flipboard.service.FlipboardManager
import flipboard.service.JiraClient
import flipboard.stub.server.FlapServer
import flipboard.util.AccountHelper
import org.junit.Assert.assertEquals
import org.junit.rules.ExternalResource
import java.nio.file.Files
import java.nio.file.Paths
import java.nio.file.StandardCopyOption

/**
 * Starts the older app's stand-in server (stubs/server FlapServer) on a free loopback port with a fresh
 * copy of stubs/server/flap-data.json and points the older app at it: redboard_settings server_baseurl
 * and adserver_baseurl, in this test's preferences and in those of the FlipboardManager (which outlives
 * a test), the manager's own copy of the URLs, and the Retrofit clients built from them (made again on next use).
 * Afterwards nobody is signed in.
 */
class FlapRule : ExternalResource() {
    lateinit var server: FlapServer

    override fun before() {
        val data = Files.createTempFile("flap-data", ".json")
        Files.copy(Paths.get("stubs/server/flap-data.json"), data, StandardCopyOption.REPLACE_EXISTING)
        server = FlapServer.start(data, 0)
        val manager = FlipboardManager.instance
        val app = ApplicationProvider.getApplicationContext<Context>()
        for (prefs in listOf(app.getSharedPreferences("redboard_settings", Context.MODE_PRIVATE), manager.settingsPrefs)) {
            prefs.edit().putString("server_baseurl", server.baseUrl()).putString("adserver_baseurl", server.baseUrl()).commit()
        }
        manager.setServerBaseUrl(server.baseUrl())
        manager.setAdServerUrl(server.baseUrl())
        FlapClient.network = null
        // The system reports the (loopback) connection with a sticky broadcast; the manager outlives the test's receivers.
        NetworkManager.instance.setConnectionStatus(true, false, true)
        JiraClient::class.java.getDeclaredField("jira").apply { isAccessible = true }.set(null, null)
    }

    /** Signs in through the app's own sign-in call (the one LoginActivity makes) and waits for it. */
    fun signIn(username: String = "linxiao", password: String = "pass1234") {
        var answer: String? = null
        AccountHelper.loginWithSwitcharoo(username, password, true, object : AccountHelper.LoginResultListener {
            override fun onLoginSucceeded(method: AccountHelper.SignInMethod?, hasToc: Boolean) { answer = "ok" }
            override fun onLoginFailed(message: String?) { answer = "failed: $message" }
        }, null)
        waitUntil("sign-in") { answer != null }
        assertEquals("ok", answer)
    }

    override fun after() {
        if (!FlipboardManager.instance.user.hasNoFlipboardAccount()) FlipboardManager.instance.resetToLoggedOutUser()
        server.stop()
    }
}
