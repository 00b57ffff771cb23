// Stand-in for the OPPO HeyTap push SDK (not on Maven Central): a pushed data message.
package com.heytap.msp.push.mode;

public class DataMessage {
    private final String title;
    private final String content;
    private final String dataExtra;

    public DataMessage(String title, String content, String dataExtra) {
        this.title = title;
        this.content = content;
        this.dataExtra = dataExtra;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getDataExtra() {
        return dataExtra;
    }
}
