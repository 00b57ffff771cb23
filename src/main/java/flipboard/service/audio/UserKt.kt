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

/** Follows each of the given sections the user does not follow yet. */
fun User.updateSections(sections: List<Section>, source: String) {
    sections.filterNot { sectionExists(it) }.forEach { addSection(it, true, true, source) }
}

/** Refetches the user's followed sections, which the subscription feed is built from. */
fun syncAudio(user: User) {
    user.refreshSections(false)
}

fun updateAudioSections(user: User) {
    syncAudio(user)
}
