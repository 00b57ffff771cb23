/*
 * Wraps a mutable list of Detail entries, empty by default.
 */
package flipboard.model

data class Meta(
    val details: MutableList<Detail> = arrayListOf()
)
