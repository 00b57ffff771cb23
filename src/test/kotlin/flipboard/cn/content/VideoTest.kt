/*
 * Opens a video from the videos tab and checks that pressing play gives a media player the video's
 * stream URL and sets it to play. The play control has no label, so it is found by its shape. The
 * player lives in an Android View inside the activity's window, so it is reached by walking the
 * view tree from the decor view.
 */
package flipboard.cn.content

import flipboard.cn.testing.tap
import flipboard.cn.testing.waitForText
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.media3.ui.PlayerView
import flipboard.cn.testing.agreePrivacy
import flipboard.cn.testing.startProgram
import flipboard.cn.testing.waitForAnswer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class VideoTest {
    private val program = startProgram()
    @get:Rule val chain = program.first
    private val compose = program.second

    /**
     * Depth-first search that returns this view if it is a PlayerView, else the first PlayerView
     * among its descendants, else null.
     */
    private fun View.playerView(): PlayerView? = this as? PlayerView
        ?: (this as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { g.getChildAt(it).playerView() } }

    /** A video card on the videos tab opens video_detail/{id}: the details show, and play gives the player the video's stream. */
    @Test
    fun videoCardOpensDetailWithPlayer() {
        compose.agreePrivacy()
        compose.tap("视频")
        compose.tap("三分钟看懂固态电池")
        compose.waitForText("动画讲解电池的结构。")
        // Square clickable nodes between 48 and 200 px wide count as the play button, which rules
        // out wide cards and tiny icons.
        compose.onAllNodes(hasClickAction() and SemanticsMatcher("play button") { it.size.width == it.size.height && it.size.width in 48..200 })
            .onFirst().performClick() // the round play button over the cover
        compose.waitForAnswer { compose.activity.window.decorView.playerView()?.player != null }
        // The player is read on the UI thread, the thread Media3 players expect to be accessed
        // from.
        compose.runOnUiThread {
            val player = compose.activity.window.decorView.playerView()!!.player!!
            assertEquals("https://static.example/videos/v1.mp4", player.currentMediaItem?.localConfiguration?.uri.toString())
            assertTrue(player.playWhenReady)
        }
    }
}
