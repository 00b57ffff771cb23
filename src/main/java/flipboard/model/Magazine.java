/*
 * Magazine is a JSON model describing a magazine: its title, visibility, author, cover image and
 * remote id. It can be filled from JSON, built as a dummy, converted from feed items or section
 * links, or read from a database descriptor blob.
 */
package flipboard.model;

import flipboard.json.JsonSerializable;
import flipboard.json.JsonSerializationWrapper;
import flipboard.service.DatabaseHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Magazine extends JsonSerializable {

    public static final int MAX_TITLE_CHARS = 140;

    public String title;
    public String description;
    public Author author;
    public String imageURL;
    public String service;
    public String feedType;
    public boolean magazineIsDefault;
    public flipboard.service.Section.MagazineVisibility magazineVisibility;
    /** Target ID for publishing an article to a magazine. */
    public String magazineTarget;
    public boolean magazineContributorsCanInviteOthers;
    public List<String> coverTopics;
    /** Magazine category */
    public String magazineCategory;
    /** Magazine cover image */
    public Image image;
    public Map link;
    /** UI state: Is this item selected in the list. */
    public transient boolean isSelected;
    public String giftCoverImageURL;
    public int defaultMagazineDrawableId;
    public boolean isDummyMagazine; // set when constructing a dummy Magazine

    /** ID for the content service. Note: May also contain a prefix of "auth/". */
    public String remoteid;

    /**
     * Dummy magazines set only the title, visibility, drawable id and link; every other field
     * keeps its default.
     */
    public Magazine(String title, flipboard.service.Section.MagazineVisibility magazineVisibility,
            int defaultMagazineDrawableId, Map link) {
        this.title = title;
        this.magazineVisibility = magazineVisibility;
        this.defaultMagazineDrawableId = defaultMagazineDrawableId;
        this.link = link;
        this.isDummyMagazine = true;
    }

    public Magazine() {
    }

    private Magazine(FeedItem feedItem) {
        title = feedItem.title;
        // Only the exact string "public" maps to a public magazine; null or any other value makes
        // it private.
        magazineVisibility = "public".equals(feedItem.magazineVisibility)
                ? flipboard.service.Section.MagazineVisibility.publicMagazine
                : flipboard.service.Section.MagazineVisibility.privateMagazine;
        remoteid = feedItem.remoteid;
        author = new Author(feedItem);
        feedType = feedItem.feedType;
        image = feedItem.image;
    }

    /**
     * magazineVisibility stays null here, so isMagazineVisible returns false for magazines built
     * this way.
     */
    public Magazine(FeedSectionLink feedSectionLink) {
        title = feedSectionLink.title;
        description = feedSectionLink.description;
        remoteid = feedSectionLink.remoteid;
        image = feedSectionLink.image;
    }

    public boolean isMagazineVisible() {
        // A null visibility counts as not visible.
        return magazineVisibility == flipboard.service.Section.MagazineVisibility.publicMagazine;
    }

    public static List<Magazine> convertFeedItemListToMagazineList(List<FeedItem> feedItemList) {
        // The list is presized to the input and keeps the feed items' order.
        List<Magazine> magazineList = new ArrayList<>(feedItemList.size());
        for (FeedItem feedItem : feedItemList) {
            Magazine magazine = new Magazine(feedItem);
            magazineList.add(magazine);
        }
        return magazineList;
    }

    public String getAuthStrippedRemoteId() {
        // For "auth/abc" the result is "abc"; 5 is the length of the prefix. Ids without the
        // prefix, and null, are returned unchanged.
        if (remoteid != null && remoteid.startsWith("auth/")) {
            return remoteid.substring(5);
        }
        return remoteid;
    }

    public static Magazine magazineFromDatabaseHandler(DatabaseHandler dh) {
        Magazine mag = null;
        // When there is no "descriptor" blob, no parsing happens and the result is null.
        byte[] descriptorData = dh.getBlob("descriptor");
        if (descriptorData != null) {
            mag = JsonSerializationWrapper.readFromBytes(descriptorData, Magazine.class);
        }
        return mag;
    }
}
