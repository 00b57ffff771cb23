// Stand-in for the Xiaomi MiPush SDK (not on Maven Central): a pushed message or notification.
package com.xiaomi.mipush.sdk;

import java.io.Serializable;
import java.util.Map;

public class MiPushMessage implements Serializable {
    public String messageId;
    public String content;
    public boolean notified;
    /**
     * Title and extra are fixed once the message is built here, whereas the MiPush class offers
     * setters for them.
     */
    private final String title;
    private final Map<String, String> extra;

    public MiPushMessage(String title, String content, Map<String, String> extra) {
        this(null, title, content, false, extra);
    }

    public MiPushMessage(String messageId, String title, String content, boolean notified, Map<String, String> extra) {
        this.messageId = messageId;
        this.title = title;
        this.content = content;
        this.notified = notified;
        this.extra = extra;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public boolean isNotified() {
        return notified;
    }

    public Map<String, String> getExtra() {
        return extra;
    }
}
