/*
 * Show-less result with count, type and entity, holding userid as a Long rather than a String.
 */
package flipboard.model.flapresponse

data class ShowLessResult(
    val showLessCount: Int,
    val userid: Long,
    val type: String,
    val entity: String
)
