/*
 * Fills the header row above a comment list with the item's author avatar, a social-card title,
 * the caption, a time-and-counts line and an optional like facepile. bind reads everything from a
 * GlobalCommentaryObject's CommentaryResult.Item and hides the facepile. bindItem takes a FeedItem
 * directly, reads counts from its commentary and shows the facepile when a list of likers is
 * given. Both store feedItem, which refresh later reads to redraw counts and like state, so one of
 * them must be called before refresh. The hosting FlipboardActivity is found from the view's
 * context and used for resources and image loading.
 */
package flipboard.gui.comments;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import flipboard.activities.FlipboardActivity;
import flipboard.cn.R;
import flipboard.gui.FLMediaView;
import flipboard.gui.FLTextView;
import flipboard.gui.section.ItemDisplayUtil;
import flipboard.model.Author;
import flipboard.model.CommentaryResult;
import flipboard.model.FeedItem;
import flipboard.service.Section;
import flipboard.toolbox.AndroidUtil;
import flipboard.util.FLTextUtil;
import flipboard.util.Load;
import flipboard.util.TimeUtil;

import java.util.List;

public class HeaderHolderGlobal extends RecyclerView.ViewHolder {
    public FeedItem feedItem;
    public FLMediaView avatarView;
    public TextView title;
    public TextView caption;
    public FLTextView socialStats;
    public SocialCardLikeView socialCardLikeView;
    public String separator;
    public FlipboardActivity activity;

    public HeaderHolderGlobal(View view) {
        super(view);
        ButterKnife.bind(this, view);
        // The cast requires the found activity to be a FlipboardActivity.
        this.activity = (FlipboardActivity) AndroidUtil.findActivity(view.getContext());
    }

    public void bind(@Nullable GlobalCommentaryAdapter.GlobalCommentaryObject object) {
        // A null object or a null result item leaves the holder unchanged, including feedItem.
        if (object == null) {
            return;
        }
        CommentaryResult.Item item = object.getCommentaryResultItem();
        if (item == null) {
            return;
        }
        feedItem = item.item;
        loadAvatar(feedItem);
        updateTitle(feedItem);
        updateCaption(feedItem);
        updateSocialStats(feedItem, item.likeCount, item.shareCount, item.commentCount);
        socialCardLikeView.setVisibility(View.GONE);
    }

    public void bindItem(Section sectionForFeedItem, @NonNull FeedItem item, @Nullable List<Author> likeFacePileObjects, @Nullable String personalizedEmptyMessage) {
        feedItem = item;
        loadAvatar(item);
        updateTitle(item);
        updateCaption(item);
        CommentaryResult.Item commentaryItem = item.commentary;
        // With no commentary, the stats line keeps its previous content.
        if (commentaryItem != null) {
            updateSocialStats(item, commentaryItem.likeCount, commentaryItem.shareCount, commentaryItem.commentCount);
        }

        // A non-null list, even an empty one, shows the facepile bound to this item and section;
        // null resets and hides it. The empty message is set in both cases.
        if (likeFacePileObjects != null) {
            socialCardLikeView.bind(item, activity, sectionForFeedItem);
            socialCardLikeView.setFacePileViewObjects(likeFacePileObjects);
            socialCardLikeView.setLiked(item.getPrimaryItem());
            socialCardLikeView.setVisibility(View.VISIBLE);
        } else {
            socialCardLikeView.reset();
            socialCardLikeView.setVisibility(View.GONE);
        }
        socialCardLikeView.setPersonalizedEmptyMessage(personalizedEmptyMessage);
    }

    public final void loadAvatar(FeedItem feedItem) {
        // 40 is passed as the avatar size. The default drawable is the placeholder while loading,
        // and the image itself when no URL exists.
        Drawable defaultDrawable = ItemDisplayUtil.createDefaultAvatarDrawable(activity, feedItem.authorDisplayName, 40);
        if (feedItem.authorImage == null || feedItem.authorImage.getSmallestAvailableUrl() == null) {
            avatarView.setDrawable(defaultDrawable);
        } else {
            Load.with(activity).loadUrl(feedItem.authorImage.getSmallestAvailableUrl()).circle().placeholder(defaultDrawable).intoMediaView(avatarView);
        }
    }


    public final void updateCaption(FeedItem item) {
        if (item != null && !TextUtils.isEmpty(item.text)) {
            caption.setVisibility(View.VISIBLE);
            caption.setText(FLTextUtil.linkifyWithDefaultColor(item.text, item.sectionLinks, null, null, "socialCard"));
        } else {
            caption.setVisibility(View.GONE);
        }
    }


    /**
     * Example: likes 3, reflips 0 and comments 1 give the time, then separator plus likes text,
     * then separator plus comments text. Any count of 0 or less is skipped, and getPluralCountText
     * picks the singular or plural resource.
     */
    public final void updateSocialStats(@Nullable FeedItem item, int likes, int reflips, int commentCount) {
        if (item == null) {
            socialStats.setVisibility(View.GONE);
        } else {
            socialStats.setVisibility(View.VISIBLE);
            SpannableStringBuilder stats = new SpannableStringBuilder();
            // dateCreated is in seconds and is scaled to milliseconds.
            stats.append(TimeUtil.formatCompactTimeAgo(itemView.getContext(), item.dateCreated * 1000L, true));
            Resources resources = activity.getResources();
            if (likes > 0) {
                stats.append(separator);
                stats.append(ItemDisplayUtil.getPluralCountText(resources, likes, R.string.liked_this_inline_n_person_format, R.string.liked_this_inline_n_people_format));
            }
            if (reflips > 0) {
                stats.append(separator);
                stats.append(ItemDisplayUtil.getPluralCountText(resources, reflips, R.string.reflip_single_inline_format, R.string.reflips_multiple_inline_format));
            }
            if (commentCount > 0) {
                stats.append(separator);
                stats.append(ItemDisplayUtil.getPluralCountText(resources, commentCount, R.string.comment_single_inline_format, R.string.comments_multiple_inline_format));
            }
            socialStats.setText(stats);
        }
    }

    public final void updateTitle(FeedItem feedItem) {
        title.setText(ItemDisplayUtil.getSocialCardText(activity, feedItem));
        // LinkMovementMethod makes the link spans in the title clickable.
        title.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public void refresh() {
        // feedItem must have been set by bind or bindItem. Counts are redrawn only when commentary
        // exists; the like state is always refreshed.
        CommentaryResult.Item item = feedItem.commentary;
        if (item != null) {
           updateSocialStats(feedItem, item.likeCount,item.shareCount, item.commentCount);
        }
        socialCardLikeView.refreshLikeState();
    }

}
