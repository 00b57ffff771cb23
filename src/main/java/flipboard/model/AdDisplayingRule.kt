/*
 * Pairs two maps from string keys to string arrays: targets and ads.
 */
package flipboard.model

data class AdDisplayingRule(
    val targets: HashMap<String, Array<String>>,
    val ads: HashMap<String, Array<String>>
)
