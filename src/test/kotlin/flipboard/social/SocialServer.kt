package flipboard.social

import android.app.Activity
import android.app.Dialog
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import flipboard.model.UserService
import flipboard.service.FlapClient
import flipboard.service.FlipboardManager
import flipboard.service.User
import flipboard.stub.server.FlapServer
import org.junit.Assert.fail
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.net.URL
import java.nio.file.Files
import java.nio.file.Paths
import java.nio.file.StandardCopyOption

/**
 * Starts the older app's stand-in server (stubs/server FlapServer) on a fresh copy of
 * flap-data.json, points the app's "server_baseurl" at it and signs in linxiao (1001).
 * Inner rule: FlipboardManager.instance is there once the test's application has started.
 */
class SocialServer(private val uid: String = "1001", private val name: String = "林晓") : ExternalResource() {
    lateinit var server: FlapServer

    override fun before() {
        val data = Files.createTempFile("flap-data", ".json")
        Files.copy(Paths.get("stubs/server/flap-data.json"), data, StandardCopyOption.REPLACE_EXISTING)
        server = FlapServer.start(data, 0)
        val manager = FlipboardManager.instance
        manager.settingsPrefs.edit().putString("server_baseurl", server.baseUrl())
            .putString("adserver_baseurl", server.baseUrl()).commit()
        // The Retrofit client is built once per process with the base URL of its time.
        FlapClient.network = null
        // Flap follows the preference through a listener the preferences hold weakly: set it too.
        manager.flap.setServerBaseUrl(server.baseUrl())
        manager.flap.setAdServerUrl(server.baseUrl())
        val user = User(uid)
        user.updateServices(listOf(UserService().apply {
            service = "flipboard"; userid = uid; remoteid = uid; this.name = this@SocialServer.name; mobile = "13800000001"
        }), null)
        manager.setUser(user)
    }

    override fun after() {
        FlapClient.network = null
        server.stop()
    }

    /** GET a path of the stand-in as the signed-in user ("{uid}" in the path is replaced). */
    fun get(path: String): String =
        URL(server.baseUrl() + "/" + path.replace("{uid}", uid)).readText()
}

/** Runs the main looper until the condition holds (background requests post their answers to it). */
fun waitUntil(what: String, timeoutMs: Long = 10_000, condition: () -> Boolean) {
    val deadline = System.currentTimeMillis() + timeoutMs
    while (System.currentTimeMillis() < deadline) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        Thread.sleep(20)
    }
    fail("timed out waiting for $what")
}

/**
 * Every text shown under a view. The view is laid out first with an open height, and so is each
 * list in it, so that every row of a list is there (the plain layouts give lists no fixed height).
 */
fun texts(root: View): List<String> {
    fun open(v: View, width: Int) {
        v.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        v.layout(v.left, v.top, v.left + v.measuredWidth, v.top + v.measuredHeight)
    }
    open(root, 1080)
    fun lists(v: View) {
        if (v is androidx.recyclerview.widget.RecyclerView) open(v, 1080)
        if (v is ViewGroup) for (i in 0 until v.childCount) lists(v.getChildAt(i))
    }
    lists(root)
    val out = ArrayList<String>()
    fun walk(v: View) {
        if (v is TextView && v.isShown && v.text.isNotEmpty()) out.add(v.text.toString())
        if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
    }
    walk(root)
    return out
}

fun Activity.texts(): List<String> = texts(window.decorView)

fun Activity.waitForText(text: String, timeoutMs: Long = 10_000) =
    waitUntil("\"$text\" on ${javaClass.simpleName}: ${runCatching { texts() }.getOrNull()}", timeoutMs) {
        texts().any { it.contains(text) }
    }

/** The row (child of a RecyclerView) under root that shows the text. */
fun rowWith(root: View, text: String): ViewGroup {
    texts(root)
    var found: ViewGroup? = null
    fun walk(v: View) {
        if (found != null || v !is ViewGroup) return
        if (v.parent is androidx.recyclerview.widget.RecyclerView && texts(v).any { it.contains(text) }) found = v
        for (i in 0 until v.childCount) walk(v.getChildAt(i))
    }
    walk(root)
    return found ?: throw AssertionError("no row with \"$text\" in ${texts(root)}")
}

/** Clicks the shown text (or its nearest clickable parent). */
fun clickText(root: View, text: String) {
    texts(root)
    var target: View? = null
    fun walk(v: View) {
        if (target != null) return
        if (v is TextView && v.isShown && v.text.toString() == text) target = v
        if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
    }
    walk(root)
    var v: View? = target ?: throw AssertionError("no \"$text\" in ${texts(root)}")
    while (v != null && !v.hasOnClickListeners()) v = v.parent as? View
    (v ?: target!!).performClick()
    shadowOf(Looper.getMainLooper()).idle()
}

/** The dialog shown last, its text and a click on its button. */
fun latestDialog(): Dialog = ShadowDialog.getLatestDialog() ?: throw AssertionError("no dialog shown")
