/*
 * Holds one entry shown in the global commentary list, built either from a feed item's own text or
 * from a Commentary reply. fromFeedItem marks the entry as the item's own comment, with reply,
 * share and delete all off. fromCommentary copies the reply and turns on reply and share only for
 * other users' flipboard-service comments. As a GlobalCommentaryObject it reports type 1 and
 * returns itself. Both factories leave commentaryResultItem null, and the reply action in
 * CommentHolderGlobal reads it.
 */
package flipboard.gui.comments;

import androidx.annotation.Nullable;

import flipboard.gui.section.ItemDisplayUtil;
import flipboard.model.Commentary;
import flipboard.model.CommentaryResult;
import flipboard.model.FeedItem;
import flipboard.model.FeedSectionLink;
import flipboard.service.FlipboardManager;

import java.util.List;

public class Comment implements GlobalCommentaryAdapter.GlobalCommentaryObject {
    public String id;
    public String service;
    public long createdAtMillis;
    public String authorName;
    public String authorUsername;
    public FeedSectionLink authorSectionLink;
    public String userId;
    public String authorImage;
    public String text;
    public List<FeedSectionLink> sectionLinks;
    public boolean canReply;
    public boolean canShare;
    public boolean canDelete;

    public boolean isFeedItemComment = false;
    public CommentaryResult.Item commentaryResultItem;

    public static Comment fromFeedItem(FeedItem feedItem, String text) {
        Comment comment = new Comment();
        comment.isFeedItemComment = true;
        comment.service = feedItem.service;
        comment.authorImage = ItemDisplayUtil.getCoverImageUrl(feedItem.authorImage, comment.service);
        comment.authorUsername = feedItem.authorUsername;
        comment.userId = feedItem.userid;
        comment.id = feedItem.id;
        comment.text = text;
        comment.sectionLinks = feedItem.sectionLinks;
        comment.authorName = feedItem.authorDisplayName;
        // Seconds are scaled to milliseconds as a long; e.g. 60 becomes 60000.
        comment.createdAtMillis = feedItem.dateCreated * 1000L;
        comment.authorSectionLink = feedItem.getAuthorSectionLink();
        comment.canDelete = false;
        comment.canReply = false;
        comment.canShare = false;
        return comment;
    }

    public static Comment fromCommentary(FeedItem feedItem, Commentary commentary) {
        Comment comment = new Comment();
        comment.id = commentary.id;
        comment.service = commentary.service;
        comment.createdAtMillis = commentary.dateCreated * 1000L;
        comment.authorName = commentary.authorDisplayName;
        comment.authorUsername = commentary.authorUsername;
        comment.userId = commentary.userid;
        comment.canDelete = commentary.canDelete;
        // Example: service "Flipboard" (case is ignored), a non-null id and an author uid
        // different from the signed-in user's give true. The user's own comment, or any other
        // service, gives false. canDelete above is copied as is.
        boolean shouldEnableActions = (comment.service != null && comment.service.equalsIgnoreCase("flipboard")) && comment.id != null && !commentary.userid.equals(FlipboardManager.instance.getUser().uid);
        comment.canReply = shouldEnableActions;
        comment.canShare = shouldEnableActions;
        comment.authorSectionLink = commentary.findAuthorSectionLink();
        comment.authorImage = commentary.resolveAuthorImage();
        comment.text = commentary.text;
        comment.sectionLinks = commentary.sectionLinks;
        return comment;
    }

    @Override
    public int getType() {
        // Constant 1 is the type this object reports to GlobalCommentaryAdapter.
        return 1;
    }

    @Nullable
    @Override
    public Comment getComment() {
        return this;
    }

    @Nullable
    @Override
    public CommentaryResult.Item getCommentaryResultItem() {
        return commentaryResultItem;
    }

}
