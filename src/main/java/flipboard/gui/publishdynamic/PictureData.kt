/*
 * Holds one chosen picture's path and its path id for the list.
 */
package flipboard.gui.publishdynamic

data class PictureData(
    val path: String,
    val pathId: String
) : BasePictureData
