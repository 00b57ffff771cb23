/*
 * Shows the bar under a feed item: an ad badge, a relative creation date, the author or source
 * label with an underline, a viewed/commentary count and an optional tuning button. bind fills it
 * for one section and item. The date text and the author label arrive asynchronously, and each
 * callback compares against the item field so that a result from an earlier bind on a reused view
 * is dropped. While attached, the bar observes commentary changes on the primary item and listens
 * to the enclosing FlippingContainer's visibility, so a date hide requested through
 * setPendingDateHide runs once the page is visible.
 */
package flipboard.gui.section;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.bytedance.applog.tracker.Tracker;
import com.flipboard.bottomsheet.BottomSheetLayout;
import com.flipboard.bottomsheet.OnSheetDismissedListener;

import flipboard.activities.FlipboardActivity;
import flipboard.app.DeepLinkRouter;
import flipboard.app.FlipboardApplication;
import flipboard.app.flipping.FlippingContainer;
import flipboard.cn.R;
import flipboard.gui.FLTextView;
import flipboard.gui.FeedTuningView;
import flipboard.model.ConfigService;
import flipboard.model.FeedItem;
import flipboard.model.FeedItemKt;
import flipboard.model.FeedSectionLink;
import flipboard.model.HasCommentaryItem;
import flipboard.service.FlipboardManager;
import flipboard.service.ItemSocialDataManager;
import flipboard.service.Section;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.util.ExtensionKt;
import flipboard.util.FLTextUtil;
import flipboard.util.FlipboardUtil;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class ItemActionBar extends FrameLayout implements HasCommentaryItem.CommentaryChangedObserver {
    public FLTextView dateCreated;
    public FLTextView viewedCount;
    public FLTextView authorName;
    public Section section;
    public TextView adDownloadView;
    public TextView seperatorDotView;
    public View underlineView;
    public FeedItem item;
    public ConfigService serviceConfig;
    /**
     * Set in bind; decides whether attach and detach register this bar as a commentary observer on
     * the primary item.
     */
    public boolean hasCommentary;
    /**
     * Reset to null on each bind and filled only when the source link is valid;
     * onAuthorNameClicked opens this section, or falls back to performClick when it is empty.
     */
    public String authorRemoteId;
    public boolean inverted;
    public FlippingContainer flippingContainer;
    public boolean useSimpleCuration;
    /**
     * Set by setPendingDateHide and cleared by hideOverlappingDate.
     */
    public boolean datePendingHide = false;
    /**
     * Registered on the parent container while attached; it runs the deferred overlap check when
     * the page becomes visible, because that check compares on-screen positions.
     */
    public FlippingContainer.OnVisibilityChangedListener visibilityListener = new FlippingContainer.OnVisibilityChangedListener() {
        @Override
        public void onVisibilityChanged(boolean visible) {
            if (visible && datePendingHide) {
                hideOverlappingDate();
            }
        }
    };
    public ImageView adMarkView;
    public ImageView tunerView;
    /**
     * Set by the caller before bind; for ad items it picks the light or dark badge, and any other
     * value, null included, hides the badge.
     */
    public String adIconStyle;
    /**
     * Set before bind to keep the tuning button hidden even in cover-stories sections.
     */
    public boolean shouldHideTunerView;

    public ItemActionBar(Context context) {
        super(context);
        init();
    }

    public ItemActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Returns a fixed label for times later than now; otherwise returns a relative span whose
     * smallest unit is the minute, built with a fixed flags value. time is in milliseconds.
     */
    public static String formatRelativeTime(Context context, long time) {
        long now = System.currentTimeMillis();
        if (now < time) {
            return "刚刚";
        } else {
            return DateUtils.getRelativeTimeSpanString(time, now,
                    DateUtils.MINUTE_IN_MILLIS, 16400)
                    .toString();
        }
    }

    /**
     * Reads the curation setting, which is false in debug builds whatever the preference says, and
     * pads all four sides by item_space. It inflates the layout into this view before
     * ButterKnife.bind, so the binder's required lookups can find their views.
     */
    public final void init() {
        useSimpleCuration = !FlipboardUtil.isDebug() && FlipboardManager.instance.settingsPrefs.getBoolean("use_simple_curation", false);
        getResources().getDimensionPixelSize(R.dimen.item_space_mini);
        int space2 = getResources().getDimensionPixelSize(R.dimen.item_space);
        setPadding(space2, space2, space2, space2);
        LayoutInflater.from(getContext()).inflate(R.layout.item_action_bar, this);
        ButterKnife.bind(this);
        setBackgroundResource(R.drawable.rich_item_transparent);
    }

    /**
     * Can be called again on the same view with another item; the async callbacks below compare
     * against the item field for that reason.
     */
    public void bind(final Section section, final FeedItem item) {
        String serviceName = item.socialServiceName();
        // Items without a social service name use the default service's config.
        if (serviceName == null) {
            serviceName = "flipboard";
        }
        this.serviceConfig = FlipboardManager.instance.getConfigService(serviceName);
        this.item = item;
        this.section = section;
        authorRemoteId = null;
        // Ad and half-ad posts show the badge and hide the separator dot, or hide both when the
        // style is missing or unknown; other items hide the badge and show the dot.
        if (FeedItemKt.isAdPost(item) || FeedItemKt.isHalfAdPost(item)) {
            if (adIconStyle != null) {
                ExtensionKt.show(adMarkView);
                ExtensionKt.hide(seperatorDotView);
                switch (adIconStyle) {
                    case "light":
                        adMarkView.setBackgroundResource(R.drawable.ad_icon_light);
                        break;
                    case "dark":
                        adMarkView.setBackgroundResource(R.drawable.ad_icon);
                        break;
                    default:
                        ExtensionKt.hide(adMarkView);
                        ExtensionKt.hide(seperatorDotView);
                }
            } else {
                ExtensionKt.hide(adMarkView);
                ExtensionKt.hide(seperatorDotView);
            }

        } else {
            ExtensionKt.hide(adMarkView);
            ExtensionKt.show(seperatorDotView);
        }
        // A zero dateCreated means there is no date; INVISIBLE keeps the date's space in the
        // layout, unlike GONE.
        if (item.dateCreated == 0) {
            dateCreated.setVisibility(INVISIBLE);
        } else {
            seperatorDotView.setVisibility(View.VISIBLE);
            // the date text is formatted on a background scheduler and set on the main thread
            Observable.just(item.dateCreated).map(new Func1<Long, String>() {
                @Override
                public String call(Long dateCreated) {
                    // dateCreated is in seconds, so it is scaled to milliseconds first, e.g. 60
                    // becomes 60000.
                    return formatRelativeTime(getContext(), dateCreated * 1000);
                }
            }).subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<String>() {
                @Override
                public void call(String formattedDateString) {
                    // Drops the text if bind has since been called with a different item.
                    if (ItemActionBar.this.item != item) {
                        return;
                    }
                    dateCreated.setText(formattedDateString);
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    throwable.printStackTrace();
                }
            });
            // Made visible at once; the text is filled in when the formatted string arrives.
            dateCreated.setVisibility(VISIBLE);
        }
        // The author or source label is filled asynchronously on the main thread; a result for an
        // item the view is no longer bound to is ignored.
        FeedItemKt.sourceSectionLink(item, section.isSubFeed()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<FeedSectionLink>() {
            @Override
            public void call(FeedSectionLink sectionLink) {
                if (ItemActionBar.this.item != item) {
                    return;
                }
                // Full ad posts show the item's author display name unchanged.
                if (FeedItemKt.isAdPost(item) && !TextUtils.isEmpty(item.authorDisplayName)) {
                    authorName.setVisibility(VISIBLE);
                    authorName.setText(item.authorDisplayName);
                } else if (FeedItemKt.isHalfAdPost(item) && !TextUtils.isEmpty(item.authorDisplayName)) {
                    authorName.setVisibility(VISIBLE);
                    authorName.setText(item.authorDisplayName);
                    authorName.setTextColor(getResources().getColor(R.color.gray));
                    ExtensionKt.hide(underlineView);
                    // Only the first button's text is used.
                    if (item.flipboardAd != null && item.flipboardAd.getButtons() != null && !item.flipboardAd.getButtons().isEmpty()) {
                        String text = item.flipboardAd.getButtons().get(0).getText();
                        adDownloadView.setText(text);
                        adDownloadView.setVisibility(VISIBLE);
                    } else {
                        adDownloadView.setVisibility(GONE);
                    }
                } else {
                    // Regular items take the name from fallbackAuthorName, given the link's title;
                    // an empty result hides the label and the separator dot.
                    String authorName = FeedItemKt.fallbackAuthorName(item, sectionLink.title);
                    if (TextUtils.isEmpty(authorName)) {
                        ItemActionBar.this.authorName.setVisibility(GONE);
                        ExtensionKt.hide(seperatorDotView);
                    } else {
                        // A non-empty reason text is put in front with a space, e.g. reason "R"
                        // and name "N" give "R N".
                        if (!TextUtils.isEmpty(item.getItemWhy())) {
                            authorName = item.getItemWhy() + " " + authorName;
                        }

                        ItemActionBar.this.authorName.setText(authorName);
                        ItemActionBar.this.authorName.setVisibility(VISIBLE);
                        ExtensionKt.show(seperatorDotView);
                    }

                    // Only a valid link sets authorRemoteId, which makes a click on the name open
                    // that section and shows the underline.
                    if (FeedItemKt.isValid(sectionLink)) {
                        authorRemoteId = sectionLink.remoteid;

                        //下划线的显示逻辑
                        if (authorRemoteId.equals("flipboard/curator%2Fmagazine%2F1KcuSX1fTs6KoT58eM3e5g%3Am%3A8004234341") ||
                                authorRemoteId.equals("flipboard/curator%2Fmagazine%2FhyZThuspRtWWFixnvn085A%3Am%3A6000000006")) {
                            // For these two remote ids the label, underline and dot are all
                            // hidden, and the callback returns before the underline is shown.
                            ExtensionKt.hide(ItemActionBar.this.authorName);
                            ExtensionKt.hide(underlineView);
                            ExtensionKt.hide(seperatorDotView);
                            return;
                        }
                        underlineView.setVisibility(VISIBLE);
                        underlineView.setBackgroundColor(Color.parseColor("#DDDDDD"));
                    } else {
                        underlineView.setVisibility(GONE);
                    }
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                throwable.printStackTrace();
                // On failure the author area is hidden, but only if the view is still bound to the
                // same item.
                if (ItemActionBar.this.item != item) {
                    return;
                }
                ExtensionKt.hide(authorName);
                ExtensionKt.hide(underlineView);
                ExtensionKt.hide(seperatorDotView);
            }
        });
        // Counts are shown when the primary item has a social id or belongs to the default
        // service.
        String service = item.getPrimaryItem().service;
        hasCommentary = item.getPrimaryItem().getSocialId() != null ||
                (service != null && service.equals("flipboard"))
                ? true : false;

        if (hasCommentary) {
            showCommentary(item.getPrimaryItem());
        }
        // The tuning button appears only in cover-stories sections, and only if the caller has not
        // opted out through setShouldHideTunerView.
        if (section.isCoverStories() && !shouldHideTunerView) {
            tunerView.setVisibility(View.VISIBLE);
            tunerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Tracker.onClick(view);
                    // The cast requires the bar to live in a FlipboardActivity, whose bottom sheet
                    // hosts the tuning panel.
                    final FlipboardActivity context = (FlipboardActivity) getContext();
                    final FeedTuningView tuningView = new FeedTuningView("优化你的首页", context);
                    tuningView.setFeedItem(item);
                    tuningView.setDismissAction(new Runnable() {
                        @Override
                        public void run() {
                            context.bottomSheetLayout.dismissSheet();
                        }
                    });
                    UsageEvent.create(UsageEvent.EventAction.enter, UsageEvent.EventCategory.item_manage).submit();
                    // Tuning choices are confirmed in the dismissal callback, not at each change
                    // inside the panel.
                    context.bottomSheetLayout.showWithSheetView(tuningView, null, new OnSheetDismissedListener() {
                        @Override
                        public void onDismissed(BottomSheetLayout bottomSheetLayout) {
                            tuningView.confirmTuning();
                        }
                    });
                }
            });
        } else {
            tunerView.setVisibility(View.GONE);
        }
    }

    public View getViewAt(int x) {
        return null;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (hasCommentary) {
            item.getPrimaryItem().addObserver(this);
            showCommentary(item.getPrimaryItem());
        }
        flippingContainer = ExtensionKt.findParent(this, FlippingContainer.class);
        flippingContainer.addVisibilityListener(visibilityListener);
    }

    @Override
    public void onDetachedFromWindow() {
        // Undoes both registrations made in onAttachedToWindow.
        super.onDetachedFromWindow();
        if (hasCommentary) {
            item.getPrimaryItem().removeObserver(this);
        }
        flippingContainer.removeVisibilityListener(visibilityListener);
    }

    public void setInverted(boolean inverted) {
        // Does nothing when the value is unchanged, so repeated calls leave colours set elsewhere,
        // such as the grey half-ad name, alone.
        if (inverted != this.inverted) {
            this.inverted = inverted;
            dateCreated.setTextColor(getResources().getColor(inverted ? R.color.white : R.color.gray));
            viewedCount.setTextColor(getResources().getColor(inverted ? R.color.white : R.color.more_tile_text));
            authorName.setTextColor(getResources().getColor(inverted ? R.color.white : R.color.gray));
            seperatorDotView.setTextColor(getResources().getColor(inverted ? R.color.white : R.color.gray));
            // The underline colour switches to translucent white, and back to light gray when the bar
            // is no longer inverted.
            underlineView.setBackgroundColor(Color.parseColor(inverted ? "#80FFFFFF" : "#DDDDDD"));
        }
    }

    /**
     * Defers hideOverlappingDate until the container next reports the page visible.
     */
    public void setPendingDateHide() {
        datePendingHide = true;
    }

    /**
     * Leaves the previous text in place when the item has no commentary yet.
     */
    public void showCommentary(HasCommentaryItem item) {
        if (item.commentary != null) {
            viewedCount.setText(ItemSocialDataManager.instance.describeCounts(item.commentary));
        }
    }

    @Override
    public void onCommentaryChanged(HasCommentaryItem item, int descriptor) {
        showCommentary(item);
    }

    public void showDate() {
        this.dateCreated.setVisibility(VISIBLE);
    }


    /**
     * Compares screen x positions: the date overlaps when its right edge plus a 10 px margin
     * passes the count's left edge, e.g. a date at 100 with width 80 and a count at 185 give 190 >
     * 185, so the date and dot are hidden.
     */
    public final void hideOverlappingDate() {
        int[] dateCreatedLoc = new int[2];
        dateCreated.getLocationOnScreen(dateCreatedLoc);
        int[] viewedCountLoc = new int[2];
        viewedCount.getLocationOnScreen(viewedCountLoc);
        boolean overlaps = dateCreatedLoc[0] + dateCreated.getWidth() + 10 >
                viewedCountLoc[0];
        if (overlaps) {
            dateCreated.setVisibility(INVISIBLE);
            seperatorDotView.setVisibility(GONE);
            flippingContainer.markActive();
        }
        // Cleared whether or not anything was hidden, so each request runs the check once.
        datePendingHide = false;
    }

    public void onAuthorNameClicked() {
        // With no section to open, the click is passed to this view's own click handling.
        if (FLTextUtil.isNotEmpty(authorRemoteId)) {
            DeepLinkRouter.instance.openRemoteSection(authorRemoteId, "homefeed");
        } else {
            performClick();
        }
    }

    public void setAdIconStyle(String adIconStyle) {
        this.adIconStyle = adIconStyle;
    }

    public void setShouldHideTunerView(boolean shouldHideTunerView) {
        this.shouldHideTunerView = shouldHideTunerView;
    }
}
