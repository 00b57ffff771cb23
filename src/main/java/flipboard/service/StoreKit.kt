/*
 * Tracks an engagement score that decides when to ask the user to rate the app, and opens an app
 * store page. The score is loaded from the "storeKit" preferences at init and written back on
 * every change through setScore. maybeShowRateMe first updates a streak of consecutive daily
 * opens, which can add bonus points, and then shows the rating dialog once the score reaches the
 * configured minimum. The dialog is offered at most once because its shown flag is stored before
 * it appears.
 */
package flipboard.service

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import com.bytedance.applog.tracker.Tracker
import flipboard.cn.R
import flipboard.gui.dialog.FLAlertDialog
import flipboard.toolbox.putBoolean2
import flipboard.toolbox.putInt2
import flipboard.toolbox.putLong2
import flipboard.toolbox.usage.UsageEvent
import flipboard.util.FlipboardUtil
import flipboard.util.Log
import flipboard.util.appContext
import java.util.Calendar
import java.util.Date

object StoreKit {
    /** StoreKit itself, as the Java callers name it. */
    @JvmField
    val instance = this


    /**
     * In-memory copy of the score that is stored under scoreKey; setScore keeps the two in step.
     */
    private var score = 0

    private val log = Log.getLog("StoreKit", FlipboardUtil.isDebug())

    private val preferencesLazy = lazy {
        appContext().getSharedPreferences("storeKit", Context.MODE_PRIVATE)
    }

    var scoreKey = "6.1.9_score"

    var inviteShownKey = "6.1.9_invite_shown"

    var serialDaysKey = "6.1.9_serial_days"

    var serialLastKey = "6.1.9_serial_last"

    init {
        // first set
        val initialScore =
        if (RegularUserFlow.instance.isNotFirstLaunch()) {
            FlipboardManager.instance.getConfigSetting().ScoreRegularUser
        } else {
            0
        }

        setScore(getPreferences().getInt(scoreKey, initialScore))
    }

    fun maybeShowRateMe(activity: Activity) {
        // open app score
        updateOpenStreak()

        // The flag is saved before the dialog opens, so dismissing it or leaving the app never
        // brings the prompt back.
        if (!getPreferences().getBoolean(inviteShownKey, false)) {
            if (score >= FlipboardManager.instance.getConfigSetting().MinScoreToShowRateMeDialog) {
                getPreferences().putBoolean2(inviteShownKey, true)
                showRateMeDialog(activity)
            }
        }
    }

    fun addScore(score: Int) {
        setScore(this.score + score)
        log.debug("updateScore: $score, currentScore = ${this.score}")
    }

    private fun updateOpenStreak() {
        val flipboardManager = FlipboardManager.instance
        val config = flipboardManager.getConfigSetting()

        val last = Calendar.getInstance()
        // With no stored timestamp the current time is used, so the first call takes the same-day
        // branch and only records the time.
        last.time = Date(getPreferences().getLong(serialLastKey, System.currentTimeMillis()))

        val current = Calendar.getInstance()
        current.time = Date()

        val lastDay = last.get(Calendar.DAY_OF_YEAR)
        val currentDay = current.get(Calendar.DAY_OF_YEAR)

        if (lastDay == currentDay) {
            getPreferences().putLong2(serialLastKey, System.currentTimeMillis())
            return
        }

        // Moving the last open forward 24 hours and comparing days of the year also handles a year
        // change: an open on December 31 followed by one on January 1 counts as consecutive.
        last.add(Calendar.HOUR, 24)

        val nextDay = last.get(Calendar.DAY_OF_YEAR)
        if (nextDay == currentDay) {
            // continual days add
            val days = getPreferences().getInt(serialDaysKey, 0) + 1
            // Example: the stored count 0 becomes 1, so days + 1 is 2 and ScoreSerialOpenApp2 is
            // added; a streak whose days + 1 is 5 or more gains nothing further.
            when (days + 1) {
                2 -> addScore(config.ScoreSerialOpenApp2)
                3 -> addScore(config.ScoreSerialOpenApp3)
                4 -> addScore(config.ScoreSerialOpenApp4)
            }
            getPreferences().putInt2(serialDaysKey, days)
            getPreferences().putLong2(serialLastKey, System.currentTimeMillis())
        } else {
            // interrupted. clear days
            getPreferences().putInt2(serialDaysKey, 0)
            getPreferences().putLong2(serialLastKey, System.currentTimeMillis())
        }
    }

    private fun setScore(value: Int) {
        score = value
        getPreferences().putInt2(scoreKey, score)
    }

    private fun showRateMeDialog(activity: Activity) {
        FLAlertDialog.Builder(activity)
            .setTitle("评分")
            .setMessage("你的评分会帮助我们的团队成长，为你创造更好的服务。")
            .setPositiveButton("点个赞去") { dialog, which ->
                Tracker.onClick(dialog, which)

                // Records the positive choice with type "now" before sending the user to the
                // store.
                UsageEvent.create(UsageEvent.EventAction.click, UsageEvent.EventCategory.rating)
                    .set(UsageEvent.CommonEventData.type, "now")
                    .set(UsageEvent.CommonEventData.method, R.string.channel_id)
                    .submit()

                openStorePage()
            }
            .setNegativeButton("别烦我啦") { dialog, which ->
                Tracker.onClick(dialog, which)
                UsageEvent.create(UsageEvent.EventAction.click, UsageEvent.EventCategory.rating)
                    .set(UsageEvent.CommonEventData.type, "next")
                    .submit()
            }.show()
        // The display event is submitted after show() returns, whichever button is later pressed.
        UsageEvent.create(UsageEvent.EventAction.display, UsageEvent.EventCategory.rating)
            .submit()
    }

    fun openStorePage() {
        try {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=${appContext().packageName}"))
            // The page is only opened when some installed app can handle the market URI; otherwise
            // nothing happens and no event is sent.
            val resolveInfo = intent.resolveActivity(appContext().packageManager)
            if(resolveInfo != null) {
                UsageEvent.create(UsageEvent.EventAction.open, UsageEvent.EventCategory.rating)
                    .set("packageName", resolveInfo.packageName)
                    .submit()
                val context = appContext()
                // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK.
                if (context !is Activity) {
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                }
                context.startActivity(intent)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun openMarket(context: Context, appPkg: String, marketPkg: String?) {
        try {
            if (TextUtils.isEmpty(appPkg)) {
                return
            }

            val uri = Uri.parse("market://details?id=$appPkg")
            val intent = Intent(Intent.ACTION_VIEW, uri)
            // A non-empty marketPkg limits the intent to that store app; otherwise any app
            // handling market URIs may open it.
            if (!TextUtils.isEmpty(marketPkg)) {
                intent.setPackage(marketPkg)
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        } catch (e: Exception) {
            // Failures, such as no app able to handle the intent, are only printed and never reach
            // the caller.
            e.printStackTrace()
        }
    }

    private fun getPreferences() = preferencesLazy.value
}
