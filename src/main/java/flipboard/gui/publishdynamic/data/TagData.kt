/*
 * One tag entry, where an isAddTag of true marks the add-tag button row.
 */
package flipboard.gui.publishdynamic.data

import java.io.Serializable

data class TagData(
    val tagName: String = "",
    val isAddTag: Boolean = false
) : Serializable
