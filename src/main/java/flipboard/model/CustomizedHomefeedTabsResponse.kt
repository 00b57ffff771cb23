/*
 * Response that carries the list of home feed tabs, with a status code, a success flag and a time.
 */
package flipboard.model

data class CustomizedHomefeedTabsResponse(val code: Int,
                                          val success: Boolean,
                                          val tabs: List<TabNewsFeed>,
                                          val time: Int)
