/*
 * Holds a status response; code and time are read-only outside this class, while success and
 * statusId stay writable.
 */
package flipboard.model

class UrlRelatedStatusResponse {
    var code = 0
        private set
    var success = false
    var statusId: String = ""
    var time = 0
        private set
}
