/*
 * Stateless marker entry that implements only the user-status interface.
 */
package flipboard.model.userstatus

class NoFollowedTail : BaseUserStatusInterface
