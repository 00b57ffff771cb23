/*
 * Carries one page of PublicationItem results, plus a nullable pageKey, success flag, code and
 * time.
 */
package flipboard.model

data class PublicationListResponse(val code: Int,
                                   val items: List<PublicationItem> = mutableListOf(),
                                   val pageKey: String?="",
                                   val success: Boolean,
                                   val time: Int)
