/*
 * Holds a nullable title, and data-class equality compares only that title.
 */
package flipboard.model

data class ProfileSectionComparable(val title: String?)
