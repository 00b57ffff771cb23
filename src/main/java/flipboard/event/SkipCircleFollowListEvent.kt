/*
 * Marker event with no fields; its type alone carries the signal.
 */
package flipboard.event

class SkipCircleFollowListEvent
