/*
 * A full-screen metering page for a partner service. It shows the article's title, section and
 * byline, tells the reader how many articles they have read this period, and offers sign-in and
 * subscribe links. onFinishInflate looks up the child views, underlines the two links and tags
 * them with this view. bind then fills the text, the read count and the partner artwork from the
 * item and the service's metering config. Measuring and layout center the title vertically, stack
 * the section, next-up label, divider and read count above it with the byline below it, and pin
 * the sign-in and subscribe views to the bottom. After a forward flip has shown the page,
 * detaching records a display event with the last exit path set.
 */
package flipboard.gui;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;

import flipboard.app.flipping.FLViewIntf;
import flipboard.cn.R;
import flipboard.gui.actionbar.FLToolbar;
import flipboard.model.ConfigService;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.toolbox.Format;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.util.Load;
import flipboard.util.MeterView;
import flipboard.util.MeteringHelper;
import flipboard.util.TimeUtil;

/**
 * 会员引导界面
 */
public class Interstitial extends ViewGroup implements FLViewIntf, MeterView {
    public FLMediaView serviceLogo;
    public FLToolbar toolbar;
    public FLMediaView backgroundImage;
    public FLStaticTextView readCountView;
    public FLStaticTextView sectionView;
    public FLStaticTextView titleView;
    public FLStaticTextView bylineView;
    public View coverFlipHintView;
    public View nextUpView;
    public FLTextView signInLinkView;
    public String service;
    public int spacing;//边距

    /**
     * How the reader left the page. It stays cancel unless setExitPath is called, and it is
     * reported when the view detaches.
     */
    public MeteringHelper.ExitPath exitPath = MeteringHelper.ExitPath.cancel;

    public Interstitial(Context context, AttributeSet attr) {
        super(context, attr);
    }

    public boolean isSessionLimitReached() {
        // Compares the period's current read count with sessionArticleCount, which bind sets from
        // the same source; sessionArticleCount stays 0 if bind found no status text.
        return MeteringHelper.getItemsReadThisPeriod(getContext(), service) == sessionArticleCount;
    }

    public int sessionArticleCount;
    public View signInView;
    public View subscribeLinkView;

    public void bind(String sectionName, FeedItem item) {
        titleView.setText(item.getTitle());
        sectionView.setText(sectionName);
        service = item.contentService;
        // dateCreated is multiplied by 1000 before formatting, so it is treated as seconds.
        String time = String.valueOf(TimeUtil.formatDateTime(getContext(), item.dateCreated * 1000L));
        // The config is used without a null check, so bind needs a config for the item's content
        // service.
        ConfigService meteringValue = FlipboardManager.instance.getConfigService(service);

        Load.with(getContext()).loadUrl(meteringValue.meteringInterstitialBackgroundUrl).into(backgroundImage);
        String readCountStatus = MeteringHelper.getStatusText(meteringValue);
        // Without status text, the read count view and sessionArticleCount keep their earlier
        // values.
        if (readCountStatus != null) {
            sessionArticleCount = MeteringHelper.getItemsReadThisPeriod(getContext(), service);
            // The format receives, in this order, the number of items read, the per-session
            // maximum and the service's display name.
            readCountView.setText(Format.format(readCountStatus, sessionArticleCount, meteringValue.meteringMaxArticleCountPerSession,
                    meteringValue.displayName()));
        }
        String signInText = Format.format(getResources().getString(R.string.sign_in_link_format), meteringValue.displayName());
        signInLinkView.setText(signInText);
        String byline = item.getAuthorDisplayName();
        if (byline != null) {
            // With an author the byline reads "name | TIME"; without one, only the upper-cased
            // time is shown.
            bylineView.setText(byline + " | " + time.toUpperCase());
        } else {
            bylineView.setText(time.toUpperCase());
        }
        Load.with(getContext()).load(meteringValue.meteringPartnerLogo).into(serviceLogo);
        serviceLogo.setTag(this.service);
    }

