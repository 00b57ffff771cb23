/*
 * Drives the app under Robolectric from privacy consent to the search screen. It checks three
 * cases: a blank query shows no empty-result text, an unmatched query shows it, and a matching
 * query lists an article whose tap opens its detail page. startProgram yields a pair. Its first
 * element is the JUnit rule and its second is the Compose rule used for every interaction, so the
 * rule has to be applied before any compose call.
 */
package flipboard.cn.content

import flipboard.cn.testing.tap
import flipboard.cn.testing.waitForText
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.filter
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import flipboard.cn.testing.agreePrivacy
import flipboard.cn.testing.startProgram
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SearchTest {
    private val program = startProgram()
    @get:Rule val chain = program.first
    private val compose = program.second

    /** The search icon opens search: a blank query is not sent, no match says so, a match lists articles that open. */
    @Test
    fun searchListsMatchingArticles() {
        compose.agreePrivacy()
        compose.waitForText("视频")
        // The search icon: the clickable at the top right of the tab row.
        val width = compose.onRoot().fetchSemanticsNode().size.width
        // Keeps clickable nodes that carry no text, reach within 100 px of the root's right edge
        // and start within 150 px of its top, so a labelled button in that corner is skipped.
        // onFirst takes the earliest match in tree order.
        compose.onAllNodes(hasClickAction()).filter(SemanticsMatcher("top right") {
            SemanticsProperties.Text !in it.config && it.boundsInRoot.right > width - 100 && it.boundsInRoot.top < 150
        }).onFirst().performClick()
        compose.waitForText("输入关键字")
        compose.tap("搜索")
        // Checked right after searching with an empty field: no empty-result text means the blank
        // query produced no search.
        compose.onNodeWithText("暂无搜索结果").assertDoesNotExist()
        compose.onNode(hasSetTextAction()).performTextInput("不存在的词")
        compose.tap("搜索")
        compose.waitForText("暂无搜索结果")
        // Replacement overwrites the unmatched words instead of appending to them.
        compose.onNode(hasSetTextAction()).performTextReplacement("电池")
        compose.tap("搜索")
        compose.tap("新一代电池技术进入量产阶段")
        compose.waitForText("科技前沿")
    }
}
