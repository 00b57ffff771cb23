/*
 * JSON model for a mention, with type defaulting to "user", an id, and an int array textLoc stored
 * as given.
 */
package flipboard.model;

import flipboard.json.JsonSerializable;

public class MentionLink extends JsonSerializable {

    public String type = "user";
    public String displayString = "";
    public String id;
    public int[] textLoc;

    public MentionLink(String id, int[] textLoc) {
        this.id = id;
        this.textLoc = textLoc;
    }

}
