/*
 * Shows a compact attribution row for a feed item: either the publisher text or a topic tag, plus
 * an optional flip button. Child views are bound once inflation finishes, after which bind fills
 * them per item and setInverted recolors them. bind reads the inverted flag that setInverted
 * stores, so a later bind keeps the current color scheme.
 */
package flipboard.gui.section;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bytedance.applog.tracker.Tracker;

import flipboard.app.FlipboardApplication;
import flipboard.cn.R;
import flipboard.gui.FLChameleonImageView;
import flipboard.gui.FLRelativeLayout;
import flipboard.gui.FLTextView;
import flipboard.gui.TopicTagView;
import flipboard.model.FeedItem;
import flipboard.model.FeedSectionLink;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.toolbox.JavaUtil;
import flipboard.util.ActivityUtil;
import flipboard.util.FlipboardUtil;

public class AttributionSmall extends FLRelativeLayout implements Attribution {
    /**
     * Any value other than "author" switches bind to topic mode, which hides the title and shows
     * the topic tag when the item has a titled topic link.
     */
    public String attributionMode = "author";

    @BindView(R.id.attribution_title) public FLTextView titleTextView;
    @BindView(R.id.attribution_topic_tag) public TopicTagView topicTagView;
    @BindView(R.id.item_action_bar_flip_button) public FLChameleonImageView flipButton;

    public boolean inverted;
    /**
     * When set, setInverted leaves the background untouched; it affects only later setInverted
     * calls.
     */
    public boolean touchFeedbackDisabled;

    public AttributionSmall(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void bind(final Section section, final FeedItem item) {
        // Stores the item as the view tag, replacing the one from any earlier bind.
        setTag(item);

        if (attributionMode.equals("author")) {
            // Show the author
            final String authorDisplayName = item.getPublisherText();
            if (!JavaUtil.isEmpty(authorDisplayName)) {
                titleTextView.setVisibility(View.VISIBLE);
                titleTextView.setTextColor(ItemDisplayUtil.getAttributionColor(getContext(), inverted));
                titleTextView.setText(authorDisplayName);
                // Only items with an openable section link get a click listener. An earlier
                // listener is cleared on a reused view if the new item has none.
                final FeedSectionLink sectionLink = item.getOpenableSectionLink();
                if (sectionLink != null) {
                    titleTextView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Tracker.onClick(v);
                            ActivityUtil.INSTANCE.openSectionLink(getContext(), sectionLink, "layout");
                        }
                    });
                } else {
                    titleTextView.setOnClickListener(null);
                    titleTextView.setClickable(false);
                }
            } else {
                titleTextView.setVisibility(View.GONE);
            }
            // Author mode never shows the topic tag, so a recycled view coming from topic mode is
            // cleared here.
            topicTagView.setVisibility(View.GONE);
        } else {
            titleTextView.setVisibility(View.GONE);

            // Show the topic
            boolean showTopics = false;
            final FeedSectionLink topicSectionLink = item.getTopicSectionLink();
            if (topicSectionLink != null && !TextUtils.isEmpty(topicSectionLink.title)) {
                showTopics = true;
                topicTagView.setVisibility(View.VISIBLE);
                topicTagView.bind(section, item, topicSectionLink);
            }
            if (!showTopics) {
                topicTagView.setVisibility(View.GONE);
            }
        }

        // Show flip button
        if (item.canShareLink && FlipboardApplication.instance.isOrientationUnlocked() &&
                !FlipboardManager.instance.isMagazineDisabled() &&
                !FlipboardManager.instance.isFeatureEnabled()
                ) {
            // All four conditions must hold; otherwise the button is hidden, so a reused view does
            // not keep a previous item's button.
            flipButton.setVisibility(View.VISIBLE);
            updateFlipButton(inverted);
        } else {
            flipButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // Fields are bound only after inflation, so bind and setInverted must not run before this
        // point or their view fields are still null.
        ButterKnife.bind(this);
    }

    public void updateFlipButton(boolean isInverted) {
        FlipboardUtil.setLikedState(flipButton, isInverted, false);
    }

    @Override
    public void setInverted(boolean isInverted) {
        inverted = isInverted;
        topicTagView.setInverted(isInverted);
        updateFlipButton(isInverted);
        // Recolors the title immediately instead of waiting for the next bind, which would also
        // apply the stored flag.
        titleTextView.setTextColor(ItemDisplayUtil.getAttributionColor(getContext(), isInverted));
        if (!touchFeedbackDisabled) {
            setBackgroundResource(isInverted ? R.drawable.rich_item_white_selector : R.drawable.rich_item_grey_selector);
        }
    }

    /**
     * Only index 0 maps to a view, the flip button; every other index returns null.
     */
    public View getActionView(int index) {
        switch (index) {
            case 0:
                return flipButton;
        }
        return null;
    }

    public void setTouchFeedbackDisabled(boolean disabled) {
        touchFeedbackDisabled = disabled;
    }
}
