/*
 * JSON response model with code, time and success fields, whose nested Result carries a type, url,
 * link and branch_share extras.
 */
package flipboard.model;

import flipboard.json.JsonSerializable;

public class LengthenURLResponse extends JsonSerializable {
    public int code;
    public int time;
    public boolean success;
    public Result result;

    public static class Result extends JsonSerializable {
        public String type;
        public String url;
        public String link;
        public FlipItExtras branch_share;
    }
}
