package flipboard.cn.content

import flipboard.cn.testing.logIn
import flipboard.cn.testing.tap
import flipboard.cn.testing.waitForText
import flipboard.cn.testing.agreePrivacy
import flipboard.cn.testing.startProgram
import androidx.compose.ui.test.onNodeWithText
import java.net.HttpURLConnection
import java.net.URL
import java.text.SimpleDateFormat
import java.time.Instant
import java.util.Date
import java.util.Locale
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

    /** The notices stand under their days: the data's under theirs, one the server makes now (a reply to 林晓's comment) under today. */
    @Test
    fun notificationsShowTheirDays() {
        val c = URL(System.getProperty("api.baseUrl") + "v2/items/comments").openConnection() as HttpURLConnection
        c.requestMethod = "POST"
        c.doOutput = true
        c.setRequestProperty("Authorization", "Bearer token-u2")
        c.setRequestProperty("Content-Type", "application/json")
        c.outputStream.write("""{"itemId":"a1","itemType":"article","content":"同感","replyTo":"c2"}""".toByteArray())
        c.inputStream.readBytes()
        compose.agreePrivacy()
        compose.logIn()
        compose.tap("消息通知")
        compose.waitForText("陈默 回复了你的评论")
        compose.onNodeWithText(SimpleDateFormat("yyyy/MM/dd", Locale.getDefault()).format(Date())).assertExists()
        compose.onNodeWithText(SimpleDateFormat("yyyy/MM/dd", Locale.getDefault()).format(Date.from(Instant.parse("2025-05-01T01:00:00Z")))).assertExists()
        compose.onNodeWithText("未知日期").assertDoesNotExist()
    }

    /** Logged out, the list says the user is not logged in. */
    @Test
    fun notificationsLoggedOut() {
        compose.agreePrivacy()
        compose.tap("未登录")
        compose.tap("消息通知")
        compose.waitForText("用户未登录")
    }

    /** Under its day, a notice shows its time of day. */
    @Test
    fun notificationShowsItsTimeOfDay() {
        compose.agreePrivacy()
        compose.logIn()
        compose.tap("消息通知")
        compose.waitForText("陈默 赞了你的评论")
        compose.waitForText(SimpleDateFormat("HH:mm", Locale.getDefault()).format(Date.from(Instant.parse("2025-05-20T03:00:00Z"))))
    }
}
