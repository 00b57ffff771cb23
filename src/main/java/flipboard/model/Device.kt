/*
 * Groups nullable device, language, locale and identifier strings into one value.
 */
package flipboard.model

data class Device(
        val device: String?,
        val lang: String?,
        val locale: String?,
        val locale_cg: String?,
        val model: String?,
        val udid: String?
)
