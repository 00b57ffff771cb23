/*
 * Holds a code, time and image URL; code and time can be read outside the class but only set
 * inside it.
 */
package flipboard.model

class UserStatusDetailQRResponse {
    var code = 0
        private set
    var time = 0
        private set
    val imageUrl: String = ""
}
