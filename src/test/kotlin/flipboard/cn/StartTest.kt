/*
 * Starts the main Compose activity on a fresh device and checks the first-run path. That path runs
 * from the splash holding the first frame, through the privacy dialog, to the main feed. The test
 * also checks that the older manager and databases come up in the same process, pointed at the
 * rule's server. A lifecycle callback records the splash state at each activity creation. The
 * constructor registers it before any rule runs, and the rule chain starts the server rule outside
 * the program's rule.
 */
package flipboard.cn

import android.graphics.Bitmap
import android.net.ConnectivityManager
import android.view.View
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.runner.lifecycle.ActivityLifecycleCallback
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry
import androidx.test.runner.lifecycle.Stage
import flipboard.app.FlipboardApplication
import flipboard.cn.testing.agreePrivacy
import flipboard.service.FlipboardManager
import flipboard.cn.testing.freshDevice
import flipboard.cn.testing.startProgram
import flipboard.cn.testing.waitForText
import flipboard.cn.testing.waitForAnswer
import flipboard.testing.FlapStandIn
import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.rules.RuleChain
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
class StartTest {
    /**
     * startProgram returns a pair: the rule that launches the program, and the Compose test rule
     * used to drive it.
     */
    private val program = startProgram()
    /** The older half of the process (FlipboardManager, config, usage, push registration) on its stand-in, FlapServer. */
    private val flap = FlapStandIn()
    /**
     * The server rule wraps the program's rule, so the server is up before the activity launches
     * and still up after it closes.
     */
    @get:Rule val chain: RuleChain = RuleChain.outerRule(flap).around(program.first)
    private val compose = program.second

    /** At each activity creation: whether the system splash holds the frame (the initial data is loading). */
    private val splashHeld = mutableListOf<Boolean>()
    /**
     * dispatchOnPreDraw returns true when a pre-draw listener cancels the draw, which is how the
     * splash holds a frame. Recording it at creation shows whether the splash was holding at that
     * moment.
     */
    private val splashWatch = ActivityLifecycleCallback { activity, stage ->
        if (stage == Stage.CREATED) splashHeld += activity.findViewById<View>(android.R.id.content)!!.viewTreeObserver.dispatchOnPreDraw()
    }

    /**
     * Runs at construction, before JUnit applies the rules, so the callback is in place for the
     * first activity creation and freshDevice runs before the program starts.
     */
    init {
        ActivityLifecycleMonitorRegistry.getInstance().addLifecycleCallback(splashWatch)
        freshDevice()
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun firstStartShowsSplashAndPrivacyDialogThenMainScreen_secondStartSkipsDialog() {
        // The system splash holds the first frame while the initial data loads.
        val viewModel = ViewModelProvider(compose.activity)[MainActivityViewModel::class.java]
        val content = compose.activity.findViewById<View>(android.R.id.content)!!
        // Exactly one activity creation has happened so far, and at that point the splash held its
        // frame.
        assertEquals("splash held the first frame", listOf(true), splashHeld)
        // Once the view model stops asking to keep the splash, the same pre-draw dispatch returns
        // false and drawing goes on.
        compose.waitForAnswer { !viewModel.uiState.value.shouldKeepSplashScreen() }
        assertFalse("splash lets the frame through", content.viewTreeObserver.dispatchOnPreDraw())

        compose.agreePrivacy()
        compose.onNodeWithText("同意并继续").assertDoesNotExist()
        // Consent is written in a coroutine, so the dialog can be gone before the stored flag
        // reads true; this waits for the flag.
        compose.waitForAnswer { runBlocking { compose.activity.userPreferences.privacyAgreed.first() } } // saved in a coroutine
        compose.waitForText("新一代电池技术进入量产阶段")
        compose.onNodeWithText("社区").assertExists()

        // The older generation starts in the same process: its application, manager and user database.
        assertSame(compose.activity.application, FlipboardApplication.instance)
        assertTrue(FlipboardManager.instance.database.isOpen)
        assertEquals("users-v6.db", FlipboardManager.instance.userDatabase.databaseName)
        // Both the main and the ad server URL point at the rule's server.
        assertEquals(flap.server.baseUrl(), FlipboardManager.instance.serverBaseUrl)
        assertEquals(flap.server.baseUrl(), FlipboardManager.instance.adServerUrl)

        // What the screen shows: its text on one line, and a screenshot.
        val texts = compose.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text), useUnmergedTree = true)
            .fetchSemanticsNodes().flatMap { it.config[SemanticsProperties.Text] }.map { it.text }
        println("Screen after the first start: " + texts.joinToString(" | "))
        // The path is relative to the working directory, and its parent folder is created first.
        // The native graphics mode on this test lets captureToImage render real pixels.
        val png = File("target/screenshots/main.png").apply { parentFile.mkdirs() }
        png.outputStream().use { compose.onRoot().captureToImage().asAndroidBitmap().compress(Bitmap.CompressFormat.PNG, 100, it) }

        // A second start of the program: the stored consent skips the dialog.
        compose.activityRule.scenario.close()
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.waitForText("新一代电池技术进入量产阶段")
            compose.waitForIdle()
            compose.onNodeWithText("同意并继续").assertDoesNotExist()
        }
    }

    @Test
    fun disagreeingFinishesTheActivity() {
        // On a fresh device the privacy dialog shows, so this waits for its refusal button before
        // tapping it.
        compose.waitForText("仍不同意")
        compose.onNodeWithText("仍不同意").performClick()
        compose.waitForIdle()
        assertTrue(compose.activity.isFinishing)
    }

    @Test
    fun mainScreenSwitchesTabsAndShowsOfflineSnackbar() {
        compose.agreePrivacy()
        // The offline message must be absent while the network is up, so that its later appearance
        // comes from the network change below.
        compose.onNodeWithText("网络未连接，请检查网络设置").assertDoesNotExist()
        // The community tab shows the bulletin board. Tapping the not-signed-in entry then
        // replaces it with a screen that shows likes.
        compose.onNodeWithText("社区").performClick()
        compose.waitForText("公告栏")
        compose.onNodeWithText("未登录").performClick()
        compose.waitForText("点赞")
        compose.onNodeWithText("公告栏").assertDoesNotExist()

        // The system loses its default network: the app's network monitor reports offline.
        val connectivity = shadowOf(compose.activity.getSystemService(ConnectivityManager::class.java))
        // The shadow connectivity manager is set to run network callbacks, then the default
        // network is marked inactive. The app's monitor is expected to pick that up and show the
        // offline message.
        connectivity.setNetworkCallbacksEnabled(true)
        connectivity.setDefaultNetworkActive(false)
        compose.waitForText("网络未连接，请检查网络设置")
    }
}
