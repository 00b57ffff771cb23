/*
 * Metric is a JSON model for one named statistic. Its type string pairs with the TYPE_ constants,
 * displayName and value hold display text, and raw keeps the number as an int.
 */
package flipboard.model;

import flipboard.json.JsonSerializable;

public class Metric extends JsonSerializable {

    public static final String TYPE_ARTICLES = "articles";
    public static final String TYPE_FAVORITE = "favorite";
    public static final String TYPE_FOLLOWERS = "follower";
    public static final String TYPE_READERS = "readers";
    public static final String TYPE_VIEWED = "viewed";
    public static final String TYPE_TOC_COUNT = "tocCount";
    public static final String TYPE_F_SCORE = "fScore";
    public static final String TYPE_MAGAZINE_COUNT = "magazineCount";

    public String type;
    public String displayName;
    public String value;
    public int raw;
}
