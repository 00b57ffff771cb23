package flipboard.model

import flipboard.json.JsonSerializable

/**
 * Per-item customisation sent with storyboard ads: how the item renders.
 */
class FeedItemCustomizations(
        val itemRenderHints: CustomizationsRenderHints?
) : JsonSerializable()
