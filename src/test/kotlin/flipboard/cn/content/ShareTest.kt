package flipboard.cn.content

import android.app.DownloadManager
import android.content.ClipboardManager
import android.content.pm.PackageInfo
import flipboard.cn.testing.agreePrivacy
import flipboard.cn.testing.logIn
import flipboard.cn.testing.openFirstArticle
import flipboard.cn.testing.tap
import flipboard.cn.testing.waitForText
import flipboard.cn.testing.startProgram
import flipboard.cn.testing.waitForAnswer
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

    /** Taps a share option and waits for the toast it shows. */
    private fun option(label: String): String {
        ShadowToast.reset()
        compose.tap(label)
        compose.waitForAnswer { ShadowToast.getTextOfLatestToast() != null }
        return ShadowToast.getTextOfLatestToast()
    }

    /** An article's share sheet copies its link, saves its image, and hands it to WeChat and QQ (absent, then QQ's stand-in). */
    @Test
    fun shareSheetOfAnArticle() {
        compose.agreePrivacy()
        compose.openFirstArticle()
        compose.tap("分享")
        assertEquals("已复制", option("分享链接"))
        val clipboard = compose.activity.getSystemService(ClipboardManager::class.java)!!
        assertEquals("https://news.example/articles/a1", clipboard.primaryClip!!.getItemAt(0).text.toString())
        assertEquals("已成功下载", option("保存图片"))
        assertEquals(1, shadowOf(compose.activity.getSystemService(DownloadManager::class.java)!!).requestCount)
        assertEquals("您还没有安装微信", option("微信好友"))
        assertEquals("您还没有安装QQ", option("QQ好友"))
        shadowOf(compose.activity.packageManager).installPackage(PackageInfo().apply { packageName = "com.tencent.mobileqq" })
        assertEquals("分享失败", option("QQ好友")) // the stand-in reports that QQ cannot be reached
    }
}
