package flipboard.launch

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import flipboard.service.FlapClient
import flipboard.service.FlipboardManager
import flipboard.stub.server.FlapServer
import org.junit.Assert.assertEquals
import org.junit.rules.ExternalResource
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.net.URL
import java.nio.file.Files
import java.nio.file.Paths
import java.nio.file.StandardCopyOption

/**
 * Starts the older app's stand-in server (stubs/server FlapServer) on a free loopback port with a fresh copy
 * of stubs/server/flap-data.json and points the app at it: "redboard_settings" server_baseurl and
 * adserver_baseurl, and a fresh Retrofit client (FlapClient keeps the one it built for the process).
 */
class FlapStandIn : ExternalResource() {
    lateinit var server: FlapServer

    override fun before() {
        val data = Files.createTempFile("flap-data", ".json")
        Files.copy(Paths.get("stubs/server/flap-data.json"), data, StandardCopyOption.REPLACE_EXISTING)
        server = FlapServer.start(data, 0)
        pointAppAt(server.baseUrl())
    }

    override fun after() {
        server.stop()
    }

    /** The stand-in's answer to a GET of the path (what it stored), as text. */
    fun get(path: String): String = URL(server.baseUrl() + path).readText()
}

fun pointAppAt(baseUrl: String) {
    // The manager (and the settings it holds) lives on from the first test of a class; this test's context has its own.
    for (settings in listOf(ApplicationProvider.getApplicationContext<Context>().getSharedPreferences("redboard_settings", 0), FlipboardManager.instance.settingsPrefs)) {
        settings.edit().putString("server_baseurl", baseUrl).putString("adserver_baseurl", baseUrl).commit()
    }
    FlapClient.network = null
    FlapClient.getNetwork()
}

/** Runs the main looper until the condition holds (answers from the stand-in arrive meanwhile). */
fun waitUntil(what: String, seconds: Int = 15, status: () -> String = { "" }, condition: () -> Boolean) {
    val deadline = System.currentTimeMillis() + seconds * 1000L
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        if (System.currentTimeMillis() > deadline) throw AssertionError("timed out waiting for $what ${status()}")
        Thread.sleep(50)
    }
}

/** The screen the activity started next, started as the system would, with the intent the code built. */
fun <T : Activity> next(from: Activity, type: Class<T>): T {
    val intent: Intent? = shadowOf(from).nextStartedActivity
    assertEquals(type.name, intent?.component?.className)
    return Robolectric.buildActivity(type, intent).setup().get()
}

/** The texts of the shown TextViews under the view. */
fun shownTexts(view: View?): List<String> {
    val out = mutableListOf<String>()
    fun walk(v: View) {
        if (v.visibility != View.VISIBLE) return
        if (v is TextView && !v.text.isNullOrEmpty()) out += v.text.toString()
        if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
    }
    if (view != null) walk(view)
    return out
}

/** The first shown view under the root whose content description is the text. */
fun viewDescribed(root: View, text: String): View? {
    if (root.visibility != View.VISIBLE) return null
    if (root.contentDescription?.toString() == text) return root
    if (root is ViewGroup) for (i in 0 until root.childCount) viewDescribed(root.getChildAt(i), text)?.let { return it }
    return null
}
