/*
 * Holds layout flags and image URLs for a tile bound to a ConfigSection; getImageURL prefers
 * largeURL, then mediumURL, then smallURL, and only then the deprecated imageURL, while
 * isDualBrick and isTripleBrick always report false here.
 */
package flipboard.model;

import flipboard.json.JsonSerializable;

public class ConfigBrick extends JsonSerializable {
    public String smallURL;
    public String mediumURL;
    public String largeURL;
    public int width;
    public int height;
    public int perRow;
    public ConfigSection section;
    public boolean showTitle;
    public boolean showAddButton;
    public boolean showAuthor;

    @Deprecated
    public String imageURL;

    public String getImageURL() {
        return (largeURL != null) ? largeURL : (mediumURL != null) ? mediumURL : (smallURL != null) ? smallURL : imageURL;
    }

    public boolean isDualBrick() {
        return false;
    }

    public boolean isTripleBrick() {
        return false;
    }
}
