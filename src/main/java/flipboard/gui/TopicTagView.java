/*
 * Shows an uppercase, single-line topic label that opens the linked topic's section when tapped.
 * bind stores the surrounding section, feed item and link, shows the link title and registers this
 * view as its own click listener. onClick finds or creates the user's Section for the link, copies
 * ad referral data when the bound item carries an ad, and launches the section screen from the
 * hosting FlipboardActivity. Colours follow the selected and inverted flags through updateStyle,
 * and the scaling touch feedback runs only when enabled.
 */
package flipboard.gui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import com.bytedance.applog.tracker.Tracker;

import flipboard.activities.FlipboardActivity;
import flipboard.cn.R;
import flipboard.model.Ad;
import flipboard.model.FeedItem;
import flipboard.model.FeedSectionLink;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.usage.UsageHelper;
import flipboard.util.ActivityUtil;
import flipboard.util.TouchFeedbackHelper;

public class TopicTagView extends FLTextView implements View.OnClickListener {
    public TouchFeedbackHelper touchFeedback;
    public boolean inverted;
    public boolean selected;
    public Section section;
    public FeedItem feedItem;
    public FeedSectionLink sectionLink;
    public boolean feedbackEnabled = false;

    public TopicTagView(Context context) {
        this(context, null);
    }

    public TopicTagView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public final void init() {
        touchFeedback = new TouchFeedbackHelper(this, 0.95f, 100L);
        setGravity(Gravity.CENTER);
        setMaxLines(1);
        setEllipsize(TextUtils.TruncateAt.END);
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        setLetterSpacing(0.1f);
        setAllCaps(true);
        setTypeface(FlipboardManager.instance.mediumTypeface);
        // During construction both flags are still false, so the gray border style applies.
        updateStyle(inverted, selected);
    }

    public void bind(@Nullable Section section, @Nullable FeedItem feedItem, FeedSectionLink sectionLink) {
        this.section = section;
        this.feedItem = feedItem;
        this.sectionLink = sectionLink;
        // A null link leaves the text and any earlier click listener as they were.
        if (sectionLink != null) {
            setText(sectionLink.title);
            setOnClickListener(this);
        }
    }

    public final void updateStyle(boolean inverted, boolean selected) {
        int textColor;
        int background;
        // selected is checked first, so a selected and inverted tag still gets the solid red
        // style.
        if (selected) {
            textColor = R.color.white;
            background = R.drawable.topic_tag_solid_red_selector;
        } else if (inverted) {
            textColor = R.color.white;
            background = R.drawable.topic_tag_border_white_selector;
        } else {
            textColor = R.color.topic_tag_text;
            background = R.drawable.topic_tag_border_gray_selector;
        }
        setTextColor(getResources().getColor(textColor));
        setBackgroundResource(background);
    }

    @Override
    public void onClick(View view) {
        Tracker.onClick(view);
        FlipboardManager flipboardManager = FlipboardManager.instance;
        // Looking up by remote id lets repeated taps reuse one Section. A new Section is added to
        // the user so the next lookup finds it. sectionLink must be non-null here, which holds
        // when bind registered the listener.
        Section s = flipboardManager.getUser().findSection(sectionLink.remoteid);
        if (s == null) {
            s = new Section(sectionLink);
            flipboardManager.getUser().addSection(s);
        }
        FeedItem feedItem = this.feedItem;
        // Referral fields are written only when the item carries an ad. referringAdSection is
        // written only when a surrounding section was bound.
        if (feedItem != null && feedItem.flintAd != null) {
            Ad ad = feedItem.flintAd;
            s.referringAdId = ad.ad_id;
            s.referringAdType = UsageHelper.getAdType(ad);
            if (this.section != null) {
                s.referringAdSection = this.section.getSectionId();
            }
        }
        // The cast requires that the view's context is a FlipboardActivity.
        FlipboardActivity flipboardActivity = (FlipboardActivity) getContext();
        flipboardActivity.startActivity(ActivityUtil.INSTANCE.createSectionIntent(flipboardActivity, s.getRemoteId(), "topic_tag"));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (feedbackEnabled) {
            touchFeedback.onTouchEvent(event);
        }
        // The feedback helper only observes the event, and normal click handling still runs.
        return super.onTouchEvent(event);
    }

    public void setInverted(boolean inverted) {
        if (this.inverted == inverted) {
            return;
        }
        this.inverted = inverted;
        updateStyle(inverted, selected);
    }

    @Override
    public void setSelected(boolean selected) {
        // Returning early skips re-applying colour and background resources when nothing changed.
        if (this.selected == selected) {
            return;
        }
        this.selected = selected;
        updateStyle(inverted, selected);
    }

    public void setFeedbackEnabled(boolean enabled) {
        this.feedbackEnabled = enabled;
    }

    @Override
    public boolean isSelected() {
        return this.selected;
    }

    public void setTopic(String topic) {
        setText(topic);
    }
}
