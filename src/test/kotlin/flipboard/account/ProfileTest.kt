package flipboard.account

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.widget.EditText
import androidx.test.core.app.ApplicationProvider
import flipboard.activities.EditCardActivity
import flipboard.activities.ProfileEditActivity
import flipboard.activities.UpdateAccountActivity
import flipboard.cn.R
import flipboard.util.ActivityUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class ProfileTest {
    @get:Rule val flap = FlapRule()
    private val app = ApplicationProvider.getApplicationContext<Application>()

    private fun serverProfile() = URL("${flap.server.baseUrl()}/v1/flipboard/userInfo/1001").readText()

    private fun openProfile(): UpdateAccountActivity {
        flap.signIn()
        ActivityUtil.openUpdateAccount(app)
        return Robolectric.buildActivity(UpdateAccountActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
    }

    @Test
    fun editedNicknameIsSavedOnTheServer() {
        val profile = openProfile()
        profile.findViewById<View>(flipboard.app.R.id.nickname).performClick()
        val editIntent = shadowOf(profile).nextStartedActivityForResult
        val edit = Robolectric.buildActivity(ProfileEditActivity::class.java, editIntent.intent).setup().get()
        edit.findViewById<EditText>(R.id.edit_text).setText("晓晓")
        edit.findViewById<View>(R.id.update_button).performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(edit).resultCode)
        shadowOf(profile).receiveResult(editIntent.intent, Activity.RESULT_OK, shadowOf(edit).resultIntent)
        waitUntil("the new name on the server") { "\"name\":\"晓晓\"" in serverProfile() }
    }

    @Test
    fun chosenAvatarIsUploadedAndSaved() {
        val profile = openProfile()
        profile.findViewById<View>(R.id.account_avatar).performClick()
        profile.dialogFragment("source").choose(1)
        val pick = shadowOf(profile).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
        val photo = File(app.cacheDir, "photo.png")
        photo.outputStream().use { Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        shadowOf(profile).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        waitUntil("the uploaded avatar on the server", timeoutMs = 20_000) { "https://static.example/uploads/1001-1.jpg" in serverProfile() }
    }

    @Test
    fun cardTextIsHandedBackToItsCaller() {
        val caller = Robolectric.buildActivity(Activity::class.java).setup().get()
        val card = Robolectric.buildActivity(EditCardActivity::class.java, EditCardActivity.createIntent(caller, "写点什么", null)).setup().get()
        card.findViewById<EditText>(R.id.edit).setText("值得一读")
        card.findViewById<View>(R.id.ok).performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(card).resultCode)
        assertEquals("值得一读", shadowOf(card).resultIntent.getStringExtra(EditCardActivity.getInputExtraKey()))
        assertTrue(card.isFinishing)
    }
}
