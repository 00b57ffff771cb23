/*
 * Shows a social attribution block for a feed item's original post: a service icon, a bold author
 * line naming the service, and a row of like, comment and share buttons created per item. bind
 * resolves the original item into feedItem2 and adds the buttons, then updateButtons styles them,
 * redrawing only what changed since its last pass. onMeasure sizes the title, a square icon and
 * the buttons, and onLayout places the icon top left, the title to its right and the buttons in
 * one row under the title.
 */
package flipboard.gui.section;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;

import butterknife.ButterKnife;

import com.bytedance.applog.tracker.Tracker;

import flipboard.activities.FlipboardActivity;
import flipboard.cn.R;
import flipboard.gui.FLMediaView;
import flipboard.gui.FLTextView;
import flipboard.model.ConfigService;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.toolbox.Format;
import flipboard.util.Load;
import flipboard.util.share.SocialHelper;

import java.util.ArrayList;

public class AttributionSocial extends AttributionBase {

    public FeedItem feedItem2;
    public boolean onlyShowSocialButtons;

    public AttributionSocial(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The cast requires the context to be a FlipboardActivity; any other context throws
        // ClassCastException here.
        activity = (FlipboardActivity) context;
        attributionViews = new ArrayList<View>();
        if (!FlipboardManager.instance.isFeatureDisabled()) {
            // The listener reads feedItem2 and section when clicked, so it acts on the item from
            // the most recent bind.
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(@NonNull View v) {
                        Tracker.onClick(v);
                        SocialHelper.openItemInSection(feedItem2, section, activity, "layout_button");
                }
            });
        }
    }

    @Override
    public void bind(final Section section, final FeedItem feedItem2) {
        // attachedItem keeps the item as passed in, feedItem its primary item and the field
        // feedItem2 the original of that primary item; the parameter shares the field's name, so
        // bare feedItem2 in this method means the parameter.
        attachedItem = feedItem2;
        this.section = section;
        setTag(feedItem2);
        this.feedItem = feedItem2.getPrimaryItem();
        this.feedItem2 = this.feedItem.getOriginal();
        ConfigService service = FlipboardManager.instance.getConfigService(this.feedItem2.socialServiceName());
        String authorDisplayName = this.feedItem2.getAuthorDisplayName();
        if (authorDisplayName != null && !onlyShowSocialButtons) {
            textView.setVisibility(VISIBLE);
            // The bold span covers the first authorDisplayName.length() characters, which lines up
            // with the author only if the on_service format puts the author first; for an author
            // "Ann" it spans characters 0 to 3.
            String container = Format.format(getResources().getString(R.string.on_service), authorDisplayName, service.displayName());
            SpannableString spannableText = new SpannableString(container);
            spannableText.setSpan(new StyleSpan(Typeface.BOLD), 0, authorDisplayName.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            textView.setText(spannableText);
        } else {
            textView.setVisibility(GONE);
        }

        // The icon loads only for a service other than googlereader that has an icon URL, and only
        // when the full attribution is shown.
        if (!this.feedItem2.service.equals("googlereader") && service.icon64URL != null && !onlyShowSocialButtons) {
            Load.with(getContext()).load(service.icon64URL).into(mediaView);
        } else {
            mediaView.setVisibility(GONE);
        }

        // Buttons are created only for items from outside Flipboard; each is inflated from the
        // same mini layout, given its own id, added as a child and listed in attributionViews so
        // measure and layout place it.
        if (!this.feedItem2.isFlipboardItem()) {
            if (this.feedItem2.canLike) {
                likeButton = (AttributionButtonWithText) View.inflate(activity, R.layout.attribution_button_with_text_mini, null);
                likeButton.setId(R.id.attribution_like_button);
                addView(likeButton);
                attributionViews.add(likeButton);
                likeButton.setTag(this.feedItem2);
                likeButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(@NonNull View v) {
                        Tracker.onClick(v);
                        // Toggles like on the original item, whose state the refresh reads.
                        SocialHelper.toggleLike(AttributionSocial.this.feedItem2, activity, section, "");
                        updateButtons();
                    }
                });
            }

            if (this.feedItem2.canReply) {
                commentButton = (AttributionButtonWithText) View.inflate(activity, R.layout.attribution_button_with_text_mini, null);
                commentButton.setId(R.id.attribution_comment_button);
                attributionViews.add(commentButton);
                // Here feedItem2 is the bind parameter, so this tag is the item passed in, while
                // the like button is tagged with the original.
                commentButton.setTag(feedItem2);
                addView(commentButton);
                if (!FlipboardManager.instance.isFeatureDisabled()) {
                    commentButton.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(@NonNull View v) {
                                Tracker.onClick(v);
                                SocialHelper.openItemInSection(AttributionSocial.this.feedItem2, section, activity, "layout_button");
                        }
                    });
                }
            }

            if (this.feedItem2.canShare(service)) {
                shareButton = (AttributionButtonWithText) View.inflate(activity, R.layout.attribution_button_with_text_mini, null);
                shareButton.setId(R.id.attribution_share_button);
                addView(shareButton);
                attributionViews.add(shareButton);
                shareButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(@NonNull View v) {
                        Tracker.onClick(v);
                        // feedItem2 is again the parameter here, so sharing acts on the item
                        // passed to bind rather than its original.
                        SocialHelper.shareWithLoginCheck(activity, section, feedItem2, "layout");
                    }
                });
            }

            if (this.feedItem2.canReply || this.feedItem2.canLike) {
                updateCounts(this.feedItem2.commentary);
            }
        }
        // Clearing initialized makes updateButtons rebind every button and recolor the text, since
        // its change checks would otherwise skip buttons just created.
        initialized = false;
        updateButtons();
    }

    @Override
    public void updateButtons() {
        boolean hasLikes = feedItem2.commentary != null && feedItem2.commentary.likeCount > 0;
        String serviceName = feedItem2.socialServiceName();
        if (serviceName == null) {
            serviceName = "flipboard";
        }
        ConfigService service = FlipboardManager.instance.getConfigService(serviceName);
        // The like button is rebound only on the first pass after bind or when the liked state,
        // the presence of likes or the color scheme changed; the cached liked and hasLikes values
        // let later calls skip the rebind when nothing moved.
        if (!initialized || this.feedItem2.isLiked != liked || this.hasLikes != hasLikes || lastInverted != inverted) {
            liked = feedItem2.isLiked;
            if (likeButton != null) {
                likeButton.bind(service, AttributionButtonWithText.Type.like, liked, inverted);
            }
            this.hasLikes = hasLikes;
        }

        // Comment, share and title color don't depend on item state, so they are refreshed only on
        // the first pass or when inversion changed.
        if (!initialized || lastInverted != inverted) {
            if (commentButton != null) {
                commentButton.bind(service, AttributionButtonWithText.Type.comment, false, inverted);
            }
            if (shareButton != null) {
                shareButton.bind(service, AttributionButtonWithText.Type.share, false, inverted);
            }
            textView.setTextColor(getResources().getColor(inverted ? R.color.white : R.color.true_black));
        }
        initialized = true;
        lastInverted = inverted;
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // textView and mediaView are found by id here because bind, onMeasure and onLayout use
        // them directly.
        textView = (FLTextView) findViewById(R.id.attribution_title);
        mediaView = (FLMediaView) findViewById(R.id.attribution_service_icon);
        ButterKnife.bind(this);
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        // serviceIconMarginRight serves as both the left and the top offset; with a margin of 8
        // and a 20-wide icon, the icon spans x 8 to 28 and the title starts at 36. A gone icon
        // gets zero width, so the title starts at 16.
        int actualX = serviceIconMarginRight;
        int actualY = serviceIconMarginRight;
        int actualRight = mediaView.getVisibility() == View.GONE ?
                actualX : actualX + mediaView.getMeasuredWidth();
        int actualBottom = actualY + mediaView.getMeasuredHeight();
        mediaView.layout(actualX, actualY, actualRight, actualBottom);
        actualX = actualRight + serviceIconMarginRight;
        actualRight = actualX + textView.getMeasuredWidth();
        actualBottom = actualY + textView.getMeasuredHeight();
        textView.layout(actualX, actualY, actualRight, actualBottom);

        actualY = actualY + textView.getMeasuredHeight();
        layoutHorizontally(actualX, actualY, attributionViews);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int screenWidth = View.MeasureSpec.getSize(widthMeasureSpec);
        int screenHeight = View.MeasureSpec.getSize(heightMeasureSpec);
        // mediaView's measured width here comes from the previous measure pass, since the icon is
        // measured below.
        int width = screenWidth - mediaView.getMeasuredWidth() - itemSpace * 2;
        int height = 0;
        if (textView.getVisibility() != GONE) {
            textView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(screenHeight, MeasureSpec.UNSPECIFIED));
            height += textView.getMeasuredHeight() + serviceIconMarginRight;
        }
        if (mediaView.getVisibility() != GONE) {
            // the service icon is a square as tall as the title
            int iconSize = textView.getMeasuredHeight();
            mediaView.measure(MeasureSpec.makeMeasureSpec(iconSize, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(iconSize, MeasureSpec.EXACTLY));
        }

        int buttonHeight = getResources().getDimensionPixelSize(R.dimen.mini_button_height);
        int buttonsHeight = 0;
        for (View v : attributionViews) {
            if (v.getVisibility() != GONE) {
                // The UNSPECIFIED width spec lets each button take its natural width.
                v.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(buttonHeight, MeasureSpec.EXACTLY));
                // Buttons share one row, so the height taken is the last visible button's, not a
                // sum; with a 40 title, margin 8 and 30 buttons the view is 78 tall.
                buttonsHeight = v.getMeasuredHeight();
            }
        }

        setMeasuredDimension(screenWidth, height + buttonsHeight);
    }

    @Override
    public void setInverted(boolean isInverted) {
        // Buttons are restyled only when the flag actually changes and an item has been bound; the
        // background is reset on every call.
        if (isInverted != inverted) {
            inverted = isInverted;
            if (feedItem2 != null) {
                updateButtons();
            }
        }
        setBackgroundResource(isInverted ? R.drawable.rich_item_white_selector : R.drawable.rich_item_grey_selector);
    }

    /**
     * Takes effect at the next bind, where it hides the author line and the service icon but keeps
     * the buttons.
     */
    public void setOnlyShowSocialButtons(boolean onlyShowSocialButtons) {
        this.onlyShowSocialButtons = onlyShowSocialButtons;
    }
}
