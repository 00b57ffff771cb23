package flipboard.app

object MuteSectionManager {

    /** The object itself, for callers that name it through instance. */
    @JvmField
    val instance: MuteSectionManager = this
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
