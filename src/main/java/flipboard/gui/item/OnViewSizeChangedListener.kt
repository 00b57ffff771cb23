/*
 * Callback contract for a view size change, giving the new width and height, then the old ones.
 */
package flipboard.gui.item

interface OnViewSizeChangedListener {
    fun onViewSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int)
}
