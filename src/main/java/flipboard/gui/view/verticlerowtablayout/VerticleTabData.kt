/*
 * Holds one tab's title and a mutable selected flag. Equality and hashing cover both fields, so
 * toggling selected changes both the equality and the hash of the same object.
 */
package flipboard.gui.view.verticlerowtablayout

/*
 * 竖排标题的tab数据类
 */
class VerticleTabData(
    val title: String,
    var selected: Boolean = false
) {
    override fun equals(other: Any?): Boolean {
        return if (this === other)
            true
        else {
            if (other is VerticleTabData)
                this.title == other.title && this.selected == other.selected
            else
                false
        }

    }

    override fun hashCode(): Int {
        var result: Int = title.hashCode()
        // For example, title "A" gives 31 * "A".hashCode() + 1 when selected, or + 0 when not.
        result = 31 * result + if (selected) 1 else 0
        return result
    }

    override fun toString(): String {
        return "VerticleTabData(title=$title, isSelected=$selected)"
    }


}
