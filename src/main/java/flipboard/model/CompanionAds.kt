/*
 * Wraps an optional companion ad and defines three distinct negative index constants for special
 * placement positions.
 */
package flipboard.model

import flipboard.json.JsonSerializable

class CompanionAds(
        val companion_ad: Ad?
) : JsonSerializable() {
    companion object {
        const val INDEX_LAST_CAROUSEL_ITEM = -3
        const val INDEX_BEFORE_PROMOTED_ITEM = -2
        const val INDEX_AFTER_PROMOTED_ITEM = -1
    }
}
