/*
 * Suspendable callable that fires an ad item's click tracking through AdTracker whenever it is
 * invoked.
 */
package flipboard.cn.ui.screens.home

import flipboard.cn.data.remote.dto.ad.AdItem
import flipboard.cn.util.AdTracker
import kotlinx.coroutines.CoroutineScope

private class AdClickTrackingAction(
    private val adItem: AdItem
) : suspend (CoroutineScope) -> Unit {
    override suspend operator fun invoke(scope: CoroutineScope) {
        AdTracker.fire(adItem.clickTracking)
    }
}
