/*
 * Reports a failed follow-state sync to the server by remote ID, which may be null.
 */
package flipboard.model

class SectionFollowStateSyncToServerFailedEvent(val remoteId: String?)
