/*
 * Wraps a list of SearchResponse.Referrer values so it can be used as a BaseSearchData.
 */
package flipboard.model

data class RefferListData(val referrers: List<SearchResponse.Referrer>) : BaseSearchData
