/*
 * Binds a feed item into a tablet attribution row and lays it out by hand. The row has an optional
 * "flipped by" line on top, then an avatar beside the author title, an optional repost row, a
 * small service icon and a subtitle, with a topic tag pinned to the right. bind picks the item to
 * show and sets each child's text and visibility, then calls updateCounts, which fills the
 * subtitle and calls updateButtons for colors. onMeasure and onLayout read those visibilities, so
 * bind must run before a layout pass, and onFinishInflate must have found the children before any
 * of them.
 */
package flipboard.gui.section;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import flipboard.activities.FlipboardActivity;
import flipboard.cn.R;
import flipboard.gui.FLMediaView;
import flipboard.gui.FLStaticTextView;
import flipboard.gui.FLTextView;
import flipboard.gui.SocialFormatter;
import flipboard.gui.TopicTagView;
import flipboard.model.CommentaryResult;
import flipboard.model.ConfigService;
import flipboard.model.FeedItem;
import flipboard.model.FeedSectionLink;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.toolbox.Format;
import flipboard.util.FLTextUtil;
import flipboard.util.Load;
import flipboard.util.TimeUtil;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class AttributionTablet extends AttributionBase {
    public FLTextView subtitleView;
    public FLTextView flippedTitleView;
    public ImageView retweetIcon;
    public FLStaticTextView retweetAuthorView;
    /**
     * Built in bind only for reposts; onLayout reads it only when both retweet views are visible.
     */
    public List<View> retweetViews;
    public TopicTagView topicTagView;
    /**
     * Set in bind to the primary item when that item wraps a different original; read for the
     * flipper or reposter name.
     */
    public FeedItem sourceItem;
    /**
     * Assigned "sectionLink" in bind and passed to every linkifyForTheme call in this class.
     */
    public String sectionLinkKey;

    public AttributionTablet(Context context, AttributeSet attrSet) {
        super(context, attrSet);
        // The cast requires a FlipboardActivity context, and any other context throws
        // ClassCastException; the image loads in bind go through this activity.
        activity = (FlipboardActivity) context;
    }

    @Override
    public void bind(Section section, FeedItem feedItem) {
        // attachedItem keeps the item as passed, which updateCounts uses for its date and reason.
        // this.feedItem becomes the primary item and may be swapped again for its original below.
        attachedItem = feedItem;
        this.section = section;
        setTag(feedItem);
        this.feedItem = feedItem.getPrimaryItem();
        FeedItem departmentFeedItem = this.feedItem.getOriginal();
        sectionLinkKey = "sectionLink";

        FeedSectionLink nodeSectionLink = feedItem.getAuthorSectionLink();
        // The author section link header applies only when the passed item is its own primary,
        // compared by identity; this path also hides the small service icon.
        if (feedItem == this.feedItem && nodeSectionLink != null) {
            textView.setText(nodeSectionLink.title);
            if (nodeSectionLink.image != null) {
                serviceIcon.setVisibility(VISIBLE);
                Load.with(activity).asAvatar()
                        .loadUrl(nodeSectionLink.image).placeholder(R.drawable.avatar_default)
                        .into(serviceIcon);
            } else {
                serviceIcon.setVisibility(GONE);
            }
            mediaView.setVisibility(GONE);
        } else {
            List<FeedSectionLink> sectionLinkList = null;
            if (departmentFeedItem != this.feedItem) {
                // the primary item wraps an original one: show who flipped or reposted it
                sourceItem = this.feedItem;
                this.feedItem = departmentFeedItem;
                // A flip by a flipboard user gets the top line, which names the magazine as a link
                // unless the row is already shown inside that magazine's section.
                if ("flipboard".equals(sourceItem.service)) {
                    flippedTitleView.setVisibility(View.VISIBLE);
                    String sourceAuthor = sourceItem.getAuthorDisplayName();
                    FeedSectionLink magazineSectionLink = sourceItem.getMagazineSectionLink();
                    if (magazineSectionLink != null && !section.isSection(magazineSectionLink)) {
                        String unescapedHtmlTitle = Format.format(getResources().getString(R.string.flipped_by_user_in_magazine_tablet_format), sourceAuthor, magazineSectionLink.title);
                        sectionLinkList = Collections.singletonList(magazineSectionLink);
                        CharSequence title = FLTextUtil.linkifyForTheme(unescapedHtmlTitle, sectionLinkList, this.section, feedItem.flintAd, sectionLinkKey, inverted);
                        flippedTitleView.setText(title);
                    } else {
                        String message = Format.format(getResources().getString(R.string.flipped_by_user_format), sourceAuthor);
                        flippedTitleView.setText(message);
                    }
                } else {
                    // The retweet row shows the author of the wrapping item, who reposted the
                    // original.
                    FeedItem temp = sourceItem;
                    retweetAuthorView.setVisibility(VISIBLE);
                    retweetAuthorView.setText(temp.getAuthorDisplayName());
                    retweetIcon.setVisibility(VISIBLE);
                    retweetViews = Arrays.asList(retweetIcon, retweetAuthorView);
                }
            }

            if (this.feedItem.authorImage != null && this.feedItem.authorImage.getImage() != null) {
                serviceIcon.setVisibility(VISIBLE);
                Load.with(activity).asAvatar().loadImage(this.feedItem.authorImage.getImage()).placeholder(R.drawable.avatar_default).into(serviceIcon);
            } else {
                // This path hides serviceIcon; the branch above shows it again for items with an
                // avatar image.
                serviceIcon.setVisibility(GONE);
            }
            boolean hasText = false;
            // For a flipboard item the title reads as flipped into a magazine, with the magazine
            // linked. This happens only when the magazine is not the current section and has a
            // title; otherwise hasText stays false and the plain author name is used.
            if (this.feedItem.service != null && this.feedItem.service.equals("flipboard")) {
                FeedSectionLink magazineSectionLink = this.feedItem.getMagazineSectionLink();
                if (magazineSectionLink != null) {
                    if (!section.isSection(magazineSectionLink) && magazineSectionLink.title != null) {
                        String unescapedHtmlTitle = Format.format(getResources().getString(R.string.flipped_by_user_in_magazine_format), this.feedItem.getAuthorDisplayName(), magazineSectionLink.title);
                        sectionLinkList = Collections.singletonList(magazineSectionLink);
                        CharSequence title = FLTextUtil.linkifyForTheme(unescapedHtmlTitle, sectionLinkList, this.section, feedItem.flintAd, sectionLinkKey, inverted);
                        hasText = true;
                        textView.setText(title);
                    }
                }
            }
            if (!hasText) {
                textView.setText(this.feedItem.getAuthorDisplayName());
            }
            // here we load service icon
            ConfigService config = FlipboardManager.instance.getConfigService(this.feedItem.service);
            // The service icon is hidden when the service is null or googlereader, or when its
            // config or icon32URL is missing; the null test on service comes first, so equals
            // never runs on null.
            if (this.feedItem.service == null || this.feedItem.service.equals("googlereader") || config == null || config.icon32URL == null) {
                mediaView.setVisibility(GONE);
            } else {
                mediaView.setVisibility(VISIBLE);
                Load.with(getContext()).load(config.icon32URL).into(mediaView);
            }
        }
        // Runs after the item swap, so for a repost the subtitle's commentary summary comes from
        // the original item.
        updateCounts(this.feedItem.commentary);

        List<FeedSectionLink> feedSectionLinks = feedItem.sectionLinks;
        // Hidden first so a rebind does not keep an earlier tag. It is shown again only when the
        // item has section links and a topic link with a non-empty title.
        topicTagView.setVisibility(GONE);
        if (feedSectionLinks != null && !feedSectionLinks.isEmpty()) {
            FeedSectionLink topicSectionLink = feedItem.getTopicSectionLink();
            if (topicSectionLink != null && !TextUtils.isEmpty(topicSectionLink.title)) {
                topicTagView.bind(section, feedItem, topicSectionLink);
                topicTagView.setVisibility(VISIBLE);
            }
        }
        // Checked last, so hideAvatar overrides every earlier choice of serviceIcon visibility.
        if (feedItem.hideAvatar) {
            serviceIcon.setVisibility(GONE);
        }
    }

    @Override
    public void updateButtons() {
        // Both titles are white on the inverted theme and true black otherwise.
        textView.setTextColor(getResources().getColor(inverted ? R.color.white : R.color.true_black));
        flippedTitleView.setTextColor(getResources().getColor(inverted ? R.color.white : R.color.true_black));
        // Inverted mode hides the topic tag; only bind shows it again.
        if (inverted) {
            topicTagView.setVisibility(View.GONE);
        }
    }

    @Override
    public void updateCounts(CommentaryResult.Item commentaryMetadata) {
        // d collects the subtitle body: a time-ago string, a middle dot, then the commentary
        // summary, each part only when present.
        StringBuilder d = new StringBuilder();


        if (!attachedItem.hideTimelineDate()) {
            // Multiplies by 1000L, treating dateCreated as seconds, and the long literal keeps the
            // product in long arithmetic.
            d.append(TimeUtil.formatTimeAgo(getContext(), attachedItem.dateCreated * 1000L).toString());
        }
        String commentarySummary = SocialFormatter.getCommentarySummary(getContext(), feedItem);

        if (commentarySummary != null && commentarySummary.length() > 0) {
            // The dot is added only when a date comes before the summary, so a summary on its own
            // has no leading separator.
            if (!attachedItem.hideTimelineDate()) {
                d.append(" \u00b7 ");
            }

            d.append(commentarySummary);
        }
        String topString = null;
        FeedSectionLink topSectionLink = null;
        // Only the first reason section link is used. The reason text goes in front of it, falling
        // back to the link's referringText when the text is null.
        if (attachedItem.reason != null && attachedItem.reason.sectionLinks != null && !attachedItem.reason.sectionLinks.isEmpty()) {
            topString = attachedItem.reason.text;
            topSectionLink = attachedItem.reason.sectionLinks.get(0);
        }
        // A reason that links to the section already on screen is dropped and the plain text is
        // shown instead. When neither case applies, the subtitle keeps whatever visibility it had.
        if (topSectionLink != null && !section.isSection(topSectionLink)) {
            subtitleView.setVisibility(View.VISIBLE);
            CharSequence subtitle = FLTextUtil.linkifyForTheme(
                    (d.length() > 0 ? d + " \u00b7 " : "") + (topString == null ? topSectionLink.referringText : topString),
                    Collections.singletonList(topSectionLink), section, attachedItem.flintAd, sectionLinkKey, inverted);
            subtitleView.setText(subtitle);
        } else if (d.length() > 0) {
            subtitleView.setVisibility(View.VISIBLE);
            subtitleView.setText(d.toString());
        }
        // Ends by reapplying colors, so every bind also refreshes them.
        updateButtons();
    }


    @Override
    public void onFinishInflate() {
        // Finds the children that bind, onMeasure and onLayout dereference; these ids must exist
        // in the inflated layout.
        super.onFinishInflate();
        serviceIcon = (ImageView) findViewById(R.id.attribution_avatar);
        textView = (FLTextView) findViewById(R.id.attribution_title);
        subtitleView = (FLTextView) findViewById(R.id.attribution_subtitle);
        flippedTitleView = (FLTextView) findViewById(R.id.flipped_attribution_title);
        mediaView = (FLMediaView) findViewById(R.id.attribution_service_icon);
        retweetIcon = (ImageView) findViewById(R.id.retweet_icon);
        retweetAuthorView = (FLStaticTextView) findViewById(R.id.attribution_retweet_author);
        topicTagView = (TopicTagView) findViewById(R.id.attribution_topic_tag);
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        // serviceIconMarginRight also serves as vertical spacing: it is the top inset and the gap
        // below the flipped title.
        int topOffset = serviceIconMarginRight;
        if (flippedTitleView.getVisibility() != GONE) {
            flippedTitleView.layout(getPaddingLeft(), topOffset, getPaddingLeft() + flippedTitleView.getMeasuredWidth(), topOffset + flippedTitleView.getMeasuredHeight());
            topOffset += flippedTitleView.getMeasuredHeight() + serviceIconMarginRight;
        }
        int leftOffset = getPaddingLeft();
        int leftOffset2 = 0;
        int tTop;
        //layout the timelineAvatar view
        if (serviceIcon.getVisibility() != GONE) {
            leftOffset2 = leftOffset + serviceIcon.getMeasuredWidth();
            // The avatar is laid out square, using its measured width for both sides.
            serviceIcon.layout(leftOffset, topOffset, leftOffset2, topOffset + serviceIcon.getMeasuredWidth());
            leftOffset = leftOffset2 + serviceIconMarginRight;
            // Centers the topic tag against the avatar: a 40-pixel avatar and a 20-pixel tag at
            // topOffset 8 give tTop = 8 + 10 = 18.
            tTop = topOffset + (serviceIcon.getMeasuredHeight() - topicTagView.getMeasuredHeight()) / 2;
        } else {
            tTop = topOffset;
        }

        int textLeftPos = leftOffset;
        int textTopPos = topOffset;

        int textRightPos = textLeftPos + textView.getMeasuredWidth();
        int textBottomPos = textTopPos + textView.getMeasuredHeight();
        textView.layout(textLeftPos, textTopPos, textRightPos, textBottomPos);

        // Pins the tag to the right padding edge, in local coordinates taken from r - l.
        int tagRight = r - l - getPaddingRight();
        topicTagView.layout(tagRight - topicTagView.getMeasuredWidth(), tTop, tagRight, tTop + topicTagView.getMeasuredHeight());

        //layout the retweet author name view
        if (retweetIcon.getVisibility() != GONE && retweetAuthorView.getVisibility() != GONE) {
            // The retweet row goes under the title, and textBottomPos grows by the height
            // layoutHorizontally returns, so the next row sits below it.
            textBottomPos += layoutHorizontally(textLeftPos, textBottomPos, retweetViews);
        }

        //layout the service icon
        if (mediaView.getVisibility() != GONE) {
            leftOffset = textLeftPos + mediaView.getMeasuredWidth();
            // The service icon goes on the next row, offset by half the difference between the
            // title and icon heights: a 30 title and a 16 icon put it 7 below textBottomPos.
            topOffset = (textView.getMeasuredHeight() - mediaView.getMeasuredHeight()) / 2;
            topOffset += textBottomPos;
            mediaView.layout(textLeftPos, topOffset, leftOffset, topOffset + mediaView.getMeasuredHeight());
            // Shifting textLeftPos places the subtitle to the right of the service icon on the
            // same row.
            textLeftPos = leftOffset + serviceIconMarginRight;
        }

        if (subtitleView.getVisibility() != GONE) {
            topOffset = textBottomPos + subtitleView.getMeasuredHeight();
            subtitleView.layout(textLeftPos, textBottomPos, textLeftPos + subtitleView.getMeasuredWidth(), topOffset);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int currentY = 0;
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec);
        int maxHeight = MeasureSpec.getSize(heightMeasureSpec);
        if (serviceIcon.getVisibility() != GONE) {
            measureExactly(serviceIcon);
        }
        // Width left for text after the avatar, itemSpace and both paddings.
        int availableWidth = maxWidth - serviceIcon.getMeasuredWidth() - itemSpace - getPaddingRight() - getPaddingLeft();
        if (topicTagView.getVisibility() != GONE) {
            // The topic tag may take at most half the remaining width, and the title then gets
            // exactly what the tag leaves.
            topicTagView.measure(MeasureSpec.makeMeasureSpec(availableWidth / 2, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.UNSPECIFIED));
        }
        int usedWidth = topicTagView.getMeasuredWidth();
        availableWidth -= usedWidth;

        if (textView.getVisibility() != GONE) {
            textView.measure(
                    MeasureSpec.makeMeasureSpec(availableWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.UNSPECIFIED));
        }
        if (retweetIcon.getVisibility() != GONE && retweetAuthorView.getVisibility() != GONE) {
            retweetIcon.measure(MeasureSpec.makeMeasureSpec(availableWidth, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.UNSPECIFIED));
            retweetAuthorView.measure(MeasureSpec.makeMeasureSpec(availableWidth, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.UNSPECIFIED));
        }
        if (mediaView.getVisibility() != GONE) {
            measureExactly(mediaView);
        }
        if (subtitleView.getVisibility() != GONE) {
            // The subtitle shares its row with the service icon, so it loses the icon's width plus
            // the spacing.
            int subtitleWidth = availableWidth;
            if (mediaView.getVisibility() != GONE) {
                subtitleWidth -= serviceIconMarginRight + mediaView.getMeasuredWidth();
            }
            subtitleView.measure(MeasureSpec.makeMeasureSpec(subtitleWidth, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.UNSPECIFIED));
        }

        // Height is the taller of the avatar and the stacked retweet, title and subtitle: a 40
        // avatar beside a 20 title and 16 subtitle gives 40.
        currentY += Math.max(serviceIcon.getMeasuredHeight(), Math.max(retweetAuthorView.getMeasuredHeight(), retweetIcon.getMeasuredHeight()) + textView.getMeasuredHeight() + subtitleView.getMeasuredHeight());
        //Measure flippedTitleView if not gone
        int vPadding = serviceIconMarginRight * 2;
        if (flippedTitleView.getVisibility() != GONE) {
            flippedTitleView.measure(MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.UNSPECIFIED));
            currentY += flippedTitleView.getMeasuredHeight();
            vPadding += serviceIconMarginRight;
        }
        // A row with nothing measured stays at height 0 rather than getting padding alone.
        if (currentY != 0) {
            currentY += vPadding;
        }
        setMeasuredDimension(maxWidth, currentY);
    }

    @Override
    public void setInverted(boolean shouldInvert) {
        // Colors and link colors are redone only when the value changes, but the background
        // selector is set on every call.
        if (shouldInvert != inverted) {
            inverted = shouldInvert;
            updateButtons();
            flippedTitleView.updateLinkColor(shouldInvert);
            textView.updateLinkColor(shouldInvert);
            subtitleView.updateLinkColor(shouldInvert);
        }
        setBackgroundResource(shouldInvert ? R.drawable.rich_item_white_selector : R.drawable.rich_item_grey_selector);
    }
}
