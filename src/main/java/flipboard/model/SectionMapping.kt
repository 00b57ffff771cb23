package flipboard.model

/**
 * A model class mapping users and magazines to their sections.
 */
data class SectionMapping(val users: Map<String, Array<RegularSection>>, val magazines: Map<String, RegularSection>)
