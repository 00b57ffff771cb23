/*
 * Reports a successful follow-state sync, with the remote ID and followed flag.
 */
package flipboard.model

class SectionFollowStateSyncedToServerSucceedEvent(val remoteId: String?, val followed: Boolean)
