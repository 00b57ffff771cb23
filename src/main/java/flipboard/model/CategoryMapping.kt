/*
 * Pairs two maps, contains and mapping, each from string keys to integer values.
 */
package flipboard.model

data class CategoryMapping(
    val contains: Map<String, Int>,
    val mapping: Map<String, Int>
)
