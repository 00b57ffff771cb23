/*
 * Renders one flippable page of a section as a custom ViewGroup. The constructor decides which
 * chrome to add: a header, a tab header with fixed and dynamic tabs, and a status-bar spacer.
 * addItemHolder then collects one item view per template area, and applyItems binds feed items to
 * them by index and sets their padding. setHeaderClickListener builds the header toolbar from page
 * flags that the mode setters must set first. onMeasure and onLayout size and place each item from
 * its fractional template area inside the height left after chrome. onFlipStateChanged logs
 * impressions and prefetches item content once the page settles.
 */
package flipboard.gui.section;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.collection.ArrayMap;
import androidx.core.content.res.ResourcesCompat;

import flipboard.activities.SettingsDensityActivity;
import flipboard.app.FlipboardApplication;
import flipboard.app.HomeTabLayoutManager;
import flipboard.app.flipping.FLViewIntf;
import flipboard.app.flipping.FlippableChild;
import flipboard.app.flipping.FlippingContainer;
import flipboard.cn.R;
import flipboard.gui.FLTextIntf;
import flipboard.gui.actionbar.FLToolbar;
import flipboard.gui.section.item.AudioView;
import flipboard.gui.section.item.GenericSectionItemView;
import flipboard.gui.section.item.PageboxView;
import flipboard.gui.section.item.PostItemView;
import flipboard.gui.section.item.SectionViewHolder;
import flipboard.gui.tabs.FLTabLayout;
import flipboard.gui.view.StatusBarHeightView;
import flipboard.io.NetworkManager;
import flipboard.model.ConfigService;
import flipboard.model.ConfigSetting;
import flipboard.model.FeedItem;
import flipboard.model.FeedItemKt;
import flipboard.model.FeedSectionLink;
import flipboard.model.FlipboardAd;
import flipboard.model.Image;
import flipboard.model.SectionPageTemplate;
import flipboard.model.SidebarGroup;
import flipboard.model.TabNewsFeed;
import flipboard.model.UserService;
import flipboard.service.FlipboardManager;
import flipboard.service.ItemUtil;
import flipboard.service.PreloadWebPageManager;
import flipboard.service.Section;
import flipboard.service.SectionKt;
import flipboard.service.audio.FLAudioManager;
import flipboard.toolbox.JavaUtil;
import flipboard.toolbox.Observer;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.usage.FlipboardUsageManager;
import flipboard.util.ColorFilterUtil;
import flipboard.util.FlipboardUtil;
import flipboard.util.Load;
import flipboard.util.Log;
import flipboard.util.UsageEventUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * One page of a section. Lays out its item views according to the page template,
 * with optional header, tab header and status bar views.
 */
public class SectionPage extends ViewGroup implements FLViewIntf, FlippableChild {

    public final FlipboardManager flipboardManager;
    /**
     * Supplies the template, items, pagebox and franchise metadata. Its transientFlag records that
     * impressions for this group were already logged.
     */
    public final Group group;
    public final SectionPageTemplate pageTemplate;
    public final Section section;
    /**
     * Extra left inset added to the franchise label container in onMeasure when its fixed part is
     * wider than the space beside it.
     */
    public final int containerMargin;
    /**
     * Reassigned in onMeasure from whether orientation is unlocked. The same value then selects
     * template areas in measureItems, onLayout and drawScoreOverlay, so measure must run before
     * layout.
     */
    public boolean tabletLayout;
    public StatusBarHeightView statusBarView;
    public SectionPageItemDividerView itemDividerView;
    public SectionHeaderView headerView;
    public Paint debugPaint;
    public List<FeedItem> items;
    /**
     * Index i here pairs with items.get(i) and with template area i. addItemHolder caps the size
     * at the template's item count.
     */
    public List<SectionViewHolder> itemHolders;
    public FLTabLayout tabLayout;
    public View tabHeaderView;
    public ImageView selectTabIcon;
    public ImageView searchIcon;
    //当前有一些与主题有关联的UI需要加入一个标志以改变样式
    public boolean lightTabTheme;
    /**
     * Index into tabLayout. Zero and one are the two fixed tabs added first, and dynamic feed tabs
     * start at two.
     */
    public int selectedTabIndex;
    /**
     * Debug output only appears when CDN logging is enabled.
     */
    public Log log = Log.createLog("SectionPage", FlipboardUtil.isCdnLogEnabled());
    public Log layoutLog = Log.getLog("layouts");
    /**
     * True only when the first item's subtype is "hapost". It forces light tab colors and an
     * immersive layout that reserves tab header height.
     */
    public boolean isHaPost;
    public String sourceLabel;

    /**
     * Set only by hideHeaderTitle when a toolbar already exists. It forces toolbar dividers hidden
     * in setHeaderClickListener.
     */
    public boolean headerTitleHidden;
    /**
     * When true, setHeaderClickListener skips inflating the standard custom title view.
     */
    public boolean hasCustomTitleView;
    /**
     * Makes the header use light contrast: the inverted toolbar, white text and a white drop
     * arrow.
     */
    public boolean headerBackgroundSet;
    /**
     * Cleared by setDarkHeader and setHeaderBackground so the gradient header background is not
     * applied over a custom page background.
     */
    public boolean headerBackgroundEnabled = true;

    public boolean isOpenedFromThirdParty;
    public boolean hasTitleDivider;
    /**
     * Created at most once and reused, so onDetachedFromWindow removes the same instance that was
     * registered.
     */
    public Observer<Section, Section.Message, Object> sectionObserver;
    public boolean isCoverHeader;
    public boolean isFranchiseHeader;
    public boolean isFullBleedHeader;
    public boolean isImagePage;
    public boolean isVideoPage;
    public boolean isAudioPage;
    public boolean isSectionCover;
    /**
     * Like hasImmersiveLayout, makes layout reserve the tab header's height above the items.
     */
    public boolean isSectionCoverPage;
    /**
     * When set, applyItemPadding keeps only the first item's top padding.
     */
    public boolean firstItemAtEdge;
    public boolean isSectionTilePage;
    public SectionScrubber scrubber;
    /**
     * Shared counter, incremented once for each non-null item passed to logImpressions.
     */
    public AtomicInteger itemDisplayedCounter;
    public View.OnClickListener headerClickListener;
    public boolean isPageboxPage;