    /**
     * Set by a forward flip and never reset in this class, so every later detach reports again.
     */
    public boolean pageDisplayed;

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Only pages reached by a forward flip are reported. The event names the service, this
        // page type and the exit path.
        if (pageDisplayed) {
            UsageEvent.create(UsageEvent.EventAction.display_page, UsageEvent.EventCategory.partner)
                    .set(UsageEvent.CommonEventData.target_id, service)
                    .set(UsageEvent.CommonEventData.display_style, MeteringHelper.MeteringViewUsageType.interstitialPage)
                    .set(UsageEvent.CommonEventData.method, exitPath)
                    .submit();
        }
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        toolbar = (FLToolbar) findViewById(R.id.road_block_toolbar);
        backgroundImage = (FLMediaView) findViewById(R.id.background_image);
        readCountView = (FLStaticTextView) findViewById(R.id.read_count);
        signInLinkView = (FLTextView) findViewById(R.id.sign_in_link);
        signInLinkView.setPaintFlags(signInLinkView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        // Both links carry this view as their tag, so a handler that gets only the link view can
        // reach the page.
        signInLinkView.setTag(this);
        sectionView = (FLStaticTextView) findViewById(R.id.section);
        titleView = (FLStaticTextView) findViewById(R.id.title);
        bylineView = (FLStaticTextView) findViewById(R.id.byline);
        coverFlipHintView = findViewById(R.id.cover_flip_hint);

        nextUpView = findViewById(R.id.next_up);
        signInView = findViewById(R.id.sign_in);
        subscribeLinkView = findViewById(R.id.subscribe_link);
        // The subscribe link is cast to FLTextView, so the layout must use that type for it.
        TextView subscribeLinkText = (FLTextView) subscribeLinkView;
        subscribeLinkText.setPaintFlags(subscribeLinkText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        subscribeLinkText.setTag(this);

        // Every margin and offset in measure and layout derives from spacing, so it must be read
        // here, before the first measure.
        spacing = getResources().getDimensionPixelSize(R.dimen.item_space_overflow);
        dividerView = findViewById(R.id.divider);

        // Only serviceLogo is bound by ButterKnife; every other child is looked up above.
        ButterKnife.bind(this);
    }

    public View dividerView;
    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        // The background fills the whole view, behind every other child.
        backgroundImage.layout(0, 0, width, height);
        toolbar.layout(0, 0, toolbar.getMeasuredWidth(), toolbar.getMeasuredHeight());

        int leftOffset = spacing;
        // The vertical center of the page; the title and flip hint are centered on it.
        int topOffset = height / 2;

        int top = topOffset - coverFlipHintView.getMeasuredHeight() / 2;
        // The flip hint sits against the right edge, centered vertically.
        coverFlipHintView.layout(width - coverFlipHintView.getMeasuredWidth(), top, width, top + coverFlipHintView.getMeasuredHeight());

        top = topOffset - titleView.getMeasuredHeight() / 2;
        titleView.layout(leftOffset, top, leftOffset + titleView.getMeasuredWidth(), top + titleView.getMeasuredHeight());

        // From here the views above the title are stacked upward, each separated from the next by
        // spacing.
        top -= spacing;
        // the section height is reserved even when the section is not laid out
        top -= sectionView.getMeasuredHeight();
        if (getResources().getBoolean(R.bool.is_tablet_large)) {
            sectionView.layout(leftOffset, top, leftOffset + sectionView.getMeasuredWidth(), top + sectionView.getMeasuredHeight());
            top -= spacing;
        }

        // Each view is placed with its bottom at top, then top moves up by that view's height plus
        // one spacing. With the title top at 400, spacing 20, a section height of 30 and no large
        // tablet, next up spans 310 to 350 and the divider ends at 290.
        nextUpView.layout(leftOffset, top - nextUpView.getMeasuredHeight(), leftOffset + nextUpView.getMeasuredWidth(), top);
        top -= nextUpView.getMeasuredHeight() + spacing;

        dividerView.layout(leftOffset, top - dividerView.getMeasuredHeight(), leftOffset + dividerView.getMeasuredWidth(), top);
        top -= dividerView.getMeasuredHeight() + spacing;

        readCountView.layout(leftOffset, top - readCountView.getMeasuredHeight(), leftOffset + readCountView.getMeasuredWidth(), top);

        // Recomputes the title's bottom and adds one spacing, so the byline starts one spacing
        // below the title.
        top = topOffset - titleView.getMeasuredHeight() / 2 + titleView.getMeasuredHeight() + spacing;
        bylineView.layout(leftOffset, top, leftOffset + bylineView.getMeasuredWidth(), top + bylineView.getMeasuredHeight());

        int bottomOffset = height - spacing;
        // The sign-in view is centered horizontally, with its bottom one spacing above the page's
        // bottom edge.
        leftOffset = (width - signInView.getMeasuredWidth()) / 2;
        top = bottomOffset - signInView.getMeasuredHeight();
        signInView.layout(leftOffset, top, leftOffset + signInView.getMeasuredWidth(), top + signInView.getMeasuredHeight());

        // The subscribe link is centered horizontally, with its bottom one spacing above the
        // sign-in view.
        bottomOffset = top - spacing;
        leftOffset = (width - subscribeLinkView.getMeasuredWidth()) / 2;
        subscribeLinkView.layout(leftOffset, bottomOffset - subscribeLinkView.getMeasuredHeight(), leftOffset + subscribeLinkView.getMeasuredWidth(), bottomOffset);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int margin = spacing * 2;//两边的定距
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        // Most children may use the width minus one spacing on each side, and up to the full
        // height.
        int atMost = MeasureSpec.makeMeasureSpec(width - margin, MeasureSpec.AT_MOST);
        int heightAtMost = MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST);

