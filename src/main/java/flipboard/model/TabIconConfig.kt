/*
 * Describes a tab icon set with a validity window in epoch milliseconds.
 */
package flipboard.model

data class TabIconConfig(
    val id: String,
    val startTime: Long,
    val endTime: Long,
    val configTabIcons: ConfigTabIcons?
) {
    val isAvailable: Boolean
        get() {
            val now = System.currentTimeMillis()
            // Start 100, end 200: available from 101 to 199.
            return configTabIcons != null && startTime + 1 <= now && endTime > now
        }
}
