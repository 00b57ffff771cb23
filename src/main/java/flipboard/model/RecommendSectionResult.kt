/*
 * Success flag plus the list of recommended sections; the list may be empty.
 */
package flipboard.model

data class RecommendSectionResult(
        val success: Boolean,
        val sections: List<RecommendSection>
)
