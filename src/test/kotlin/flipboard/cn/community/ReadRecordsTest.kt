package flipboard.cn.community

import flipboard.cn.testing.agreePrivacy
import flipboard.cn.testing.back
import flipboard.cn.testing.logIn
import flipboard.cn.testing.startProgram
import flipboard.cn.testing.tap
import flipboard.cn.testing.waitForText
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ReadRecordsTest {
    private val program = startProgram()
    @get:Rule val chain = program.first
    private val compose = program.second

    /** An article read while logged in (here from the profile's likes) is listed in 已读记录 (profile tab, 浏览); 清空全部 empties it. */
    @Test
    fun readArticleIsListedThenCleared() {
        compose.agreePrivacy()
        compose.logIn()
        compose.tap("点赞")
        compose.tap("老街区的咖啡馆地图")
        compose.waitForText("城市生活") // the article's section titles its detail
        repeat(2) { compose.back() }
        compose.tap("浏览")
        compose.waitForText("已读记录")
        compose.waitForText("老街区的咖啡馆地图")
        compose.tap("清空全部")
        compose.tap("确定")
        compose.waitForText("暂无内容")
    }
}
