/*
 * Pairs each share kind with its string form: miniapp or webpage.
 */
package flipboard.model.userstatus

enum class ShareType(val type: String) {
    SHARE_MINIAPP("miniapp"),
    SHARE_WEBPAGE("webpage"),
}
