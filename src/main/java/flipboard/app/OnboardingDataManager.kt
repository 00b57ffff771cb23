/*
 * Keeps the onboarding data, the current step and the user's keyword, hashtag and section picks in
 * one process-wide object. The update methods store the caller's list itself, not a copy.
 * clearSelections empties the lists in place, so it also empties any list a caller still holds.
 */
package flipboard.app

import flipboard.model.OnboardingData
import flipboard.model.OnboardingData.Hashtag
import flipboard.model.OnboardingData.Keyword
import flipboard.model.OnboardingData.Section

object OnboardingDataManager {

    /** The object itself, for callers that name it through instance. */
    @JvmField
    val instance: OnboardingDataManager = this
    var onboardingData: OnboardingData? = null
        private set
    /**
     * Has a public setter, unlike the other fields.
     */
    var onboardingStep = 0
    var keywords: MutableList<Keyword> = mutableListOf()
        private set
    var hashtags: MutableList<Hashtag> = mutableListOf()
        private set
    var sections: MutableList<Section> = mutableListOf()
        private set

    fun clearSelections() {
        keywords.clear()
        hashtags.clear()
        sections.clear()
    }

    fun updateHashtags(circles: MutableList<Hashtag>) {
        hashtags = circles
    }

    fun updateKeywords(interests: MutableList<Keyword>) {
        keywords = interests
    }

    fun updateOnboardingData(data: OnboardingData) {
        onboardingData = data
    }

    fun updateSections(sections: MutableList<Section>) {
        this.sections = sections
    }
}
