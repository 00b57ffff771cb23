/*
 * Marker class with no data, so only its type carries meaning.
 */
package flipboard.gui.section.cover

class ShowCoverManageHintEvent
