/*
 * Group of settings with an id, a title and a sort position.
 */
package flipboard.model

data class Group(
    val groupId: String? = "",
    val settings: List<Setting>,
    val sortIndex: Int,
    val title: String? = ""
)
