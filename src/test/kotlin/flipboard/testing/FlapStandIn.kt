package flipboard.testing

import android.content.Context
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import flipboard.app.flipping.ViewScreenshotCreator
import flipboard.gui.FLTextIntf
import flipboard.io.NetworkManager
import flipboard.model.UserService
import flipboard.service.FlapClient
import flipboard.service.FlipboardManager
import flipboard.service.JiraClient
import flipboard.service.User
import flipboard.stub.server.FlapServer
import flipboard.util.AccountHelper
import okhttp3.OkHttpClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf
import java.net.URL
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.Paths
import java.time.Duration

/**
 * Starts the older app's stand-in server (stubs/server FlapServer) on a free loopback port with a fresh
 * copy of stubs/server/flap-data.json (plus the lists of the test resource [extraData] and the
 * [staticFiles]) and points the app at it: "redboard_settings" server_baseurl and adserver_baseurl, in
 * this test's preferences and in those of FlipboardManager.instance (Robolectric keeps it from the first
 * test), the manager's own copy of the URLs (Flap's listener to the settings is held weakly), and the
 * Retrofit clients built once from the URLs of their time. The app learns it
 * is online from the system's sticky connectivity broadcast, which the host does not send: the rule
 * tells NetworkManager what it would (connected, on wifi). This server's config loads before any screen
 * opens. With [signedInAs] (uid, name), that stored user is signed in on this device. Afterwards nobody is signed in
 * and the copy of the data file is deleted.
 */
class FlapStandIn(
    private val extraData: String? = null,
    private val staticFiles: Map<String, String> = emptyMap(),
    private val signedInAs: Pair<String, String>? = null,
) : ExternalResource() {
    lateinit var server: FlapServer
    private lateinit var data: Path

    override fun before() {
        val root = JsonParser.parseString(Files.readString(Paths.get("stubs/server/flap-data.json"))).asJsonObject
        if (extraData != null) {
            val extra = JsonParser.parseReader(javaClass.getResourceAsStream(extraData)!!.reader()).asJsonObject
            for ((key, list) in extra.entrySet()) (root.getAsJsonArray(key) ?: JsonArray().also { root.add(key, it) }).addAll(list.asJsonArray)
        }
        val static = root.getAsJsonObject("static") ?: JsonObject().also { root.add("static", it) }
        staticFiles.forEach { (name, json) -> static.add(name, JsonParser.parseString(json)) }
        data = Files.createTempFile("flap-data", ".json")
        Files.writeString(data, root.toString())
        server = FlapServer.start(data, 0)
        pointAppAt(server.baseUrl())
        JiraClient::class.java.getDeclaredField("jira").apply { isAccessible = true }.set(null, null)
        // The config (bundled, or from an earlier test's server) is downloaded again from this one, paused network or
        // not, by one fetch (two at once write the same download file): the refresh that a change of the connection
        // starts, else the rule's own. It is awaited: this server's config names its own article pages.
        val config = FlipboardManager.instance.remoteFiles["config.json"]!!
        config.setReady(false)
        config.markForceRefresh()
        NetworkManager.instance.setConnectionStatus(true, false, true)
        if (config.forceRefresh) config.fetch(false)
        // The flip engine's screenshot bitmaps (kept for the process) were drawn with an earlier test's graphics.
        ViewScreenshotCreator.instance = null
        poll("this server's config") { FlipboardManager.instance.getConfigSetting().FLIP_ARTICLE_CHINA_URL?.takeIf { it.startsWith(server.baseUrl()) } }
        signedInAs?.let { (uid, name) -> signInAs(uid, name) }
    }

    fun pointAppAt(baseUrl: String) {
        val manager = FlipboardManager.instance
        val app = ApplicationProvider.getApplicationContext<Context>()
        for (prefs in listOf(app.getSharedPreferences("redboard_settings", Context.MODE_PRIVATE), manager.settingsPrefs)) {
            prefs.edit().putString("server_baseurl", baseUrl).putString("adserver_baseurl", baseUrl).commit()
        }
        manager.setServerBaseUrl(baseUrl)
        manager.setAdServerUrl(baseUrl)
        FlapClient.network = null
        FlapClient.getNetwork() // built again from the new URL now: some callers read the field
    }

    /** Signs in through the app's own sign-in call (the one LoginActivity makes) and waits for it. */
    fun signIn(username: String = "linxiao", password: String = "pass1234") {
        var answer: String? = null
        AccountHelper.loginWithSwitcharoo(username, password, true, object : AccountHelper.LoginResultListener {
            override fun onLoginSucceeded(method: AccountHelper.SignInMethod?, hasToc: Boolean) { answer = "ok" }
            override fun onLoginFailed(message: String?) { answer = "failed: $message" }
        }, null)
        assertEquals("ok", poll("sign-in") { answer })
        // the new user's state sync has ended, as it has by the time a person acts: a follow made while it runs is undone by it
        waitUntil("the user's state") { FlipboardManager.instance.user.syncStatus != User.Message.SYNC_STARTED }
    }

    private fun signInAs(uid: String, name: String) {
        val user = User(uid)
        user.updateServices(listOf(UserService().apply {
            service = "flipboard"; userid = uid; remoteid = uid; this.name = name; mobile = "13800000001"
        }), null)
        FlipboardManager.instance.setUser(user)
    }

    /** The stand-in's answer to a GET of the path (what it stored), as text. */
    fun get(path: String): String = URL(server.baseUrl() + "/" + path.removePrefix("/")).readText()

    private val clientField = NetworkManager::class.java.getDeclaredField("client").apply { isAccessible = true }
    private var originalClient: OkHttpClient? = null

    /** Until the test ends, the app sends its requests through the client that [change] makes of its own. */
    fun changeClient(change: OkHttpClient.Builder.() -> Unit) {
        val original = originalClient ?: NetworkManager.instance.client.also { originalClient = it }
        clientField.set(NetworkManager.instance, original.newBuilder().apply(change).build())
        FlapClient.network = null
        FlapClient.getNetwork()
    }

    override fun after() {
        originalClient?.let { clientField.set(NetworkManager.instance, it) }
        if (!FlipboardManager.instance.user.hasNoFlipboardAccount()) FlipboardManager.instance.resetToLoggedOutUser()
        FlapClient.network = null
        server.stop()
        Files.deleteIfExists(data)
    }
}

