package flipboard.cn.community

import flipboard.cn.testing.agreePrivacy
import flipboard.cn.testing.logIn
import flipboard.cn.testing.startProgram
import flipboard.cn.testing.tap
import flipboard.cn.testing.waitForText
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MyFollowTest {
    private val program = startProgram()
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
}
