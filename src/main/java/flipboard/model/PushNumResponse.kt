/*
 * Holds a message, code, status, success flag, time and a nested Data of counts per category;
 * setters are private, so outside code only reads them, and every field starts at an empty, zero
 * or false default.
 */
package flipboard.model

class PushNumResponse {
    val msg: String = ""
    var code: Int = 0
        private set
    val data: Data = Data()
    var status: Int = 0
        private set
    var success: Boolean = false
        private set

    var time: Long = 0
        private set

    /**
     * Counts for like, follow, comment, notification and system, each zero until set.
     */
    class Data {
        var like: Int = 0
            private set
        var follow: Int = 0
            private set
        var comment: Int = 0
            private set
        var notification: Int = 0
            private set
        var system: Int = 0
            private set

    }
}
