/*
 * Bundles a keyword list with a status code, success and onboarding flags, and an integer time.
 */
package flipboard.model

data class OnboardingKeywords(
    val code: Int,
    val keywords: List<String>,
    val success: Boolean,
    val onBoardingUser: Boolean,
    val time: Int
)
