/*
 * Immutable search reply; lists default empty, success false, numbers zero.
 */
package flipboard.model

data class KeywordSearchResponse(val code: Int = 0, val q: List<String> = ArrayList<String>(),
                                 val trending: List<String> = ArrayList<String>(), val success: Boolean = false, val time: Int = 0)
