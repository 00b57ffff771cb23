/*
 * Empty marker interface that declares no members for implementers to provide.
 */
package flipboard.event

interface FollowUserInterface
