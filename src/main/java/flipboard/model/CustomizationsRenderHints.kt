/*
 * Rendering hints for an item, covering autoplay, page span and overlays, plus a gallery layout
 * with its title, description and click-out buttons. It is serialized through JsonSerializable.
 */
package flipboard.model

import flipboard.json.JsonSerializable

/**
 * autoplayWithoutSound is the only parameter with a default, and that default is true.
 */
class CustomizationsRenderHints(
        val autoplay: Boolean,
        val autoplayWithoutSound: Boolean = true,
        val multipageSpan: Int,
        var overlays: List<OverlayCustomizations>?,
        var galleryLayoutBoxIndex: Int,
        val galleryTitle: String?,
        var galleryLayout: List<GalleryCustomizations>?,
        val galleryDescription: String?,
        val galleryClickOutButtonText: String?,
        val galleryClickOutButtonURL: String?,
        val clickOutButtonText: String?,
        val clickOutButtonURL: String?
) : JsonSerializable()
