/*
 * Turns a section's items into flip pages. Item events come from two sources merged in
 * onCreateView: the section's event bus, and the cached-items load. They reach onItemEvent on the
 * main thread. There, Grouper packs the queued items into groups, and each new group is added to
 * flipViews as a generator; GroupPageGenerator builds the page only when the flip views ask for
 * it. The code treats groups and the flip views' containers as parallel lists, so index i of
 * groups is page i, and every path that fills or clears one also does the other. Finished flips
 * run onPageFlipped, which may fetch more items. Item taps open the detail screen, and the first
 * item carrying an invite starts the InviteTask dialog flow.
 */
package flipboard.gui.section;

import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import flipboard.activities.FlipboardActivity;
import flipboard.activities.FlipboardPageFragment;
import flipboard.activities.GenericFragmentActivity;
import flipboard.activities.ItemOptionsSheet;
import flipboard.activities.SubsectionActivity;
import flipboard.app.FlipboardApplication;
import flipboard.app.flipping.FlipTransitionBase;
import flipboard.app.flipping.FlipUtil;
import flipboard.app.flipping.FlippableChild;
import flipboard.app.flipping.FlippingBitmap;
import flipboard.app.flipping.FlippingContainer;
import flipboard.cn.R;
import flipboard.gui.Toaster;
import flipboard.gui.actionbar.FLActionBar;
import flipboard.gui.actionbar.FLToolbar;
import flipboard.gui.dialog.FLAlertDialogFragment;
import flipboard.gui.dialog.FLDialogAdapter;
import flipboard.model.FeedItem;
import flipboard.model.FeedSectionLink;
import flipboard.model.Invite;
import flipboard.model.SidebarGroup;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.User;
import flipboard.toolbox.Format;
import flipboard.toolbox.rx.BindTransformer;
import flipboard.toolbox.rx.RxBus;
import flipboard.util.ActivityUtil;
import flipboard.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * Shows a section as pages on the flip engine: the section's items are grouped into pages
 * (Grouper), and each page is built only when the flip views need it (GroupPageGenerators).
 * Flipping past the first page refreshes the section, and nearing the last page loads more.
 */
public class SectionFragment extends FlipboardPageFragment implements View.OnClickListener, View.OnLongClickListener {
    public static final Log LOG = Log.getLog("section");

    /** Item types the section pages know how to lay out (lower case). */
    public static final Set<String> itemTypes = new HashSet<>(Arrays.asList(
            "post", "image", "video", "audio", "album", "status", "section", "sectioncover", "list", "group",
            "column", "gift", "promotedvideo", "hashtag", "vpost", "bigvpost", "img_status", "vote_status",
            "video_status", "native-ad", "comment", FeedItem.TYPE_RATE_ME, FeedItem.TYPE_REFRESH,
            FeedItem.TYPE_PROFILE_MAGAZINE_CAROUSEL));

    /** Pagebox hint types a page can show; groups keep only pageboxes of these types. */
    public static final Set<String> pageboxTypes = new HashSet<>(Arrays.asList(
            SidebarGroup.RenderHints.PAGEBOX_STORYBOARD, SidebarGroup.RenderHints.PAGEBOX_LIST,
            SidebarGroup.RenderHints.PAGEBOX_GRID, SidebarGroup.RenderHints.PAGEBOX_CAROUSEL,
            SidebarGroup.RenderHints.PAGEBOX_ADD_SERVICE, SidebarGroup.RenderHints.PAGEBOX_FIND_FRIENDS,
            SidebarGroup.RenderHints.PAGEBOX_FULL_PAGE_AD, SidebarGroup.RenderHints.PAGEBOX_CREATE_ACCOUNT,
            SidebarGroup.RenderHints.PAGEBOX_COMPLETE_PROFILE, SidebarGroup.RenderHints.PAGEBOX_EXPANDABLE,
            SidebarGroup.RenderHints.PAGEBOX_SUGGESTED_FOLLOW_PEOPLE, SidebarGroup.RenderHints.PAGEBOX_SUGGESTED_FOLLOW_MAGAZINES,
            SidebarGroup.RenderHints.PAGEBOX_SUGGESTED_FOLLOW_TOPICS, SidebarGroup.RenderHints.PAGEBOX_SUGGESTED_FOLLOW_MAG_MAKERS));