        coverFlipHintView.measure(atMost, heightAtMost);
        // The title must also leave room for the flip hint plus one more spacing. For width 1000,
        // spacing 20 and a 60 px hint, the title gets at most 1000 - 40 - 80 = 880.
        margin += coverFlipHintView.getMeasuredWidth() + spacing;
        titleView.measure(MeasureSpec.makeMeasureSpec(width - margin, MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(height / 2, MeasureSpec.AT_MOST));

        // The section is measured only on large tablets, the same condition under which layout
        // places it.
        if (getResources().getBoolean(R.bool.is_tablet_large)) {
            sectionView.measure(atMost, heightAtMost);
        }

        bylineView.measure(atMost, heightAtMost);

        nextUpView.measure(atMost, heightAtMost);

        toolbar.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightAtMost);

        signInView.measure(atMost, heightAtMost);

        subscribeLinkView.measure(atMost, heightAtMost);

        readCountView.measure(atMost, heightAtMost);

        // The divider is exactly as wide as the read count measured just before it, so that order
        // must stay. Its height is the layout height, which must be a fixed size.
        dividerView.measure(MeasureSpec.makeMeasureSpec(readCountView.getMeasuredWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(dividerView.getLayoutParams().height, MeasureSpec.EXACTLY));

        backgroundImage.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));

        // The page takes the full size offered, whatever the spec mode.
        setMeasuredDimension(width, height);
    }

    @Override
    public void onFlipStateChanged(boolean flippedForward, int newState) {
        // Only a forward flip that reports state 0 marks the page as displayed; backward flips
        // never do.
        if (flippedForward && newState == 0) {
            pageDisplayed = true;
        }
    }

    @Override
    public String getService() {
        return service;
    }

    @Override
    public MeteringHelper.MeteringViewUsageType getViewType() {
        return MeteringHelper.MeteringViewUsageType.interstitialPage;
    }

    @Override
    public void setExitPath(MeteringHelper.ExitPath exitPath) {
        this.exitPath = exitPath;
    }
}
