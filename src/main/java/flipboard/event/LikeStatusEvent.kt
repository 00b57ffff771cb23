/*
 * Event pairing a status id with its liked flag, both of them read-only.
 */
package flipboard.event

class LikeStatusEvent constructor(val statusId: String, val liked: Boolean)
