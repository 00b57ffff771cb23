/*
 * Groups a like toggle, an overlapping avatar pile and an empty-state message for one feed item.
 * bind supplies the item, activity and section. setFacePileViewObjects and refreshLikeState then
 * keep the pile's authors and the user avatar in step with the item's like state, while
 * updateVisibility switches between the pile and the message. Tapping the toggle flips it locally
 * and, once all three are bound, passes the change to SocialHelper.toggleLike. reset drops the
 * bound references.
 */
package flipboard.gui.comments;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.ButterKnife;

import flipboard.activities.FlipboardActivity;
import flipboard.cn.R;
import flipboard.gui.FLChameleonToggleButton;
import flipboard.gui.FLTextView;
import flipboard.model.Author;
import flipboard.model.FeedItem;
import flipboard.service.Section;
import flipboard.util.share.SocialHelper;

import java.util.List;

/**
 * Social Like Card view which displays the user's like toggle button and an overlapping Facepile View
 * of author avatars. If the item is liked by the user, the user's avatar is shown as well.
 */
public class SocialCardLikeView extends LinearLayout {
    public FLChameleonToggleButton likeToggle;
    public OverlappingFacePileView facePileDisplay;
    public FLTextView emptyMessage;

    public FeedItem feedItem;
    /**
     * Size of the last author list accepted; together with an unliked item, zero shows the empty
     * message.
     */
    public int authorCount = 0;
    public FlipboardActivity activity;
    public Section section;

    public String sendToFriendFormat;
    public String likeButtonPrompt;

    public SocialCardLikeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public void reset() {
        feedItem = null;
        activity = null;
        section = null;
    }

    public final void updateVisibility() {
        // Requires feedItem to be non-null; the callers in this class check that first. The
        // message shows only when the item is unliked and has no authors.
        if (!feedItem.isLiked() && authorCount == 0) {
            emptyMessage.setVisibility(View.VISIBLE);
            facePileDisplay.setVisibility(View.GONE);
        } else {
            emptyMessage.setVisibility(View.GONE);
            facePileDisplay.setVisibility(View.VISIBLE);
        }
    }

    public final void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.social_card_like_view, this, true);
        // Binding must come after inflation so that children with the bound ids exist.
        ButterKnife.bind(this);
    }

    public void changeLikeStatus() {
        //change the toggle
        boolean likeStatus = !likeToggle.isChecked();
        likeToggle.setChecked(likeStatus);
        Animation animation=AnimationUtils.loadAnimation(getContext(), R.anim.pulse_animation_quick_single);
        likeToggle.startAnimation(animation);

        // also update the item's like state
        if (feedItem != null && activity != null && section != null && likeStatus != feedItem.isLiked()) {
            SocialHelper.toggleLike(feedItem, activity, section, "");
        }
    }

    public void bind(FeedItem feedItem, FlipboardActivity activity, Section section) {
        this.feedItem = feedItem;
        this.activity = activity;
        this.section = section;
    }

    public void refreshLikeState() {
        if (feedItem != null) {
            facePileDisplay.setDisplayUserAvatar(feedItem.isLiked());
            updateVisibility();
        }
    }

    /**
     * List of author's to display avatars of
     */
    public void setFacePileViewObjects(List<Author> authorsList){
        // Without a bound item the call is ignored and authorCount keeps its old value;
        // authorsList must not be null.
        if(feedItem == null){
            return;
        }
        authorCount = authorsList.size();
        facePileDisplay.setFacePileList(authorsList);
        updateVisibility();
    }


    /**
     * Updates the toggle and user avatar but not the pile/message visibility; refreshLikeState
     * also does that.
     */
    public void setLiked(@NonNull FeedItem feedItem) {
        boolean isLiked = feedItem.isLiked();
        likeToggle.setChecked(isLiked);
        facePileDisplay.setDisplayUserAvatar(isLiked);
    }

    public void setPersonalizedEmptyMessage(@Nullable String name) {
        if (!TextUtils.isEmpty(name)) {
            // The name fills the format string's placeholder; a null or empty name falls back to
            // the generic prompt.
            emptyMessage.setText(String.format(sendToFriendFormat,name));
        } else {
            emptyMessage.setText(likeButtonPrompt);
        }
    }
}
