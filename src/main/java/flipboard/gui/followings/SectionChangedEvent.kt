/*
 * An immutable value holding a category id, a profile section and an action code. equals, hashCode
 * and toString use all three fields, so two events with the same values are equal and hash alike.
 * The companion holds two action constants.
 */
package flipboard.gui.followings

import flipboard.model.ProfileSection

class SectionChangedEvent(categoryId: String?, section: ProfileSection, action: Int) {

    /**
     * The fields are private, so only this class's own methods can read them.
     */
    private val categoryId = categoryId

    private val section = section

    private val action = action

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SectionChangedEvent) return false

        if (categoryId != other.categoryId) return false
        if (section != other.section) return false
        if (action != other.action) return false

        return true
    }

    override fun hashCode(): Int {
        // A null categoryId counts as 0; each further field is folded in with the multiplier 31.
        var result = categoryId?.hashCode() ?: 0
        result = 31 * result + section.hashCode()
        result = 31 * result + action
        return result
    }

    override fun toString(): String {
        return "SectionChangedEvent(categoryId=$categoryId, section=$section, action=$action)"
    }

    companion object {

        val DEFAULT_ACTION = 0

        /**
         * CURRENT_ACTION can be read anywhere but set only inside this class; it starts at 1,
         * while DEFAULT_ACTION is 0.
         */
        var CURRENT_ACTION = 1
            private set
    }


}
