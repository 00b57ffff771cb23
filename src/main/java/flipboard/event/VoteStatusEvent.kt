/*
 * Event pairing a status id with the chosen VoteOption, both of them read-only.
 */
package flipboard.event

import flipboard.model.VoteOption

class VoteStatusEvent(val statusId: String, val selectOption: VoteOption)
