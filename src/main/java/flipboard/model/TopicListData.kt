/*
 * Wraps a mutable list of search topics as one kind of BaseSearchData.
 */
package flipboard.model

import java.util.ArrayList

data class TopicListData(
        val topicList: ArrayList<SearchResponse.Topic>
) : BaseSearchData
