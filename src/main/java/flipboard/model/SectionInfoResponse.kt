/*
 * Wraps a section list, valid only if successful and non-empty.
 */
package flipboard.model

data class SectionInfoResponse(
    val sections: List<SectionInfo>,
    val success: Boolean,
    val code: Int
){
    fun isValid():Boolean{
        return success&&sections.isNotEmpty()
    }
}
