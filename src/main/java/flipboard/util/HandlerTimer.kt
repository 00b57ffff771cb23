package flipboard.util

import android.os.Handler
import android.os.Looper

/**
 * Runs tasks on the main thread after a delay, once or again and again, until cancelled.
 */
class HandlerTimer {
    private val handler = Handler(Looper.getMainLooper())

    /** Runs the task once after delayMillis. */
    @JvmOverloads
    fun schedule(task: Runnable, delayMillis: Long = 0) {
        handler.postDelayed(task, delayMillis)
    }

    /** Runs the task every intervalMillis, the first time after one interval. */
    fun scheduleTask(task: () -> Unit, intervalMillis: Long) {
        handler.postDelayed(object : Runnable {
            override fun run() {
                task()
                handler.postDelayed(this, intervalMillis)
            }
        }, intervalMillis)
    }

    fun cancel() {
        handler.removeCallbacksAndMessages(null)
    }
}
