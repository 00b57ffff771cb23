// Stand-in for the Xiaomi MiPush SDK (not on Maven Central): a pushed message or notification.
// a = messageId, c = content and j = isNotified are the minified field names some callers read.
package com.xiaomi.mipush.sdk;

import java.io.Serializable;
import java.util.Map;

public class MiPushMessage implements Serializable {
    public String a;
    public String c;
    public boolean j;
    private final String title;
    private final Map<String, String> extra;

    public MiPushMessage(String title, String content, Map<String, String> extra) {
        this(null, title, content, false, extra);
    }

    public MiPushMessage(String messageId, String title, String content, boolean notified, Map<String, String> extra) {
        this.a = messageId;
        this.title = title;
        this.c = content;
        this.j = notified;
        this.extra = extra;
    }

    public String getMessageId() {
        return a;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return c;
    }

    public boolean isNotified() {
        return j;
    }

    public Map<String, String> getExtra() {
        return extra;
    }
}
