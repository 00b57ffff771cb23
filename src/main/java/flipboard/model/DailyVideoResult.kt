/*
 * Pairs a VideoContent list with a Boolean canLoadMore flag as one value.
 */
package flipboard.model

data class DailyVideoResult(val videos:List<VideoContent>,
              val canLoadMore:Boolean)
