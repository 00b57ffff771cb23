/*
 * Holds one page of commentary results read from a server response: the comment list, the page
 * number and whether more can be loaded, with can_load_more mapped through Gson's SerializedName.
 * Each Comment extends Author with text, id, creation time, permission flags and like state.
 * create builds a local comment from a FeedItem, marked as the author's own and not reportable.
 */
package flipboard.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ChinaCommentary extends FlapObjectResult {
    public static final int TYPE_NORMAL = 0;
    public static final int TYPE_MORE = 1;

    public List<Comment> commentaries;
    @SerializedName("can_load_more")
    public boolean canLoadMore;
    public int page;

    public static class Comment extends Author {
        public String text;

        public String id;
        public long dateCreated;

        public boolean isAuthorComment = false;
        public boolean canDelete = false;
        public boolean canReport = true;
        public boolean canBlock = false;
        public boolean is_liked;
        public int like_count;
        public int type = TYPE_NORMAL;

        public static Comment create(FeedItem item, String commentText) {
            Comment commentary = new Comment();
            commentary.text = commentText;
            commentary.isAuthorComment = true;
            commentary.service = item.service;
            commentary.authorImage = item.authorImage;
            commentary.userid = item.userid;
            commentary.id = item.id;
            commentary.authorDisplayName = item.authorDisplayName;
            commentary.authorUsername = item.authorUsername;
            // Scales the item's dateCreated by 1000 in long arithmetic, so a value of 1,700
            // becomes 1,700,000.
            commentary.dateCreated = item.dateCreated * 1000L;
            commentary.canReport = false;
            return commentary;
        }
    }
}