    public SectionPage(Context context, Group group, Section section, String sourceLabel) {
        super(context);
        flipboardManager = FlipboardManager.instance;
        containerMargin = getResources().getDimensionPixelSize(R.dimen.container_margin);
        pageTemplate = group.template;
        this.items = group.items;
        this.group = group;
        this.section = section;
        this.sourceLabel = sourceLabel;
        itemHolders = new ArrayList<>();
        setWillNotDraw(false);
        // The header is skipped while the section hides it temporarily, when the group needs a
        // refresh, for dynamic sections, and for cover stories in tab-style root screens unless
        // the group carries franchise metadata.
        if(!(section.hideHeaderTemporarily || group.needsRefresh || section.isDynamicSection || (FlipboardManager.instance.getRootScreenStyle() == FlipboardManager.RootScreenStyle.TAB && section.isCoverStories()&& group.franchiseMeta == null))) {
            headerView = (SectionHeaderView) inflate(getContext(), R.layout.section_header, null);
            addView(headerView);
        }
        // A page counts as a pagebox page only when its pagebox hints name the storyboard or
        // full-page-ad type. Such pages never get the tab header.
        if(!(group.pagebox == null || group.pagebox.getPageboxHints() == null) && (group.pagebox.getPageboxHints().type.equals("pageboxStoryboard") || group.pagebox.getPageboxHints().type.equals("pageboxFullPageAd"))) {
            isPageboxPage = true;
        }
        // Only the first item decides the hapost flag. An empty list or a null subtype leaves it
        // false.
        if(!(items == null || items.isEmpty()) && items.get(0).subtype != null) {
            isHaPost = items.get(0).subtype.equals("hapost");
        }

        // Cover stories, sub-feeds and dynamic sections get the tab header, except on pagebox
        // pages and loading groups.
        if ((section.isCoverStories() || section.isSubFeed() || section.isDynamicSection()) && !isPageboxPage && (group.type != Group.Type.LOADING)) {
            tabHeaderView = inflate(getContext(), R.layout.header_tablayout, null);
            tabLayout = tabHeaderView.findViewById(R.id.header_tab);

            // The two fixed tabs always occupy indexes 0 and 1. Their tags are what getTabIndex
            // matches against.
            tabLayout.addTab(tabLayout.newTab().setText("关注").setTag("SUBSCRIBE"));
            tabLayout.addTab(tabLayout.newTab().setText("推荐").setTag("HOME_FEED"));
            selectTabIcon = tabHeaderView.findViewById(R.id.iv_select_tab);
            searchIcon = tabHeaderView.findViewById(R.id.iv_search);

            // Stays empty when no dynamic tab feeds are known. In that case the dynamic-section
            // branch below looks up the tab index of an empty tag.
            String currentTabSelected = "";
            List<TabNewsFeed> homeTabFeeds = HomeTabLayoutManager.INSTANCE.getTabFeeds();
            if (!(homeTabFeeds == null || homeTabFeeds.isEmpty())) {
                currentTabSelected = HomeTabLayoutManager.INSTANCE.getSelectedTabId();
                for (TabNewsFeed feeds : homeTabFeeds) {
                    // Each dynamic feed becomes a tab tagged with its name, in list order,
                    // starting at index 2.
                    tabLayout.addTab(tabLayout.newTab().setText(feeds.getTitle()).setTag(feeds.getName()));
                }
            }

            // Sub-feeds select the first fixed tab and cover stories the second. A dynamic section
            // selects the manager's current tab by tag. If that tag is "HOME_FEED", the manager's
            // stored index is used, or 2 when it has none, which is the first dynamic tab.
            if (section.isSubFeed()) {
                selectedTabIndex = 0;
            } else if (section.isCoverStories()) {
                selectedTabIndex = 1;
            } else {
                if (!currentTabSelected.equals("HOME_FEED")) {
                    selectedTabIndex = tabLayout.getTabIndex(currentTabSelected);
                } else {
                    HomeTabLayoutManager homeTabLayoutManager = HomeTabLayoutManager.INSTANCE;
                    selectedTabIndex = (homeTabLayoutManager.getSelectedTabIndex() != null) ? homeTabLayoutManager.getSelectedTabIndex() : 2;
                }
            }
            tabLayout.selectTabAt(selectedTabIndex);

            // Every template except the named backup and top-three templates and the choice
            // section cover gets the light tab theme. setIsSectionCoverPage can still force it
            // later.
            boolean isLightTabTheme = !pageTemplate.name.equals("Backup") && !pageTemplate.name.equals("Backup Half Picture") && !pageTemplate.name.equals("Top 3") && !pageTemplate.isChoiceSectionCover();
            setTabLayoutColorTheme(isLightTabTheme);
            addView(tabHeaderView);

            // Until the tab manager has loaded, the tabs and icons are INVISIBLE, keeping their
            // space. setSelectedTab makes them visible again.
            if (section.isSubFeed() || section.isDynamicSection()) {
                if (HomeTabLayoutManager.INSTANCE.isLoaded()) {
                    tabLayout.setVisibility(VISIBLE);
                    selectTabIcon.setVisibility(VISIBLE);
                    searchIcon.setVisibility(VISIBLE);
                } else {
                    tabLayout.setVisibility(INVISIBLE);
                    selectTabIcon.setVisibility(INVISIBLE);
                    searchIcon.setVisibility(INVISIBLE);
                }
            }
        }

        // The status bar spacer is always created and added. It is shown for every section except
        // the cover-stories and sub-feed ids and dynamic sections, and onLayout offsets all
        // content by its height while it is visible.
        statusBarView = new StatusBarHeightView(context);
        statusBarView.setBackgroundColor(context.getResources().getColor(R.color.white));
        addView(statusBarView);
        statusBarView.setVisibility(GONE);
        if(section.getSectionId().equals("auth/flipboard/coverstories") || section.getSectionId().equals("auth/flipboard/subfeed") || section.isDynamicSection()) {
            statusBarView.setVisibility(GONE);
        } else {
            statusBarView.setVisibility(VISIBLE);
        }

        // The overlay paint exists only under trackRunnables, the same flag that dispatchDraw
        // checks. Text size is 10 dp, so a density of 3.0 gives 30 px.
        if (FlipboardManager.instance.trackRunnables) {
            debugPaint = new Paint();
            debugPaint.setTextSize(getResources().getDisplayMetrics().density * 10);
            debugPaint.setColor(0xff00ffff);
            debugPaint.setShadowLayer(5.0f, 3.0f, 3.0f, Color.BLACK);
        }
    }

    /**
     * Stores the flag that setHeaderClickListener reads to choose the light-contrast toolbar, and
     * echoes it back so the caller can chain it.
     */
    public boolean keepHeaderState(boolean keep) {
        headerBackgroundSet = keep;
        return keep;
    }

    /**
     * A "list" item expands to the items in its referredByItems; any other item passes through
     * alone. onFlipStateChanged uses this so impressions are logged for the contents of lists.
     */
    public static Observable<FeedItem> referredItemsOf(final FeedItem item) {
        if (item.isType("list")) {
            return Observable.from(item.referredByItems);
        } else {
            return Observable.just(item);
        }
    }

    /**
     * Two regimes. With orientation unlocked, only left and right padding change, and only on
     * image, video or section cover pages with more than one item. Otherwise every item gets
     * padding from its area and item type, followed by overrides for section covers and
     * edge-anchored first items.
     */
    public void applyItemPadding(int itemSpacing, int edgeSpacing) {
        // This local is true in portrait and shadows the field. It selects template areas for this
        // method only.
        final boolean tabletLayout = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        int size = itemHolders.size();
        if (FlipboardApplication.instance.isOrientationUnlocked()) {
            if (items != null && items.size() > 1) {
                for (int i = 0; i < size; i++) {
                    FeedItem feedItem = items.get(0);
                    if (isSectionCover || feedItem.isImage() || feedItem.isVideo()) {
                        List<SectionPageTemplate.Area> areas = pageTemplate.getAreas(tabletLayout);
                        SectionPageTemplate.Area area = areas.get(i);
                        View view = itemHolders.get(i).getView();
                        int paddingLeft = view.getPaddingLeft();
                        int paddingTop = view.getPaddingTop();
                        int paddingRight = view.getPaddingRight();
                        int paddingBottom = view.getPaddingBottom();
                        int edgePadding = getResources().getDimensionPixelSize(R.dimen.item_space);
                        // An area not starting at the left edge gets inner left padding. One
                        // ending short of the right edge gets inner right padding. For example, x
                        // 0.5 with width 0.5 sums to 1.0, which is not below 0.99, so the right
                        // padding stays as it was.
                        if (area.getX(tabletLayout) > 0) {
                            paddingLeft = edgePadding;
                        }
                        if ((area.getX(tabletLayout) + area.getWidth(tabletLayout)) < .99) {
                            paddingRight = edgePadding;
                        }
                        view.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
                    }
                }
            }
        } else {
            for (int i = 0; i < size; i++) {
                View view = itemHolders.get(i).getView();
                List<SectionPageTemplate.Area> areas = pageTemplate.getAreas(tabletLayout);
                SectionPageTemplate.Area area = areas.get(i);
                FeedItem feedItem = items.get(i);
                if (FlipboardApplication.instance.isOrientationUnlocked() && (feedItem.type == null || feedItem.isImage())) {
                    view.setPadding(0, 0, 0, 0);
                } else if (area.fullBleedLandscape || area.fullBleedPortrait) {
                    if (feedItem.type == null || feedItem.isImage()) {
                        view.setPadding(0, 0, 0, 0);
                    }
                } else if (feedItem.isProfileMagazineCarousel() || feedItem.isVideo() || feedItem.isSection() || feedItem.isAudio()) {
                    view.setPadding(0, 0, 0, 0);
                } else {
                    // Outer edges get edgeSpacing and inner edges itemSpacing, with itemSpacing at
                    // top and bottom. For example, area x 0 width 0.5 gets edgeSpacing left and
                    // itemSpacing right. Area x 0.5 width 0.5 sums to exactly 1, so it gets
                    // itemSpacing left and edgeSpacing right.
                    view.setPadding(area.getX(tabletLayout) == 0 ? edgeSpacing : itemSpacing, itemSpacing, area.getX(tabletLayout) + area.getWidth(tabletLayout) == 1 ? edgeSpacing : itemSpacing, itemSpacing);
                }
            }
            /**
             * Remove the padding of the first item on a section cover
             */
            if (isSectionCover && !(items == null || items.size() <= 0 || items.get(0).type == null || items.get(0).isPost())) {
                itemHolders.get(0).getView().setPadding(0, 0, 0, 0);
            }
            /**
             * Remove the horizontal and bottom padding of the first item
             */
            if (firstItemAtEdge) {
                // Also runs last, so it wins over both the loop and the section cover rule for the
                // first item.
                View view = itemHolders.get(0).getView();
                view.setPadding(0, view.getPaddingTop(), 0, 0);
            }
        }
    }

