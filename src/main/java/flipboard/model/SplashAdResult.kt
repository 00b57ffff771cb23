/*
 * Holds a list of splash ads together with success, code and time values.
 */
package flipboard.model

data class SplashAdResult(
    val ads: List<SplashAd>,
    val success: Boolean,
    val code: Int,
    val time: Int
)
