/*
 * Title and image are fixed defaults; only the section list can change.
 */
package flipboard.model

class SubscriptionCover {
    val inlineImage = Image()
    val coverTitle = ""
    val sections = mutableListOf<Section>()
}
