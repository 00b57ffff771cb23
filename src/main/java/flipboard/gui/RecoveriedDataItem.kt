/*
 * Pairs a row's display title with its type code for RecoveriedDataAdapter, giving value equality,
 * hashing and a readable toString over both fields.
 */
package flipboard.gui

class RecoveriedDataItem(val title: String, val type: Int) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is RecoveriedDataItem) return false

        if (title != other.title) return false
        if (type != other.type) return false

        return true
    }

    override fun hashCode(): Int {
        var result = title.hashCode()
        result = 31 * result + type
        return result
    }

    override fun toString(): String {
        return "RecoveriedDataItem(title=$title, type=$type)"
    }

}
