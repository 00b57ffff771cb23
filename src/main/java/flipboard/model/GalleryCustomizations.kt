package flipboard.model

import flipboard.json.JsonSerializable

/**
 * One box of a storyboard gallery: its frame (x, y, width, height) as fractions of the page.
 */
class GalleryCustomizations(
        val frame: List<Float>?
) : JsonSerializable()
