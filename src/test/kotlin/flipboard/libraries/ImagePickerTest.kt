package flipboard.libraries

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.graphics.BitmapFactory
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import flipboard.activities.PublishingPictureActivity
import flipboard.activities.PublishingVideoActivity
import flipboard.gui.FLToast
import flipboard.social.clickText
import flipboard.social.latestDialog
import flipboard.social.texts
import flipboard.testing.idle
import flipboard.util.ActivityUtil
import matisse.MyMatisseActivity
import matisse.MyMatisseVideoActivity
import matisse.model.mymatisse.view.CheckNumView
import matisse.mymatisse.Matisse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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

/**
 * The image picker as the publishing screens open it: it lists the media store's pictures (or
 * videos), checks them within the screen's limit, refuses one more, returns the checked ones with
 * compressed copies, and the publishing screen shows them.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ImagePickerTest {
    @get:Rule val folder = TemporaryFolder()

    private lateinit var pictures: List<String>
    private lateinit var videos: List<String>

    private fun seedMediaStore(sizes: List<Pair<Int, Int>>) {
        val dir = folder.newFolder("DCIM")
        pictures = sizes.mapIndexed { i, (width, height) -> DeviceMedia.jpeg(dir, "${'a' + i}.jpg", width, height) }
        videos = listOf(DeviceMedia.video(dir, "v1.mp4"), DeviceMedia.video(dir, "v2.mp4"))
        // Newest first: the pictures in the order given, the videos between them.
        DeviceMedia.install(
            pictures.mapIndexed { i, p -> DeviceMedia.Row(i + 1L, "image/jpeg", p, 1000L - i * 10, "Camera") } +
                videos.mapIndexed { i, p -> DeviceMedia.Row(100L + i, "video/mp4", p, 995L - i * 10, "Camera") }
        )
    }

    /** Starts the publishing screen [open] asks for, on a device with pictures and videos. */
    private fun <T : Activity> startPublishing(
        screen: Class<T>,
        sizes: List<Pair<Int, Int>> = listOf(1200 to 900, 800 to 600, 1000 to 1000, 900 to 900, 640 to 480),
        open: (Application) -> Unit
    ): T {
        seedMediaStore(sizes)
        val app = ApplicationProvider.getApplicationContext<Application>()
        open(app)
        val publish = Robolectric.buildActivity(screen, shadowOf(app).nextStartedActivity).setup().get()
        idle()
        return publish
    }

    /** Starts the screen the publishing screen asked for and waits until its grid is laid out. */
    private fun <T : MyMatisseActivity> openPicker(caller: Activity, screen: Class<T>): Pair<T, Intent> {
        val request = shadowOf(caller).nextStartedActivityForResult
        assertEquals(screen.name, request.intent.component!!.className)
        val picker = Robolectric.buildActivity(screen, request.intent).setup().get()
        idle()
        return picker to request.intent
    }

    private fun grid(picker: Activity) = picker.findViewById<RecyclerView>(flipboard.cn.R.id.recyclerview)

    private fun check(picker: Activity, position: Int) {
        val cell = grid(picker).findViewHolderForAdapterPosition(position)!!.itemView
        cell.findViewById<CheckNumView>(flipboard.cn.R.id.cnv_check).performClick()
        idle()
    }

    private fun checkMark(picker: Activity, position: Int) =
        grid(picker).findViewHolderForAdapterPosition(position)!!.itemView.findViewById<CheckNumView>(flipboard.cn.R.id.cnv_check)

    @Test
    fun picturePickerListsPicturesKeepsToTheLimitReturnsThemCompressed() {
        val publish = startPublishing(PublishingPictureActivity::class.java) { ActivityUtil.openPublishingPicture(it, "test") }
        // With nothing drafted the screen opens the picker at once.
        val (picker, pickerIntent) = openPicker(publish, MyMatisseActivity::class.java)

        // Only the five pictures are listed, newest first; the videos are not.
        assertEquals(5, grid(picker).adapter!!.itemCount)

        // The publishing screen allows four; the fifth is refused with the limit message.
        for (i in 0 until 4) check(picker, i)
        check(picker, 4)
        assertEquals("亲，您最多选取4张图片", (ShadowToast.getLatestToast() as FLToast).messageView.text.toString())
        assertFalse(checkMark(picker, 4).isChecked())
        assertTrue((0 until 4).all { checkMark(picker, it).isChecked() })
        assertTrue(picker.findViewById<TextView>(flipboard.cn.R.id.tv_complete).isSelected)

        // Unchecking one makes room for the fifth.
        check(picker, 1)
        check(picker, 4)
        assertTrue(checkMark(picker, 4).isChecked())

        picker.findViewById<TextView>(flipboard.cn.R.id.tv_complete).performClick()
        idle()
        assertTrue(picker.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(picker).resultCode)
        val result = shadowOf(picker).resultIntent
        val expected = listOf(pictures[0], pictures[2], pictures[3], pictures[4])
        assertEquals(expected, Matisse.obtainPathResult(result))
        assertEquals(listOf("1", "3", "4", "5"), Matisse.obtainIdResult(result))

        // Each picture also comes back compressed: the 1200x900 one is scaled to fit 720x960.
        val compressed = Matisse.obtainCompressResult(result)!!
        assertEquals(4, compressed.size)
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(compressed[0], bounds)
        assertEquals(720 to 540, bounds.outWidth to bounds.outHeight)
        assertTrue(compressed.zip(expected).all { (copy, original) -> copy != original && File(copy).exists() })

        // The publishing screen shows the four pictures, with no add slot left.
        shadowOf(publish).receiveResult(pickerIntent, Activity.RESULT_OK, result)
        idle()
        assertEquals(4, publish.findViewById<RecyclerView>(flipboard.cn.R.id.rv_picture).adapter!!.itemCount)
    }

    @Test
    fun videoPickerListsVideosOnlyAndOneTapPicksOne() {
        val publish = startPublishing(PublishingVideoActivity::class.java) { ActivityUtil.openPublishingVideo(it, "test") }
        val (picker, _) = openPicker(publish, MyMatisseVideoActivity::class.java)

        assertEquals(2, grid(picker).adapter!!.itemCount)
        val cell = grid(picker).findViewHolderForAdapterPosition(1)!!.itemView
        assertEquals("00:15", cell.findViewById<TextView>(flipboard.cn.R.id.tv_video_time).text.toString())
        cell.performClick()
        idle()
        assertTrue(picker.isFinishing)
        assertEquals(listOf(videos[1]), Matisse.obtainPathResult(shadowOf(picker).resultIntent))
    }

    @Test
    fun picturePickerRefusesPicturesTooSmallOrTooWide() {
        val publish = startPublishing(PublishingPictureActivity::class.java, listOf(300 to 300, 2300 to 1000, 2200 to 1000)) {
            ActivityUtil.openPublishingPicture(it, "test")
        }
        val (picker, pickerIntent) = openPicker(publish, MyMatisseActivity::class.java)
        fun toast() = (ShadowToast.getLatestToast() as FLToast).messageView.text.toString()

        check(picker, 0)
        assertEquals("图片过小，不能选择此图片", toast())
        check(picker, 1)
        assertEquals("图片不符合规范，不能选择此图片", toast())
        assertFalse(checkMark(picker, 0).isChecked() || checkMark(picker, 1).isChecked())
        // Exactly 2.2 : 1 is still allowed.
        check(picker, 2)
        assertTrue(checkMark(picker, 2).isChecked())

        // The album's name opens the list of the device's albums.
        clickText(picker.window.decorView, picker.findViewById<TextView>(flipboard.cn.R.id.tv_album).text.toString())
        assertTrue(texts(latestDialog().window!!.decorView).toString(), texts(latestDialog().window!!.decorView).any { it.startsWith("Camera") })
        latestDialog().dismiss()
        // 关闭 closes the picker with nothing chosen, and with it the publishing screen that opened it on entry.
        clickText(picker.window.decorView, "关闭")
        assertTrue(picker.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).resultCode)
        shadowOf(publish).receiveResult(pickerIntent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        idle()
        assertTrue(publish.isFinishing)
    }
}
