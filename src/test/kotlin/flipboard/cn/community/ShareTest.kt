package flipboard.cn.community

import android.content.ClipboardManager
import android.content.Context
import android.content.pm.PackageInfo
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import flipboard.cn.testing.agreePrivacy
import flipboard.cn.testing.startProgram
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ShareTest {
    private val program = startProgram()
    @get:Rule val chain = program.first
    private val compose = program.second

    private fun tap(label: String): String? {
        ShadowToast.reset()
        compose.onNodeWithText(label).performClick()
        compose.waitUntil(5_000) { ShadowToast.getTextOfLatestToast() != null }
        return ShadowToast.getTextOfLatestToast()
    }

    @Test
    fun shareSheetOfAPollCopiesSavesAndHandsToWeChatAndQQ() {
        compose.agreePrivacy()
        compose.openLink("flipboardcn://open/poll?id=p1")
        compose.waitForText("孩子该不该用人工智能写作业？")
        compose.onAllNodesWithContentDescription("分享").onFirst().performClick()
        compose.waitForText("分享链接")

        assertEquals("已复制", tap("分享链接"))
        val clip = compose.activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("flipboardcn://open/poll?id=p1", clip.primaryClip!!.getItemAt(0).text.toString())

        assertEquals("已成功下载", tap("保存图片"))
        assertEquals("您还没有安装微信", tap("微信好友"))

        shadowOf(compose.activity.packageManager).installPackage(PackageInfo().apply { packageName = "com.tencent.mobileqq" })
        assertEquals("分享失败", tap("QQ好友"))
    }
}
