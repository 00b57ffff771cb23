/*
 * Enumerates five fixed kinds of view item, with no data or behaviour.
 */
package flipboard.gui

enum class ViewItemType {
    BODY, COMMENT, PROFILE, REPORT, SORT
}
