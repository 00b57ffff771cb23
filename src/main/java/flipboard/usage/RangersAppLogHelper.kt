/*
 * Filters usage events against a table of excluded category/action pairs and sends events to the
 * AppLog SDK. The init block fills the table, and later callers can add to it through exclude;
 * isExcluded only reads it and never calls AppLog. init configures and starts AppLog and sets the
 * flags that updateUserProfile and trackEvent check. Until init is called, updateUserProfile does
 * nothing and trackEvent only logs.
 */
package flipboard.usage

import android.content.Context
import com.bytedance.applog.AppLog
import com.bytedance.applog.InitConfig
import com.bytedance.applog.picker.Picker
import flipboard.app.FlipboardApplication
import flipboard.service.FlipboardManager
import flipboard.toolbox.AndroidUtil
import flipboard.toolbox.usage.UsageEvent
import flipboard.toolbox.usage.UsageEvent.EventAction
import flipboard.toolbox.usage.UsageEvent.EventCategory
import flipboard.util.channel
import flipboard.util.FlipboardUtil
import flipboard.util.Log
import org.json.JSONObject

object RangersAppLogHelper {

    private val log = Log.getLog("RangersAppLogHelper", FlipboardUtil.isCdnLogEnabled())
    /**
     * Maps an eventKey string to the methods excluded for that pair; a list holding the wildcard
     * excludes every method.
     */
    private val excludedEvents = hashMapOf<String, MutableList<String>>()
    private val wildcard = "*"

    /**
     * Set at the start of init, before AppLog.init runs; updateUserProfile and trackEvent check
     * this flag, not initialized.
     */
    private var initRequested: Boolean = false
    private var initialized: Boolean = false

    private lateinit var appContext: Context

    // Events that are never forwarded to AppLog; the wildcard matches every method.
    init {
        exclude(EventCategory.general, EventAction.crash_report)
        exclude(EventCategory.general, EventAction.tap)
        exclude(EventCategory.general, EventAction.hint)
        exclude(EventCategory.general, EventAction.hint_dismiss)
        exclude(EventCategory.section, EventAction.pagebox_display)
        exclude(EventCategory.item, EventAction.viewed)
        exclude(EventCategory.section, EventAction.viewed)
        exclude(EventCategory.post, EventAction.viewed)
        exclude(EventCategory.firstlaunch, EventAction.enter)
        exclude(EventCategory.firstlaunch, EventAction.exit)
        exclude(EventCategory.firstlaunch, EventAction.activated)
        exclude(EventCategory.firstlaunch, EventAction.enter_signin)
        exclude(EventCategory.firstlaunch, EventAction.enter_signup)
        exclude(EventCategory.firstlaunch, EventAction.click)
        exclude(EventCategory.section, EventAction.display_item)
    }

    /**
     * Reuses the key's list or creates one, and skips a duplicate method. A specific method added
     * to a pair that already holds the wildcard changes no result.
     */
    fun exclude(category: EventCategory, action: EventAction, method: String = wildcard) {
        val key = eventKey(category, action)
        val excluded = excludedEvents[key] ?: arrayListOf()
        if (!excluded.contains(method)) {
            excluded.add(method)
        }
        excludedEvents[key] = excluded
    }

    /**
     * Joins enum names with a comma, so section and viewed give "section,viewed"; exclude and
     * isExcluded both rely on this format.
     */
    fun eventKey(category: EventCategory, action: EventAction): String {
        return "${category.name},${action.name}"
    }

    fun isInitialized() = initialized

    /**
     * Does nothing unless a user is logged in and init has been called; the same user ID goes to
     * both the unique ID and the uid header.
     */
    fun updateUserProfile() {
        if (FlipboardManager.instance.user.isLoggedIn() && initRequested) {
            AppLog.setUserUniqueID(FlipboardUsageManager.getInstance().getUserId().toString())
            AppLog.setHeaderInfo(hashMapOf<String, Any>("uid" to FlipboardUsageManager.getInstance().getUserId().toString(), "unique_id" to FlipboardUsageManager.getInstance().getUDID(), "device_type" to if (FlipboardApplication.instance.isTablet) "tablet" else "phone"))
        }
    }

    fun init(context: Context) {
        initRequested = true
        appContext = context.applicationContext
        val config = InitConfig("YOUR_RANGERS_APP_ID", channel)
        config.setUriConfig(0)
        config.setPicker(Picker(FlipboardApplication.instance, config))
        config.setAutoTrackEnabled(true)
        config.setLogEnable(false)
        config.setVersion(AndroidUtil.getVersionName(appContext))
        config.setAutoStart(true)
        AppLog.init(appContext, config)
        initialized = true
    }

    fun isExcluded(event: UsageEvent): Boolean {
        var excluded = false
        // A pair with no entry is never excluded, whatever its method.
        val excludedActions = excludedEvents[eventKey(event.event_category, event.event_action)]
        if (excludedActions != null) {
            // A missing or non-string method counts as none, so only a wildcard entry can exclude
            // it. For example, item/viewed holds "*", so it is skipped with or without a method.
            val method = event.event_data?.get(UsageEvent.CommonEventData.method.toString()) as? String
            excluded = (method != null && excludedActions.contains(method)) || excludedActions.contains(wildcard)
        }

        if (excluded) {
            log.debug("Skipped action=${event.event_action};category=${event.event_category};method=${event.event_data?.get(UsageEvent.CommonEventData.method.toString())}")
        }
        return excluded
    }

    fun trackEvent(label: String, event: JSONObject) {
        if (initRequested) {
            AppLog.onEventV3(label, event)
        } else {
            log.debug("RangersAppLog event when it's not inited")
        }
    }

}
