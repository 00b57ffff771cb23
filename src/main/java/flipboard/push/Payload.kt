/*
 * JSON envelope whose data field holds the NotificationMessage that parsePayload returns.
 */
package flipboard.push

import flipboard.json.JsonSerializable
import flipboard.model.NotificationMessage

class Payload : JsonSerializable() {
    var data: NotificationMessage? = null
}