    /**
     * True only for a post view in a full-width area, on a page with more than one item, in a
     * section whose table of contents is not enumerated, and whose layout places the image on the
     * right. onMeasure uses it to pick which items are re-measured to a shared height.
     */
    public final boolean isImageRightLayout(FeedItem feedItem, SectionPageTemplate.Area area, View view) {
        boolean result = false;
        if (feedItem != null && (view instanceof PostItemView) && (area.width == 1) && items.size() > 1 && !section.getTocSection().enumerated) {
            PostItemView.Layout layout = ((PostItemView) view).getItemLayout().getLayout();
            if (layout != null && (layout == PostItemView.Layout.IMAGE_RIGHT_FULL_HEIGHT || layout == PostItemView.Layout.IMAGE_RIGHT)) {
                result = true;
            }
        }
        return result;
    }

    //切换自动选择tab
    public void setSelectedTab(int index) {
        // Does nothing on pages without a tab header. Otherwise it reverses the INVISIBLE state
        // set while tabs were loading, then selects and records the index.
        if (tabHeaderView != null) {
            tabLayout.setVisibility(VISIBLE);
            selectTabIcon.setVisibility(VISIBLE);
            searchIcon.setVisibility(VISIBLE);
            tabLayout.selectTabAt(index);
            selectedTabIndex = index;
        }
    }

    /**
     * Returns early when magazines are disabled, the user is logged out, or no toolbar exists yet.
     * Authors may edit, and contributors who are not authors may remove themselves. The config
     * flag can turn off editing but not removal.
     */
    public void updateMagazineEditControls(Section section) {
        if (FlipboardManager.instance.isMagazineDisabled()) {
            return;
        }

        if (!flipboardManager.getUser().isLoggedIn()) return;
        if (headerView == null || headerView.getToolbar() == null) {
            return;
        }

        if (section.isMagazine()) {
            boolean canEdit = section.isAuthor(flipboardManager.getUser());
            boolean canRemoveSelf = !canEdit && flipboardManager.getUser().isContributorSection(section);

            if (!FlipboardManager.instance.getConfigSetting().MagazineEditEnabled) {
                canEdit = false;
            }
            headerView.getToolbar().setMenuItemVisible(R.id.section_edit_magazine, canEdit);
            headerView.getToolbar().setMenuItemVisible(R.id.section_remove_self_as_contributor, canRemoveSelf);
        }
    }

    /**
     * Submits one pagebox display event, but only when hints exist. number_items counts the
     * pagebox items left after filterUnfollowedItems, not the raw list.
     */
    public final void submitPageboxUsage() {
        if (group.pagebox != null) {
            SidebarGroup.RenderHints pageboxHints = group.pagebox.getPageboxHints();
            if (pageboxHints != null) {
                UsageEvent usageEvent = UsageEvent.create(UsageEvent.EventAction.pagebox_display, UsageEvent.EventCategory.section)
                        .set(UsageEvent.CommonEventData.section_id, section.getSectionId())
                        .set(UsageEvent.CommonEventData.display_style, pageboxHints.type)
                        .set(UsageEvent.CommonEventData.page_num, pageboxHints.pageIndex)
                        .set(UsageEvent.CommonEventData.type, group.pagebox.usageType);
                if (group.pagebox.items != null) {
                    List<FeedItem> list = FlipboardUtil.filterUnfollowedItems(group.pagebox.items);
                    usageEvent.set(UsageEvent.CommonEventData.number_items, list.size());
                }
                usageEvent.submit();
            }
        }
    }

    /**
     * Always true here. onFlipStateChanged requires it before logging impressions.
     */
    public boolean isPagingEnabled() {
        return true;
    }

    /**
     * This view keeps no internal page state. Its page queries return zero and setCurrentPage and
     * setNextViewIndex ignore their input.
     */
    @Override
    public int getPageCount() {
        return 0;
    }

    @Override
    public int getCurrentPage() {
        return 0;
    }

    @Override
    public void setCurrentPage(int page) {
    }

    @Override
    public void setNextViewIndex(int index) {

    }

    @Override
    public View getView() {
        return this;
    }

    /**
     * Draws the page and then the scrubber for the parent's pageIndex. The parent must be a
     * FlippingContainer, or the cast throws ClassCastException.
     */
    @Override
    public void drawWithScrubber(Canvas canvas, int expand) {
        draw(canvas);
        final FlippingContainer parent = (FlippingContainer) getParent();
        if (scrubber != null) {
            scrubber.drawForPage(canvas, parent.pageIndex);
        }
    }

    /**
     * Called on flip changes. Impression logging and load timing happen only the first time page 0
     * settles for this group, pagebox usage every time page 0 settles, and prefetching whenever
     * the page settles within the preload window.
     */
    @Override
    public void onFlipStateChanged(boolean isSettled, final int page) {
        if (isSettled && page == 0 && isPagingEnabled()) {
            if (!group.transientFlag) {
                // getAndSet(false) consumes the flag, so the time-to-content timing is sent once
                // per section however many pages settle.
                if (section.getSectionTimeToDisplayContent.getAndSet(false)) {
                    long duration = SystemClock.elapsedRealtime() - section.sectionStartTime;
                    FlipboardUsageManager.submitPerformanceTiming(UsageEvent.EventAction.timing, "cover_stories_load_time_to_content", null, section.getSectionId(), section.getPartnerId(), null, null, duration);
                    if (FlipboardApplication.instance.startupDuration > 0) {
                        FlipboardUsageManager.submitPerformanceTiming(UsageEvent.EventAction.timing, "application_create", null, section.getSectionId(), section.getPartnerId(), null, null, FlipboardApplication.instance.startupDuration);
                        // Zeroing the startup duration makes the application-create timing report
                        // at most once per process.
                        FlipboardApplication.instance.startupDuration = 0;
                    }
                }
                // Lists are flattened into their referred items on the computation scheduler and
                // collected into one list, so logImpressions receives every item in a single call.
                Observable.from(items)
                        .subscribeOn(Schedulers.computation())
                        .flatMap(new Func1<FeedItem, Observable<FeedItem>>() {

                            @Override
                            public Observable<FeedItem> call(FeedItem item) {
                                return SectionPage.referredItemsOf(item);
                            }

                        })
                        .toList()
                        .subscribe(new Action1<List<FeedItem>>() {

                            @Override
                            public void call(List<FeedItem> list) {
                                logImpressions(list);
                            }

                        });
                // Set right after subscribing, so a later settle on page 0 for the same group does
                // not log impressions again.
                group.transientFlag = true;
            }
        }
        if (page == 0 && isSettled) {
            if (group.isPageboxAdded()) {
                submitPageboxUsage();
            }
        }
        final ConfigSetting configSetting = FlipboardManager.instance.getConfigSetting();
        // The window comes from config and is smaller or larger depending on whether the network
        // is metered. The Wi-Fi value is cast to int.
        final int windowSize = (NetworkManager.instance.isMetered()) ? configSetting.PreloadItemContentWindowCellular : (int) configSetting.PreloadItemContentWindowWifi;
        // For example, a window of 2 prefetches when page is anywhere from -2 to 2. Each item goes
        // through ItemUtil.prefetchAction off the main thread.
        if (Math.abs(page) <= windowSize && isSettled) {
            Observable.from(items)
                    .subscribeOn(Schedulers.computation())
                    .subscribe(ItemUtil.prefetchAction);
        }
    }

