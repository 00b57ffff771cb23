/*
 * Immutable event holding a single visibility flag, compared by that flag.
 */
package flipboard.gui.section.cover

data class ContainerFragmentVisibleChangedEvent(val visible: Boolean)
