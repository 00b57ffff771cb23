/*
 * Models a featured roundup: header, share and footer text, a date id, a section id and a list of
 * items. Items convert to FeedItem objects with every interaction flag off and can be passed
 * around as Parcelables. WorldhotSection is an inner class that looks up items in its enclosing
 * Worldhot's list. getSourceUrl and getWorldhotItemForShare build a share link and a shareable
 * FeedItem from config and the first item.
 */
package flipboard.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import flipboard.service.FlipboardManager;

import java.util.List;

public class Worldhot {

    public static final String ITEM_TYPE = "post";

    public String type;
    public String feedTitle;
    public String header;
    public String shareTitle;
    public String footer;
    public String dateID;
    public String sectionID;
    public String featuredID;
    public Image image;
    public List<Item> items;

    public static class Item implements Parcelable {

        public String id;
        public Image image;
        public String readCount;
        public String title;
        public String annotation;
        public String sourceURL;
        public String sourceMagazineURL;
        public String service;
        public String remoteServiceItemID;
        public String originalTitle;
        public String originalAuthorName;
        public String originalAuthorLogo;

        /**
         * Uses originalTitle, not title, as the feed item's title and leaves image, annotation and
         * author fields unset. Reply, like, share, save-image, share-link and unread are all
         * disabled.
         */
        public FeedItem getFeedItem() {
            FeedItem feedItem = new FeedItem();
            feedItem.id = id;
            feedItem.sourceURL = sourceURL;
            feedItem.sourceMagazineURL = sourceMagazineURL;
            feedItem.service = service;
            feedItem.title = originalTitle;
            feedItem.type = ITEM_TYPE;
            feedItem.canReply = false;
            feedItem.canLike = false;
            feedItem.canShare = false;
            feedItem.canSaveImage = false;
            feedItem.canShareLink = false;
            feedItem.canUnread = false;
            return feedItem;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The field order here must match the reading constructor exactly, because a Parcel is
            // read back in the order it was written.
            dest.writeString(id);
            dest.writeParcelable(image, flags);
            dest.writeString(readCount);
            dest.writeString(title);
            dest.writeString(annotation);
            dest.writeString(sourceURL);
            dest.writeString(sourceMagazineURL);
            dest.writeString(service);
            dest.writeString(remoteServiceItemID);
            dest.writeString(originalTitle);
            dest.writeString(originalAuthorName);
            dest.writeString(originalAuthorLogo);
        }

        public Item() {
        }

        public Item(Parcel in) {
            id = in.readString();
            // Image's class loader lets readParcelable recreate the Image object.
            image = in.readParcelable(Image.class.getClassLoader());
            readCount = in.readString();
            title = in.readString();
            annotation = in.readString();
            sourceURL = in.readString();
            sourceMagazineURL = in.readString();
            service = in.readString();
            remoteServiceItemID = in.readString();
            originalTitle = in.readString();
            originalAuthorName = in.readString();
            originalAuthorLogo = in.readString();
        }

        /**
         * Required by the Parcelable contract for rebuilding single Items and arrays of them.
         */
        public static final Creator<Item> CREATOR = new Creator<Item>() {
            @Override
            public Item createFromParcel(Parcel in) {
                return new Item(in);
            }

            @Override
            public Item[] newArray(int size) {
                return new Item[size];
            }
        };
    }

    /**
     * Non-static, so each section is tied to the Worldhot that created it and reads that object's
     * current items on every lookup.
     */
    public class WorldhotSection extends flipboard.service.Section {

        public WorldhotSection(String remoteId, String title, String category, String isLocal, boolean
                isHidden) {
            super(remoteId, title, category, isLocal, isHidden);

        }

        @Override
        public FeedItem findItemById(String id) {
            FeedItem match = null;
            // Scans the whole list without stopping, so if ids repeat the last match wins; returns
            // null when nothing matches. Each match builds a new FeedItem.
            for (Item item : Worldhot.this.items) {
                if (item.id.equals(id)) {
                    match = item.getFeedItem();
                }
            }
            return match;
        }
    }

    public String getSourceUrl() {
        String shareDomain = FlipboardManager.instance.getConfigSetting().ColumnShareDomainName;
        // Falls back to a default host when the config sets no share domain.
        String domain = TextUtils.isEmpty(shareDomain) ? "share.example"
                : shareDomain;
        // dateID is appended after the fragment marker, so each roundup gets its own link.
        return "http://" + domain + "/homefeatured-share/index.html#/worldfeat/" + dateID;
    }

    /**
     * 将Worldhot对象转为FeedItem对象,就对象用于分享
     */
    public FeedItem getWorldhotItemForShare(Context context, Image sampleImage) {
        FeedItem item = new FeedItem("column");
        item.sourceURL = getSourceUrl();
        item.id = "dailyImage";
        // shareTitle is preferred; a null or empty one falls back to header.
        if (TextUtils.isEmpty(shareTitle)) {
            item.title = header;
        } else {
            item.title = shareTitle;
        }
        item.feedTitle = feedTitle;
        // items must be non-empty, because the subtitle comes from the first item's title.
        item.subtitle = items.get(0).title;
        item.image = sampleImage;
        // The type is set to "section" here, whatever the constructor did with "column".
        item.type = "section";
        item.excerptText = "Flipboard全球热读榜 英文顶级媒体呈现 为你解读本周国际热点";
        return item;
    }

    public WorldhotSection getSection() {
        // Uses sectionID as the remote id and feedTitle as the title, with a fixed category and
        // the hidden flag off.
        return new WorldhotSection(sectionID, feedTitle, "flipboard", null, false);
    }
}
