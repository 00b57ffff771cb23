/*
 * Holds one page of status items with code, pageKey, time and user; only publisherInfo has no
 * default.
 */
package flipboard.model.userstatus

import flipboard.model.PublisherInfo
import flipboard.model.User

data class UserStatusResponse(val code: Int = 0, val items: MutableList<Item> = mutableListOf(), val pageKey: String = "", val time: Long = 0, val user: User = User(),
                              val publisherInfo: PublisherInfo
) {
}
