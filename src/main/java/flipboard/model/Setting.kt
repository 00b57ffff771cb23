package flipboard.model

/**
 * Details about a single setting state.
 */
data class Setting(
        val enabled: Boolean = false,
        val groupId: String? = "",
        val id: String = "",
        val sortIndex: Int,
        val title: String = "")
