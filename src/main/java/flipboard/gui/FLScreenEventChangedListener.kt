/*
 * Declares a callback with a single argument-free toggle method.
 */
package flipboard.gui

interface FLScreenEventChangedListener {
    fun toggle()
}
