package flipboard.cn.content

import flipboard.cn.testing.logIn
import flipboard.cn.testing.tap
import flipboard.cn.testing.waitForText
import flipboard.cn.testing.agreePrivacy
import flipboard.cn.testing.startProgram
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NotificationTest {
    private val program = startProgram()
    @get:Rule val chain = program.first
    private val compose = program.second

    /** Logged in, the profile's notifications list the user's notices; one with an article link opens the article. */
    @Test
    fun notificationOpensArticle() {
        compose.agreePrivacy()
        compose.logIn()
        compose.tap("消息通知")
        compose.waitForText("欢迎使用")
        compose.tap("陈默 赞了你的评论")
        compose.waitForText("科技前沿")
    }

    /** Logged out, the list says the user is not logged in. */
    @Test
    fun notificationsLoggedOut() {
        compose.agreePrivacy()
        compose.tap("未登录")
        compose.tap("消息通知")
        compose.waitForText("用户未登录")
    }
}
