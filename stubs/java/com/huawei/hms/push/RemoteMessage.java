// Stand-in for the Huawei HMS push SDK (not on Maven Central): a push message as handed to
// HmsMessageService.onMessageReceived.
package com.huawei.hms.push;

import java.util.Map;

public class RemoteMessage {
    private final String from;
    private final Map<String, String> dataOfMap;
    private final Notification notification;

    /**
     * Built directly from its fields, whereas the HMS class is a Parcelable that the SDK builds
     * from a received push.
     */
    public RemoteMessage(String from, Map<String, String> dataOfMap, Notification notification) {
        this.from = from;
        this.dataOfMap = dataOfMap;
        this.notification = notification;
    }

    public String getFrom() {
        return from;
    }

    public Map<String, String> getDataOfMap() {
        return dataOfMap;
    }

    public Notification getNotification() {
        return notification;
    }

    public static class Notification {
        private final String title;
        private final String body;

        public Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }
}
