/*
 * Installs a process-wide crash handler that wraps whichever default handler was set before it. On
 * an uncaught throwable it prints the trace, then kills the process at once, with no report, when
 * the process name ends in pushservice or no activity is active. Otherwise it makes sure the
 * shared usage manager is set, reports the crash, waits a second and hands the throwable on to the
 * earlier handler.
 */
package flipboard.util

import android.os.Process
import flipboard.app.FlipboardApplication
import flipboard.toolbox.AppStateHelper
import flipboard.toolbox.usage.UsageEvent
import flipboard.usage.FlipboardUsageManager

object FLUncaughtExceptionHandler {

    fun setupUncaughtExceptionHandler() {
        // Read before the replacement is installed, so foreground crashes can still be passed on
        // to the previous handler.
        val defaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler(object : Thread.UncaughtExceptionHandler {
            override fun uncaughtException(thread: Thread, ex: Throwable) {
                ex.printStackTrace()
                val processName = processName(FlipboardApplication.instance)
                val isBg = !AppStateHelper.getInstance().hasActiveActivities()
                Log.defaultLog.log("isBackground($isBg) crash just kill the process")
                if (processName.endsWith("pushservice") || isBg) {
                    Log.defaultLog.log("skip non-main process exceptions $processName")
                    Process.killProcess(Process.myPid())
                } else {
                    if (UsageEvent.sharedUsageManager == null) {
                        UsageEvent.sharedUsageManager = FlipboardUsageManager.getInstance()
                    }
                    FlipboardUsageManager.getInstance().reportCrash(thread, ex)
                    try {
                        Thread.sleep(1000)
                    } catch (ignore: InterruptedException) {
                        ignore.printStackTrace()
                    }

                    defaultExceptionHandler.uncaughtException(thread, ex)
                }
            }
        })
    }
}
