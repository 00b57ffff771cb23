/*
 * Holds a section's feed metadata as parsed from JSON and keeps its commentary up to date. Both
 * commentary setters post their work to the main thread through FlipboardManager, so their writes
 * to the inherited commentary and activityExpires fields run on that thread. They then notify the
 * observers registered on HasCommentaryItem: setActivity only when the activity changed,
 * setCommentary every time. Activity updates merge into the existing commentary, while commentary
 * updates either replace it or append a page of items.
 */
package flipboard.model;

import com.google.gson.annotations.SerializedName;

import flipboard.service.FlipboardManager;

import java.util.List;

public class FeedSection extends HasCommentaryItem {
    public String title;
    public String description;
    public String remoteid;
    public String userid;
    public String unreadRemoteid;
    public String socialId;
    public String type;
    public String feedType;
    public String service;
    public String partnerId;
    public Image brick;
    public Image image;
    public Image tileImage;
    public Image authorImage;
    public Image mastheadLogoLight;
    public Image mastheadLogoDark;
    public String authorDisplayName;
    public String authorUsername;
    public String verifiedType;
    /**
     * The JSON key is "private", a Java keyword, so the field takes a leading underscore.
     */
    @SerializedName("private")
    public boolean _private;
    public boolean magazineContributorsCanInviteOthers;
    public flipboard.service.Section.MagazineVisibility magazineVisibility;
    public boolean isBlockingAuthor;
    public Author author;
    public boolean enumerated;
    public String noContentDisplayStyle;
    public String contentService;
    public String magazineTarget;
    public boolean showLogotypeImage;
    public boolean shouldWaitForSidebar;
    public String coverImageURL;
    public String campaignTarget;
    public String ecommerceCheckoutURL;

    /**
     * Returns the URL from the image field, or null when no image was set.
     */
    public String getImage() {
        String url;
        if (image != null) {
            url = image.getImage();
        } else {
            url = null;
        }
        return url;
    }

    @Override
    public void setActivity(final CommentaryResult.Item activity, final long activityExpires) {
        if (activity != null) {
            FlipboardManager.instance.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    ensureCommentary();
                    FeedSection.this.activityExpires = activityExpires;
                    // hasChanged is checked against the old commentary before withActivity
                    // replaces it, so observers hear only of real changes; the count passed is 0
                    // because no items are appended.
                    final boolean shouldNotify = commentary.hasChanged(activity);
                    commentary = commentary.withActivity(activity);
                    if (shouldNotify) {
                        notifyCommentaryChanged(0);
                    }
                }
            });
        }
    }

    @Override
    public void setCommentary(final CommentaryResult.Item commentary, final boolean reset) {
        if (commentary != null) {
            FlipboardManager.instance.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    int updated = 0;
                    if (reset) {
                        FeedSection.this.commentary = commentary;
                    } else {
                        // Appending needs item lists on both sides; if either is null, nothing is
                        // merged and observers are told 0 items were added.
                        if (FeedSection.this.commentary.commentary != null && commentary.commentary != null) {
                            FeedSection.this.commentary.commentary.addAll(commentary.commentary);
                            // For example, a page of 3 comments appended to 10 gives a list of 13,
                            // and updated is 3.
                            updated = commentary.commentary.size();
                            // The first new item's type decides which page key advances, so a page
                            // is treated as holding one kind of item; an empty page maps to "" and
                            // matches no case.
                            String commentaryType = commentary.commentary.isEmpty() ? "" : commentary.commentary.get(0).type;
                            switch (commentaryType) {
                                case "comment":
                                    FeedSection.this.commentary.commentsPageKey = commentary.commentsPageKey;
                                    break;
                                case "share":
                                    FeedSection.this.commentary.sharesPageKey = commentary.sharesPageKey;
                                    break;
                                case "like":
                                    FeedSection.this.commentary.likesPageKey = commentary.likesPageKey;
                                    break;
                            }
                        }
                    }
                    // Observers are notified even when nothing was appended, and a reset also
                    // reports 0.
                    notifyCommentaryChanged(updated);
                }
            });
        }
    }

}
