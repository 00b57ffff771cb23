/*
 * Shows the attribution header of a feed item and places its children by hand. onFinishInflate
 * looks up the child views and binds the caret. bind fills the texts, avatar and service icon,
 * adds like, comment, share and price buttons to attributionViews, and then calls updateButtons to
 * set their visibility and text colors. onMeasure sizes the children, sets caretCentered and
 * computes the height. onLayout reads that flag while placing the reason row on top, the avatar at
 * left, the text beside or below it, the timespan and caret at right, and the buttons in a row at
 * the bottom.
 */
package flipboard.gui.section;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import butterknife.ButterKnife;

import com.bytedance.applog.tracker.Tracker;

import flipboard.activities.FlipboardActivity;
import flipboard.cn.R;
import flipboard.gui.FLButton;
import flipboard.gui.FLChameleonImageView;
import flipboard.gui.FLStaticTextView;
import flipboard.gui.FLTextView;
import flipboard.model.ConfigService;
import flipboard.model.FeedItem;
import flipboard.model.FeedSectionLink;
import flipboard.model.Image;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.util.ActivityUtil;
import flipboard.util.FLTextUtil;
import flipboard.util.FlipboardUtil;
import flipboard.util.Load;
import flipboard.util.TimeUtil;
import flipboard.util.share.SocialHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Attribution row of an item: author, avatar, service icon, timespan and the like, comment, share and price buttons.
 */
public class AttributionServiceInfo extends AttributionBase {
    /**
     * onMeasure rewrites this on every pass, and it stays true unless the reason line is shown
     * above other content; onLayout uses it to place the caret and the timespan.
     */
    public boolean caretCentered = true;

    // bound in AttributionServiceInfo$$ViewBinder
    public FLChameleonImageView caretIcon;
    public View caretIconWrapper;

    public FLTextView reasonTextField;

    public FLTextView subtitleTextField;
    public FLTextView statusBodyTextField;
    public ImageView retweetIcon;
    public FLStaticTextView retweetAuthorTextField;
    /**
     * Retweet icon and author, laid out as one horizontal row under the text block; assigned only
     * in the retweet branch of bind.
     */
    public List<View> retweetViews;
    public FLStaticTextView timespanView;
    public FacePileView facePile;
    /**
     * updateButtons sets this to true for Flipboard items, and bind then reads it to hide the
     * avatar in single-source sections.
     */
    public boolean flipboardItem;

    /**
     * Non-null once bind finds a retweet; bind then hides the status body because of it.
     */
    public FeedItem originalItem;
    /**
     * When true, bind skips the comment button, the price button, the retweet row and the row
     * click, and shows the full linkified caption.
     */
    public boolean socialCard;

