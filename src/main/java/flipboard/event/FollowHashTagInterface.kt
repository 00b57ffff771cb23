/*
 * Marker interface with no members, so implementers only gain this type.
 */
package flipboard.event

interface FollowHashTagInterface
