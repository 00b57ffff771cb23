/*
 * Stores one table-of-contents section entry as JSON. Through the PreserveUnknownElements hooks,
 * any keys the class does not declare are kept in _more so they can be written back out. getImage
 * prefers the plain URL over the nested Image object, and setImage writes into that object.
 */
package flipboard.model;

import com.google.gson.annotations.SerializedName;

import flipboard.json.JsonSerializable;
import flipboard.json.PreserveUnknownElements;

import java.util.Map;

public class TocSection extends JsonSerializable implements PreserveUnknownElements {
    /**
     * Seven days in milliseconds: 1000 × 60 × 60 × 24 × 7 = 604,800,000.
     */
    public static final long MAX_TIME_SINCE_UPDATE = 1000L * 60 * 60 * 24 * 7;

    public String service;
    public Image image;
    public String imageURL;
    public String sectionTitle;
    public String description;
    public String userid;
    public String authorUsername;
    public String authorDisplayName;
    public boolean isFollowingAuthor;
    public boolean isBlockingAuthor;
    public String remoteid;
    public String unreadRemoteid;
    public String feedType;
    public String type;
    public String prominenceOverrideType;

    public String contentService;
    public boolean enumerated;

    /**
     * The JSON key "private" is a Java keyword, so the field is renamed and mapped back with
     * SerializedName.
     */
    @SerializedName("private")
    public boolean _private;

    public boolean isLibrarySection;

    public String title;
    public String magazineTarget;
    public boolean showLogotypeImage;
    public Image brick;
    public long lastUpdated;

    @Override
    public void setUnknownElements(Map<String, Object> options) { _more = options; }

    @Override
    public Map<String, Object> getUnknownElements() { return _more; }
    public Map<String, Object> _more;

    public String getImage(){
        // imageURL wins even when image is also set; when both are null the result is null.
        if(imageURL != null){
            return imageURL;
        }

        if(image != null){
            return image.getImage();
        }

        return null;
    }

    /**
     * Writes only the medium size, creating the Image if needed, and leaves imageURL untouched, so
     * getImage still returns imageURL when that is set.
     */
    public void setImage(String imageURL) {
        if (image == null) {
            image = new Image();
        }
        image.mediumURL = imageURL;
    }

}
