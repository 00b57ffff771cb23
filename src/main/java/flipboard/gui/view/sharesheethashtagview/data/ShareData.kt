/*
 * Holds social share-sheet entries; packageName is private, yet data-class equality and copy still
 * include it.
 */
package flipboard.gui.view.sharesheethashtagview.data

class ShareData {
    data class SocialShareItem(
        val title: String,
        val iconResId: Int,
        private val packageName: String,
        val shareTarget: String?
    )
}
