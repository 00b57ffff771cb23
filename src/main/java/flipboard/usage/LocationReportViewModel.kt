/*
 * Fetches the IP-based geo location and replaces the push topics that start with loc_ with ones
 * built from its country, area, region and city. Results are handled on the main thread; errors
 * are only printed.
 */
package flipboard.usage

import androidx.lifecycle.ViewModel

import flipboard.model.GeoLocationInfo
import flipboard.model.GeoLocationInfoResponse
import flipboard.service.FlipboardManager
import flipboard.service.IPLocationManager
import flipboard.util.baseOptions

import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1

class LocationReportViewModel : ViewModel() {
    fun reportLocationTags() {
        IPLocationManager.getGeoLocationInfo()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Action1<GeoLocationInfoResponse?> { info ->
                    if (info != null) {
                        val data = info.data
                        if (data != null) {
                            // The old loc_ topics go to removeTags before the new list goes to
                            // setTags. A response with null data changes neither.
                            clearOldLocationTags()
                            setLocationTags(data)
                        }
                    }
                }, Action1<Throwable> { it.printStackTrace() })
    }

    private fun clearOldLocationTags() {
        // The null-safe check skips null topics instead of throwing.
        val oldTags = FlipboardManager.instance.pushManager.allTopics.filter { it?.startsWith("loc_") == true }
        IPLocationManager.getLog().info("clearOldLocationTags $oldTags")
        FlipboardManager.instance.pushManager.removeTags(baseOptions, oldTags)
    }

    private fun setLocationTags(info: GeoLocationInfo?) {
        val tagList = mutableListOf<String?>().apply {
            if (info != null) {
                add(info.country)
                add(info.area)
                add(info.region)
                add(info.city)
                add(info.country)
            }
        }

        // Null parts are dropped, so country "CN" with a null area gives loc_CN for each country
        // entry plus any other non-null parts.
        val newTags = tagList.filterNotNull().map { "loc_$it" }
        IPLocationManager.getLog().info("setNewLocationTags $newTags")
        FlipboardManager.instance.pushManager.setTags(baseOptions, newTags)
    }
}
