/*
 * Shows one comment row: bind takes the Comment from a GlobalCommentaryObject and fills in the
 * name, avatar, linkified body and a time-and-reply line. Views and resource values are set in the
 * constructor through ButterKnife. Tapping the stats line starts a reply in a mention edit box,
 * but only when one was supplied with setMentionEditText. The avatar opens the author's section
 * when a link exists. Both click paths read the comment field, so they act on the last bound
 * comment.
 */
package flipboard.gui.comments;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.bytedance.applog.tracker.Tracker;

import flipboard.gui.FLMentionEditText;
import flipboard.gui.section.ItemDisplayUtil;
import flipboard.service.FlipboardManager;
import flipboard.toolbox.Format;
import flipboard.util.ActivityUtil;
import flipboard.util.FLTextUtil;
import flipboard.util.Load;
import flipboard.util.TimeUtil;

public class CommentHolderGlobal extends RecyclerView.ViewHolder {
    public Comment comment;

    public ImageView avatar;
    public TextView name;
    public TextView body;
    public TextView stats;
    public LinearLayout nameContainer;

    @ColorInt
    public int commentTextColorBlack;
    @ColorInt
    public int commentDefaultBackgroundColor;
    @ColorInt
    public int overflowColor;
    public String timestampAndReplyStringFormat;
    public String replyString;
    public int avatarSize;
    @Nullable
    public FLMentionEditText mentionEditText;

    public CommentHolderGlobal(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    public void bind(GlobalCommentaryAdapter.GlobalCommentaryObject object) {
        comment = object.getComment();
        // A null comment returns early, leaving whatever the row showed before.
        if (comment == null) {
            return;
        }
        final Context context = itemView.getContext();
        name.setText(comment.authorName);

        // The fallback avatar's color is derived from the name's hash. The fallback serves as the
        // placeholder while loading, or as the image when there is no URL.
        int commentHolderBaseColor = ItemDisplayUtil.getColorForHash(comment.authorName.hashCode());
        Drawable defaultDrawable = ItemDisplayUtil.createAvatarDrawable(itemView.getContext(), comment.authorName, avatarSize, commentHolderBaseColor);
        if (!TextUtils.isEmpty(comment.authorImage)) {
            Load.with(context).circle().loadUrl(comment.authorImage).placeholder(defaultDrawable).into(avatar);
        } else {
            avatar.setImageDrawable(defaultDrawable);
        }

        if (FlipboardManager.instance.isMagazineDisabled()) {
            avatar.setClickable(false);
        }

        CharSequence commentaryText = FLTextUtil.linkifyText(comment.text, comment.sectionLinks, null, null, "sectionLink", Color.BLACK);
        body.setText(commentaryText);
        // Long press is enabled only when at least one action is allowed.
        itemView.setLongClickable(comment.canDelete || comment.canReply || comment.canShare);

        // The resource format joins the compact relative time and the reply label into one line.
        stats.setText(Format.format(timestampAndReplyStringFormat, TimeUtil.formatCompactTimeAgo(context, comment.createdAtMillis, true), replyString));
        stats.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                if (mentionEditText != null) {
                    mentionEditText.startReply();
                    // Reads commentaryResultItem.item, so a reply needs the comment's
                    // commentaryResultItem to be set.
                    mentionEditText.setItemReplyingTo(comment.commentaryResultItem.item);
                    // authorSectionLink may be null here, as onAvatarClick also allows.
                    if (comment.authorSectionLink != null) {
                        mentionEditText.addMention(comment.authorSectionLink.userID, comment.authorName);
                    }
                }
            }
        });
    }

    public void setMentionEditText(@Nullable FLMentionEditText mentionEditText) {
        this.mentionEditText = mentionEditText;
    }

    public void onAvatarClick() {
        // Does nothing when the comment has no author section link.
        if (comment.authorSectionLink != null) {
            ActivityUtil.INSTANCE.openSectionLink(itemView.getContext(), comment.authorSectionLink, "social_card");
        }
    }

    public void setNameClickListener(@Nullable View.OnClickListener listener) {
        // Passing null clears the name area's click handling.
        nameContainer.setOnClickListener(listener);
    }
}
