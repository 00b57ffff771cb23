package flipboard.settings;

import androidx.collection.ArrayMap;

import java.util.Map;

/**
 * Which push notification kinds are on, keyed as the config lists them
 * (ConfigSetting.PushNotificationSettings); the same map the user's state keeps.
 */
public class NotificationSettings {
    public final Map<String, Boolean> values;

    public NotificationSettings() {
        this(new ArrayMap<String, Boolean>());
    }

    public NotificationSettings(Map<String, Boolean> values) {
        this.values = values;
    }
}
