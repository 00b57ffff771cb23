/*
 * Tracks activities through the Application lifecycle callbacks. Each event updates a count and
 * the most recent activity. It then forwards to the SimpleActivityLifeCycleCallbacks stored in
 * callbacks under that activity's hashCode(), if there is one. Activities with no entry are only
 * counted and tracked.
 */
package flipboard.app

import android.app.Activity
import android.app.Application
import android.os.Bundle

import java.lang.ref.WeakReference
import java.util.HashMap

object ActivityLifecycleMonitor : Application.ActivityLifecycleCallbacks {

    /** The monitor itself, for Java callers. */
    @JvmField
    val instance: ActivityLifecycleMonitor = this

    /**
     * Keyed by Activity.hashCode(). A callback is reached only if it was stored under the same
     * activity's hash.
     */
    val callbacks = HashMap<Int, SimpleActivityLifeCycleCallbacks>()
    /**
     * Held weakly, so keeping the latest activity here does not stop it from being garbage
     * collected.
     */
    private var currentActivityRef: WeakReference<Activity>? = null
    /**
     * Created minus destroyed activities. For example, two created and one destroyed gives 1.
     */
    var activityCount = 0

    val currentActivity: Activity?
        get() = currentActivityRef?.get()

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        activityCount++
        currentActivityRef = WeakReference(activity)
        val hashCode = activity.hashCode()
        callbacks[hashCode]?.onActivityCreated(activity, savedInstanceState)
    }

    override fun onActivityStarted(activity: Activity) {
        val hashCode = activity.hashCode()
        callbacks[hashCode]?.onActivityStarted(activity)
    }

    override fun onActivityResumed(activity: Activity) {
        // Resume also moves the reference, so after returning to an earlier activity,
        // currentActivity points at it again.
        currentActivityRef = WeakReference(activity)
        val hashCode = activity.hashCode()
        callbacks[hashCode]?.onActivityResumed(activity)
    }

    override fun onActivityPaused(activity: Activity) {
        val hashCode = activity.hashCode()
        callbacks[hashCode]?.onActivityPaused(activity)
    }

    override fun onActivityStopped(activity: Activity) {
        val hashCode = activity.hashCode()
        callbacks[hashCode]?.onActivityStopped(activity)
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        val hashCode = activity.hashCode()
        callbacks[hashCode]?.onActivitySaveInstanceState(activity, outState)
    }

    override fun onActivityDestroyed(activity: Activity) {
        activityCount--
        val hashCode = activity.hashCode()
        callbacks[hashCode]?.onActivityDestroyed(activity)
    }
}
