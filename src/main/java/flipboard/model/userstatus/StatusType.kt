/*
 * Pairs each status constant with its string form, for example STATUS_POST_FAILED with postFailed.
 */
package flipboard.model.userstatus

enum class StatusType(val type: String) {
    STATUS_PUBLISHED("published"),
    STATUS_PREPROCESSING("preprocessing"),
    STATUS_COPIED("copied"),
    STATUS_NEW("new"),
    STATUS_POSTED("posted"),
    STATUS_PUBLISHING("publishing"),
    STATUS_POST_FAILED("postFailed")
}
