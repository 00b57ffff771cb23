/*
 * Records one network request's start time, duration, sizes, status and parsed response for
 * logging, serialized through the JSON base class. clear resets every field to its default so an
 * entry can be reused, and the static isFlipboardApiRequest classifies a URL purely by substring
 * tests.
 */
package flipboard.model;

import flipboard.json.JsonSerializable;

import java.util.Map;

/**
 * Model for request log entry
 */
public class RequestLogEntry extends JsonSerializable {
    public long startTimeUTC;
    public String url;
    public long timeTakenMillis;
    public int statusCode;
    public long postBodySizeBytes;
    public String flJobId;
    public String httpMethod;
    public boolean finished;
    public long responseSizeBytes;
    public Map<String, Object> response;

    public void clear() {
        startTimeUTC = 0;
        url = null;
        timeTakenMillis = 0;
        statusCode = 0;
        postBodySizeBytes = 0;
        flJobId = null;
        httpMethod = null;
        finished = false;
        responseSizeBytes = 0;
        response = null;
    }

    public boolean isFlipboardApiRequest() {
        return isFlipboardApiRequest(url);
    }

    /**
     * A URL qualifies only if it is non-null, contains the main host substring and contains none
     * of the three excluded substrings; e.g. a URL on the cdn host returns false even though it
     * also contains the main host.
     */
    public static boolean isFlipboardApiRequest(String url) {
        return url != null &&
                url.contains("flipboard.com") &&
                !url.contains("cdn.flipboard.com") &&
                !url.contains("jira.flipboard.com") &&
                !url.contains("flipboard.com/v1/static");
    }
}
