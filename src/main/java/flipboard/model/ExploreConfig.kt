/*
 * Holds the list of SearchQuickAccess entries as one configuration value.
 */
package flipboard.model

data class ExploreConfig(val searchQuickAccess: List<SearchQuickAccess>)
