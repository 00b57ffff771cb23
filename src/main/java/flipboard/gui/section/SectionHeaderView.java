/*
 * Lays out a section's header area: a toolbar pinned to the top, and at the bottom the bottom line
 * with the current header view stacked directly above it. ButterKnife fills bottomLineView after
 * inflation, setToolbar supplies the toolbar, and bindSection or bindFranchiseHeader supplies
 * headerView. onMeasure and onLayout then size and place these three children. overlapHeaders
 * decides whether the toolbar height is added to the header stack or only overlapped by it.
 */
package flipboard.gui.section;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.ButterKnife;

import com.bytedance.applog.tracker.Tracker;

import flipboard.cn.R;
import flipboard.gui.FLMediaView;
import flipboard.gui.FLTextView;
import flipboard.gui.FLViewGroup;
import flipboard.gui.actionbar.FLToolbar;
import flipboard.gui.section.header.TopicHeaderView;
import flipboard.model.FeedItem;
import flipboard.model.FeedItemRenderHints;
import flipboard.model.Image;
import flipboard.service.FLAdManager;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.usage.UsageHelper;
import flipboard.util.ActivityUtil;
import flipboard.util.ColorFilterUtil;
import flipboard.util.Load;

/**
 *         Section header view for showing the scope of the Section content. The toolbar is laid out on top,
 *         the header view and the bottom line at the bottom.
 */
public class SectionHeaderView extends FLViewGroup {
    /**
     * Filled by the view binder in onFinishInflate. addTopicHeader calls it without a null check,
     * so binding must happen first.
     */
    public View bottomLineView;
    public View headerView;
    public FLToolbar toolbar;
    public boolean overlapHeaders;

    public SectionHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addTopicHeader(Section section) {
        // Inflated without a parent, so the view carries no layout params, and addView applies
        // generateDefaultLayoutParams (full width, wrapped height).
        TopicHeaderView topicHeader = (TopicHeaderView) LayoutInflater.from(getContext()).inflate(R.layout.section_header_topic, null);
        topicHeader.setItem(section);
        addView(topicHeader);
        bottomLineView.setVisibility(VISIBLE);
        this.headerView = topicHeader;
    }

    /**
     * A topic gets its topic header; any other section shows its title in the toolbar.
     */
    public void bindSection(Section section) {
        if (section.isTopic()) {
            addTopicHeader(section);
        } else if (toolbar != null) {
            toolbar.setTitle(section.getTitle());
        }
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.bind(this);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int bottomSpaceLeft = bottom - top - getPaddingBottom();
        int w = right - left;
        layoutTopAligned(toolbar, getPaddingTop(), getPaddingLeft(), w - getPaddingRight(), 1);

        int height = layoutBottomAligned(bottomLineView, bottomSpaceLeft, getPaddingLeft(), w - getPaddingRight(), 1);
        // Uses the height returned for the line so the header stacks right above it.
        bottomSpaceLeft -= height;
        layoutBottomAligned(headerView, bottomSpaceLeft, getPaddingLeft(), w - getPaddingRight(), 1);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildNoMargins(toolbar, widthMeasureSpec, heightMeasureSpec);
        measureChildNoMargins(headerView, widthMeasureSpec, heightMeasureSpec);
        measureChildNoMargins(bottomLineView, widthMeasureSpec, heightMeasureSpec);
        int height;
        if (overlapHeaders) {
            height = Math.max(getMeasuredHeightWithMargins(toolbar),
                    getMeasuredHeightWithMargins(headerView) + getMeasuredHeightWithMargins(bottomLineView));
        }
        else {
            height = getMeasuredHeightWithMargins(toolbar) + getMeasuredHeightWithMargins(headerView) + getMeasuredHeightWithMargins(bottomLineView);
        }
        // Width is the spec size in every mode, and the computed height is used as is, without
        // checking it against heightMeasureSpec.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
    }

