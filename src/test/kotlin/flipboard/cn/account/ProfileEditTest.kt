/*
 * Edits the signed-in user's profile through the Compose screens and checks the result in the
 * server's profile JSON. Text fields go through a shared edit helper, while gender and birthday go
 * through pickers confirmed with the OK button. The avatar test answers the picker with an image
 * it draws, then fetches the uploaded bytes back. Two tests move the JVM's default time zone to
 * check the birthday picker's limits and the saved date, and restore it in finally.
 */
package flipboard.cn.account

import flipboard.cn.testing.logIn
import flipboard.cn.testing.serverProfile
import flipboard.cn.testing.waitFor
import flipboard.cn.testing.waitForText
import flipboard.cn.testing.startProgram
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction as hasSetText
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import flipboard.cn.testing.agreePrivacy
import flipboard.cn.testing.waitForAnswer
import java.time.LocalDate
import java.time.ZoneOffset
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.util.Locale
import java.util.TimeZone
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.net.URL

@Config(qualifiers = "w320dp-h800dp")
@RunWith(RobolectricTestRunner::class)
class ProfileEditTest {
    private val program = startProgram()
    @get:Rule val chain = program.first
    private val compose = program.second

    /**
     * Opens the item's editor, replaces the single text field's content and saves. Waiting for the
     * new value shows the list has updated before the next edit starts.
     */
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
        // Day labels read like "May 1, <year>", so " 1, " matches day 1 but not 11, 21 or 31. The
        // click-action condition then keeps only tappable cells.
        compose.onNode(hasText(" 1, ", substring = true) and hasClickAction()).performClick() // the month's first day
        compose.onNodeWithText("确定").performClick()
        // Saving is asynchronous, so this waits until the server's dob has moved off 1995-04-12.
        // The other fields are then read from one fresh copy of the profile.
        compose.waitForAnswer { serverProfile().getAsJsonObject("user")["dob"].asString != "1995-04-12" }
        val user = serverProfile().getAsJsonObject("user")
        assertEquals("林晓晓", user["name"].asString)
        assertEquals("爱读书", user["signature"].asString)
        // Choosing 男 is stored as gender 1 on the server.
        assertEquals(1, user["gender"].asInt)
        // The screen must show the saved date in the server's own format.
        compose.waitForText(user["dob"].asString)
    }

    @Test
    fun avatarPickedFromThePickerIsUploaded() {
        compose.agreePrivacy()
        compose.logIn()
        compose.onNodeWithText("编辑资料").performClick()
        compose.onNodeWithText("头像").performClick()
        compose.waitForIdle()
        // The picked image: a small PNG the test draws.
        val image = File(compose.activity.cacheDir, "picked.png")
        // An 8 by 8 red ARGB bitmap written as PNG at quality 100; its bytes are compared with the
        // upload later.
        image.outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }.compress(Bitmap.CompressFormat.PNG, 100, it) }
        // The avatar tap started the picker for a result. This answers it with the file's URI, as
        // a gallery would.
        compose.activityRule.scenario.onActivity { activity ->
            val shadow = shadowOf(activity)
            val picker = shadow.nextStartedActivityForResult
            shadow.receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(image)))
        }
        fun avatarUrl() = serverProfile().getAsJsonObject("user")["avatarUrl"].asString
        // Waits until the server's avatar URL differs from the starting one, then downloads it and
        // compares it byte for byte with the drawn file.
        compose.waitForAnswer { avatarUrl() != "https://static.example/avatars/u1.png" }
        assertArrayEquals(image.readBytes(), URL(avatarUrl()).readBytes())
    }

    /** On a device whose date is not UTC's (ahead of it late in the UTC day, behind it early), the birthday picker offers today but not tomorrow. */
    @Test
    fun birthdayPickerOffersTodayButNotTomorrow() {
        val zone = TimeZone.getDefault()
        // At 10:00 UTC, GMT+18:00 reads 04:00 the next day. At 03:00 UTC, GMT-12:00 reads 15:00
        // the day before. Either way the local date differs from UTC's, and LocalDate.now() below
        // uses this default zone.
        TimeZone.setDefault(TimeZone.getTimeZone(if (ZonedDateTime.now(ZoneOffset.UTC).hour >= 6) "GMT+18:00" else "GMT-12:00"))
        try {
            compose.agreePrivacy()
            compose.logIn()
            compose.onNodeWithText("编辑资料").performClick()
            compose.onNodeWithText("生日").performClick()
            // Matches a node whose text contains the day in the picker's US English long format.
            fun day(d: LocalDate) = hasText(DateTimeFormatter.ofPattern("MMMM d, yyyy", Locale.US).format(d), substring = true)
            compose.waitFor(day(LocalDate.now()))
            compose.onNode(day(LocalDate.now())).assertIsEnabled()
            // Tomorrow may be shown but must not be enabled, so no node matches both the date and
            // the enabled state.
            compose.onAllNodes(day(LocalDate.now().plusDays(1)) and isEnabled()).assertCountEquals(0)
        } finally {
            // Restored in finally, so a failed assertion does not leave the shifted zone for later
            // tests in the same JVM.
            TimeZone.setDefault(zone)
        }
    }

    /** On a device behind UTC, the birthday saved is the day picked, not the day before. */
    @Test
    fun birthdayPickedBehindUtcIsSavedAsPicked() {
        val zone = TimeZone.getDefault()
        // Eight hours behind UTC, a UTC midnight falls at 16:00 of the previous local day. A date
        // converted through UTC would therefore end on the previous month's last day rather than
        // -01.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT-08:00"))
        try {
            compose.agreePrivacy()
            compose.logIn()
            compose.onNodeWithText("编辑资料").performClick()
            compose.onNodeWithText("生日").performClick()
            compose.onNode(hasText(" 1, ", substring = true) and hasClickAction()).performClick() // the month's first day
            compose.onNodeWithText("确定").performClick()
            compose.waitForAnswer { serverProfile().getAsJsonObject("user")["dob"].asString != "1995-04-12" }
            assertTrue(serverProfile().getAsJsonObject("user")["dob"].asString.endsWith("-01"))
        } finally {
            TimeZone.setDefault(zone)
        }
    }
}
