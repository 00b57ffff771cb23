/*
 * Pairs a section title with its remote id; both are required non-null strings.
 */
package flipboard.model

data class RegularSection(val title: String, val remoteid: String)
