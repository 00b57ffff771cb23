/*
 * Polls for the user's uid. While the uid is missing, each pass asks FlapClient to sync it and
 * reposts itself on the handler one minute later. Once the uid is present, pending posts are
 * cleared and the service stops itself.
 */
package flipboard.app

import android.app.Service
import android.content.Intent
import android.os.Handler
import android.os.IBinder

import flipboard.service.FlapClient
import flipboard.service.FlipboardManager

class CheckUidService : Service() {
    private var handler = Handler()

    private fun scheduleUidCheck() {
        val user = FlipboardManager.instance.user
        if (!user.hasUid()) {
            FlapClient.syncUserUid()
            handler.postDelayed(object : Runnable {
                override fun run() {
                    scheduleUidCheck()
                }
            }, 60000)
        } else {
            handler.removeCallbacksAndMessages(null)
            stopSelf()
        }
    }

    override fun onCreate() {
        super.onCreate()
        scheduleUidCheck()
    }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onDestroy() {
        // Clears any pending recheck so it cannot run after the service is destroyed.
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }
}
