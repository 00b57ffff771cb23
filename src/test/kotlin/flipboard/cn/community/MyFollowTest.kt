package flipboard.cn.community

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performScrollToNode
import com.google.gson.JsonParser
import flipboard.cn.testing.StandInServer
import flipboard.cn.testing.agreePrivacy
import flipboard.cn.testing.logIn
import flipboard.cn.testing.startProgram
import flipboard.cn.testing.tap
import flipboard.cn.testing.waitForAnswer
import flipboard.cn.testing.waitForText
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MyFollowTest {
    private val program = startProgram(StandInServer { data ->
        // 周小雨 follows 科技前沿 first, then eleven more sections: twelve, more than one page of the server's list.
        data.getAsJsonArray("follows").add(JsonParser.parseString("""{"userId": "u3", "itemType": "section", "itemId": "s1"}"""))
        for (i in 1..11) {
            data.getAsJsonArray("sections").add(JsonParser.parseString("""{"id": "m$i", "type": "section", "name": "媒体$i", "feedId": "section:m$i"}"""))
            data.getAsJsonArray("follows").add(JsonParser.parseString("""{"userId": "u3", "itemType": "section", "itemId": "m$i"}"""))
        }
    })
    @get:Rule val chain = program.first
    private val compose = program.second

    /** 关注记录 (privacy management's usage information) opens my follows: sections and topics; a section opens its feed. */
    @Test
    fun myFollowsListSectionsAndTopicsAndOpenAFeed() {
        compose.agreePrivacy()
        compose.logIn()
        compose.tap("隐私管理", inList = true)
        compose.tap("个人信息收集清单")
        compose.tap("使用过程信息")
        compose.tap("关注记录")
        compose.waitForText("科技前沿")
        compose.tap("话题")
        compose.waitForText("人工智能")
        compose.tap("媒体")
        compose.tap("科技前沿")
        compose.waitForText("新一代电池技术进入量产阶段")
    }

    /** More follows than a page holds: scrolling down the list loads the next page, down to the first section followed. */
    @Test
    fun followsBeyondTheFirstPageAreListed() {
        compose.agreePrivacy()
        compose.logIn(phone = "13800000003", name = "周小雨")
        compose.tap("隐私管理", inList = true)
        compose.tap("个人信息收集清单")
        compose.tap("使用过程信息")
        compose.tap("关注记录")
        compose.waitForText("媒体11")
        val list = compose.onAllNodes(hasScrollToNodeAction() and SemanticsMatcher.keyIsDefined(SemanticsProperties.VerticalScrollAxisRange)).onFirst()
        compose.waitForAnswer { runCatching { list.performScrollToNode(hasText("科技前沿")) }.isSuccess }
    }
}
