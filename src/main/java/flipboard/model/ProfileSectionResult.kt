/*
 * Wraps a nullable ProfileSectionCategory list with a success flag, code and time.
 */
package flipboard.model

data class ProfileSectionResult(
        val categories: List<ProfileSectionCategory>?,
        val success: Boolean,
        val code: Int,
        val time: Int
)