    /** Item types that have social activity (likes, comments, flips) to fetch. */
    public static final Set<String> TYPES_WITH_ACTIVITY = new HashSet<>(Arrays.asList("post", "image", "video", "audio", "album", "status"));

    /** Set when the rate-me page should be offered on the next section load. */
    public static final AtomicBoolean shouldShowRateMe = new AtomicBoolean(false);

    /** The detail screen posts its snapshot here, so the page it was opened from can show it. */
    public static final RxBus<DetailActivitySnapshotMessage, Enum> detailSnapshotBus = new RxBus<>();

    /** Told the new page index after each flip. */
    public interface FlipPageListener {
        /**
         * Called from onPageFlipped with the index flipViews reports once a flip has finished.
         */
        void onPageChanged(int position);
    }

    /**
     * Request code used when onClick opens an item's detail screen.
     */
    private static final int ITEM_REQUEST_CODE = 20034;
    /**
     * Request code used when onSubsectionClicked opens the subsection list.
     */
    private static final int SUBSECTION_REQUEST_CODE = 20035;

    public final FlipboardManager flipboardManager = FlipboardManager.instance;
    /**
     * Groups in page order. onItemEvent reads flipViews.getContainerCount() as the number of
     * groups that already have a page, so this list must never get ahead of the flip views, or
     * behind them, by anything other than newly appended groups.
     */
    public final List<Group> groups = new ArrayList<>();
    /**
     * Items received but not yet grouped. The grouping loop passes this list itself to
     * createPageGroup, and items that don't fill a page wait here for the next event.
     */
    private final LinkedList<FeedItem> ungroupedItems = new LinkedList<>();
    /**
     * One counter handed to every page this fragment builds, so all pages of the section share it.
     */
    public final AtomicInteger itemDisplayedCounter = new AtomicInteger(0);
    /**
     * Created in onCreateView and null before then (or if no section was found), which is why most
     * methods check it first.
     */
    public SectionTabletView flipViews;
    /**
     * Never assigned in this class; whatever is set here is handed to each page when it is built,
     * and it may be null.
     */
    public SectionScrubber scrubber;
    public Section section;
    public String navFrom;
    public boolean openedFromThirdParty;
    public boolean launchedBySStream;
    /**
     * -1 when no page was asked for. After one jump it is reset, so later refreshes leave the
     * reader where they are.
     */
    public int initialPageIndex;
    public String usageIdOverride;
    public boolean hideChrome;
    public boolean isDynamicTab;
    public boolean isHomeTab;
    private FlipPageListener flipPageListener;
    /**
     * Makes sure only the first invite this fragment sees is prompted for, even across refreshes
     * that bring it again.
     */
    private boolean invitePrompted;

