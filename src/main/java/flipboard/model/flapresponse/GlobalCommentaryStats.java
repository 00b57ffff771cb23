/*
 * Holds comment, like and share counts parsed from a JSON response.
 */
package flipboard.model.flapresponse;

import flipboard.json.JsonSerializable;

public class GlobalCommentaryStats extends JsonSerializable {
    public int commentCount;
    public int likeCount;
    public int shareCount;
}
