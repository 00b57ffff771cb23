package flipboard.account

import android.app.Activity
import android.app.Application
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ListView
import android.widget.RadioGroup
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import flipboard.activities.ChangePhoneNumberActivity
import flipboard.activities.LogOutActivity
import flipboard.activities.ProfileEditActivity
import flipboard.activities.PublisherUpdateInfoActivity
import flipboard.activities.SelectTagActivity
import flipboard.activities.SettingsDensityActivity
import flipboard.activities.UpdateAccountActivity
import flipboard.cn.R
import flipboard.gui.FLStaticTextView
import flipboard.gui.FLTextIntf
import flipboard.gui.FLToast
import flipboard.libraries.DeviceMedia
import flipboard.model.ContentSource
import flipboard.model.Sheet
import flipboard.service.FlipboardManager
import flipboard.service.User
import flipboard.settings.SimplePreferenceBlackView
import flipboard.social.clickText
import flipboard.social.latestDialog
import flipboard.testing.FlapStandIn
import flipboard.testing.assertBelow
import flipboard.testing.assertOnScreen
import flipboard.testing.idle
import flipboard.testing.shownTexts
import flipboard.testing.waitUntil
import flipboard.util.ActivityUtil
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.URL

/** Signs in and waits for the user's state from the server, which the density and profile screens read. */
fun FlapStandIn.signInWithState(): User {
    signIn()
    val user = FlipboardManager.instance.user
    waitUntil("the user's state", 40_000) { user.serverStateApplied() }
    return user
}

/** Whether the server's state has arrived, its sections are the user's (they are applied after the state is set) and the apply has ended (it replaces the section list last). */
fun User.serverStateApplied() = userState?.state?.data?.tocSections?.all { findSectionByRemoteId(it.remoteid) != null } == true && !syncing

fun latestToast(): String? = ShadowToast.getLatestToast()?.let { (it as? FLToast)?.messageView?.text?.toString() ?: ShadowToast.getTextOfLatestToast() }