    public AttributionServiceInfo(Context context, AttributeSet attrs) {
        super(context, attrs);
        // In edit mode the context is not an activity, so the cast is skipped; otherwise the
        // context must be a FlipboardActivity or the cast throws.
        activity = isInEditMode() ? null : (FlipboardActivity) context;
        attributionViews = new ArrayList<>();
        // With the feature switch off, no row click is installed, so tapping the row does not open
        // the item.
        if (!FlipboardManager.instance.isFeatureDisabled()) {
            setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(@NonNull View v) {
                    Tracker.onClick(v);
                    if (!socialCard) {
                        SocialHelper.openItemInSection(feedItem, section, activity, "layout_button");
                    }
                }
            });
        }
    }

    // The referred-by items are walked but never matched, so this always returns false.
    public static boolean hasReferredByItems(FeedItem item) {
        if (item.hasReferredByItems()) {
            int size = item.referredByItems.size();
            for (int i = 0; i < size; i++) {
                FeedItem fi = item.referredByItems.get(i);
            }
        }
        return false;
    }

    @Override
    public void bind(Section section, FeedItem item) {
        // attachedItem keeps the item as given, while feedItem holds its primary item; the like
        // toggle and the caret menu use attachedItem.
        this.attachedItem = item;
        this.section = section;
        setTag(item);
        feedItem = item.getPrimaryItem();
        if (item.hideTimelineDate()) {
            timespanView.setVisibility(GONE);
        } else {
            // dateCreated is in seconds, and multiplying by the long 1000L yields milliseconds
            // without int overflow: 1,500,000,000 s becomes 1,500,000,000,000 ms.
            String when = TimeUtil.formatSmartTime(getContext(), item.dateCreated * 1000L).toString();
            timespanView.setText(when);
            timespanView.setVisibility(View.VISIBLE);
        }

        // Reason for this item
        CharSequence reason = ItemDisplayUtil.getReasonText(item, section, "sectionLink", inverted);
        // isEmpty covers both a null reason and a zero-length one.
        if (TextUtils.isEmpty(reason)) {
            reasonTextField.setVisibility(GONE);
        } else {
            reasonTextField.setVisibility(View.VISIBLE);
            reasonTextField.setText(reason);
        }

        // Plain items without a service item stop here, with only the timespan and reason set up;
        // social cards continue even without one.
        if (!item.hasServiceItem() && !socialCard) {
            serviceIcon.setVisibility(GONE);
            return;
        }

        FeedItem originalFeedItem = feedItem.getOriginal();
        // Service config of the primary item; it is replaced by the original's config for retweets
        // and is later used for the service icon and the share check.
        ConfigService originalServiceInfo = FlipboardManager.instance.getConfigService(feedItem.socialServiceName());

        Image image;
        if (hasReferredByItems(item)) {
            facePile = new FacePileView(getContext());
            facePile.setItems(item.referredByItems);
            addView(facePile);
            serviceIcon.setVisibility(GONE);
        } else {
            textView.setVisibility(View.VISIBLE);
            FeedSectionLink authorSectionLink = item.getAuthorSectionLink();
            // The author section link path is taken only when the item is its own primary item and
            // has such a link; otherwise avatar and name come from feedItem.
            if (item != feedItem || authorSectionLink == null) {
                String service = feedItem.service;
                boolean isFlipboard = service != null && service.equals("flipboard");
                // A retweet is recognised when the original differs from the primary item, the
                // service is not "flipboard" and this is not a social card.
                if (!socialCard && originalFeedItem != feedItem && !isFlipboard) {
                    originalItem = originalFeedItem;
                    String fullName = originalFeedItem.getAuthorDisplayName();
                    if (!TextUtils.isEmpty(fullName)) {
                        retweetAuthorTextField.setVisibility(View.VISIBLE);
                        retweetIcon.setVisibility(View.VISIBLE);
                        retweetAuthorTextField.setText(fullName);
                    } else {
                        retweetAuthorTextField.setVisibility(View.GONE);
                        retweetIcon.setVisibility(View.GONE);
                    }
                    // The retweet row is laid out in this order: icon first, then author.
                    retweetViews = Arrays.asList(retweetIcon, retweetAuthorTextField);
                    // update service info for retweeted items
                    originalServiceInfo = FlipboardManager.instance.getConfigService(originalFeedItem.socialServiceName());
                }

                // set avatar
                image = feedItem.authorImage;
                // Both the Image and its URL must be non-null to load; otherwise the default
                // avatar is set directly.
                if (image != null && image.getImage() != null) {
                    Load.with(activity).circle().load(feedItem.authorImage.getImage()).placeholder(R.drawable.avatar_default).into(serviceIcon);
                } else {
                    serviceIcon.setImageResource(R.drawable.avatar_default);
                }
                // set author name
                textView.setText(feedItem.getAuthorDisplayName());
                // The small service icon appears only for a known service other than
                // "googlereader" or Flipboard whose config has a 32px icon URL.
                if (feedItem.service != null && !feedItem.service.equals("googlereader") && !isFlipboard && originalServiceInfo != null && originalServiceInfo.icon32URL != null) {
                    Load.with(getContext()).load(originalServiceInfo.icon32URL).intoMediaView(mediaView);
                    mediaView.setVisibility(View.VISIBLE);
                } else {
                    mediaView.setVisibility(GONE);
                }
            } else {
                textView.setText(authorSectionLink.title);
                if (authorSectionLink.image != null) {
                    serviceIcon.setVisibility(View.VISIBLE);
                    Image authorImage = authorSectionLink.image;
                    Load.with(activity).circle().loadImage(authorImage).into(serviceIcon);
                } else {
                    serviceIcon.setVisibility(GONE);
                }
                mediaView.setVisibility(GONE);
            }
            final FeedSectionLink link = feedItem.getAuthorSectionLink();
            if (link != null && link.remoteid != null) {
                // The avatar only opens something if there is a link for it.
                serviceIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(@NonNull View v) {
                        Tracker.onClick(v);
                        ActivityUtil.INSTANCE.openSectionLink(getContext(), link, "layout");
                    }
                });
            }
            // If this item is chosen to display like and comment buttons
            if (feedItem.canLike) {
                // Each bind inflates new buttons, adds them as children and records them in
                // attributionViews, which onMeasure and onLayout use for the bottom row.
                likeButton = (AttributionButtonWithText) View.inflate(activity, R.layout.attribution_button_with_text, null);
                likeButton.setId(R.id.attribution_like_button);
                addView(likeButton);
                attributionViews.add(likeButton);
                likeButton.setTag(feedItem);
                likeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(@NonNull View v) {
                        Tracker.onClick(v);
                        SocialHelper.toggleLike(attachedItem, activity, section, "");
                        // Refreshes right after the toggle so that the shown like state matches.
                        updateButtons();
                    }
                });
            }
            // Social cards get no comment button.
            if (feedItem.canReply && !socialCard) {
                commentButton = (AttributionButtonWithText) View.inflate(activity, R.layout.attribution_button_with_text, null);
                commentButton.setId(R.id.attribution_comment_button);
                addView(commentButton);
                attributionViews.add(commentButton);
                // The comment button carries the item as given, while the like button above
                // carries the primary item.
                commentButton.setTag(item);
                if (!FlipboardManager.instance.isFeatureDisabled()) {
                    commentButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(@NonNull View v) {
                            Tracker.onClick(v);
                            SocialHelper.openItemInSection(feedItem, section, activity, "layout_button");
                        }
                    });
                }
            }
            // canShare is judged with the retweet original's config when one was set.
            if (feedItem.canShare(originalServiceInfo)) {
                shareButton = (AttributionButtonWithText) View.inflate(activity, R.layout.attribution_button_with_text, null);
                shareButton.setId(R.id.attribution_share_button);
                addView(shareButton);
                attributionViews.add(shareButton);
                shareButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(@NonNull View v) {
                        Tracker.onClick(v);
                        // Shares the item as given, with "social_card" or "layout" as the origin
                        // tag.
                        SocialHelper.shareWithLoginCheck(activity, section, item, socialCard ? "social_card" : "layout");
                    }
                });
            }
            // If this item has a price, we should show that.
            if (item.itemPrice != null && !socialCard) {
                FLButton priceTag = (FLButton) View.inflate(activity, R.layout.price_tag, null);
                priceTag.setId(R.id.attribution_price_button);
                priceTag.setText(item.itemPrice);
                addView(priceTag);
                attributionViews.add(priceTag);

                priceTag.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Tracker.onClick(v);
                        // Opens the article for result with request code 101; the fourth argument
                        // is true only outside social cards.
                        ActivityUtil.INSTANCE.startArticleForResult(activity, item, section,!socialCard, socialCard ? "social_card" : "layout", 101);
                    }
                });
            }
            // Counts are refreshed only when a like or comment button may exist.
            if (feedItem.canReply || feedItem.canLike) {
                updateCounts(feedItem.commentary);
            }
            String formatted = feedItem.getPlainText();
            // The caption shows only when it is not hidden for this item, no retweet original was
            // found, and the plain text is non-empty.
            if (!item.hideCaptionInAttribution && originalItem == null && formatted != null && formatted.length() > 0) {
                if (socialCard) {
                    // Social cards effectively lift the line limit, and their caption gets
                    // clickable section links.
                    statusBodyTextField.setMaxLines(100000);
                    statusBodyTextField.setText(FLTextUtil.linkifyForTheme(formatted,
                            feedItem.sectionLinks, section, item.flintAd, "sectionLink", inverted));
                } else {
                    statusBodyTextField.setText(formatted);
                }

                statusBodyTextField.setVisibility(View.VISIBLE);
            } else {
                statusBodyTextField.setVisibility(View.GONE);
            }
            CharSequence subtitle = ItemDisplayUtil.getMagazineLinkText(feedItem, section, "sectionLink",
                    ContextCompat.getColor(getContext(), R.color.link_blue), inverted, socialCard);
            if (TextUtils.isEmpty(subtitle)) {
                subtitleTextField.setVisibility(GONE);
            } else {
                subtitleTextField.setVisibility(View.VISIBLE);
                subtitleTextField.setText(subtitle);
            }

            // Update visibility
            initialized = false;
            // Runs after all buttons are added, so it can hide them for Flipboard items and set
            // flipboardItem, which the next check reads.
            updateButtons();

            // Single-source sections showing Flipboard items drop the avatar, and also drop the
            // name when no caption is shown.
            if (section.isSingleSource() && !socialCard && flipboardItem) {
                serviceIcon.setVisibility(GONE);
                if (statusBodyTextField.getVisibility() == GONE) {
                    textView.setVisibility(GONE);
                }
            } else {
                // Hide the author name when the subtitle already starts with it
                if (subtitleTextField.getText().toString().startsWith(textView.getText().toString())) {
                    textView.setVisibility(GONE);
                }
            }
            // hideAvatar overrides every earlier choice about the avatar.
            if (item.hideAvatar) {
                serviceIcon.setVisibility(GONE);
            }
        }
    }

    @Override
    public void updateButtons() {
        super.updateButtons();
        // Hides each button that bind added.
        if (feedItem.isFlipboardItem()) {
            for (View view : attributionViews) {
                view.setVisibility(GONE);
            }
            flipboardItem = true;
        }
        // Colors follow inverted, so setInverted calls this after changing it.
        statusBodyTextField.setTextColor(getResources().getColor(inverted ? R.color.text_white : R.color.text_black));
        timespanView.setTextColor(getResources().getColor(inverted ? R.color.text_white : R.color.text_lightgray));
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // These are found by id before ButterKnife.bind, which then fills caretIcon,
        // caretIconWrapper and reasonTextField; the caret calls below need that binding first.
        serviceIcon = findViewById(R.id.attribution_avatar);
        textView = findViewById(R.id.attribution_title);
        mediaView = findViewById(R.id.attribution_service_icon);
        timespanView = findViewById(R.id.attribution_timespan);
        subtitleTextField = findViewById(R.id.attribution_subtitle);
        statusBodyTextField = findViewById(R.id.attribution_status_body);
        retweetIcon = findViewById(R.id.retweet_icon);
        retweetAuthorTextField = findViewById(R.id.attribution_retweet_author);
        ButterKnife.bind(this);

        caretIcon.setDefaultColorResource(R.color.grey_text_attribution);
        // Same switch as in the constructor: with the feature off, tapping the caret does nothing.
        if (!FlipboardManager.instance.isFeatureDisabled()) {
            caretIconWrapper.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(@NonNull View v) {
                    Tracker.onClick(v);
                    FlipboardUtil.showFeedTuningMenu(section, attachedItem, caretIcon, "layout");
                }
            });
        }
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Layout is LTR only.
        int myWidth = right - left;
        // Both cursors start one itemSpace in from the top-left corner.
        int y = itemSpace;
        int x = itemSpace;
        // size of the profile image
        final int profileImageSize = serviceIcon.getMeasuredHeight();
        // Taken before the reason row moves y; since x and y both start at itemSpace, this is the
        // avatar's right edge.
        int rightOfProfileImage = y + profileImageSize;

        // position reason
        if (reasonTextField.getVisibility() != GONE) {
            reasonTextField.layout(x, y, x + reasonTextField.getMeasuredWidth(), y + reasonTextField.getMeasuredHeight());
            // The reason takes a full row on top and pushes everything below it down by its height
            // plus itemSpace.
            y += + itemSpace + reasonTextField.getMeasuredHeight();
        }
        // position the profile image
        if (serviceIcon.getVisibility() != GONE) {
            serviceIcon.layout(x, y, x + profileImageSize, y + serviceIcon.getMeasuredWidth());
        }
        // position the replier list of face pile
        if (facePile != null && facePile.getVisibility() != GONE) {
            facePile.layout(x, y, x + facePile.getMeasuredWidth(), y + facePile.getMeasuredHeight());
        }
        int textYOffset = 0;
        // noActionbar stays true only if every button is GONE, which includes having no buttons at
        // all.
        boolean noActionbar = true;
        for (View button : attributionViews) {
            if (button.getVisibility() != GONE) {
                noActionbar = false;
                break;
            }
        }
        // No action bar (like, comment, share, etc)
        if (noActionbar && serviceIcon.getVisibility() != GONE) {
            // noTitlebar is true when both the title and the subtitle are visible.
            boolean noTitlebar = textView.getVisibility() != GONE && subtitleTextField.getVisibility() != GONE;
            boolean noBody = statusBodyTextField.getVisibility() == GONE && retweetIcon.getVisibility() == GONE;
            // With no buttons, a visible avatar, at most one of title and subtitle shown, and
            // neither body nor retweet row, the text is centered on the avatar: avatar 80, title
            // 30 and subtitle 20 give 40 - 15 - 10 = 15 px down.
            if (!noTitlebar && noBody) {
                // If we have no action bar, no textbody, move text block to center of pic
                textYOffset = serviceIcon.getMeasuredHeight() / 2 - textView.getMeasuredHeight() / 2 - subtitleTextField.getMeasuredHeight() / 2;
            }
            y += textYOffset;
        }
        // position text fields
        if (serviceIcon.getVisibility() != GONE) {
            // With an avatar shown, the text starts one itemSpace to the right of it; otherwise it
            // starts at the left margin.
            x = rightOfProfileImage + itemSpace;
        }

        final int textViewWidth = textView.getMeasuredWidth();
        final int textBackTop = y;
        int textBackBottom = y + textView.getMeasuredHeight();
        int textBackRight = x + textViewWidth;
        textView.layout(x, textBackTop, textBackRight, textBackBottom);
        // The service icon starts serviceIconMarginRight past the title's right edge.
        int vertexStart = serviceIconMarginRight + textBackRight;
        int vertexEnd = textBackRight;

        // Centers the service icon on the title line: a 30 px title and a 20 px icon give a 5 px
        // offset.
        int padding = (textView.getMeasuredHeight() - mediaView.getMeasuredHeight()) / 2;
        if (mediaView.getVisibility() != GONE) {
            vertexEnd = vertexStart + mediaView.getMeasuredWidth();
        }
        mediaView.layout(vertexStart, y + padding, vertexEnd, y + padding + mediaView.getMeasuredHeight());
        if (caretIconWrapper.getVisibility() != GONE) {
            // When not centered, the caret sits itemSpace above y. When centered with an avatar,
            // it moves up by half the wrapper's extra height over the icon. Otherwise it stays at
            // the top.
            int caretTop = 0;
            if (!caretCentered) {
                caretTop = y - itemSpace;
            } else if (serviceIcon.getVisibility() != GONE) {
                caretTop = y - (caretIconWrapper.getMeasuredHeight() - caretIcon.getMeasuredHeight()) / 2;
            }
            // Aligned flush with the view's right edge.
            caretIconWrapper.layout(myWidth - caretIconWrapper.getMeasuredWidth(), caretTop, myWidth, caretTop + caretIconWrapper.getMeasuredHeight());
        }
        // We need to position the timespan view on the right
        if (timespanView.getVisibility() != GONE) {
            if (reasonTextField.getVisibility() != GONE && caretCentered) {
                // When the reason row is shown and caretCentered is true, the timespan moves back
                // up to the top row beside the reason.
                y = itemSpace;
            }
            // The timespan ends left of the caret wrapper when the caret is shown, and otherwise
            // itemSpace in from the right edge.
            int rightEdge = myWidth - (caretIconWrapper.getVisibility() != GONE ? caretIconWrapper.getMeasuredWidth() : itemSpace);
            timespanView.layout(rightEdge - timespanView.getMeasuredWidth(), y, rightEdge, y + timespanView.getMeasuredHeight());
        }
        if (subtitleTextField.getVisibility() != GONE) {
            // The subtitle sits right under the title, and textBackBottom then tracks the bottom
            // of the text block.
            int subtitleTop = textBackBottom;
            int subtitleBottom = textBackBottom + subtitleTextField.getMeasuredHeight();
            subtitleTextField.layout(x, subtitleTop, x + subtitleTextField.getMeasuredWidth(), subtitleBottom);
            textBackBottom = subtitleBottom;
        }
        if (statusBodyTextField.getVisibility() != GONE) {
            int statusBodyTop = textBackBottom;
            int statusBodyX = x;
            // With both title and subtitle shown, the body spans from the left margin below the
            // avatar, matching the wider measure in onMeasure; otherwise it stays in the text
            // column.
            if (textView.getVisibility() != GONE && subtitleTextField.getVisibility() != GONE) {
                statusBodyX = itemSpace;
                statusBodyTop = Math.max(serviceIcon.getBottom() + serviceIconMarginRight, statusBodyTop);
            }
            int statusBodyBottom = statusBodyTop + statusBodyTextField.getMeasuredHeight();
            statusBodyTextField.layout(statusBodyX, statusBodyTop, statusBodyX + statusBodyTextField.getMeasuredWidth(), statusBodyBottom);
            textBackBottom = statusBodyBottom;
        }

        int y2 = textBackBottom;

        if (retweetIcon.getVisibility() != GONE && retweetAuthorTextField.getVisibility() != GONE) {
            // The retweet row height returned by layoutHorizontally is added so that the buttons
            // start below it.
            y2 += layoutHorizontally(x, y2, retweetViews);
        }

        // The buttons get an extra serviceIconMarginRight gap above them.
        layoutHorizontally(x, y2 + serviceIconMarginRight, attributionViews);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Sizes are read from the specs whatever their mode, and the measured width is this full
        // offered width.
        int myWidth = MeasureSpec.getSize(widthMeasureSpec);
        int myHeight = MeasureSpec.getSize(heightMeasureSpec);

        if (serviceIcon.getVisibility() != GONE) {
            AttributionBase.measureExactly(serviceIcon);
        }
        if (mediaView.getVisibility() != GONE) {
            AttributionBase.measureExactly(mediaView);
        }
        // Measure timespan
        int timespanWidth = 0;
        // Two margins without a timespan and three with one, each serviceIconMarginRight wide.
        final int rightMargins;
        if (timespanView.getVisibility() == GONE) {
            rightMargins = serviceIconMarginRight * 2;
        } else {
            timespanView.measure(MeasureSpec.makeMeasureSpec(myWidth, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(myHeight, MeasureSpec.UNSPECIFIED));
            rightMargins = serviceIconMarginRight * 3;
            timespanWidth = timespanView.getMeasuredWidth();
        }
        // Width left for the text fields
        int textAreaWidth = myWidth
                - serviceIcon.getMeasuredWidth()
                - mediaView.getMeasuredWidth()
                - timespanWidth
                - itemSpace * 4
                - rightMargins;
        // caret icon
        if (caretIconWrapper.getVisibility() != GONE) {
            // Example: width 1000, avatar 80, service icon 20, timespan 100, itemSpace 10 and
            // margin 8 give 1000-80-20-100-40-24 = 736; a 40 px caret then removes 40+10+8,
            // leaving 678.
            textAreaWidth -= caretIconWrapper.getMeasuredWidth() + itemSpace + serviceIconMarginRight;
        }
        int myInnerHeight = 0;

        // Measure text fields
        if (facePile != null && facePile.getVisibility() != GONE) {
            facePile.measure(MeasureSpec.makeMeasureSpec(textAreaWidth, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            myInnerHeight += facePile.getMeasuredHeight();
        }
        if (textView.getVisibility() != GONE) {
            textView.measure(MeasureSpec.makeMeasureSpec(textAreaWidth, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(myHeight, MeasureSpec.UNSPECIFIED));
            myInnerHeight += textView.getMeasuredHeight();
        }
        if (subtitleTextField.getVisibility() != GONE) {
            subtitleTextField.measure(MeasureSpec.makeMeasureSpec(textAreaWidth, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(myHeight, MeasureSpec.UNSPECIFIED));
            myInnerHeight += subtitleTextField.getMeasuredHeight();
        }
        if (statusBodyTextField.getVisibility() != GONE) {
            // The body starts from the full width less both side margins. When title and subtitle
            // are both shown, it sits below the avatar with an added gap; otherwise it also loses
            // the avatar column plus two itemSpaces.
            int statusBodyWidth = myWidth - itemSpace * 2;
            if (textView.getVisibility() != GONE && subtitleTextField.getVisibility() != GONE) {
                myInnerHeight += serviceIconMarginRight;
            } else {
                statusBodyWidth -= serviceIcon.getMeasuredWidth() + itemSpace * 2;
            }
            statusBodyTextField.measure(MeasureSpec.makeMeasureSpec(statusBodyWidth, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(myHeight, MeasureSpec.UNSPECIFIED));
            myInnerHeight += statusBodyTextField.getMeasuredHeight();

        }
        // Measure retweet icon and status
        if (retweetIcon.getVisibility() != GONE && retweetAuthorTextField.getVisibility() != GONE) {
            retweetIcon.measure(MeasureSpec.makeMeasureSpec(textAreaWidth, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(myHeight, MeasureSpec.UNSPECIFIED));
            retweetAuthorTextField.measure(MeasureSpec.makeMeasureSpec(textAreaWidth, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(myHeight, MeasureSpec.UNSPECIFIED));
            myInnerHeight += Math.max(retweetAuthorTextField.getMeasuredHeight(), retweetIcon.getMeasuredHeight());
        }

        // A visible avatar sets the minimum height of the stack beside it.
        myInnerHeight = serviceIcon.getVisibility() != GONE ? Math.max(serviceIcon.getMeasuredHeight(), myInnerHeight) : myInnerHeight;
        if (reasonTextField.getVisibility() != GONE) {
            // With a reason shown, the caret stays centered only if nothing below has height; the
            // reason then adds its height plus one itemSpace.
            caretCentered = myInnerHeight == 0 ? true : false;
            reasonTextField.measure(MeasureSpec.makeMeasureSpec(myWidth, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(myHeight, MeasureSpec.UNSPECIFIED));
            myInnerHeight += reasonTextField.getMeasuredHeight() + itemSpace;
        } else {
            caretCentered = true;
        }
        // A lone timespan still gives the view its own height.
        if (myInnerHeight == 0 && timespanView.getVisibility() != GONE) {
            myInnerHeight = timespanView.getMeasuredHeight();
        }
        if (caretIconWrapper.getVisibility() != GONE) {
            AttributionBase.measureExactly(caretIconWrapper);
        }

        // Measure attribution views (like, comment etc.)
        int maxButtonHeight = 0;
        int miniButtonHeight = getResources().getDimensionPixelSize(R.dimen.mini_button_height);
        for (View view : attributionViews) {
            if (view.getVisibility() != GONE) {
                // Each visible button is measured at exactly the mini button height with free
                // width; maxButtonHeight ends up as the last visible button's height and stays 0
                // with none.
                view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(miniButtonHeight, MeasureSpec.EXACTLY));
                maxButtonHeight = view.getMeasuredHeight();
            }
        }
        // Keeps room for the caret wrapper, less two itemSpace margins.
        myInnerHeight = Math.max(myInnerHeight, caretIconWrapper.getMeasuredHeight() - itemSpace * 2);
        myInnerHeight += maxButtonHeight + itemSpace;
        // Adds one more itemSpace of bottom padding when any part of the header row is showing.
        if (textView.getVisibility() == View.VISIBLE || subtitleTextField.getVisibility() == View.VISIBLE || serviceIcon.getVisibility() != GONE || timespanView.getVisibility() != GONE || caretIconWrapper.getVisibility() != GONE) {
            myInnerHeight += itemSpace;
        }
        setMeasuredDimension(myWidth, myInnerHeight);
    }

    @Override
    public void setInverted(boolean enabled) {
        // Link and caret colors change only on an actual switch, but the background is reset on
        // every call.
        if (enabled != inverted) {
            inverted = enabled;
            updateButtons();
            statusBodyTextField.updateLinkColor(enabled);
            subtitleTextField.updateLinkColor(enabled);
            reasonTextField.updateLinkColor(enabled);
            caretIcon.setDefaultColorResource(enabled ? R.color.white : R.color.grey_text_attribution);
            if (facePile != null) {
                facePile.setInverted(enabled);
            }
        }
        setBackgroundResource(enabled ? R.drawable.rich_item_white_selector : R.drawable.rich_item_grey_selector);
    }

    public void setCaretEnabled(boolean enabled) {
        if (enabled) {
            caretIconWrapper.setVisibility(View.VISIBLE);
        } else {
            caretIconWrapper.setVisibility(GONE);
        }
    }
}
