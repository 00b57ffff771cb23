/*
 * Lists the five search result kinds used by SearchTitle and SearchShowMoreData.
 */
package flipboard.model

enum class SearchType {
    PATNER,
    TOPIC,
    ARTICLE,
    REFERRER,
    HASHTAG;
}
