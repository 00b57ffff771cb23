package flipboard.media

import android.app.Application
import android.app.Notification
import android.content.ComponentName
import android.content.Intent
import android.view.KeyEvent
import android.view.View
import android.widget.FrameLayout
import androidx.test.core.app.ApplicationProvider
import flipboard.activities.AudioPlayerActivity
import flipboard.cn.R
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.service.audio.MediaPlayerService
import flipboard.testing.FlapStandIn
import flipboard.testing.idle
import flipboard.testing.poll
import flipboard.testing.shownTexts
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

/**
 * An audio item of a section from the server plays through MediaPlayerService (as the item's play button starts
 * it), shows in the player screen its notification opens, and pauses and resumes from the notification's button,
 * a headset's media button and the player's button.
 */
@RunWith(RobolectricTestRunner::class)
class AudioTest {
    @get:Rule val flap = FlapStandIn(extraData = "/flipboard/media/media-data.json")

    private val app = ApplicationProvider.getApplicationContext<Application>()

    @Test
    fun audioItemPlaysInThePlayer_andPausesAndResumesFromItsNotificationAndTheHeadset() {
        val section = Section("flipboard/topic%2Fmedia", "影音", "flipboard", null, false)
        section.fetchNew(true)
        val item = poll("the section's audio item") { section.items?.firstOrNull { it.isAudio } }
        // what the player finds at the item's audio URL (the host decodes no media)
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(item.audioURL), ShadowMediaPlayer.MediaInfo(180_000, 0))
        // the system binds the app to its MediaPlayerService
        val service = Robolectric.buildService(MediaPlayerService::class.java).create().get()
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, MediaPlayerService::class.java),
            service.onBind(Intent(app, MediaPlayerService::class.java)))

        // the item's play button (AudioView) plays it
        val audio = FlipboardManager.instance.getAudioManager()
        audio.play(item, section, "playFromTimeline")
        audio.setNowPlaying(item, section)
        val (notification, playingButtons) = notification(service, R.string.pause_button)
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(service.mediaPlayer).state)

        // the notification opens the player, which shows the item playing
        val open = shadowOf(notification.contentIntent).savedIntent
        assertEquals(AudioPlayerActivity::class.java.name, open.component?.className)
        val player = Robolectric.buildActivity(AudioPlayerActivity::class.java, open).setup().get()
        assertEquals("早间播客：城市的声音", player.titleView.text.toString())
        assertEquals("城市电台", player.artistView.text.toString())
        assertTrue(player.playPauseButton.isChecked)
        // the player offers the item to share by its word
        assertTrue(shownTexts(player.window.decorView).toString(), "分享" in shownTexts(player.window.decorView))

        tap(playingButtons, service)
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(service.mediaPlayer).state)
        assertFalse(player.playPauseButton.isChecked)

        // paused, the notification offers play, which resumes where it was
        tap(notification(service, R.string.play_button).second, service)
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(service.mediaPlayer).state)
        assertTrue(player.playPauseButton.isChecked)

        // a headset's play/pause key, as the system broadcasts it, pauses again
        app.sendBroadcast(Intent(Intent.ACTION_MEDIA_BUTTON).setPackage(app.packageName)
            .putExtra(Intent.EXTRA_KEY_EVENT, KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE)))
        idle()
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(service.mediaPlayer).state)
        assertFalse(player.playPauseButton.isChecked)

        // and the player's own button resumes it
        player.playPauseButton.performClick()
        idle()
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(service.mediaPlayer).state)
        assertTrue(player.playPauseButton.isChecked)
    }

    /** With audio off there is no audio manager: the player closes at once, and closes without a crash. */
    @Test
    fun playerWithoutAudioClosesCleanly() {
        FlipboardManager.instance.audioEnabled = false
        FlipboardManager.instance.audioManager = null
        val controller = Robolectric.buildActivity(AudioPlayerActivity::class.java).setup()
        assertTrue(controller.get().isFinishing)
        controller.destroy()
    }

    /** The service's notification as the system shows it (its layout applied), once its play/pause button says [label]. */
    private fun notification(service: MediaPlayerService, label: Int): Pair<Notification, View> =
        poll("the notification's ${app.getString(label)} button") {
            shadowOf(service).lastForegroundNotification?.let { n ->
                val shown = n.contentView.apply(app, FrameLayout(app))
                val button = shown.findViewById<View>(R.id.notification_button_play_pause)
                if (button.contentDescription == app.getString(label)) n to shown else null
            }
        }

    /** Taps the notification's play/pause button; the system starts the service with the button's intent. */
    private fun tap(shown: View, service: MediaPlayerService) {
        while (shadowOf(app).nextStartedService != null) continue
        shown.findViewById<View>(R.id.notification_button_play_pause).performClick()
        val delivered = shadowOf(app).nextStartedService
        assertEquals(MediaPlayerService::class.java.name, delivered.component?.className)
        service.onStartCommand(delivered, 0, 2)
        idle()
    }
}
