package flipboard.app

object MuteSectionManager {
    /**
     * Exposed read-only through mutedSections, which returns this same list, not a copy.
     */
    private var mutedSectionIds = ArrayList<String>()
    val mutedSections: List<String>
        get() = mutedSectionIds

    fun addMutedSection(sectionId: String) {
        mutedSectionIds.add(sectionId)
    }

}
