/*
 * Holds overlay display settings as a JsonSerializable: Float insets and image size caps, an Int
 * font size, line height multiple and page index, and nullable text, font, alignment, image and
 * link fields.
 */
package flipboard.model

import flipboard.json.JsonSerializable

class OverlayCustomizations(
    val imageMaxHeight: Float,
    val bottomInset: Float,
    val verticalAlignment: String?,
    val rightInset: Float,
    val fontWeight: String?,
    val fontType: String?,
    val topInset: Float,
    val image: Image?,
    val horizontalAlignment: String?,
    val leftInset: Float,
    val fontSize: Int,
    val lineHeightMultiple: Int,
    val imageMaxWidth: Float,
    val text: String?,
    val clickOutURL: String?,
    val targetMultipageIndex: Int
) : JsonSerializable()