    /** A tap on a page header opens the section the header names. */
    public final View.OnClickListener headerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Does nothing once the fragment is detached or has no section; otherwise it opens by
            // the section's remote id and passes on navFrom.
            if (section != null && getActivity() != null) {
                ActivityUtil.INSTANCE.openSectionFragment(getActivity(), section.getRemoteId(), navFrom);
            }
        }
    };

    /**
     * Same as the full form, with isDynamicTab and isHomeTab both false.
     */
    public static SectionFragment newInstance(String sectionId, boolean launchedFromSamsung, boolean launchedBySStream, int initialPageIndex, String navFrom, String usageIdOverride, boolean hideChrome) {
        return newInstance(sectionId, launchedFromSamsung, launchedBySStream, initialPageIndex, navFrom, usageIdOverride, hideChrome, false, false);
    }

    /**
     * The arguments use the same keys as the section screen's intent extras, so the tablet screen
     * can pass its extras straight through.
     */
    public static SectionFragment newInstance(String sectionId, boolean launchedFromSamsung, boolean launchedBySStream, int initialPageIndex, String navFrom, String usageIdOverride, boolean hideChrome, boolean isDynamicTab, boolean isHomeTab) {
        // A null navFrom or usageIdOverride is stored as null. onCreate's getString("source", "")
        // turns a null source into "", while usageIdOverride stays null.
        Bundle args = new Bundle();
        args.putString("sid", sectionId);
        args.putBoolean("extra_launched_from_samsung", launchedFromSamsung);
        args.putBoolean("launched_by_sstream", launchedBySStream);
        args.putInt("extra_initial_page_index", initialPageIndex);
        args.putString("source", navFrom);
        args.putString("extra.uid.override", usageIdOverride);
        args.putBoolean("extra_hide_chrome", hideChrome);
        args.putBoolean("extra_dynamic_tab", isDynamicTab);
        args.putBoolean("extra_home_tab", isHomeTab);
        SectionFragment fragment = new SectionFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Static accessor that the nested listener and generator classes use to reach the section.
     */
    public static Section getSectionOf(SectionFragment fragment) {
        return fragment.section;
    }

    /** Whether the fragment's flip views are on screen, so newly built pages count as settled. */
    public static boolean isAttachedFor(SectionFragment fragment) {
        // GroupPageGenerator uses this to tell a newly built page whether its flip state counts as
        // on screen.
        return fragment.isAdded() && fragment.flipViews != null && fragment.flipViews.attached;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments every field takes its default and section stays null, so onCreateView
        // then returns no view.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        openedFromThirdParty = args.getBoolean("extra_launched_from_samsung", false);
        launchedBySStream = args.getBoolean("launched_by_sstream", false);
        initialPageIndex = args.getInt("extra_initial_page_index", -1);
        navFrom = args.getString("source", "");
        usageIdOverride = args.getString("extra.uid.override");
        hideChrome = args.getBoolean("extra_hide_chrome", false);
        isDynamicTab = args.getBoolean("extra_dynamic_tab", false);
        isHomeTab = args.getBoolean("extra_home_tab", false);
        String sid = args.getString("sid");
        section = sid != null ? flipboardManager.getUser().getOrCreateSection(sid, true) : null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final FlipboardActivity activity = getFlipboardActivity();
        // A null view leaves the fragment empty; no subscriptions are made and flipViews stays
        // null.
        if (section == null || activity == null) {
            return null;
        }
        flipViews = new SectionTabletView(activity, this);
        // Only FLIP_FINISHED events are taken, and the index is read from flipViews at that
        // moment, not from the event.
        flipViews.eventBus.events(FlipUtil.Message.FLIP_FINISHED)
                .compose(BindTransformer.<FlipUtil.FlipEvent>bindFragment(this))
                .subscribe(new Action1<FlipUtil.FlipEvent>() {
                    @Override
                    public void call(FlipUtil.FlipEvent flipEvent) {
                        onPageFlipped(getCurrentPageIndex());
                    }
                });
        // Clears state left from an earlier view of this same fragment, so the new, empty
        // flipViews and groups start aligned.
        groups.clear();
        ungroupedItems.clear();
        // Cached items are shown as if a refresh had just ended; with none cached, a fetch starts
        // and its items arrive through the item event bus. The section's items are read when the
        // cache load reaches the main thread: a fetch that ended meanwhile, and was shown, replaced them.
        section.itemEventBus.events()
                .mergeWith(section.getItemsAsync().map(cached -> new Section.SectionItemEvent(Section.SectionItemMessage.REFRESH_ENDED, section.getItems(), null, false)))
                .observeOn(AndroidSchedulers.mainThread())
                .compose(BindTransformer.<Section.SectionItemEvent>bindFragment(this))
                .subscribe(new Action1<Section.SectionItemEvent>() {
                    @Override
                    public void call(Section.SectionItemEvent event) {
                        onItemEvent(activity, event);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // A failed stream is only logged; the pages already shown stay as they
                        // are, and no further events arrive on it.
                        LOG.warning("section items failed: %s", throwable);
                    }
                });
        return flipViews;
    }

    /**
     * Only two kinds of event change anything. REFRESH_ENDED rebuilds every page from the event's
     * items. NEW_ITEM, when notifyUi is set and the item is non-null, appends one item. Any other
     * event returns at once. Both kinds then go on to the shared grouping and page-adding step
     * below.
     */
    public void onItemEvent(FlipboardActivity activity, Section.SectionItemEvent event) {
        if (event.message == Section.SectionItemMessage.REFRESH_ENDED) {
            boolean empty = event.items == null || event.items.isEmpty();
            // An empty section is fetched until its end, where it shows its empty state.
            if (empty && !section.isEOF()) {
                // The fetch's own REFRESH_ENDED comes back through this method, with items or with
                // the section at its end.
                section.fetchNew(false);
                return;
            }
            // A refresh replaces every page. The pages go before their groups: removing the shown page
            // builds the next one, from its group.
            while (flipViews.getContainerCount() > 0) {
                // Always removes index 0 until the count reaches zero, so the loop works whatever
                // the count was.
                flipViews.removeFlippableView(0);
            }
            groups.clear();
            ungroupedItems.clear();
            // Reached only when the section is at its end with no items. The empty page's group is
            // added to groups as well, keeping groups and containers at one each.
            if (empty) {
                LoadingPage emptyPage = new LoadingPage(activity, section, navFrom);
                emptyPage.hideLoading();
                groups.add(emptyPage.group);
                flipViews.addFlippableChild(emptyPage, null);
                return;
            }
            // Every refreshed item is queued before grouping; the loop below decides how many of
            // them make pages now.
            ungroupedItems.addAll(event.items);
            for (FeedItem item : event.items) {
                // The prompt is posted through runOnMainThread rather than run here, so it runs
                // after this pass of page building.
                if (item.invite != null && !invitePrompted) {
                    invitePrompted = true;
                    flipboardManager.runOnMainThread(new InviteTask(this, item.invite));
                }
            }
        } else if (event.message == Section.SectionItemMessage.NEW_ITEM && event.notifyUi && event.item != null) {
            ungroupedItems.add(event.item);
        } else {
            return;
        }
        // Before layout the view has no size, so the display size stands in for grouping.
        int width = flipViews.getWidth() > 0 ? flipViews.getWidth() : getResources().getDisplayMetrics().widthPixels;
        int height = flipViews.getHeight() > 0 ? flipViews.getHeight() : getResources().getDisplayMetrics().heightPixels;
        // With more items to come, pages are built only from batches of at least 3 items.
        int minPageSize = FlipboardApplication.instance.isOrientationLocked() && !section.isEOF() ? 3 : 1;
        List<Group> newGroups = new ArrayList<>();
        // Example: orientation locked, section not at its end, 5 items queued, so the minimum is
        // 3. If the first page group takes 3, the 2 left are below 3 and wait for more items. At
        // the section's end the minimum is 1, so every item is grouped.
        while (ungroupedItems.size() >= minPageSize) {
            FeedItem first = ungroupedItems.getFirst();
            // A group item becomes its own franchise groups and leaves the queue here; other items
            // are grouped from the front of the queue.
            if (first.isGroup()) {
                newGroups.addAll(Grouper.INSTANCE.createFranchiseGroups(section, first, groups, width, height));
                ungroupedItems.removeFirst();
            } else {
                Group pageGroup = Grouper.INSTANCE.createPageGroup(section, ungroupedItems, groups, new ArrayList<SidebarGroup>(), width, height, false);
                if (pageGroup == null) {
                    // No page could be made from what is queued; those items wait for the next
                    // event.
                    break;
                }
                newGroups.add(pageGroup);
            }
            // Groups are added after each turn because groups is passed to Grouper, so each call
            // sees the pages made before it.
            groups.addAll(newGroups);
            newGroups.clear();
        }
        // Groups past the ones already in the flip views get a page each, built when first needed.
        List<Group> pending = new ArrayList<>(groups.subList(flipViews.getContainerCount(), groups.size()));
        // Example: 4 containers and 7 groups, so groups 4 to 6 get generators. Each is added with
        // a null child, which its generator supplies later.
        for (Pair<Group, FlippingContainer.ChildGenerator> pair : new GroupPageGenerators(this, activity).call(pending)) {
            flipViews.addFlippableChild(null, pair.second);
        }
        // Jumps only on a refresh, and only when the wanted page exists. If it doesn't yet exist,
        // the index is kept for a later refresh; NEW_ITEM events never jump.
        if (event.message == Section.SectionItemMessage.REFRESH_ENDED && initialPageIndex > 0 && initialPageIndex < flipViews.getContainerCount()) {
            flipViews.flipToPage(initialPageIndex, false);
            initialPageIndex = -1;
        }
    }

    /**
     * Example: 10 pages. Reaching index 8 meets 8 >= 10 - 2, so fetchMore runs; it runs again on
     * every later flip that lands at index 8 or beyond, until the section is at its end.
     */
    private void onPageFlipped(int index) {
        if (flipPageListener != null) {
            flipPageListener.onPageChanged(index);
        }
        // Two pages before the end, the next batch of items is asked for.
        if (section != null && !section.isEOF() && index >= flipViews.getContainerCount() - 2) {
            section.fetchMore(false);
        }
    }

    /**
     * 0 before the flip views exist.
     */
    public int getCurrentPageIndex() {
        return flipViews != null ? flipViews.getCurrentViewIndex() : 0;
    }

    public Section getSection() {
        return section;
    }

    @Nullable
    @Override
    public FlipTransitionBase getFlipTransition() {
        return flipViews;
    }

    public void setFlipPageListener(FlipPageListener listener) {
        this.flipPageListener = listener;
    }

    public void refreshSectionFromMenu() {
        if (section != null) {
            // Passes true, where onItemEvent's fetch of an empty section passes false.
            section.fetchNew(true);
        }
    }

    /** Back to the first page and load the newest items. */
    public void onTopPageRefresh() {
        // Flips back first, so the new items' pages are shown from page 0.
        scrollToTop();
        refreshSectionFromMenu();
    }

    public void scrollToTop() {
        if (flipViews != null && flipViews.getContainerCount() > 0) {
            flipViews.flipToPage(0, true);
        }
    }

    @Override
    public void onPageReady() {
        super.onPageReady();
        // Each time the host reports this page as ready, the section goes back to its first page.
        scrollToTop();
    }

    public void stopFlips() {
        if (flipViews != null) {
            flipViews.pauseTransition();
        }
    }

    /** Tells the pages again which of them is on screen, so the visible one logs its display. */
    public void notifyPageVisible() {
        if (flipViews != null) {
            flipViews.dispatchFlipStates();
        }
    }

    /** The host pager settled on its page at this position; the pages are told their state again. */
    public void notifyPagesPosition(int position) {
        // The position is not used; every page gets its state dispatched again.
        notifyPageVisible();
    }

    /** Redraws every page, e.g. while the host pager is being dragged. */
    public void refreshAllPages() {
        if (flipViews != null) {
            for (FlippingContainer container : flipViews.getFlippableViews()) {
                container.invalidate();
            }
        }
    }

    /** Audio item pages follow the player through their flip state; it is dispatched again. */
    public void setupAudioObserver() {
        notifyPageVisible();
    }

    /** Rebuilds the first page, which holds the section cover. */
    public void refreshSectionCover() {
        FlipboardActivity activity = getFlipboardActivity();
        // Needs built pages and an activity; otherwise nothing is rebuilt.
        if (flipViews == null || groups.isEmpty() || activity == null || flipViews.getContainerCount() == 0) {
            return;
        }
        List<Group> first = new ArrayList<>();
        first.add(groups.get(0));
        // Builds group 0's page now and swaps it, together with its generator, into container 0,
        // leaving the other pages as they were.
        FlippingContainer.ChildGenerator generator = new GroupPageGenerators(this, activity).call(first).get(0).second;
        flipViews.swapFlippableView(0, generator.create(), generator);
    }

    @Nullable
    public FlippingBitmap getCoverBitmap() {
        // Null before the view exists or while there are no pages; otherwise the bitmap of the
        // page on screen.
        return flipViews != null && flipViews.getContainerCount() > 0 ? flipViews.getPageBitmap(getCurrentPageIndex()) : null;
    }

    public void onInviteAccepted(Invite invite) {
        LOG.info("invite accepted: %s", invite);
        refreshSectionFromMenu();
    }

    public void onPageboxClick(View view) {
        // Views without an item tag are ignored here rather than reaching onClick's warning.
        if (view.getTag() instanceof FeedItem) {
            onClick(view);
        }
    }

    /** Volume down flips forward, volume up flips back; both keys are consumed. */
    public boolean handleVolumeKey(KeyEvent event) {
        int code = event.getKeyCode();
        // Other keys return false and are left to the caller.
        if (flipViews == null || (code != KeyEvent.KEYCODE_VOLUME_DOWN && code != KeyEvent.KEYCODE_VOLUME_UP)) {
            return false;
        }
        // Flips only on key down, yet true is returned for the key-up event as well, so the caller
        // treats both halves as handled.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (code == KeyEvent.KEYCODE_VOLUME_DOWN) {
                flipViews.tryFlipNext();
            } else {
                flipViews.tryFlipPrevious();
            }
        }
        return true;
    }

    /** Opens the list of the section's subsections, when it has any. */
    public void onSubsectionClicked(@Nullable View view) {
        // Returns quietly without a section, without an activity, or when SubsectionActivity finds
        // no groups in the sidebar groups.
        if (section == null || getActivity() == null || !SubsectionActivity.hasGroups(section.sidebarGroups)) {
            return;
        }
        // The service name and section id tell the subsection screen which section to list.
        Intent intent = new Intent(getActivity(), SubsectionActivity.class);
        intent.putExtra(SubsectionActivity.SERVICE_NAME_KEY, section.getContentService());
        intent.putExtra(SubsectionActivity.SECTION_ID_KEY, section.getSectionId());
        startActivityForResult(intent, SUBSECTION_REQUEST_CODE);
    }

    public boolean handleMenuItem(MenuItem item) {
        return onOptionsItemSelected(item);
    }

    /** The toolbar's compose item, which SectionPage shows on the user's own magazines. */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == flipboard.cn.R.id.menu_flip_compose) {
            // Opens the compose screen with a link to this section and its remote id; the menu
            // item is consumed.
            ActivityUtil.INSTANCE.openFlipCompose((FlipboardActivity) getActivity(), new FeedSectionLink(section, section.getFeedType()), section.getRemoteId());
            return true;
        }
        // Every other item goes to the default handling.
        return super.onOptionsItemSelected(item);
    }

    public void onItemClick(View view) {
        onClick(view);
    }

    public void onAttributionClicked(View view) {
        onClick(view);
    }

    /** Shows a short notice about an item (its title in the given message format). */
    public void showItemMessage(String title, int formatResId) {
        if (getActivity() != null) {
            // The title fills the format string's placeholder.
            Toaster.show(getFlipboardActivity(), getString(formatResId, title));
        }
    }

    /** Redraws the pages so updated items show their new state. */
    public void refreshItems() {
        refreshAllPages();
    }

    public void resetSubsections() {
        if (section != null) {
            // Drops the section's sidebar groups; updateSubsectionViews then rebuilds the cover
            // page from what is left.
            section.sidebarGroups.clear();
        }
    }

    public void updateSubsectionViews() {
        refreshSectionCover();
    }

    public void reloadSection() {
        refreshSectionFromMenu();
    }

    /** Lays the pages out again, e.g. after the screen size changed. */
    public void updateLayout() {
        if (flipViews != null) {
            // Only asks for a new layout; the groups built for the old size are kept.
            flipViews.requestLayout();
        }
    }

    public void onLeftScrubberLabelClicked(View view) {
        scrollToTop();
    }

    public void onRightScrubberLabelClicked(View view) {
        if (flipViews != null && flipViews.getContainerCount() > 0) {
            // Animates to the last page built so far, not to the section's end.
            flipViews.flipToPage(flipViews.getContainerCount() - 1, true);
        }
    }

    public View getSectionView() {
        return flipViews;
    }

    /** The toolbar of the page on screen, if it has one. */
    @Nullable
    public FLActionBar getFlipActionBar() {
        // Null unless the container on screen holds a SectionPage with a header, and the header's
        // toolbar is an FLActionBar.
        View page = flipViews != null && flipViews.getCurrentView() != null ? flipViews.getCurrentView().getChild() : null;
        FLToolbar toolbar = page instanceof SectionPage && ((SectionPage) page).headerView != null ? ((SectionPage) page).headerView.getToolbar() : null;
        return toolbar instanceof FLActionBar ? (FLActionBar) toolbar : null;
    }

    /** Opens the list of people who contribute to this magazine. */
    public void showContributors() {
        if (section != null && getActivity() != null) {
            // Type 16 is the magazine contributors list.
            Intent intent = GenericFragmentActivity.createIntent(getActivity(), section.getTitle(), 16, navFrom);
            // The contributors screen reads the section from this extra, by its remote id.
            intent.putExtra("extra_section_id", section.getRemoteId());
            startActivity(intent);
        }
    }

    @Override
    public void onClick(View view) {
        Object tag = view.getTag();
        FlipboardActivity activity = getFlipboardActivity();
        // Needs an item tag, a section and an activity; a click missing any of them only logs.
        if (!(tag instanceof FeedItem) || section == null || activity == null) {
            LOG.warning("View had no item tag, can't handle click");
            return;
        }
        FeedItem item = (FeedItem) tag;
        // The orientation lock state and navFrom go into the item intent; the result comes back
        // under ITEM_REQUEST_CODE.
        Intent intent = ActivityUtil.INSTANCE.createItemIntent(activity, item.id, section.getRemoteId(), FlipboardApplication.instance.isOrientationLocked(), true, navFrom);
        ActivityUtil.INSTANCE.startItemActivityForResult(activity, item, section, intent, ITEM_REQUEST_CODE, null);
    }

    @Override
    public boolean onLongClick(View view) {
        Object tag = view.getTag();
        FlipboardActivity activity = getFlipboardActivity();
        // Long presses without an item tag return false, leaving them to other handlers.
        if (tag instanceof FeedItem && activity != null) {
            ItemOptionsSheet.showOptionsSheet(activity, section, (FeedItem) tag, navFrom, null, null);
            return true;
        }
        return false;
    }

    /**
     * Handles an invite found among the section's items, once the activity is running. A user
     * without a valid uid is sent to first run, a user with no account is offered account
     * creation, and a signed-in user is asked to accept. A stopped or gone activity skips the
     * prompt entirely.
     */
    static class InviteTask implements Runnable {
        public final SectionFragment fragment;
        public final Invite invite;

        public InviteTask(SectionFragment fragment, Invite invite) {
            this.fragment = fragment;
            this.invite = invite;
        }

        @Override
        public void run() {
            final FlipboardActivity activity = this.fragment.getFlipboardActivity();
            if (activity != null && activity.isRunning()) {
                User me = this.fragment.flipboardManager.getUser();
                if (!me.hasValidUid()) {
                    // Set before first run starts, so the first-run screens see it; the invite
                    // dialog flag travels in the intent instead.
                    FlipboardManager.instance.sharedPreferences.edit().putBoolean("show_firstlaunch_smartlink_message", false).apply();
                    Intent intent = ActivityUtil.INSTANCE.createFirstRunIntent(activity);
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    intent.putExtra("extra_show_invite_dialog", true);
                    activity.startActivity(intent);
                    // This activity is finished, so first run alone stays on the back stack in its
                    // place.
                    activity.finish();
                } else if (me.hasNoFlipboardAccount()) {
                    FLAlertDialogFragment dialog = new FLAlertDialogFragment();
                    dialog.setTitleRes(R.string.accept_invite_flipboard_account_required_alert_title);
                    dialog.setMessage(Format.format(activity.getString(R.string.first_launch_required_to_accept_invite_message), new Object[]{this.invite.title}));
                    dialog.setPositiveTextRes(R.string.fl_account_create_button_title);
                    dialog.setNegativeTextRes(R.string.cancel_button);
                    dialog.setResponse(new AccountRequiredDialogListener(this, activity));
                    // The dialog is built now but shown in a second main-thread task, under the
                    // tag "create_for_invite".
                    this.fragment.flipboardManager.runOnMainThread(new ShowAccountRequiredDialogTask(this, dialog, activity));
                } else {
                    // A signed-in user is asked to confirm, with the invite's author and title
                    // filling the prompt; the dialog is shown at once.
                    FLAlertDialogFragment dialog = new FLAlertDialogFragment();
                    dialog.setTitle(Format.format(this.fragment.getString(R.string.confirm_accept_invite_prompt_title_format), new Object[]{this.invite.authorDisplayName, this.invite.title}));
                    dialog.setPositiveTextRes(R.string.accept_button);
                    dialog.setNegativeTextRes(R.string.cancel_button);
                    dialog.setResponse(new AcceptInviteDialogListener(this, activity));
                    dialog.showDialog(activity, "accept_invite");
                }
            }
        }
    }

    /**
     * Positive opens login with the invite's string form and request code 7737. Negative finishes
     * the activity only when the section has no items, so the user isn't left on an empty screen.
     */
    static class AccountRequiredDialogListener extends FLDialogAdapter {
        public final InviteTask inviteTask;
        public final FlipboardActivity activity;

        @Override
        public void onPositiveClicked(DialogFragment dialog) {
            this.activity.startActivityForResult(ActivityUtil.INSTANCE.createLoginIntent(this.activity, false, this.inviteTask.invite.toString(), "invite"), 7737);
        }

        @Override
        public void onNegativeClicked(DialogFragment dialog) {
            if (!SectionFragment.getSectionOf(this.inviteTask.fragment).hasItems()) {
                this.activity.finish();
            }
        }

        public AccountRequiredDialogListener(InviteTask inviteTask, FlipboardActivity flipboardActivity) {
            this.inviteTask = inviteTask;
            this.activity = flipboardActivity;
        }
    }

    static class ShowAccountRequiredDialogTask implements Runnable {
        public final InviteTask inviteTask;
        public final FLAlertDialogFragment dialog;
        public final FlipboardActivity activity;

        public ShowAccountRequiredDialogTask(InviteTask inviteTask, FLAlertDialogFragment dialog, FlipboardActivity flipboardActivity) {
            this.inviteTask = inviteTask;
            this.dialog = dialog;
            this.activity = flipboardActivity;
        }

        @Override
        public void run() {
            this.dialog.show(this.activity.getSupportFragmentManager(), "create_for_invite");
        }
    }

    /**
     * The positive button accepts the invite and sets accepted, so the dismiss that follows it
     * leaves the activity open. Dismissing any other way finishes the activity only when the
     * section has no items.
     */
    static class AcceptInviteDialogListener extends FLDialogAdapter {
        public boolean accepted;
        public final InviteTask inviteTask;
        public final FlipboardActivity activity;

        public AcceptInviteDialogListener(InviteTask inviteTask, FlipboardActivity flipboardActivity) {
            this.inviteTask = inviteTask;
            this.activity = flipboardActivity;
        }

        @Override
        public void onPositiveClicked(DialogFragment dialog) {
            this.inviteTask.fragment.onInviteAccepted(this.inviteTask.invite);
            this.accepted = true;
        }

        @Override
        public void onDismiss(DialogFragment dialog) {
            if (!this.accepted && !SectionFragment.getSectionOf(this.inviteTask.fragment).hasItems()) {
                this.activity.finish();
            }
        }
    }

    /**
     * Pairs each group with a page generator, in the groups' order; nothing is built until a
     * generator's create is called.
     */
    static class GroupPageGenerators implements Func1<List<Group>, List<Pair<Group, FlippingContainer.ChildGenerator>>> {
        public final SectionFragment sectionFragment;
        public final FlipboardActivity activity;

        public GroupPageGenerators(SectionFragment sectionFragment, FlipboardActivity flipboardActivity) {
            this.sectionFragment = sectionFragment;
            this.activity = flipboardActivity;
        }

        @Override
        public List<Pair<Group, FlippingContainer.ChildGenerator>> call(List<Group> groups) {
            List<Pair<Group, FlippingContainer.ChildGenerator>> ret = new ArrayList<>(groups.size());
            for (Group group : groups) {
                ret.add(new Pair<>(group, new GroupPageGenerator(this, group)));
            }
            return ret;
        }
    }

    /**
     * Builds one group's page on demand. It reads the fragment's state (section, scrubber, groups
     * and current page) at creation time, not when the generator was made.
     */
    static class GroupPageGenerator implements FlippingContainer.ChildGenerator {
        public final GroupPageGenerators parent;
        public final Group group;

        @Override
        public FlippableChild create() {
            SectionPage page = SectionViewAdapter.getPageForGroup(parent.activity, parent.sectionFragment.flipViews, SectionFragment.getSectionOf(parent.sectionFragment), this.group, parent.sectionFragment.itemDisplayedCounter, parent.sectionFragment, parent.sectionFragment, parent.sectionFragment.navFrom);
            // Only the page of the first group gets a header mode: topics get the franchise
            // header, other sections get the cover header when they show a profile cover, and all
            // others keep the default.
            if (this.group == parent.sectionFragment.groups.get(0)) {
                if (SectionFragment.getSectionOf(parent.sectionFragment).isTopic()) {
                    page.setFranchiseHeaderMode();
                } else if (SectionFragment.getSectionOf(parent.sectionFragment).shouldShowProfileCover()) {
                    page.setCoverHeaderMode();
                }
            }
            page.setScrubber(parent.sectionFragment.scrubber);
            page.setIsOpenedFromThirdParty(parent.sectionFragment.openedFromThirdParty);
            page.setHeaderClickListener(parent.sectionFragment.headerClickListener);
            // The offset is the page's distance from the page on screen. Example: group index 5
            // with page 3 on screen gives 2, two pages ahead.
            FlipUtil.dispatchFlipStateChild(page, SectionFragment.isAttachedFor(parent.sectionFragment), parent.sectionFragment.groups.indexOf(this.group) - parent.sectionFragment.getCurrentPageIndex());
            // Items are applied last, after the header mode, scrubber, listener and flip state are
            // set on the page.
            page.applyItems();
            return page;
        }

        public GroupPageGenerator(GroupPageGenerators parent, Group group) {
            this.parent = parent;
            this.group = group;
        }
    }
}