    @Override
    public void dispatchDraw(@NonNull Canvas canvas) {
        super.dispatchDraw(canvas);
        // debugPaint is only created under trackRunnables, so this guard must stay in front of
        // drawScoreOverlay.
        if (FlipboardManager.instance.trackRunnables) {
            if (layoutLog.isEnabled()) {
                drawScoreOverlay(canvas);
            }
        }
    }

    /**
     * Holders beyond the template's item count are logged and dropped. When the last slot fills, a
     * divider overlay is added once, since later calls return early. The header and tab header are
     * then raised above it in child order.
     */
    public void addItemHolder(SectionViewHolder viewHolder) {
        if (itemHolders.size() >= pageTemplate.getNumberOfItems()) {
            Log.main.warning("Too many items added to page, max allowed: %d", pageTemplate.getNumberOfItems());
            return;
        }
        itemHolders.add(viewHolder);
        addView(viewHolder.getView());
        if (itemHolders.size() == pageTemplate.getNumberOfItems()) {
            if (!isSectionTilePage) {
                itemDividerView = new SectionPageItemDividerView(getContext());
                itemDividerView.setData(pageTemplate, items, itemHolders, isSectionCover);
                addView(itemDividerView);
            }
            // keep the header views in front of the divider view
            if (headerView != null) {
                bringChildToFront(headerView);
            }
            if (tabHeaderView != null) {
                bringChildToFront(tabHeaderView);
            }
        }
    }