/** The gallery app's documents: the picture files of the device's media store, served by id. */
class Gallery : ContentProvider() {
    override fun onCreate() = true
    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
        ParcelFileDescriptor.open(File(DeviceMedia.rows.first { it.id.toString() == uri.lastPathSegment }.path), ParcelFileDescriptor.MODE_READ_ONLY)
    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sortOrder: String?) = null
    override fun getType(uri: Uri) = "image/jpeg"
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?) = 0
}

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AccountEditTest {
    @get:Rule val flap = FlapStandIn()
    @get:Rule val folder = TemporaryFolder()
    private val app = ApplicationProvider.getApplicationContext<Application>()

    private fun serverUserInfo(uid: String) = URL("${flap.server.baseUrl()}/v1/flipboard/userInfo/$uid").readText()

    /** The publisher form shows the category and the kinds chosen, the ones the form sends. */
    @Test
    fun publisherFormShowsTheChosenCategory() {
        flap.signIn()
        ActivityUtil.openPublisherUpdateInfo(app)
        val form = Robolectric.buildActivity(PublisherUpdateInfoActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        assertOnScreen(form.findViewById(R.id.iv_publisher_cover_add))
        val spinner = form.findViewById<Spinner>(R.id.spinner_category)
        spinner.setSelection(1)
        idle()
        assertEquals("科技与科学", (spinner.selectedView as TextView).text.toString())
        // The source and media kinds tapped are the ones their groups hold checked, which the form sends.
        clickText(form.window.decorView, "微信公众号")
        clickText(form.window.decorView, "自媒体")
        assertEquals(R.id.rb_wechat to R.id.rb_wechat_media, form.findViewById<RadioGroup>(R.id.rgp_source_type).checkedRadioButtonId
            to form.findViewById<RadioGroup>(R.id.rgp_media_type).checkedRadioButtonId)
    }

    /** A sheet whose source is an RSS feed opens for editing with its address in the RSS field, the one the form sends. */
    @Test
    fun rssSheetOpensWithItsFeedAddress() {
        flap.signIn()
        ActivityUtil.openPublisherUpdateInfo(app, Sheet(sheetName = "晓读", contentSources = listOf(ContentSource("rss", "", "https://feeds.example/rss"))))
        val form = Robolectric.buildActivity(PublisherUpdateInfoActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        assertEquals("https://feeds.example/rss", form.findViewById<EditText>(R.id.edt_rss).text.toString())
    }

    /**
     * On a fresh device the first sign-in's local change (only the cover stories, which are not
     * uploaded) holds back no sync: the user's state arrives and the density and account screens open on it.
     * The density list lies below its toolbar, its header shows its title, and no bare check box shows.
     */
    @Test
    fun firstSignInOpensTheDensityAndAccountScreens() {
        val user = flap.signInWithState()
        assertNull(user.pendingState)
        val density = Robolectric.buildActivity(SettingsDensityActivity::class.java, Intent(app, SettingsDensityActivity::class.java)).setup().get()
        idle()
        val header = density.window.decorView.all<FLStaticTextView>().single { it.isShown && it.text == "显示密度" }
        assertTrue("显示密度 ${header.height}px", header.height > 0)
        assertBelow(density.findViewById(R.id.toolbar), density.findViewById(R.id.settings_listview))
        assertTrue(density.window.decorView.all<CheckBox>().none { it.isShown })
        ActivityUtil.openUpdateAccount(app)
        val update = Robolectric.buildActivity(UpdateAccountActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        assertEquals("林晓", update.findViewById<SimplePreferenceBlackView>(R.id.nickname).getDisplayValue().toString())
    }

    /** The everywhere row's footer names the density chosen; the choice goes up with the user's state and is shown again later. */
    @Test
    fun densityChoiceIsStoredAndKept() {
        val user = flap.signInWithState()
        fun open() = Robolectric.buildActivity(SettingsDensityActivity::class.java, Intent(app, SettingsDensityActivity::class.java)).setup().get()
        fun footer(screen: SettingsDensityActivity): String {
            val list = screen.findViewById<ListView>(R.id.settings_listview)
            return (list.adapter.getView(1, null, list).findViewById<View>(R.id.settings_click_row_footer) as FLTextIntf).text.toString()
        }
        val high = app.getString(R.string.prominence_override_high_density)
        val density = open()
        assertEquals(app.getString(R.string.prominence_override_auto_density), footer(density))
        val list = density.findViewById<ListView>(R.id.settings_listview)
        list.performItemClick(list.adapter.getView(1, null, list), 1, 1)
        density.dialogFragment("display_options").choose(1)
        assertEquals(high, footer(density))
        waitUntil("the server to keep the choice", 20_000) {
            "\"prominenceOverrideType\":\"highDensity\"" in URL("${flap.server.baseUrl()}/v1/social/getState/${user.uid}").readText()
        }
        density.finish()
        assertEquals(high, footer(open()))
    }

    /** Tapping the avatar offers the picture sources; a gallery picture is scaled, uploaded, and saved as the account's avatar. */
    @Test
    fun avatarChosenFromTheGalleryIsUploadedAndSaved() {
        flap.signInWithState()
        val picture = DeviceMedia.jpeg(folder.root, "me.jpg", 640, 480)
        DeviceMedia.install(listOf(DeviceMedia.Row(7L, "image/jpeg", picture, 1000L, "Camera")))
        Robolectric.buildContentProvider(Gallery::class.java).create("com.android.providers.media.documents")

        ActivityUtil.openUpdateAccount(app)
        val update = Robolectric.buildActivity(UpdateAccountActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        update.findViewById<View>(R.id.account_avatar).performClick()
        update.dialogFragment("source").choose(1)
        val pick = shadowOf(update).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
        assertEquals("image/*", pick.intent.type)
        shadowOf(update).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.parse("content://com.android.providers.media.documents/document/7")))

        fun avatar() = FlipboardManager.instance.user.getAccount("flipboard").avatarUrl
        waitUntil("the saved avatar", 20_000, status = { latestToast() + " " + avatar() }) { avatar().startsWith("https://static.example/uploads/") }
        assertEquals("修改成功", latestToast())
        val avatar = avatar()
        assertTrue(serverUserInfo("1001").contains(avatar))
    }

    /**
     * The gender row opens the picker: the gender chosen there and confirmed is shown in the row and saved,
     * and shown there again, beside its title, after signing out and in again.
     */
    @Test
    fun genderPickedIsSaved() {
        flap.signInWithState()
        ActivityUtil.openUpdateAccount(app)
        val update = Robolectric.buildActivity(UpdateAccountActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        update.findViewById<View>(R.id.gender).performClick()
        idle()
        val picker = latestDialog().window!!.decorView
        assertEquals(listOf("男", "女", "确定", "取消"), shownTexts(picker))
        clickText(picker, "男")
        clickText(picker, "确定")
        assertEquals("男", update.findViewById<SimplePreferenceBlackView>(R.id.gender).getDisplayValue().toString())
        waitUntil("the saved gender", 20_000, status = { latestToast() }) { latestToast() == "修改成功" }

        val logout = Robolectric.buildActivity(LogOutActivity::class.java, Intent(app, LogOutActivity::class.java)).setup().get()
        logout.dialogFragment("sign_out").dialog!!.press()
        // The signed-out user's stored rows are deleted in the background: signing in before would load its stored account again.
        waitUntil("signed out") { FlipboardManager.instance.user.hasNoFlipboardAccount() &&
            FlipboardManager.instance.database.rawQuery("select uid from accounts where uid = ?", arrayOf("1001")).use { it.count == 0 } }
        flap.signInWithState()
        ActivityUtil.openUpdateAccount(app)
        val again = Robolectric.buildActivity(UpdateAccountActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        assertEquals(listOf("性别", "男"), shownTexts(again.findViewById(R.id.gender)))
    }

    /** An account without a gender opens the picker with 男 chosen; 确定 without a tap saves 男. */
    @Test
    fun genderConfirmedAsPreselectedIsSaved() {
        flap.signInWithState()
        FlipboardManager.instance.user.getAccount("flipboard").setGender(0)
        ActivityUtil.openUpdateAccount(app)
        val update = Robolectric.buildActivity(UpdateAccountActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        assertEquals("请选择", update.findViewById<SimplePreferenceBlackView>(R.id.gender).getDisplayValue().toString())
        update.findViewById<View>(R.id.gender).performClick()
        idle()
        clickText(latestDialog().window!!.decorView, "确定")
        assertEquals("男", update.findViewById<SimplePreferenceBlackView>(R.id.gender).getDisplayValue().toString())
        waitUntil("the saved gender", 20_000, status = { serverUserInfo("1001") }) { serverUserInfo("1001").contains("\"gender\":1") }
    }

    /** An account without a name shows the placeholder; a gender saved then sends no name, so the placeholder is not saved as one. */
    @Test
    fun genderSavedWithoutANameSendsNoName() {
        flap.signInWithState()
        FlipboardManager.instance.user.getAccount("flipboard").setName(null)
        ActivityUtil.openUpdateAccount(app)
        val update = Robolectric.buildActivity(UpdateAccountActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        assertEquals("请选择", update.findViewById<SimplePreferenceBlackView>(R.id.nickname).getDisplayValue().toString())
        update.findViewById<View>(R.id.gender).performClick()
        idle()
        val picker = latestDialog().window!!.decorView
        clickText(picker, "男")
        clickText(picker, "确定")
        waitUntil("the saved gender", 20_000, status = { latestToast() }) { latestToast() == "修改成功" }
        assertFalse(serverUserInfo("1001").contains("请选择"))
    }

    /** The bound number is changed: a code is sent to the new number, and the number with its code is bound on the server. */
    @Test
    fun phoneNumberChangedWithItsCode() {
        flap.signInWithState()
        val intent = Intent(app, ChangePhoneNumberActivity::class.java).putExtra("phoneNumber", "13800000001").putExtra("phoneBindState", true)
        val screen = Robolectric.buildActivity(ChangePhoneNumberActivity::class.java, intent).setup().get().window.decorView
        fun type(id: Int, hint: String, text: String) = screen.findViewById<EditText>(id).let { assertEquals(hint, it.hint?.toString()); it.setText(text) }
        type(R.id.phoneNumberView, "请输入手机号", "13800000009")
        clickText(screen, "获取验证码")
        waitUntil("the code sent", 20_000, status = { latestToast() }) { latestToast() == "验证码发送完成，请注意查收" }
        type(R.id.changeCodeTextView, "请输入验证码", "123456")
        clickText(screen, "确定")
        waitUntil("the new number bound", 20_000, status = { latestToast() }) { serverUserInfo("1001").contains("13800000009") }
    }

    /** The nickname row opens the editor; the name typed there is saved on the server and shown in the row. */
    @Test
    fun nicknameEditedIsSavedAndShown() {
        flap.signInWithState()
        ActivityUtil.openUpdateAccount(app)
        val update = Robolectric.buildActivity(UpdateAccountActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        val nickname = update.findViewById<SimplePreferenceBlackView>(R.id.nickname)
        assertEquals("林晓", nickname.getDisplayValue().toString())
        nickname.performClick()
        val request = shadowOf(update).nextStartedActivityForResult
        val edit = Robolectric.buildActivity(ProfileEditActivity::class.java, request.intent).setup().get()
        edit.findViewById<EditText>(R.id.edit_text).setText("  晓读者 ")
        edit.findViewById<View>(R.id.update_button).performClick()
        assertTrue(edit.isFinishing)
        shadowOf(update).receiveResult(request.intent, shadowOf(edit).resultCode, shadowOf(edit).resultIntent)

        assertEquals("晓读者", nickname.getDisplayValue().toString())
        waitUntil("the saved name", 20_000, status = { latestToast() }) { latestToast() == "修改成功" }
        assertEquals("晓读者", FlipboardManager.instance.user.getAccount("flipboard").name)
        assertTrue(serverUserInfo("1001").contains("晓读者"))
    }

    /** The tag screen, opened as the profile's tag row opens it: a recommended tag tapped by its word is chosen, and saved when the screen closes. */
    @Test
    fun tagPickedIsSaved() {
        flap.signIn()
        ActivityUtil.openSelectTags(app)
        val screen = Robolectric.buildActivity(SelectTagActivity::class.java, shadowOf(app).nextStartedActivity).setup()
        val recommended = screen.get().findViewById<RecyclerView>(R.id.recommend_recycler_view)
        waitUntil("the recommended tags", status = { shownTexts(recommended) }) { "生活" in shownTexts(recommended) }
        assertEquals(listOf("科技", "生活", "财经"), shownTexts(recommended))
        clickText(recommended, "生活")
        val chosen = screen.get().findViewById<RecyclerView>(R.id.selected_recycler_view)
        waitUntil("the chosen tag", status = { shownTexts(chosen) }) { shownTexts(chosen) == listOf("生活") }
        screen.pause().stop().destroy()
        waitUntil("the saved tag") { flap.get("v1/flipboard/defaultUserTaglist/1001").contains("\"taglist\":[\"生活\"") }
    }

    /** The recommendations' first page holds fewer than 20 tags and any further request brings none: the first page's tags are listed. */
    @Test
    fun shortTagPageListedWhenTheTopUpIsEmpty() {
        flap.signIn()
        var asked = 0
        flap.changeClient {
            addInterceptor { chain ->
                val reply = chain.proceed(chain.request())
                if ("defaultUserTaglist" !in chain.request().url.encodedPath || ++asked == 1) reply
                else reply.also { it.close() }.newBuilder().body("""{"code":200,"success":true,"pageKey":"","taglist":[],"time":0}"""
                    .toResponseBody("application/json".toMediaType())).build()
            }
        }
        ActivityUtil.openSelectTags(app)
        val screen = Robolectric.buildActivity(SelectTagActivity::class.java, shadowOf(app).nextStartedActivity).setup()
        val recommended = screen.get().findViewById<RecyclerView>(R.id.recommend_recycler_view)
        waitUntil("the first page's tags", status = { shownTexts(recommended) }) { shownTexts(recommended).containsAll(listOf("科技", "生活", "财经")) }
    }

    /** With the recommendations not fetched (no connection to the server), a chosen tag tapped leaves the chosen list. */
    @Test
    fun chosenTagTappedWithoutRecommendationsIsRemoved() {
        flap.signIn()
        flap.pointAppAt("http://127.0.0.1:1")
        ActivityUtil.openSelectTags(app, arrayListOf("生活"))
        val screen = Robolectric.buildActivity(SelectTagActivity::class.java, shadowOf(app).nextStartedActivity).setup()
        val chosen = screen.get().findViewById<RecyclerView>(R.id.selected_recycler_view)
        waitUntil("the chosen tag", status = { shownTexts(chosen) }) { shownTexts(chosen) == listOf("生活") }
        clickText(chosen, "生活")
        waitUntil("the tag removed", status = { shownTexts(chosen) }) { shownTexts(chosen).isEmpty() }
    }
}
