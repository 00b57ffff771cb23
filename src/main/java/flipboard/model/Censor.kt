/*
 * Holds avatar and nickname censor strings, both defaulting to empty; only the nickname one may be
 * null.
 */
package flipboard.model

data class Censor(
    val avatarCensor: String = "",
    val nicknameCensor: String? = ""
)
