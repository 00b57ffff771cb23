package flipboard.cn.account

import flipboard.cn.testing.logIn
import flipboard.cn.testing.serverProfile
import flipboard.cn.testing.waitForText
import flipboard.cn.testing.startProgram
import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction as hasSetText
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import flipboard.cn.testing.agreePrivacy
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayInputStream

@Config(qualifiers = "w320dp-h800dp")
@RunWith(RobolectricTestRunner::class)
class ProfileEditTest {
    private val program = startProgram()
    @get:Rule val chain = program.first
    private val compose = program.second

    private fun editText(item: String, editorTitle: String, value: String) {
        compose.onNodeWithText(item).performClick()
        compose.waitForText(editorTitle)
        compose.onNode(hasSetText()).performTextReplacement(value)
        compose.onNodeWithText("保存").performClick()
        compose.waitForText(value)
    }

    @Test
    fun nameSignatureGenderBirthdayReachTheServer() {
        compose.agreePrivacy()
        compose.logIn()
        compose.onNodeWithText("编辑资料").performClick()
        compose.waitForText("喜欢科技和旅行")
        editText("昵称", "修改昵称", "林晓晓")
        editText("个性签名", "修改个性签名", "爱读书")
        compose.onNodeWithText("性别").performClick()
        compose.onNodeWithText("男").performClick()
        compose.onNodeWithText("确定").performClick()
        compose.waitForText("男")
        compose.onNodeWithText("生日").performClick()
        compose.onNode(hasText(" 1, ", substring = true) and hasClickAction()).performClick() // the month's first day
        compose.onNodeWithText("确定").performClick()
        compose.waitUntil(10_000) { serverProfile().getAsJsonObject("user")["dob"].asString != "1995-04-12" }
        val user = serverProfile().getAsJsonObject("user")
        assertEquals("林晓晓", user["name"].asString)
        assertEquals("爱读书", user["signature"].asString)
        assertEquals(1, user["gender"].asInt)
        compose.waitForText(user["dob"].asString)
    }

    @Test
    fun avatarPickedFromThePickerIsUploaded() {
        compose.agreePrivacy()
        compose.logIn()
        compose.onNodeWithText("编辑资料").performClick()
        compose.onNodeWithText("头像").performClick()
        compose.waitForIdle()
        val image = Uri.parse("content://media/picked/avatar.png")
        compose.activityRule.scenario.onActivity { activity ->
            shadowOf(activity.contentResolver).registerInputStream(image, ByteArrayInputStream(byteArrayOf(-119, 80, 78, 71)))
            val shadow = shadowOf(activity)
            val picker = shadow.nextStartedActivityForResult
            shadow.receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(image))
        }
        compose.waitUntil(10_000) { serverProfile().getAsJsonObject("user")["avatarUrl"].asString.contains("/avatars/u1") }
    }
}
