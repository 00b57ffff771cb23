/*
 * Ad response that is usable only when success holds and ads is non-empty.
 */
package flipboard.model

data class FlipboardAdResponse (
        val ads: List<FlipboardAd>?,
        val success: Boolean,
        val message: String
) {
    fun isValid(): Boolean {
        return this.ads?.isNotEmpty() == true && this.success
    }
}
