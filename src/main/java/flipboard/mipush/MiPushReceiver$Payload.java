/*
 * JSON envelope of a push message; data holds the notification.
 */
package flipboard.mipush;

import flipboard.json.JsonSerializable;
import flipboard.model.NotificationMessage;

public class MiPushReceiver$Payload extends JsonSerializable {
        public NotificationMessage data;
    }
