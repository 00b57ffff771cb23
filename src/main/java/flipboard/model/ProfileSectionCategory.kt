package flipboard.model

data class ProfileSectionCategory(
        val categoryId: String?,
        val title: String?,
        val imageURL: String?,
        val smixFeed: String?,
        val topics: List<ProfileSection>?,
        val publishers: List<ProfileSection>?,
        val recommendTopics: List<ProfileSection>?,
        val recommendPublishers: List<ProfileSection>?
) {
    // Only the title and the titles of topics and publishers take part in equality
    override fun equals(other: Any?): Boolean {
        if (other is ProfileSectionCategory) {
            if (title != other.title) return false
            // Titles are compared in order; a null list on the other side counts as empty, so an
            // empty list here matches a missing one there.
            if (topics != null && topics.map { it.title }.toTypedArray().contentEquals(other.topics?.map { it.title }?.toTypedArray() ?: emptyArray()).not()) return false
            if (publishers != null && publishers.map { it.title }.toTypedArray().contentEquals(other.publishers?.map { it.title }?.toTypedArray() ?: emptyArray()).not()) return false
            return true
        }

        return false
    }

    // Only the title: a null list here matches any list there
    override fun hashCode() = title?.hashCode() ?: 0

    /**
     * True when either list has at least one entry; a null list counts as empty.
     */
    fun hasSubscription() = (topics?.isNotEmpty() ?: false) || (publishers?.isNotEmpty() ?: false)
}
