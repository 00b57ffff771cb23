/*
 * Holds a mutable tag list, empty by default, and a required userId.
 */
package flipboard.model.userstatus

import flipboard.model.CircleBaseData

data class TagListData(val taglist: MutableList<String> = mutableListOf(), val userId: String) : BaseUserStatusInterface,
        CircleBaseData