/**
 * A returning user's start: the privacy agreement accepted, the first launch behind them, the uid (if given) set,
 * and the privacy-dependent services started with the manager, as a process started after the agreement does.
 */
fun returningUser(uid: String? = null) {
    ApplicationProvider.getApplicationContext<Context>().getSharedPreferences("share_date", 0).edit().putBoolean("key_privacy_already_show", true).commit()
    FlipboardManager.instance.settingsPrefs.edit().putBoolean("do_first_launch", false).commit()
    uid?.let { FlipboardManager.instance.user.setUid(it) }
    if (!FlipboardManager.instance.privacyAccepted) FlipboardManager.instance.initPrivacyDependentServices()
}

/** Runs the main looper until [get] gives a value (the app answers on its own threads), or fails after the timeout. */
fun <T : Any> poll(what: String, timeoutMs: Long = 15_000, status: () -> Any? = { null }, get: () -> T?): T {
    val deadline = System.currentTimeMillis() + timeoutMs
    while (true) {
        // lets the main thread's clock move too, so posted frames (layout) and short delays run
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        get()?.let { return it }
        if (System.currentTimeMillis() > deadline) fail("timed out waiting for $what; shown: ${status()}")
        Thread.sleep(20)
    }
}

/** Runs the main looper until the condition holds, or fails after the timeout. */
fun waitUntil(what: String, timeoutMs: Long = 15_000, status: () -> Any? = { null }, condition: () -> Boolean) {
    poll(what, timeoutMs, status) { condition().takeIf { it } }
}

fun idle() = shadowOf(Looper.getMainLooper()).idle()

/** The view is laid out in its window (the main looper run first), with a size and within the screen's height. */
fun assertOnScreen(view: View) {
    idle()
    val top = IntArray(2).also { view.getLocationInWindow(it) }[1]
    assertTrue("$view at $top, ${view.width}x${view.height}", view.isShown && view.width > 0 && view.height > 0 && top + view.height <= view.rootView.height)
}

/** On the screen the lower view starts where the upper one ends, or further down: the upper covers none of it. */
fun assertBelow(upper: View, lower: View) {
    fun top(v: View) = IntArray(2).also { v.getLocationOnScreen(it) }[1]
    assertTrue("${top(lower)} under ${top(upper) + upper.height}", top(lower) >= top(upper) + upper.height)
}

/** The texts of the shown TextViews (and the app's own text views) under the view. */
fun shownTexts(view: View?): List<String> {
    val out = mutableListOf<String>()
    fun walk(v: View) {
        if (v.visibility != View.VISIBLE) return
        val text = if (v is TextView) v.text else if (v is FLTextIntf) v.text else null
        if (!text.isNullOrEmpty()) out += text.toString()
        if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
    }
    if (view != null) walk(view)
    return out
}
