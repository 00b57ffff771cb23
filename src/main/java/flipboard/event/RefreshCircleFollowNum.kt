/*
 * Event carrying a single Int, followNum, fixed when the event is built.
 */
package flipboard.event

class RefreshCircleFollowNum(val followNum: Int)
