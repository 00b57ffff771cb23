/*
 * Declares a contract for content that exposes a URL and title to share.
 */
package flipboard.service

interface ContentShareable {
    val sharingUrl: String
    val sharingTitle: String
}
