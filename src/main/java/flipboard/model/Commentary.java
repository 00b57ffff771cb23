/*
 * Author subclass describing one social action on an item. Its type string (facepile, comment,
 * share or like) decides which is-predicate returns true, and its section links point to related
 * author or magazine sections. fromAccount fills it in for an action by the given account, and
 * resolveAuthorImage asks ItemDisplayUtil for the image URL.
 */
package flipboard.model;

import androidx.annotation.Nullable;

import flipboard.gui.section.ItemDisplayUtil;
import flipboard.service.Account;

import java.util.List;

public class Commentary extends Author {
    public static final String FACEPILE = "facepile";
    public static final String COMMENT = "comment";
    public static final String SHARE = "share";
    public static final String LIKE = "like";

    public String id;
    public String type;
    public String text;
    public String sourceURL;
    public long dateCreated;
    public int commentCount;

    public boolean canDelete;

    public List<FeedSectionLink> sectionLinks;

    public boolean connection;

    public boolean isFacepile() {
        // The constant is the receiver, so a null type makes every predicate return false instead
        // of throwing.
        return FACEPILE.equals(type);
    }

    public boolean isComment() {
        return COMMENT.equals(type);
    }

    public boolean isShare() {
        return SHARE.equals(type);
    }

    public boolean isLike() {
        return LIKE.equals(type);
    }

    /**
     * Returns the first section link that identifies an author, or <code>null</code> if there is none.
     */
    @Nullable
    public FeedSectionLink findAuthorSectionLink() {
        if (sectionLinks != null) {
            for (FeedSectionLink fsl : sectionLinks) {
                if (fsl.isAuthor()) {
                    return fsl;
                }
            }
        }
        return null;
    }

    @Nullable
    public FeedSectionLink findMagazineSectionLink() {
        if (sectionLinks != null) {
            for (FeedSectionLink fsl : sectionLinks) {
                if (fsl.isMagazine()) {
                    return fsl;
                }
            }
        }
        return null;
    }

    /**
     * Runs Author.fromAccount first, then records dateCreated in whole seconds (5,123 ms becomes
     * 5) and resets the section links and comment count.
     */
    public Commentary fromAccount(String type, String text, Account account) {
        super.fromAccount(account);
        this.type = type;
        this.text = text;

        // A new Image is created only when none exists, so an existing one keeps its other fields
        // and has only smallURL replaced.
        if (this.authorImage == null) this.authorImage = new Image();
        this.authorImage.smallURL = account.getProfileImageUrl();
        this.dateCreated = System.currentTimeMillis()/1000;
        this.sectionLinks = null;
        this.commentCount = 0;

        return this;
    }

    @Nullable
    public String resolveAuthorImage() {
        return ItemDisplayUtil.getCoverImageUrl(authorImage, service);
    }
}
