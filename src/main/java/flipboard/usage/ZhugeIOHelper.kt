/*
 * Wraps the Zhuge SDK: identifyUser sends the logged-in user's profile attributes, and trackEvent
 * forwards named events; both act only once initialized is true. The object also keeps an
 * exclusion table keyed by "category,action", whose lists hold specific values or the "*"
 * wildcard. The init block seeds this table with general, section, post and firstlaunch events.
 * Nothing in this object reads the table; it is exposed as a public map.
 */
package flipboard.usage

import android.content.Context
import android.os.Build
import com.zhuge.analysis.stat.ZhugeSDK
import flipboard.app.FlipboardApplication
import flipboard.cn.UserInterestsTracker
import flipboard.service.FlipboardManager
import flipboard.service.isUsingBundle
import flipboard.toolbox.usage.UsageEvent
import flipboard.util.Log
import flipboard.util.isLoggingEnabled

object ZhugeIOHelper {
    /**
     * Read by identifyUser and trackEvent once initialized is true, so it must be set before that
     * flag turns on.
     */
    lateinit var appContext: Context
    private val log = Log.getLog("ZhugeIOHelper", isLoggingEnabled)
    /**
     * Only initialized gates the SDK calls here; enabled is not read anywhere in this object.
     */
    var initialized = false
    var enabled = false

    /**
     * The default value for specific, which stands for the whole category and action pair.
     */
    private var wildcard = "*" // 通配符

    // 事件排除表，key 为 "category,action"
    val excludedEvents = HashMap<String, MutableList<String>?>()

    /**
     * Reuses or creates the list for the key and adds specific only if it is absent, so repeated
     * calls collapse. The put stores a newly created list. For example, calling
     * excludeEvent(general, tap) twice leaves "general,tap" mapped to ["*"].
     */
    fun excludeEvent(category: UsageEvent.EventCategory, action: UsageEvent.EventAction, specific: String = wildcard) {
        val key = eventKey(category, action)
        val list = excludedEvents[key] ?: mutableListOf()
        if (!list.contains(specific)) {
            list.add(specific)
        }
        excludedEvents.put(key, list)
    }

    /**
     * Joins the enum names with a comma, for example "general,tap"; this must match the key format
     * of excludedEvents.
     */
    private fun eventKey(category: UsageEvent.EventCategory, action: UsageEvent.EventAction): String {
        return category.name + "," + action.name
    }

    /**
     * A Kotlin object's init runs on first access, so these defaults are in place before any
     * outside caller touches the table.
     */
    init {
        excludeEvent(UsageEvent.EventCategory.general, UsageEvent.EventAction.crash_report)
        excludeEvent(UsageEvent.EventCategory.general, UsageEvent.EventAction.tap)
        excludeEvent(UsageEvent.EventCategory.general, UsageEvent.EventAction.hint)
        excludeEvent(UsageEvent.EventCategory.general, UsageEvent.EventAction.hint_dismiss)
        excludeEvent(UsageEvent.EventCategory.section, UsageEvent.EventAction.pagebox_display)
        excludeEvent(UsageEvent.EventCategory.post, UsageEvent.EventAction.viewed)
        excludeEvent(UsageEvent.EventCategory.firstlaunch, UsageEvent.EventAction.enter)
        excludeEvent(UsageEvent.EventCategory.firstlaunch, UsageEvent.EventAction.exit)
        excludeEvent(UsageEvent.EventCategory.firstlaunch, UsageEvent.EventAction.activated)
        excludeEvent(UsageEvent.EventCategory.firstlaunch, UsageEvent.EventAction.enter_signin)
        excludeEvent(UsageEvent.EventCategory.firstlaunch, UsageEvent.EventAction.enter_signup)
        excludeEvent(UsageEvent.EventCategory.firstlaunch, UsageEvent.EventAction.click)
    }

    fun identifyUser() {
        // When no user is logged in or the SDK is not initialized, nothing is sent.
        if (FlipboardManager.instance.user.isLoggedIn() && initialized) {
            val flipboardAccount = FlipboardManager.instance.user.getAccount("flipboard")
            // 为用户添加属性
            val zhugeSDK = ZhugeSDK.getInstance()
            val context = appContext
            // The Flipboard user uid serves as Zhuge's distinct id. Profile fields fall back to
            // empty strings when there is no flipboard account.
            val distinctId = FlipboardManager.instance.user.uid
            val username = flipboardAccount?.screenName ?: ""
            val email = flipboardAccount?.email ?: ""
            val avatar = flipboardAccount?.getAvatarUrl() ?: ""
            val pushGroup = UserInterestsTracker.instance.getPushGroup()
            val deviceType = if (FlipboardApplication.instance.isTablet) "tablet" else "phone"
            val bundleStatus = isUsingBundle()
            val model = Build.MODEL

            // These keys are a subset of the ones TalkingDataHelper sets globally.
            val map = hashMapOf<String, Any>(
                    "name" to username,
                    "email" to email,
                    "avatar" to avatar,
                    "push_group" to pushGroup,
                    "device_type" to deviceType,
                    "bundle_status" to bundleStatus,
                    "model" to model
            )
            zhugeSDK.identify(context, distinctId, map)
        }
    }


    /**
     * The label and the possibly null property map go straight to the SDK. Before initialization,
     * events are dropped rather than queued, and a debug line is printed only when logging is
     * enabled.
     */
    fun trackEvent(label: String, event: HashMap<String, Any>?) {
        if (initialized) {
            val zhugeSDK = ZhugeSDK.getInstance()
            val context = appContext
            zhugeSDK.track(context, label, event)
        } else {
            if (log.enabled) {
                log.print(Log.Level.DEBUG, "Skip event when it's not inited")
            }
        }
    }
}
