/*
 * Holds a mutable hashtag list, empty by default, as a user-status and circle list entry.
 */
package flipboard.model.userstatus

import flipboard.model.CircleBaseData
import flipboard.model.Hashtag

data class ActiveHashtagsData(val items: MutableList<Hashtag> =  mutableListOf()) : BaseUserStatusInterface, CircleBaseData
