/*
 * Models a commentary response as a list of Items, each pairing a FeedItem with the social entries
 * made on it and a separate counter for comments, likes and shares. The mutators on Item change
 * the commentary list and its matching counter together, so each insertion or removal moves
 * exactly one counter. isLiked and isShared scan the list for an entry of that type by the current
 * user, and setLiked and setShared check them first so a repeated call neither adds nor removes
 * twice. withActivity merges one Item's entries into another, dropping duplicates by their string
 * form.
 */
package flipboard.model;

import androidx.annotation.Nullable;

import flipboard.gui.comments.Comment;
import flipboard.gui.comments.GlobalCommentaryAdapter;
import flipboard.json.JsonSerializable;
import flipboard.model.flapresponse.GlobalCommentaryStats;
import flipboard.service.Account;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class CommentaryResult extends FlapObjectResult {
    @Nullable
    public List<Item> items;

    /**
     * Profile metrics come only from the first item; a null or empty items list gives null, not an
     * empty list.
     */
    public List<Metric> getProfileMetrics() {
        return items != null && !items.isEmpty() ? items.get(0).profileMetrics : null;
    }

    public enum CommentType {
        SOCIAL_CARD_COMMENT,
        MAGAZINE_CONVERSATION_THREAD,
        MAGAZINE_CONVERSATION_THREAD_COMMENT
    }

    public static class Item extends JsonSerializable implements GlobalCommentaryAdapter.GlobalCommentaryObject {
        public List<Commentary> commentary;
        public FeedItem item;
        public GlobalCommentaryStats global;
        public String id;
        public List<String> metrics;
        public List<Metric> profileMetrics;
        public int itemMonth;
        public long ttl;
        public String commentsPageKey;
        public String likesPageKey;
        public String sharesPageKey;
        public int commentCount;
        public int likeCount;
        public int shareCount;
        public int genericCount;
        public int readCount = 0;
        public int displayCount = 0;
        public int subscribersCount;

        public FScoreIncr fScoreIncr;

        public int authorFollowerCount;

        public List<FeedItem> inReplyToChain;

        /**
         * A plain new Item() leaves commentary and inReplyToChain null, and addComment,
         * removeComment, setLiked and the other mutators dereference commentary, so this factory
         * gives an Item that can be changed right away.
         */
        public static Item make() {
            Item i = new Item();
            i.commentary = new ArrayList<>();
            i.inReplyToChain = new ArrayList<>();
            return i;
        }

        /**
         * Add a new comment to the model and update counts correspondingly.
         */
        public Commentary addComment(String urlString, Account account) {
            // The entry goes to index 0, so the newest entry stays first, and commentCount grows
            // by one to match it.
            Commentary newComment = new Commentary().fromAccount("comment", urlString, account);
            newComment.canDelete = false;
            commentary.add(0, newComment);
            commentCount++;
            return newComment;
        }

        /**
         * Accepts only "comments", "likes" or "shares", the same keys getPageKeyForType uses; any
         * other string throws IllegalArgumentException, and a null type throws
         * NullPointerException from the string switch.
         */
        public int getCountForType(String type) {
            switch (type) {
                case "comments":
                    return commentCount;
                case "likes":
                    return likeCount;
                case "shares":
                    return shareCount;
                default:
                    throw new IllegalArgumentException("Invalid type - " + type);
            }
        }

        public String getPageKeyForType(String type) {
            switch (type) {
                case "comments":
                    return commentsPageKey;
                case "likes":
                    return likesPageKey;
                case "shares":
                    return sharesPageKey;
                default:
                    throw new IllegalArgumentException("Invalid type - " + type);
            }
        }

        /**
         * A null account yields false. Otherwise the result is true as soon as any "like" entry
         * belongs to the current user per Account.isCurrentUser; isShared does the same for
         * "share" entries.
         */
        public boolean isLiked(Account account) {
            if (account != null) {
                for (Commentary commentary : commentary) {
                    if ("like".equals(commentary.type)) {
                        if (account.isCurrentUser(commentary.service, commentary.userid)) {
                            return true;
                        }
                    }
                }
            }
            return false;
        }

        public boolean isShared(Account account) {
            if (account != null) {
                for (Commentary commentary : commentary) {
                    if ("share".equals(commentary.type)) {
                        if (account.isCurrentUser(commentary.service, commentary.userid)) {
                            return true;
                        }
                    }
                }
            }
            return false;
        }

        /**
         * Removal matches by Commentary.equals, and commentCount drops only when an entry was
         * removed, so removing an absent entry leaves the count unchanged.
         */
        public void removeComment(Commentary c) {
            boolean removed = commentary.remove(c);
            if (removed) {
                commentCount--;
            }
        }

        /**
         * Does nothing when the wanted state already holds: setLiked(true) on an item the user
         * already likes adds no second entry. Liking inserts at index 0 and raises likeCount;
         * unliking removes only the first matching entry through the iterator, which the for-each
         * loop could not do, and returns at once.
         */
        public void setLiked(boolean liked, Account account) {
            if (liked != isLiked(account)) {
                if (liked) {
                    Commentary likeCommentary = new Commentary().fromAccount("like", null, account);
                    commentary.add(0, likeCommentary);
                    likeCount++;
                } else {
                    for (Iterator<Commentary> it = commentary.iterator(); it.hasNext(); ) {
                        Commentary cur = it.next();
                        if ("like".equals(cur.type) && account.isCurrentUser(cur.service, cur.userid)) {
                            it.remove();
                            likeCount--;
                            return;
                        }
                    }
                }
            }
        }

        /**
         * Same steps as setLiked, applied to "share" entries and shareCount.
         */
        public void setShared(boolean shared, Account account) {
            if (shared != isShared(account)) {
                if (shared) {
                    Commentary likeCommentary = new Commentary().fromAccount("share", null, account);
                    commentary.add(0, likeCommentary);
                    shareCount++;
                } else {
                    for (Iterator<Commentary> it = commentary.iterator(); it.hasNext(); ) {
                        Commentary cur = it.next();
                        if ("share".equals(cur.type) && account.isCurrentUser(cur.service, cur.userid)) {
                            it.remove();
                            shareCount--;
                            return;
                        }
                    }
                }
            }
        }

        /**
         * Collects the toString of every entry already in activityItem, then appends each of this
         * item's entries whose string is new; because Set.add returns false on a repeat,
         * duplicates inside this item are skipped too. Example: activityItem holds [A, B] and this
         * holds [B, C, C], so activityItem ends as [A, B, C]. Only activityItem's list changes;
         * neither item's counters move.
         */
        public Item withActivity(Item activityItem) {
            Set<String> existingComments = new HashSet<>(activityItem.commentary.size());
            for (Commentary existingCommentary : activityItem.commentary) {
                existingComments.add(existingCommentary.toString());
            }
            for (Commentary c : commentary) {
                if (existingComments.add(c.toString())) {
                    activityItem.commentary.add(c);
                }
            }
            return activityItem;
        }

        /**
         * True when the summed counters are positive or the list is non-empty, so an item whose
         * counters are all zero but which holds one entry still counts as active.
         */
        public boolean anyActivity() {
            return commentCount + likeCount + shareCount + genericCount > 0 || commentary.size() > 0;
        }

        @Override
        public int getType() {
            return 0;
        }

        @Override
        @Nullable
        public Item getCommentaryResultItem() {
            return this;
        }

        @Nullable
        @Override
        public Comment getComment() {
            return null;
        }

        /**
         * metrics is compared by reference, so two separately built lists with equal contents
         * count as a change; the int counters compare by value, and commentary, profileMetrics and
         * subscribersCount are not compared at all.
         */
        public boolean hasChanged(Item other) {
            return commentCount != other.commentCount || likeCount != other.likeCount || shareCount != other.shareCount
                    || genericCount != other.genericCount || metrics != other.metrics || displayCount != other.displayCount || readCount != other.readCount;
        }

    }
}
