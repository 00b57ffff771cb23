package flipboard.app

import flipboard.service.FlapClient

object HasNewSubscriptionStatusesManager {

    /**
     * Empty until set elsewhere; while empty, every check reports false.
     */
    var cachedStatusKey = ""
    fun checkHasNewSubscriptionStatuses(callback: ((Boolean) -> Unit)?) {
        // Errors are only printed, and the callback is never invoked on failure.
        FlapClient.hasNewSubscriptionStatuses(cachedStatusKey).subscribe({ r ->
            val hasNewSubscriptionStatuses = r.component1()
            // Without a cached key there is nothing to compare against, so report no new statuses
            if (cachedStatusKey.isNullOrEmpty()) {
                callback?.invoke(false)
            } else {
                callback?.invoke(hasNewSubscriptionStatuses)
            }
        }, { throwable -> throwable.printStackTrace() })
    }
}
