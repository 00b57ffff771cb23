/*
 * Marker interface with no members that groups recent and trending search entries.
 */
package flipboard.gui.discovery.search.data

interface BaseRecentTrendingData
