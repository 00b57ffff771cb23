/*
 * Describes a link to a section of a kind named by the TYPE_ constants, such as author, magazine,
 * profile or topic. A link is either parsed from JSON or built from a Section, FeedItem or
 * ConfigSection. Each constructor copies identity, title, image, privacy and description from its
 * source. The FeedItem and ConfigSection versions also ask the current user's sections whether the
 * target is followed. The type string drives the isX checks and equality, and copy gives an
 * independent link object with most fields carried over.
 */
package flipboard.model;

import com.google.gson.annotations.SerializedName;

import flipboard.json.JsonSerializable;
import flipboard.service.FlipboardManager;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class FeedSectionLink extends JsonSerializable {
    public static final String TYPE_AUTHOR = "author";
    public static final String TYPE_MAGAZINE = "magazine";
    public static final String TYPE_PROFILE = "profile";
    public static final String TYPE_TOPIC = "topic";
    public static final String TYPE_MORE_STORIES = "moreStories";
    public static final String TYPE_LINK = "link";
    public static final String TYPE_TEXT_LINK = "textLink";

    /**
     * SOURCE retention means the annotation only marks String parameters meant to hold a TYPE_
     * value; nothing checks it at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Type {

    }

    public String userID;
    public String title;
    public String description;
    public String remoteid;
    public String type;
    public String service;
    public String linkType;
    public String sourceURL;
    @SerializedName("private")
    public boolean _private;
    public boolean isFollowingAuthor;
    public String username;
    public String verifiedType;
    public Image image;
    public String referringText;
    public String imageURL;
    public String subhead;
    public String feedType;
    public String categoryId;
    public String category;

    /**
     * Transient, so Gson leaves these display settings out of both parsed and serialized JSON.
     */
    public transient boolean bold;
    public transient int linkColor;

    public static final String INFLUNCER_ACTICLES_REMOTE_ID = "flipboard/curator%2Fmagazine%2F1KcuSX1fTs6KoT58eM3e5g%3Am%3A8004234341";
    public static final String Flowery_ACTICLES_REMOTE_ID = "flipboard/curator%2Fmagazine%2FhyZThuspRtWWFixnvn085A%3Am%3A6000000006";


    /**
     * Prefers the explicit imageURL and falls back to the nested image; returns null when neither
     * is set.
     */
    public String getImage() {
        String url = null;
        if (imageURL != null) {
            url = imageURL;
        } else if (image != null) {
            url = image.getImage();
        }
        return url;
    }

    /**
     * Creates the nested Image on first use and stores the URL as its medium size; imageURL is
     * left alone, so getImage still returns imageURL first when that is set.
     */
    public void setImage(String url) {
        if (image == null) {
            image = new Image();
        }
        image.mediumURL = url;
    }

    /**
     * The caller supplies the link type; every other value comes from the section's getters.
     */
    public FeedSectionLink(flipboard.service.Section section, @Type String type) {
        this.remoteid = section.getRemoteId();
        this.title = section.getTitle();
        this.setImage(section.getImage());
        this._private = section.isPrivate();
        this.isFollowingAuthor = section.isFollowed();
        this.userID = section.getAuthorUserId();
        this.description = section.getDescription();
        this.type = type;
        this.service = section.getService();
    }

    /**
     * The item's feedType becomes the link type.
     */
    public FeedSectionLink(FeedItem feedItem) {
        this.remoteid = feedItem.remoteid;
        this.title = feedItem.getTitle();
        if (feedItem.getImage() != null) {
            this.setImage(feedItem.getImage().getImage());
        }
        this._private = feedItem._private;
        // Following state is only known when the current user already has a section with this
        // remote id; otherwise isFollowingAuthor stays false.
        flipboard.service.Section section = FlipboardManager.instance.getUser().getSectionById(remoteid);
        if (section != null) {
            this.isFollowingAuthor = section.isFollowed();
        }
        this.userID = feedItem.userid;
        this.description = feedItem.getDescription();
        this.type = feedItem.feedType;
        this.service = feedItem.getService();
    }

    public FeedSectionLink(ConfigSection section) {
        this.remoteid = String.valueOf(section.remoteid);
        this.title = section.getTitle();
        if (section.getIcon() != null) {
            this.setImage(section.getIcon());
        }
        this._private = section._private;
        flipboard.service.Section fbSection = FlipboardManager.instance.getUser().getSectionById(remoteid);
        if (fbSection != null) {
            this.isFollowingAuthor = fbSection.isFollowed();
        }
        // userID stays null when the section has no author.
        if (section.author != null) {
            this.userID = section.author.userid;
        }
        this.description = section.getDescription();
        this.type = section.feedType;
        this.service = section.getService();
    }

    public FeedSectionLink() {
    }

    public boolean isAuthor() {
        return isType(TYPE_AUTHOR);
    }

    public boolean isTopic() {
        return isType(TYPE_TOPIC);
    }

    public boolean isMagazine() {
        return isType(TYPE_MAGAZINE);
    }

    public boolean isProfile() {
        return isType(TYPE_PROFILE);
    }

    /**
     * An exact, case-sensitive match, unlike equals; a link with a null type matches nothing.
     */
    public boolean isType(@Type String type) {
        return this.type != null && this.type.equals(type);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof FeedSectionLink)) return false;

        FeedSectionLink that = (FeedSectionLink) o;

        return this.type != null && this.remoteid != null && this.type.equalsIgnoreCase(that.type) && this.remoteid.equalsIgnoreCase(that.remoteid);
    }

    /**
     * For a link with id "a", this returns true for "b" and false for "a"; it is always false when
     * the link has no remote id.
     */
    public boolean canShowSection(String sectionRemoteId) {
        return this.remoteid != null && !this.remoteid.equals(sectionRemoteId);
    }

    /**
     * Copies fields one by one; the Image object is shared, not duplicated. Fields not set here,
     * such as subhead, feedType, category, categoryId, verifiedType, bold and linkColor, keep
     * their defaults in the copy.
     */
    public FeedSectionLink copy() {
        FeedSectionLink section = new FeedSectionLink();
        section.type = this.type;
        section.service = this.service;
        section.remoteid = this.remoteid;
        section.title = this.title;
        section.referringText = this.referringText;
        section.imageURL = this.imageURL;
        section.sourceURL = this.sourceURL;
        section.linkType = this.linkType;
        section._private = this._private;
        section.username = this.username;
        section.userID = this.userID;
        section.image = this.image;
        section.description = this.description;
        section.isFollowingAuthor = this.isFollowingAuthor;
        return section;
    }
}
