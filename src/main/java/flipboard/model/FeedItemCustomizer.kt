/*
 * Pairs a nullable url and id with customizations and extends JsonSerializable.
 */
package flipboard.model

import flipboard.json.JsonSerializable

class FeedItemCustomizer(
        val url: String?,
        val id: String?,
        val customizations: FeedItemCustomizations?
) : JsonSerializable()
