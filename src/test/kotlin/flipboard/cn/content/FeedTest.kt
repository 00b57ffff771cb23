/*
 * Checks that the profile's 点赞 and 收藏 entries each open a feed of the logged-in user's articles,
 * and that the two feeds differ.
 */
package flipboard.cn.content

import flipboard.cn.testing.back
import flipboard.cn.testing.logIn
import flipboard.cn.testing.tap
import flipboard.cn.testing.waitForText
import androidx.compose.ui.test.onNodeWithText
import flipboard.cn.testing.agreePrivacy
import flipboard.cn.testing.startProgram
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FeedTest {
    private val program = startProgram()
    @get:Rule val chain = program.first
    private val compose = program.second

    /** The profile's likes and collects open feed/users:likes and feed/users:collects with the user's articles. */
    @Test
    fun likesAndCollectsFeedsAfterLogin() {
        compose.agreePrivacy()
        compose.logIn()
        compose.tap("点赞")
        compose.waitForText("老街区的咖啡馆地图")
        compose.back()
        compose.tap("收藏")
        compose.waitForText("人工智能助手走进课堂")
        // The liked café article must be absent here, so the collects feed cannot pass by showing
        // the likes feed's articles.
        compose.onNodeWithText("老街区的咖啡馆地图").assertDoesNotExist()
    }

}
