/*
 * Holds a section's mutable view count; type() labels curator-magazine numeric ids "topic" and all
 * others "magazine".
 */
package flipboard.model

import flipboard.service.isCuratorMagazineNumericId

data class SectionViewCountInfo(val sectionId: String, var viewCount: Int) {

    fun type() = if (isCuratorMagazineNumericId(sectionId)) "topic" else "magazine"
}
