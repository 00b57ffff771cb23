@file:JvmName("UserKt")

package flipboard.service.audio

import flipboard.service.Section
import flipboard.service.User

fun User.sectionExists(section: Section?): Boolean {
    if (section == null) {
        return false
    }
    val id = section.remoteId
    // A blank or missing remoteId never matches, even if a stored section also has a blank id.
    if (id.isNullOrBlank()) {
        return false
    }

    // The section counts as present if its remoteId appears in any of the three lists; a null list
    // counts as not containing it.
    return sections?.map { it.remoteId }?.contains(section.remoteId) == true ||
            transientSections?.map { it.remoteId }?.contains(section.remoteId) == true ||
            ephemeralSections?.map { it.remoteId }?.contains(section.remoteId) == true
}
