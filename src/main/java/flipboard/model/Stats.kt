/*
 * Five required Int fields and one note string, none with a default.
 */
package flipboard.model

data class Stats(
    val chars: Int,
    val imgs: Int,
    val note: String,
    val pars: Int,
    val version: Int,
    val words: Int
)
