/*
 * Event wrapping one FollowHashTagInterface instance, which is handed unchanged to its receivers.
 */
package flipboard.event

class FollowHashTagEvent constructor(val followHashTagInterface: FollowHashTagInterface)