    public void setToolbar(FLToolbar toolbar) {
        // Removes the old toolbar view first so that only one toolbar child remains; debug builds
        // also print a notice to stderr.
        if (this.toolbar != null) {
            removeView(this.toolbar);
            if (FlipboardManager.instance.isDebugBuild) {
                System.err.println("Section page already had a toolbar. Removing the old one to be correct, but this is inefficient");
            }
        }
        this.toolbar = toolbar;
        addView(toolbar);
    }

    @Nullable
    public FLToolbar getToolbar() {
        return this.toolbar;
    }

    public void bindFranchiseHeader(String title, final String sectionTitle, final String referringAdSection, final String sectionId, FeedItemRenderHints renderHints, String promotedText, @NonNull final FeedItem item) {
        Image headerLogo = null;
        // Without render hints there is no logo, and the background is left as it was.
        if (renderHints != null) {
            headerLogo = renderHints.headerImage;
            setBackgroundColor(ColorFilterUtil.parseHexColor(renderHints.headerBackgroundColor));
        }

        View franchiseComponents = LayoutInflater.from(getContext()).inflate(R.layout.actionbar_franchise_components, this, false);
        FLTextView promotedTextView = (FLTextView)franchiseComponents.findViewById(R.id.actionbar_franchise_promoted_text);
        FLTextView titleTextView = (FLTextView) franchiseComponents.findViewById(R.id.actionbar_franchise_title);
        FLMediaView logoImage = (FLMediaView) franchiseComponents.findViewById(R.id.actionbar_franchise_image);
        // A logo image takes the place of the title text; without a logo, the title text is shown
        // and the image is hidden.
        if (headerLogo != null) {
            Load.with(getContext()).load(headerLogo).into(logoImage);
            logoImage.setVisibility(VISIBLE);
            titleTextView.setVisibility(GONE);
        } else {
            titleTextView.setVisibility(VISIBLE);
            titleTextView.setText(title);
            logoImage.setVisibility(GONE);
        }
        // The promoted text view is made visible only here; otherwise it keeps the visibility set
        // in the layout.
        if(promotedText != null) {
            promotedTextView.setText(promotedText);
            promotedTextView.setVisibility(VISIBLE);
        }

        View arrow = franchiseComponents.findViewById(R.id.actionbar_franchise_more_container);
        // Without a section id, the more arrow is hidden and no click handler is attached.
        if(sectionId == null) {
            arrow.setVisibility(GONE);
        }
        else {
            franchiseComponents.setBackgroundResource(R.drawable.rich_item_white_selector);
            franchiseComponents.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(@NonNull View v) {
                    Tracker.onClick(v);
                    // The section is looked up at click time. If none matches, an ephemeral
                    // section is built from sectionId and sectionTitle and added to the user
                    // before it is opened.
                    Section section = FlipboardManager.instance.getUser().findSectionWithAuthPrefix(sectionId);
                    if (section == null) {
                        section = new Section(sectionId, sectionTitle, null, null, false);
                        FlipboardManager.instance.getUser().addEphemeralSection(section);
                    }
                    // Only items with a flint ad copy the referring ad id, ad type and ad section
                    // onto the section, and they do so before it opens.
                    if (item.flintAd != null) {
                        section.referringAdId = item.flintAd.ad_id;
                        section.referringAdType = UsageHelper.getAdType(item.flintAd);
                        section.referringAdSection = referringAdSection;
                    }
                    ActivityUtil.INSTANCE.openSection(getContext(), section, "franchiseReadMore");
                    // The ad click is logged after the section opens, with the item's click value,
                    // tracking URLs and impression id, whether or not the item has a flint ad.
                    FLAdManager.logAdClick(item.clickValue, item.clickTrackingUrls, item.impressionId);
                }
            });
        }
        addView(franchiseComponents);
        // Replaces the tracked header. A header added earlier stays a child but is no longer
        // measured or laid out.
        this.headerView = franchiseComponents;
    }

    @Override
    public MarginLayoutParams generateDefaultLayoutParams() {
        // Applies to children added without params, such as the topic header above: full width and
        // wrapped height, with no margins.
        return new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }
}
