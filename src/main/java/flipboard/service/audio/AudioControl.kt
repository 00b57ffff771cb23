/*
 * Requests and abandons transient audio focus for media playback. On API level 26 and up it uses
 * the focus-request calls; below that it uses the calls that take the listener. Both paths share
 * the one listener, which ignores focus changes. On 26 and up, each request or abandon call builds
 * a new AudioFocusRequest with the same usage, content type and listener.
 */
package flipboard.service.audio

import android.content.Context
import android.media.AudioAttributes
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.os.Build
import android.os.Handler
import androidx.annotation.RequiresApi

class AudioControl {
    val listener = AudioManager.OnAudioFocusChangeListener {
        // Focus changes are ignored
    }

    @RequiresApi(26)
    fun buildFocusRequest(): AudioFocusRequest {
        return AudioFocusRequest.Builder(
            AudioManager.AUDIOFOCUS_GAIN_TRANSIENT).run {
            setAudioAttributes(AudioAttributes.Builder().run {
                setUsage(AudioAttributes.USAGE_MEDIA)
                setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                build()
            })
            // Handler() binds to the calling thread's Looper, so buildFocusRequest must run on a
            // thread that has one.
            setOnAudioFocusChangeListener(listener , Handler())
            build()
        }
    }

    fun abandonFocus(context: Context) = context.getSystemService(Context.AUDIO_SERVICE).run {
        val manager = this as AudioManager
        if (Build.VERSION.SDK_INT >= 26) {
            manager.abandonAudioFocusRequest(buildFocusRequest())
        } else {
            manager.abandonAudioFocus(listener)
        }
    }

    /**
     * Returns the AudioManager result code from whichever request call runs.
     */
    fun requestFocus(context: Context) = context.getSystemService(Context.AUDIO_SERVICE).run {
        val manager = this as AudioManager
        if (Build.VERSION.SDK_INT >= 26) {
            manager.requestAudioFocus(buildFocusRequest())
        } else {
            @Suppress("DEPRECATION")
            manager.requestAudioFocus(listener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
        }
    }

}