    /**
     * Builds the header toolbar, so the header mode setters, setDarkHeader, keepHeaderState and
     * hideHeaderTitle must run before it. Does nothing on pages without a header view. Besides
     * storing the listener, it chooses the header contrast, binds franchise or cover headers,
     * configures menu items, the follow button, the title or masthead logo, and dividers.
     */
    public void setHeaderClickListener(View.OnClickListener headerClickListener) {
        this.headerClickListener = headerClickListener;
        if (headerView == null) {
            return;
        }
        // Dividers are hidden when the title is hidden, on non-cover image pages, or when the user
        // preference asks for it. The franchise-title branch below can turn them back on.
        boolean hideDividers = headerTitleHidden || !isSectionCover && isImagePage || flipboardManager.settingsPrefs.getBoolean("pref_key_hide_fullbleed_dividers", false);
        String franchiseTitle = (group.franchiseMeta != null && group.franchiseMeta.title != null) ? group.franchiseMeta.title.toUpperCase() : null;
        // Light contrast, meaning white text on a darker background, applies when a header
        // background was set, or on a section cover whose header is not full-bleed.
        boolean isHeaderContrastColorLight = headerBackgroundSet || isSectionCover && !isFullBleedHeader;
        // Branches are checked in this order: franchise mode, cover mode, no franchise title, then
        // a franchise title taken from the group. Cover mode always forces light contrast and
        // hidden dividers.
        if (isFranchiseHeader) {
            headerView.bindSection(section);
        } else if (isCoverHeader) {
            headerView.bindSection(section);
            hideDividers = true;
            isHeaderContrastColorLight = true;
        } else if (JavaUtil.isBlank(franchiseTitle)) {
            // The top gradient is used only for light contrast on a header that is not full-bleed
            // and whose background was not replaced.
            if (isHeaderContrastColorLight && !isFullBleedHeader && headerBackgroundEnabled) {
                headerView.setBackgroundResource(R.drawable.top_text_gradient);
            }
        } else {
            // Recolors the status bar spacer to the franchise header's background color when
            // render hints are present.
            FeedItem labelItem = group.franchiseMeta.item;
            String titleAccent = labelItem.reason != null ? labelItem.reason.text : null;
            if (labelItem.groupRenderHints != null) {
                int backgroundColor = ColorFilterUtil.parseHexColor(labelItem.groupRenderHints.headerBackgroundColor);
                statusBarView.setBackgroundColor(backgroundColor);
            }
            headerView.bindFranchiseHeader(
                    franchiseTitle,
                    group.franchiseMeta.title,
                    section.getRemoteId(),
                    group.franchiseMeta.remoteId,
                    labelItem.groupRenderHints,
                    titleAccent,
                    labelItem);
            hideDividers = false;
            isHeaderContrastColorLight = true;
        }
        // No toolbar is built for cover stories in a tab-style root screen. The rest of this
        // method configures that toolbar.
        if (!(FlipboardManager.instance.getRootScreenStyle() == FlipboardManager.RootScreenStyle.TAB && section.isCoverStories())) {
            //actionbar
            int layoutId = isHeaderContrastColorLight ? R.layout.toolbar_inverted : R.layout.toolbar_regular;
            final FLToolbar toolbar = (FLToolbar) LayoutInflater.from(getContext()).inflate(layoutId, this, false);
            headerView.setToolbar(toolbar);

            // A magazine cover hides the menu and follow button and later marks the page as a
            // section cover.
            final boolean magazineCover = group.type == Group.Type.SECTION_COVER;

            toolbar.setAllowMenuToDispaly(!magazineCover);
            if (flipboardManager.getUser().isLoggedIn()) {
                toolbar.inflateMenu(R.menu.section_screen);
                toolbar.addOptionsItemHandler();

                // In debug builds, magazines always show the search item. When orientation is
                // unlocked it is moved to the overflow menu.
                boolean hackyProminenceDisplay = FlipboardManager.instance.trackRunnables && section.isMagazine();
                boolean showSearchMenuItem = FlipboardApplication.instance.isOrientationLocked();
                toolbar.setMenuItemVisible(R.id.section_open_search, showSearchMenuItem || hackyProminenceDisplay);
                if (hackyProminenceDisplay && !showSearchMenuItem) {
                    toolbar.setMenuItemShowAsAction(R.id.section_open_search, MenuItem.SHOW_AS_ACTION_NEVER);
                }
                toolbar.setMenuItemVisible(R.id.clear_viewed_history, section.isViewedHistorySection());
                toolbar.setMenuItemVisible(R.id.audio_controls, FLAudioManager.instance != null && FLAudioManager.instance.isActive());
                toolbar.setMenuItemVisible(R.id.section_open_content_drawer, FlipboardManager.instance.getRootScreenStyle() == FlipboardManager.RootScreenStyle.TOC);

                // These items are hidden here. showShareSectionItem can reveal the share item
                // later for public magazine covers.
                toolbar.setMenuItemVisible(R.id.section_share_section, false);
                toolbar.setMenuItemVisible(R.id.section_reset_cover_magazine, false);
                toolbar.setMenuItemVisible(R.id.section_flip_into, false);
                toolbar.setMenuItemVisible(R.id.section_open_compose, false);
                toolbar.setMenuItemVisible(R.id.section_sync_offline, false);

                toolbar.setMenuItemVisible(R.id.create_deep_link, FlipboardUtil.isCdnLogEnabled());
                if (FlipboardManager.instance.trackRunnables) {
                    toolbar.addMenuItem(0, "Layout: " + pageTemplate.name);
                }
                String contentService = section.getContentService();
                // Web link titles become menu items, and their URLs are keyed by title hashCode.
                // openMappedUrl finds a URL from the clicked item's title hash, so two links with
                // the same title resolve to the later URL.
                final ArrayMap<Integer, String> urls = new ArrayMap<>();
                for (UserService.WebLink webLink : FlipboardManager.instance.getUser().getWebLinks(contentService)) {
                    toolbar.addMenuItem(0, webLink.title);
                    urls.put(webLink.title.hashCode(), webLink.url);
                }

                if (!urls.isEmpty()) {
                    toolbar.addMenuItemClickListener(new androidx.appcompat.widget.Toolbar.OnMenuItemClickListener() {

                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            return openMappedUrl(urls, item);
                        }

                    });
                }
            }
            // Skipped once hideHeaderTitle has run, even if that call happened before any toolbar
            // existed.
            if (!hasCustomTitleView) {
                toolbar.setCustomTitleView(R.layout.section_title_view);
            }
            toolbar.inflateDebugMenu();
            if (magazineCover) {
                if (section.isPublicMagazine() && FlipboardManager.instance.getConfigSetting().SECTION_SHARE_ENABLED) {
                    showShareSectionItem();
                }
                // Marking the page as a section cover here changes later padding, measuring and
                // layout of the top-row items.
                isSectionCover = true;
                updateMagazineEditControls(section);
            } else {
                toolbar.setMenuItemVisible(R.id.section_edit_magazine, false);
                toolbar.setMenuItemVisible(R.id.section_remove_self_as_contributor, false);
            }
            // Muting is offered only on profile covers whose metadata has a profile section link.
            // A missing link is counted as an unwanted event.
            boolean canMute = false;
            if (group.type == Group.Type.PROFILE_COVER) {
                if (section.getMeta().profileSectionLink != null) {
                    canMute = true;
                } else {
                    FlipboardUsageManager.submitPerformanceCount(UsageEvent.EventAction.unwanted, "profile_has_null_profile_section_link", 1);
                }
            }


            toolbar.setMenuItemVisible(R.id.section_mute_user, canMute);
            toolbar.setMenuItemVisible(R.id.section_block_user_toggle, section.isFlipboardProfile() && !section.isCurrentUserProfile());
            toolbar.setMenuItemTitle(R.id.section_block_user_toggle, getContext().getString(section.isBlocked() ? R.string.unblock_user_with_name : R.string.block_user_with_name, section.getTitle()));

            boolean isPrivateProfile = section.hasNoContentDisplayStyle("privateProfile");
            // Three outcomes. Authors, or owners of this magazine when flip compose is enabled,
            // get compose and no follow button. Followable sections that are not private, blocked
            // or smix get the follow link. Everything else gets neither.
            if (FlipboardManager.instance.getConfigSetting().MagazineFlipComposeEnabled && (section.isAuthor(FlipboardManager.instance.getUser())
                    || section.isMagazine() && FlipboardManager.instance.getUser().getMagazine(section.getRemoteId()) != null)) {
                toolbar.setFollowButtonVisibility(GONE);
                toolbar.setMenuItemVisible(R.id.menu_flip_compose, true);
            } else if (section.canFollow() && !section.isAuthor(FlipboardManager.instance.getUser()) && !isPrivateProfile && !section.isBlocked() && !SectionKt.isSmixSection(section.getRemoteId())) {
                toolbar.setFollowSectionLink(new FeedSectionLink(section, section.getFeedType()), sourceLabel);
                toolbar.setMenuItemVisible(R.id.menu_flip_compose, false);
            } else {
                toolbar.setFollowButtonVisibility(GONE);
                toolbar.setMenuItemVisible(R.id.menu_flip_compose, false);
            }
            if (magazineCover) {
                toolbar.setFollowButtonVisibility(GONE);
            }

            int textColor = isHeaderContrastColorLight ? getResources().getColor(R.color.text_white) : getResources().getColor(R.color.text_black);
            // The title view is hidden on home feed covers, but it is still wired up below.
            if (group.homeFeedCover) {
                View v = toolbar.getTitleView();
                if (v != null) {
                    v.setVisibility(GONE);
                }
            }
            View titleView = toolbar.getTitleView();
            if (titleView != null) {
                titleView.setOnClickListener(headerClickListener);
                ConfigService service = FlipboardManager.instance.getConfigService(section.getContentService());

                FLTextIntf intf = (FLTextIntf) findViewById(R.id.header_title);

                Section.Meta meta = section.getMeta();
                // The masthead variant matches the header contrast, so a light-contrast header
                // uses the light logo.
                Image themedMasthead = isHeaderContrastColorLight ? meta.mastheadLogoLight : meta.mastheadLogoDark;

                // A logo from a server-provided service replaces the title text. Otherwise the
                // title text is shown and kept current through the section observer.
                if (service.fromServer && themedMasthead != null && themedMasthead.hasValidUrl()) {
                    // section has a custom logo; show that instead of title text
                    ImageView image = (ImageView) findViewById(R.id.header_title_image);
                    Load.with(getContext())
                            .load(themedMasthead)
                            .into(image);
                    image.setVisibility(View.VISIBLE);
                    intf.setVisibility(View.GONE);
                } else {
                    // section does not have a logo; show title text
                    intf.setText(section.getTitle());
                    if (sectionObserver == null) {
                        sectionObserver = new Observer<Section, Section.Message, Object>() {

                            @Override
                            public void onStateChanged(Section section, Section.Message message, Object value) {
                                onSectionTitleUpdated(intf, section, message, value);
                            }

                        };
                    }
                    section.addObserver(sectionObserver);
                    intf.setTextColor(textColor);
                }

                final ImageView lbDropArrow = (ImageView) titleView.findViewById(R.id.header_drop_arrow);
                // Arrow visibility is resolved asynchronously from the section's sub-section data.
                updateFranchiseArrow();
                Drawable dropArrow = ResourcesCompat.getDrawable(getResources(), R.drawable.abc_spinner_mtrl_am_alpha, null);
                // The drop arrow is tinted opaque white for a light-contrast header and opaque
                // black otherwise.
                dropArrow = ColorFilterUtil.tintDrawable(dropArrow, isHeaderContrastColorLight ? 0xFFFFFFFF : 0xFF000000);
                lbDropArrow.setImageDrawable(dropArrow);

                if (isHeaderContrastColorLight) {
                    titleView.setTag("use_white_icons");
                }
            }
            toolbar.setDividerEnabled(!hideDividers);
            toolbar.setNavigationFlags(!isOpenedFromThirdParty, hasTitleDivider);
            // Hidden for logged-in users when the section has no checkout URL.
            if (flipboardManager.getUser().isLoggedIn() && section.getMeta().ecommerceCheckoutURL == null) {
                toolbar.setMenuItemVisible(R.id.section_shopping_cart, false);
            }

            String densityPreference = SettingsDensityActivity.getProminenceLabel(section.getProminenceOverride(), true);
            toolbar.setMenuItemTitle(R.id.section_item_prominence_override, flipboardManager.getResources2().getString(R.string.prominence_override_density_display) + ": " + densityPreference);

            // Debug-only menu entries are removed outside trackRunnables builds.
            if (!flipboardManager.trackRunnables) {
                toolbar.removeMenuItem(R.id.section_fake_refresh_new_items);
                toolbar.removeMenuItem(R.id.section_insert_native_ad);
            }
        }
    }

    /**
     * Binds items to holders by index and throws if no section is set. Extra items without a
     * holder only print a stack trace, and extra holders stay unbound. It then syncs audio views
     * with the current playback and applies padding, so holders must already be added.
     */
    public void applyItems() {
        if (section == null) {
            throw new IllegalStateException("Section must be set before applying items");
        }

        int numberOfItems = items.size();
        int itemViewHolders = itemHolders.size();
        for (int i = 0; i < numberOfItems; i++) {
            FeedItem feedItem = items.get(i);
            if (i < itemViewHolders) {
                SectionViewHolder viewHolder = itemHolders.get(i);
                viewHolder.bind(section, feedItem);
                if (viewHolder instanceof PageboxView) {
                    ((PageboxView) viewHolder).setPagebox(group.pagebox);
                }
            } else {
                new IllegalStateException("SectionPage: number of itemViewHolders mismatch with number of items").printStackTrace();
            }
        }

        FLAudioManager audioManager = FLAudioManager.instance;

        // Audio views are refreshed only while the audio manager is playing or buffering. Stopped
        // or paused state is not pushed here.
        if (audioManager != null && (audioManager.isPlaying() || audioManager.isBuffering())) {
            FLAudioManager.AudioState state = audioManager.isPlaying() ? FLAudioManager.AudioState.PLAYING : FLAudioManager.AudioState.BUFFERING;
            FeedItem audioItem = audioManager.getCurrentItem();
            updateAudioState(state, audioItem);
        }

        // Image, video and audio pages use one image-page margin for both inner and edge spacing.
        // Other pages use separate between-item and outside dimensions.
        if(isImagePage || isVideoPage || isAudioPage) {
            applyItemPadding(getResources().getDimensionPixelSize(R.dimen.section_item_image_page_margin), getResources().getDimensionPixelSize(R.dimen.section_item_image_page_margin));
        } else applyItemPadding(getResources().getDimensionPixelSize(R.dimen.section_item_between), getResources().getDimensionPixelSize(R.dimen.section_item_outside));
    }

    /**
     * Needs a toolbar, its title view and a drop arrow view, otherwise it does nothing. The title
     * view background is only changed when sub-sections exist and is never reset.
     */
    public void updateFranchiseArrow() {
        //franchise header 上有无箭头
        if (headerView != null && headerView.getToolbar() != null) {
            View v = headerView.getToolbar().getTitleView();
            if (v != null) {
                final ImageView lbDropArrow = (ImageView) v.findViewById(R.id.header_drop_arrow);
                if (lbDropArrow != null) {
                    final View titleView = v;
                    section.hasSubSectionData().subscribe(new Action1<Boolean>() {

                        @Override
                        public void call(Boolean hasSubSections) {
                            lbDropArrow.setVisibility(hasSubSections ? View.VISIBLE : View.GONE);
                            if (hasSubSections) {
                                titleView.setBackgroundResource(R.drawable.rich_item_white);
                            }
                        }

                    });
                }
            }
        }
    }

    /**
     * Debug overlay drawing each item's grid score and reason at its vertical centre, 50 px in
     * from its left. The height excludes the action bar. It stops when areas outnumber holders,
     * and it reads items at the same index, so items must be at least as many as holders.
     */
    public void drawScoreOverlay(Canvas canvas) {
        if (itemHolders.isEmpty()) {
            return;
        }
        int width = canvas.getWidth();
        int height = canvas.getHeight() - getResources().getDimensionPixelSize(R.dimen.action_bar_height);
        int i = 0;
        List<SectionPageTemplate.Area> areas = pageTemplate.getAreas(tabletLayout);
        for (SectionPageTemplate.Area area : areas) {
            if (i >= itemHolders.size()) {
                break;
            }
            SectionViewHolder viewHolder = itemHolders.get(i);
            View item = viewHolder.getView();
            StringBuilder reason = new StringBuilder();
            float gridScore = Group.scoreItem(width, height, area, section, items.get(i), tabletLayout, reason);
            String overlay = "Score: " + gridScore + " why: " + reason.toString();
            canvas.drawText(overlay, item.getX() + 50, item.getY() + (item.getHeight() / 2), debugPaint);
            i++;
        }
    }

    /**
     * Has effect only once a toolbar exists and the user is logged in.
     */
    public void showShareSectionItem() {
        // show the share item in the header toolbar
        if (headerView != null) {
            if (headerView.getToolbar() != null) {
                if (flipboardManager.getUser().isLoggedIn()) {
                    headerView.getToolbar().setMenuItemVisible(R.id.section_share_section, true);
                }
            }
        }
    }

    //  ------------------------------------------------------------------------------------------
    //  Utils
    //  ------------------------------------------------------------------------------------------

    public void hideTabLayout() {
        // INVISIBLE rather than GONE keeps the tab header's measured height, so layout does not
        // shift.
        if (tabHeaderView != null) {
            tabLayout.setVisibility(INVISIBLE);
            selectTabIcon.setVisibility(INVISIBLE);
            searchIcon.setVisibility(INVISIBLE);
        }
    }

    /**
     * Every holder showing an equal item is replaced in place by a flagged placeholder carrying
     * the given message. Removing and re-inserting at the same index keeps the holder count and
     * the area mapping. The items list is not changed.
     */
    public void replaceItemWithFlagged(FeedItem feedItem, int flaggedStringId) {
        int count = itemHolders.size();
        for (int i = 0; i < count; i++) {
            SectionViewHolder itemHolder = itemHolders.get(i);
            FeedItem currentItem = itemHolder.getItem();
            if (currentItem != null && currentItem.equals(feedItem)) {
                itemHolders.remove(itemHolder);
                removeView(itemHolder.getView());
                SectionViewHolder flaggedView = new GenericSectionItemView(getContext(), this, R.layout.flagged_item);
                ((FLTextIntf) flaggedView.getView().findViewById(R.id.removed_text)).setText(getResources().getString(flaggedStringId));
                itemHolders.add(i, flaggedView);
                addView(flaggedView.getView());
            }
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Observer<Section, Section.Message, Object> observer = sectionObserver;
        if (observer != null) {
            section.removeObserver(observer);
            sectionObserver = null;
        }
    }

    /**
     * Returns true only when the item's title hash is mapped. The context must be an Activity, or
     * the cast throws.
     */
    private boolean openMappedUrl(ArrayMap<Integer, String> urls, MenuItem item) {
        boolean handled = false;
        if (item.getTitle() != null && urls.containsKey(item.getTitle().hashCode())) {
            String url = urls.get(item.getTitle().hashCode());
            FlipboardUtil.openDetailUrl((Activity) getContext(), url, false);
            handled = true;
        }
        return handled;
    }

    public void setIsOpenedFromThirdParty(final boolean isOpenedFromThirdParty) {
        this.isOpenedFromThirdParty = isOpenedFromThirdParty;
    }

    public void setItemDisplayedCounter(AtomicInteger counter) {
        itemDisplayedCounter = counter;
    }

    /**
     * For each non-null item, handles ad impressions, removes its content URL from the web preload
     * queue, logs a display event for non-cover posts, increments the shared counter and counts
     * rate-me displays in preferences.
     */
    public void logImpressions(List<FeedItem> feedItems) {
        for (FeedItem impressed : feedItems) {
            if (impressed != null) {
                log.debug("开始进行展示");
                if (FeedItemKt.isAdPost(impressed) || FeedItemKt.isHalfAdPost(impressed)) {
                    FlipboardAd flipboardAd = impressed.flipboardAd;
                    // Ads that are full page or fixed skip impression usage here. Every ad post
                    // still notifies the ad manager below.
                    if (flipboardAd != null && (!flipboardAd.isFullPageAd() && !flipboardAd.isFixedAd())) {
                        // submit impression usage for ads that are neither full page nor fixed
                        flipboardAd.submitImpressionUsage(section);
                    }

                    if (FlipboardUtil.isCdnLogEnabled()) {
                        layoutLog.debug("ad_impression " + impressed.id + ";title=" + impressed.getTitle());
                    }

                    section.getFlipboardAdManager().onAdDisplayed(impressed.flipboardAd);
                }
                // Uses the original item when the primary item is a copy of one.
                FeedItem item = impressed.getPrimaryItem();
                FeedItem original = item.getOriginal();
                if (original != item) {
                    item = original;
                }
                List<Map<String, String>> itemIds = new ArrayList<>();
                Map<String, String> itemIdData = new ArrayMap<>();
                itemIdData.put("id", item.id);
                itemIdData.put("serviceId", item.service);
                itemIds.add(itemIdData);

                // Video posts with video content use the video URL. Every other item uses its
                // source URL.
                String contentUrl = impressed.isVPost() && impressed.videoContent != null
                        ? impressed.videoContent.getVideourl()
                        : impressed.getSourceURL();
                PreloadWebPageManager.instance.removePreloadItem(contentUrl);

                if (!impressed.isSectionCover() && impressed.isPost()) {
                    UsageEventUtils.Companion.logSectionItemDisplay(
                            section.getSectionId(),
                            "homefeed",
                            impressed.type,
                            impressed.type,
                            contentUrl,
                            impressed.id,
                            true);
                }
                if (itemDisplayedCounter != null) {
                    itemDisplayedCounter.incrementAndGet();
                }

                // count how often the rate-me item has been shown
                if (impressed.isRateMe()) {
                    // Read, increment and write back. A missing key starts at 0, so the first
                    // display stores 1.
                    int rateMeShownCount = FlipboardManager.instance.settingsPrefs.getInt("rate_me_shown_count", 0) + 1;
                    FlipboardManager.instance.settingsPrefs.edit().putInt("rate_me_shown_count", rateMeShownCount).apply();
                }
            }
        }
    }

    /**
     * With heightForRight 0, every holder is measured. With a nonzero value, only image-right post
     * views are re-measured and receive that height through setIndex. Sizes are area fractions of
     * the given width and height, clamped so a view never extends past the page.
     */
    public final void measureItems(int widthSize, int heightSize, List<SectionViewHolder> holders, int heightForRight) {
        boolean postProcessRightImages = heightForRight != 0;
        int size = holders.size();
        for (int i = 0; i < size; i++) {
            View view = holders.get(i).getView();
            SectionPageTemplate.Area area = pageTemplate.getAreas(tabletLayout).get(i);
            FeedItem feedItem = items.get(i);
            // if post processing items, don't reprocess already processed views
            if (postProcessRightImages && !isImageRightLayout(feedItem, area, view)) {
                continue;
            }
            // For example, width fraction 0.5 of 1080 is 540, and height fraction 0.25 of 1600 is
            // 400. Casting truncates the fraction.
            int width = (int) (area.getWidth(tabletLayout) * widthSize);
            int height = (int) (area.getHeight(tabletLayout) * heightSize);
            int availableHeight = heightSize;
            // On a section cover, top-row items extend under the visible header. Both their height
            // and the clamp limit grow by the header's measured height.
            if (isSectionCover && area.getY(tabletLayout) == 0 && headerView != null && headerView.getVisibility() != GONE) {
                height += headerView.getMeasuredHeight();
                availableHeight += headerView.getMeasuredHeight();
            }
            int x = (int) (area.getX(tabletLayout) * widthSize);
            int y = (int) (area.getY(tabletLayout) * heightSize);
            // For example, an area at x 540 with width 600 on a 1080 page is cut to 540, so
            // rounding or oversized areas cannot overflow the page.
            width = Math.min(widthSize - x, width);
            height = Math.min(availableHeight - y, height);

            if (postProcessRightImages) {
                ((PostItemView) view).getItemLayout().setIndex(heightForRight);
            }
            view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }

    public void updateAudioState(FLAudioManager.AudioState audioState, FeedItem audioItem) {
        // Only AudioView holders are updated. Other holders ignore playback changes.
        for (SectionViewHolder holder : itemHolders) {
            View view = holder.getView();
            if (view instanceof AudioView) {
                ((AudioView) view).updatePlaybackState(audioState, audioItem);
            }
        }
    }

    /**
     * Updates the title only at the end of an update, for a section with the same remote id, and
     * when the new title is non-null and differs from what is shown. The text is set on the main
     * thread.
     */
    private void onSectionTitleUpdated(final FLTextIntf titleView, final Section sectionUpdated, Section.Message msg, Object value) {
        final boolean endUpdate = msg == Section.Message.END_UPDATE;
        final boolean isSameSection = sectionUpdated.getRemoteId() != null && sectionUpdated.getRemoteId().equals(section.getRemoteId());
        final String newTitle = sectionUpdated.getTitle();
        final boolean titleIsDifferent = newTitle != null && !newTitle.equals(titleView.getText());

        if (endUpdate && isSameSection && titleIsDifferent) {
            flipboardManager.runOnMainThread(new Runnable() {

                @Override
                public void run() {
                    setTitleText(titleView, newTitle);
                }

            });
        }
    }

    /**
     * Disables the gradient header and sets the flag read for header contrast. The page becomes
     * black only for a dark header outside section covers; otherwise resource 0 clears the
     * background.
     */
    public boolean setDarkHeader(boolean isDarkHeader) {
        this.headerBackgroundSet = isDarkHeader;
        this.headerBackgroundEnabled = false;
        this.setBackgroundResource(isDarkHeader && group.type != Group.Type.SECTION_COVER ? R.color.true_black : 0);
        return isDarkHeader;
    }

    /**
     * hasCustomTitleView is set even without a toolbar, so a later setHeaderClickListener skips
     * the custom title. headerTitleHidden is set only when a toolbar was present.
     */
    public void hideHeaderTitle() {
        this.hasCustomTitleView = true;
        if (headerView != null && headerView.getToolbar() != null) {
            View titleView = headerView.getToolbar().getTitleView();
            if (titleView != null) {
                titleView.setVisibility(View.GONE);
            }
            this.headerTitleHidden = true;
        }
    }
    /**
     * The colored page background shows through the header, so the gradient is disabled and the
     * header is treated as light contrast.
     */
    public void setHeaderBackground(int color) {
        this.headerBackgroundSet = true;
        this.headerBackgroundEnabled = false;
        this.setBackgroundColor(color);
    }

    /**
     * Cover pages force the light tab theme, except for dynamic sections, and make layout reserve
     * the tab header height.
     */
    public void setIsSectionCoverPage(boolean isSectionCoverPage) {
        this.isSectionCoverPage = isSectionCoverPage;
        if(tabHeaderView != null && !section.isDynamicSection) {
            setTabLayoutColorTheme(true);
        }
    }

    public void setIsSectionTilePage(boolean isSectionTilePage) {this.isSectionTilePage = isSectionTilePage;}

    public void setIsImagePage(boolean isImagePage) {
        this.isImagePage = isImagePage;
    }

    public void setIsVideoPage(boolean isVideoPage) {
        this.isVideoPage = isVideoPage;
    }

    public void setIsAudioPage(boolean isAudioPage) {
        this.isAudioPage = isAudioPage;
    }

    public void setScrubber(SectionScrubber scrubber) {
        this.scrubber = scrubber;
    }

    /**
     * Must run before setHeaderClickListener to take effect there. It hides the title, treats the
     * header as full-bleed cover, clears the section cover flag, and through setDarkHeader(false)
     * clears the page background and disables the gradient.
     */
    public void setCoverHeaderMode() {
        hideHeaderTitle();
        this.isFullBleedHeader = true;
        this.isCoverHeader = true;
        this.headerTitleHidden = true;
        isSectionCover = false;
        this.setDarkHeader(false);
    }

    public void setFranchiseHeaderMode() {
        // Same sequence as cover mode, but marks the franchise header. setHeaderClickListener then
        // binds the section without forcing light contrast or hidden dividers.
        hideHeaderTitle();
        this.isFullBleedHeader = true;
        isFranchiseHeader = true;
        isSectionCover = false;
        this.setDarkHeader(false);
    }

    /**
     * Static so the section observer can update a title view without touching page state.
     */
    public static void setTitleText(FLTextIntf titleView, String newTitle) {
        titleView.setText(newTitle);
    }

    //根据不同模板导致顶部有无距离
    public boolean hasImmersiveLayout() {
        // These named templates and hapost pages reserve the tab header's height above the items
        // in onMeasure and onLayout.
        return  pageTemplate.name.equals("Top 3 Not Immersive") ||
                pageTemplate.name.equals("Party of 4") ||
                pageTemplate.name.equals("Top 2 DaV") ||
                pageTemplate.name.equals("Top 3 DaV") || isHaPost;
    }

    /**
     * tabLayout and the icons must exist, so callers only invoke this when a tab header was
     * inflated. Hapost pages get light colors whatever the argument.
     */
    public void setTabLayoutColorTheme(boolean isLightTheme) {
        lightTabTheme = isLightTheme;
        if (isLightTheme || isHaPost) {
            tabLayout.setTabTextColors(getResources().getColor(R.color.color_4D444444), getResources().getColor(R.color.tab_layout_selected_color));
            selectTabIcon.setColorFilter(getResources().getColor(R.color.color_4D444444));
            searchIcon.setColorFilter(getResources().getColor(R.color.color_4D444444));
        } else {
            tabLayout.setTabTextColors(getResources().getColor(R.color.color_BFFFFFFF), getResources().getColor(R.color.color_FFFFFF));
            selectTabIcon.setColorFilter(getResources().getColor(R.color.color_BFFFFFFF));
            searchIcon.setColorFilter(getResources().getColor(R.color.color_BFFFFFFF));
        }
    }

    //  ------------------------------------------------------------------------------------------
    //  Layout
    //  ------------------------------------------------------------------------------------------
    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        // Places items inside the height left after the scrubber, status bar, tab header
        // (immersive or cover pages only) and header. Relies on measured sizes and the
        // tabletLayout value from onMeasure.
        int width = r - l;
        int height = b - t;
        final int statusBarHeight;
        if (scrubber != null) {
            height -= scrubber.getMeasuredChildHeight();
        }
        // A missing or GONE status bar contributes no offset.
        if (statusBarView == null || (statusBarView != null && statusBarView.getVisibility() == View.GONE)) {
            statusBarHeight = 0;
        } else {
            statusBarHeight = statusBarView.getMeasuredHeight();
        }

        height -= statusBarHeight;
        // The tab header's height is reserved only on immersive or cover pages and only while it
        // is not GONE. This matches what onMeasure subtracts.
        int tabHeaderViewHeight = (hasImmersiveLayout() || isSectionCoverPage) && tabHeaderView != null && tabHeaderView.getVisibility() != GONE ? tabHeaderView.getMeasuredHeight() : 0;
        if(hasImmersiveLayout() || isSectionCoverPage) {
            height -= tabHeaderViewHeight;
        }

        int headerH = 0;
        if (headerView != null && headerView.getVisibility() != GONE) {
            headerH = headerView.getMeasuredHeight();
        }

        int contentHeight = height - headerH;
        int bounds = itemHolders.size();
        for (int i = 0; i < bounds; i++) {
            View view = itemHolders.get(i).getView();
            SectionPageTemplate.Area area = pageTemplate.getAreas(tabletLayout).get(i);
            int x = (int) (area.getX(tabletLayout) * width);
            // Section cover top-row items start right below the status bar, under the header.
            // Others are offset by header, status bar and tab header. For example, area y 0.5,
            // content 1000, header 150, status 60, tab 0 gives 710.
            int y = isSectionCover && area.getY(tabletLayout) == 0 ? statusBarHeight : (int) (area.getY(tabletLayout) * contentHeight) + headerH + statusBarHeight + tabHeaderViewHeight;
            view.layout(x, y, x + view.getMeasuredWidth(), y + view.getMeasuredHeight());
        }

        if (statusBarView != null && statusBarView.getVisibility() != GONE) {
            statusBarView.layout(0, 0, width, statusBarView.getMeasuredHeight());
        }
        if (headerView != null && headerView.getVisibility() != GONE) {
            headerView.layout(0, statusBarHeight, width, headerView.getMeasuredHeight() + statusBarHeight);
        }
        if(tabHeaderView != null && tabHeaderView.getVisibility() != GONE) {
            if(hasImmersiveLayout() || isSectionCoverPage){
                tabHeaderView.layout(0, 0, width, tabHeaderViewHeight + tabHeaderView.getMeasuredHeight());
            } else {
                tabHeaderView.layout(0, 0, width, tabHeaderView.getMeasuredHeight());
            }
        }

        // The divider overlay spans the page from the origin and draws over the items.
        if (itemDividerView != null) {
            itemDividerView.layout(0, 0, itemDividerView.getMeasuredWidth(), itemDividerView.getMeasuredHeight());
        }
    }

    /**
     * Measures chrome first and subtracts its heights, then measures items in two passes so
     * several image-right posts share an averaged height. It always reports the full spec size as
     * its own dimension.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        int scrubberHeight = 0;
        if (scrubber != null) {
            // A scrubber not yet measured is measured with this page's specs so its child height
            // can be reserved.
            if (scrubber.getMeasuredHeight() == 0) {
                // measure the scrubber if it has not been measured yet
                scrubber.measure(widthMeasureSpec, heightMeasureSpec);
            }
            scrubberHeight = scrubber.getMeasuredChildHeight();
        }

        int remainingHeight = height - scrubberHeight;

        // action bar height
        int actionBarHeight = 0;
        if (headerView != null && headerView.getVisibility() != GONE) {
            // The header gets exact width and unconstrained height, so it reports its natural
            // height.
            headerView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.UNSPECIFIED));
            actionBarHeight = headerView.getMeasuredHeight();

            // Check headerLabelContainer width
            View headerLabelContainer = this.headerView.findViewById(R.id.actionbar_franchise_label_container);
            View headerLabelMoreContainer = this.headerView.findViewById(R.id.actionbar_franchise_more_container);
            // The "more" container must exist whenever the label container is present, because its
            // visibility is read without a null check.
            if (headerLabelContainer != null && headerLabelContainer.getVisibility() != GONE && headerLabelMoreContainer.getVisibility() == VISIBLE) {
                int totalContainerWidth = headerLabelContainer.getMeasuredWidth();
                int actionBarPadding = headerView.getMeasuredWidth() - totalContainerWidth;

                View headerLabelCollapsableContainer = headerLabelContainer.findViewById(R.id.actionbar_franchise_title_autofit_container);
                int collapsableWidth = headerLabelCollapsableContainer.getMeasuredWidth();
                int fixedWidth = totalContainerWidth - collapsableWidth;

                // Adjust padding if the text is too long
                if (fixedWidth > actionBarPadding) {
                    // For example, with header width 1080, container 900 and collapsible part 600,
                    // the padding is 180 and the fixed part is 300. Since 300 is more than 180,
                    // the container is indented by 180 plus containerMargin and the header is
                    // measured again.
                    headerLabelContainer.setPadding(actionBarPadding + containerMargin, headerLabelContainer.getPaddingTop(), headerLabelContainer.getPaddingRight(), headerLabelContainer.getPaddingBottom());
                    headerView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.UNSPECIFIED));
                }
            }

            // Only a visible header reduces the height left for items.
            remainingHeight -= actionBarHeight;
        }
        if(statusBarView != null && statusBarView.getVisibility() != GONE) {
            statusBarView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.UNSPECIFIED));
            remainingHeight -= statusBarView.getMeasuredHeight();
        }
        // The tab header is always measured when visible, but its height is subtracted only on
        // immersive or cover pages.
        if(tabHeaderView != null && tabHeaderView.getVisibility() != GONE) {
            tabHeaderView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.UNSPECIFIED));
            if(hasImmersiveLayout() || isSectionCoverPage){
                remainingHeight -= tabHeaderView.getMeasuredHeight();
            }
        }


        tabletLayout = FlipboardApplication.instance.isOrientationUnlocked();

        measureItems(width, remainingHeight, itemHolders, 0);

        // Sums the preferred heights of image-right posts from the first pass.
        int heightForRight = 0;
        int rightImagesCount = 0;
        int count = itemHolders.size();
        for (int i = 0; i < count; i++) {
            View view = itemHolders.get(i).getView();
            SectionPageTemplate.Area area = pageTemplate.getAreas(tabletLayout).get(i);
            FeedItem feedItem = items.get(i);
            if (isImageRightLayout(feedItem, area, view)) {
                PostItemView itemView = (PostItemView) view;
                heightForRight += itemView.getItemLayout().getPreferredHeight();
                rightImagesCount++;
            }
        }
        // For example, two image-right posts preferring 400 and 500 px get 450 each. A single one
        // keeps its first-pass measurement.
        if (rightImagesCount > 1) {
            // height is an average of computed heights
            // Checking for >1 avoids measuring twice in the single tall right image case
            int totalHeight = heightForRight / rightImagesCount;
            measureItems(width, remainingHeight, itemHolders, totalHeight);
        }
        if (itemDividerView != null) {
            itemDividerView.setSubViewsOrientation(tabletLayout);
            // The divider receives the full page height, not the height left after chrome, and is
            // invalidated so it redraws for the new orientation.
            itemDividerView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            itemDividerView.invalidate();
        }
        setMeasuredDimension(width, height);
    }

}
