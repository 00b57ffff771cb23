/*
 * Wraps a server-side section's metadata (the TocSection in ts) together with its in-memory feed
 * items, sidebar groups, cover item and TOC item, plus a serializable Meta block stored as a row
 * in the "sections" table. A Flap update request feeds an UpdateObserver in order: onFeedItem
 * copies section metadata and starts a pending list, onAbbreviatedItem appends items or sends
 * sidebar items to processSidebarItem, and onEndOfSection installs the list through setItems and
 * saves. Metadata edits go through metaChanged, which posts META_MODIFIED on sectionEventsBus; the
 * constructor's debounced subscription turns bursts of these into one saveChanges call on an IO
 * thread. Items are loaded from and written to SectionDataCache, and unloadItems frees them.
 */
package flipboard.service;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;

import com.google.gson.annotations.SerializedName;

import flipboard.activities.SubsectionActivity;
import flipboard.app.FlipboardApplication;
import flipboard.gui.section.ItemDisplayUtil;
import flipboard.gui.section.SectionFragment;
import flipboard.io.NetworkManager;
import flipboard.io.SectionDataCache;
import flipboard.json.JsonSerializable;
import flipboard.json.JsonSerializationWrapper;
import flipboard.model.ChinaFirstRunSection;
import flipboard.model.Commentary;
import flipboard.model.ConfigSection;
import flipboard.model.ContentDrawerListItem;
import flipboard.model.ContentDrawerListItemSection;
import flipboard.model.FeedItem;
import flipboard.model.FeedSection;
import flipboard.model.FeedSectionLink;
import flipboard.model.FirstRunSection;
import flipboard.model.Image;
import flipboard.model.RegularSection;
import flipboard.model.SearchResultItem;
import flipboard.model.SectionListItem;
import flipboard.model.SidebarGroup;
import flipboard.model.TocSection;
import flipboard.model.TopicInfo;
import flipboard.model.UserService;
import flipboard.model.flapresponse.ContributorsResponse;
import flipboard.service.ad.AdRepository;
import flipboard.toolbox.Format;
import flipboard.toolbox.JavaUtil;
import flipboard.toolbox.Observable;
import flipboard.toolbox.rx.ObserverAdapter;
import flipboard.toolbox.rx.RxBus;
import flipboard.util.Callback;
import flipboard.util.FLTextUtil;
import flipboard.util.FlipboardUtil;
import flipboard.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * A local wrapper to the metadata of a server-side section.
 */
public class Section extends Observable<Section, Section.Message, Object> implements DatabaseRow {

    public static final Log log = Log.getLog("section", FlipboardUtil.isCdnLogEnabled());
    public static final boolean DEBUG = false;

    public static final String DEFAULT_SECTION_SERVICE = "flipboard";
    public static final String SECTION_ID_COVER_STORIES = "auth/flipboard/coverstories";
    public static final String SECTION_ID_LIKES_PERSONAL = "auth/flipboard/curator%2Flikes";
    public static final String SECTION_ID_VIEWED = "auth/flipboard/curator%2Fhistorys";
    public static final String SECTION_ID_SUBFEED = "auth/flipboard/subfeed";
    public static final String SECTION_ID_DAILY_EDITION = "flipboard/curator%2Fmagazine%2FD-STXSVESU27e1wtzbXZNA%3Am%3A8000014357";
    public static final String SYNTHETIC_SECTION_ID_TOPIC_PICKER = "synthetic/topicPicker";
    public static final String SYNTHETIC_SECTION_ID_CONTENT_GUIDE_PREFIX = "synthetic/fullContentGuide";
    public static final String SECTION_ID_LIKES_OTHER_PREFIX = "flipboard/curator/likes/";
    public static final String SECTION_ID_TEN_FOR_TODAY = "259206932";
    public static String PROMINENCE_HIGH_DENSITY = "highDensity";
    public static String PROMINENCE_LOW_DENSITY = "lowDensity";
    public static String PROMINENCE_SMART_DENSITY = "smartDensity";
    /**
     * Section metadata that nearly every getter reads; the main constructor never leaves it null,
     * and the database constructor replaces it only with a successfully deserialized descriptor.
     */
    public TocSection ts;
    /**
     * Set only by the two FeedItem constructors. A local section cannot be followed, fetchNew
     * returns false for it, and fetchMore returns true without sending a request.
     */
    private boolean isLocal;
    public boolean isAdCover;
    /**
     * While set, fetchMore refuses to run and isEOF reports true whatever EOF holds.
     */
    public boolean frozenForLoadMore;
    /**
     * Set when an end-of-section item carries the "refresh" action; from then on fetchMore refuses
     * to fetch.
     */
    public boolean actionRefresh;
    /**
     * When set, unloadItems still drops oldItems and sidebarGroups but keeps the item list.
     */
    private boolean neverUnload;
    private boolean isOverflowSection;
    public boolean isDynamicSection;
    public String dynamicFeedName;
    public boolean allowedToSubscribe = true;
    /**
     * Null means the items have not been loaded; ensureItemsLoaded and getItemsAsync fill it from
     * SectionDataCache. setItems stores a CopyOnWriteArrayList copy, while the FeedItem
     * constructors, ensureItemsLoaded and eraseAllItems assign lists directly.
     */
    public List<FeedItem> items;
    /**
     * Filled by fetchContributors on success and shrunk by removeContributor after the server
     * confirms a removal.
     */
    public List<Commentary> contributors;
    /**
     * Carries META_MODIFIED, which drives the debounced save, and CONTRIBUTORS_UPDATED from
     * fetchContributors.
     */
    public final RxBus<SectionEvent, SectionMessage> sectionEventsBus = new RxBus<>();
    /**
     * Receives one NEW_ITEM event per item accepted during an update and one REFRESH_ENDED event
     * with the full list when an update ends normally.
     */
    public final RxBus<SectionItemEvent, SectionItemMessage> itemEventBus = new RxBus<>();
    /**
     * Cleared by "sidebar" and "group" items and set only when the "EOS" sidebar item is
     * processed.
     */
    public boolean isSideBarFetched;
    public transient boolean hideHeaderTemporarily = false;
    /**
     * Union of item lists that setItems or addOldItems replaced, kept so findItemById can still
     * resolve ids of items no longer shown.
     */
    private Set<FeedItem> oldItems;
    /**
     * Set only from a valid item, by determineSingleSourceAndCoverItem or setCoverItem;
     * eraseAllItems clears it.
     */
    private FeedItem sectionCoverItem;
    /**
     * Synthetic item created for profile sections without a cover item; it is placed in items only
     * when the list is empty.
     */
    private FeedItem profileCarouselItem;
    private boolean isSingleSource;
    /**
     * Wall-clock milliseconds of the last setChanged call, whether it set or cleared the flag.
     */
    private long lastChanged;
    /**
     * Atomic so it can be flipped from any thread; eraseAllItems does nothing and unloadItems
     * keeps the items while it is true.
     */
    private AtomicBoolean inProgress;
    public long sectionStartTime;
    public long lastUpdateTime;
    public long lastViewTime;
    /**
     * Set when an update ended before the sidebar arrived and meta.shouldWaitForSidebar asked to
     * wait; the END_UPDATE notification is then sent by the "EOS" sidebar item.
     */
    public boolean isWaitingForSidebar;
    private User user;
    /**
     * Becomes null after unloadItems; getSidebarGroups then reloads it from SectionDataCache.
     */
    public List<SidebarGroup> sidebarGroups = new ArrayList<>(4);
    /**
     * Group items whose group did not exist yet when they arrived; they are matched again, and the
     * list dropped, when "EOS" is processed.
     */
    private List<FeedItem> pendingSideGroupItems;
    /**
     * Set when the server says neverLoadMore, reset by a fresh update, by getItemsAsync's cache
     * load and by unloadItems.
     */
    public boolean EOF;
    private boolean needsUpdating;
    public String refreshTip = "";
    /**
     * While non-null, fetchMore refuses to run, and unloadItems may unload cover stories, which it
     * otherwise keeps.
     */
    public String pinnedItemId;
    public final AtomicBoolean getSectionTimeToDisplayContent = new AtomicBoolean();
    /**
     * Database row id; a non-zero value is what makes isFavorite true.
     */
    private int id;
    private int pos;
    public Meta meta;
    /**
     * Transient and created lazily by getFlipboardAdManager.
     */
    private transient FlipboardAdManager flipboardAdManager;
    /**
     * Tells saveChanges to write the items to SectionDataCache; setChanged sets it and saveChanges
     * clears it.
     */
    private boolean isChanged;
    public String strategy;
    private String sharingTitle;
    private String sharingExcerpt;
    public int referringAdId;
    public String referringAdType;
    public String referringAdSection;
    private String sharingImageUrl;
    public String noContentDisplayStyle;
    public String uidOverride;
    public FeedItem giftOfFlipboardCover;

    private FeedItem tocItem;

    private boolean isGoogleFeed;

    public static final String NO_CONTENT_DISPLAY_STYLE_PRIVATE_PROFILE = "privateProfile";
    public static final String NO_CONTENT_DISPLAY_STYLE_SHARED_WITH_YOU = "sharedWithYou";
    public static final String NO_CONTENT_DISPLAY_STYLE_FLIPS_BY_FRIENDS = "flipsByFriends";
    public static final String PAGEBOX_PROFILE = "pageboxProfile";
    public static final String PROFILE = "profile";
    public static final String TYPE_TOPIC = "topic";
    public static final String TYPE_MAGAZINE = "magazine";
    public static final String TYPE_PROFILE = PROFILE;
    /**
     * Debounce window in milliseconds for META_MODIFIED events before the section is saved.
     */
    public static final int SAVE_TO_DATABASE_DELAY = 1000;
    public boolean stopNaggingRelogin;


    /**
     * Creates a section from an ancestor TOC section. If the TOC section is null, then a blank one is created.
     *
     */
    public Section(TocSection sectionMetaData) {
        // A null argument yields an empty TocSection, so ts is non-null for every constructor that
        // delegates here with null.
        this.ts = sectionMetaData != null ? sectionMetaData : new TocSection();
        inProgress = new AtomicBoolean();
        meta = new Meta();

        // With no service, the remote id stands in for it, which is also what isAccountHomeSection
        // compares against.
        if (ts.service == null) {
            ts.service = ts.remoteid;
        }
        isGoogleFeed = ts.service != null && ts.service.equals("googlereader");
        // Every section subscribes to its own bus. Only the last META_MODIFIED of a burst survives
        // the debounce, so three metaChanged calls 200 ms apart produce a single saveChanges about
        // 1000 ms after the third, run on an IO thread.
        sectionEventsBus.events(SectionMessage.META_MODIFIED)
                .debounce(SAVE_TO_DATABASE_DELAY, TimeUnit.MILLISECONDS)
                .observeOn(Schedulers.io())
                .subscribe(new Action1<SectionEvent>() {
                    @Override
                    public void call(SectionEvent sectionEvent) {
                        Section section = sectionEvent.section;
                        section.saveChanges();
                    }
                });
    }

    private void determineSingleSourceAndCoverItem() {
        // Scans the items once. The first section-cover item that ItemUtil accepts becomes the
        // cover, and isSingleSource stays true only while each primary item has the same non-null
        // authorUsername as the first one.
        FeedItem coverItem = null;
        isSingleSource = true;
        String sourceId = null;
        if (items != null) {
            for (FeedItem item : items) {
                if (item.isSectionCover() && ItemUtil.isValidItem(item)) {
                    if (coverItem == null) {
                        coverItem = item;
                    }
                }
                FeedItem primaryItem = item.getPrimaryItem();
                // Authors "a", "a", "b" leave isSingleSource true for two items and set it false
                // at the third. An item with a null authorUsername also sets it false, even as the
                // first item.
                if (sourceId == null && primaryItem.authorUsername != null) {
                    sourceId = primaryItem.authorUsername;
                } else if (primaryItem.authorUsername == null || !sourceId.equals(primaryItem.authorUsername)) {
                    // The scan stops at the first mismatch, so a cover item that appears after
                    // that point is not considered.
                    isSingleSource = false;
                    break;
                }
            }

            // Neither field is cleared here, so a cover found by an earlier call stays when the
            // new items have none.
            if (coverItem != null) {
                sectionCoverItem = coverItem;
            } else if (shouldShowProfileCover() && (items.isEmpty() || FlipboardApplication.instance.isOrientationUnlocked() && hasMagazinesInSidebar())) {
                // Reached for profiles that should show a profile cover when the list is empty, or
                // when orientation is unlocked and the first sidebar group has items.
                profileCarouselItem = new FeedItem("synthetic-client-profile-magazine-carousel");
                // The timestamp suffix makes each created carousel item's id differ from the
                // previous one.
                profileCarouselItem.id = "synthetic-client-profile-magazine-carousel" + "_" + System.currentTimeMillis();
                if (items.isEmpty()) {
                    items.add(0, profileCarouselItem);
                }
            }
        }
    }

    private SidebarGroup findSideGroup(FeedItem sideItem) {
        // Linear search by groupId. On a match the group's items are replaced by the side item's
        // items and its impression value is updated when present; null means no group matched,
        // which processSidebarItem treats as "queue until EOS".
        if (sidebarGroups == null) {
            return null;
        }
        isSideBarFetched = false;
        SidebarGroup targetGroup = null;
        int groupIndex = 0;
        int groupCount = sidebarGroups.size();
        while (groupIndex < groupCount && targetGroup == null) {
            SidebarGroup sidebarGroup = sidebarGroups.get(groupIndex);
            if (sideItem.groupId.equals(sidebarGroup.groupId)) {
                targetGroup = sidebarGroup;
            }
            groupIndex++;
        }
        if (targetGroup != null) {
            targetGroup.clearItems();
            targetGroup.addItems(sideItem.items);
            String impressionValue = sideItem.impressionValue;
            if (impressionValue != null) {
                targetGroup.setImpressionValue(impressionValue);
            }
        }
        return targetGroup;
    }

    public static Section getSection(ContentDrawerListItem item) {
        // Only two item types produce a section: type code 4 is cast to ConfigSection, and type
        // code 8 is cast to SectionListItem and accepted only when its type is "feed". Every other
        // input, including null, gives null.
        if (item == null) {
            return null;
        }
        if (item.getItemType() == 4) {
            ConfigSection configSection = (ConfigSection) item;
            return new Section(configSection);
        } else if (item.getItemType() == 8) {
            SectionListItem sectionListItem = (SectionListItem) item;
            if (sectionListItem.type.equals("feed")) {
                return new Section(sectionListItem);
            }
        }
        return null;
    }

    private FeedItem identifyItemById(FeedItem item, String id) {
        // Checks run in a fixed order. A group matches on its own id or recursively through its
        // children. Other items match on their own id, then the primary item's id, then the
        // primary item's original id; after that, an item without children follows refersTo for
        // activity items or scans similarItems one level, and an item with children scans them one
        // level without recursion.
        if (item.isGroup()) {
            if (item.id != null && item.id.equals(id)) {
                return item;
            } else if (item.items != null) {
                for (FeedItem inner : item.items) {
                    if (inner != null) {
                        FeedItem found = identifyItemById(inner, id);
                        if (found != null) {
                            return found;
                        }
                    }
                }
            }
        } else if (item.id != null && item.id.equals(id)) {
            return item;
        } else if (item.getPrimaryItem().id != null && item.getPrimaryItem().id.equals(id)) {
            return item.getPrimaryItem();
        } else if (item.getPrimaryItem().getOriginal().id != null && item.getPrimaryItem().getOriginal().id.equals(id)) {
            return item.getPrimaryItem().getOriginal();
        } else if (item.items == null || item.items.isEmpty()) {
            if (item.isActivityItem() && item.refersTo != null) {
                return identifyItemById(item.refersTo, id);
            } else if (item.similarItems != null && item.similarItems.size() > 0) {
                for (FeedItem inner : item.similarItems) {
                    if (inner.id != null && inner.id.equals(id)) {
                        return inner;
                    }
                }
            }
        } else {
            for (FeedItem inner : item.items) {
                if (inner.id != null && inner.id.equals(id)) {
                    return inner;
                }
            }
        }

        return null;
    }

    public synchronized void addOldItems(List<FeedItem> oldItems) {
        // Null or empty input leaves the set untouched. Otherwise a fresh HashSet with the union
        // replaces the field instead of being added to in place, and duplicates collapse by
        // FeedItem equality.
        if (oldItems != null && !oldItems.isEmpty()) {
            Set<FeedItem> set = new HashSet<>();
            if (this.oldItems != null) {
                set.addAll(this.oldItems);
            }
            set.addAll(oldItems);
            this.oldItems = set;
        }
    }

    public boolean canFollow() {
        // Local sections, sections with a uidOverride, and the viewed-history, personal-likes and
        // daily-edition ids can never be followed.
        return !isLocal() && allowedToSubscribe && !Arrays.asList(SECTION_ID_VIEWED, SECTION_ID_LIKES_PERSONAL, SECTION_ID_DAILY_EDITION).contains(getSectionId()) && TextUtils.isEmpty(uidOverride);
    }

    /**
     * @return whether ads can be shown in this section
     */
    public Boolean canShowAd() {
        // An empty or null id never shows ads; cover stories and ids starting with "flipboard/mix"
        // always do; any other id depends on its last ten characters.
        String sectionId = getSectionId();
        if (TextUtils.isEmpty(sectionId)) {
            return Boolean.FALSE;
        }
        if (TextUtils.equals(SECTION_ID_COVER_STORIES, sectionId)) {
            return Boolean.TRUE;
        } else if (sectionId.startsWith("flipboard/mix")) {
            return Boolean.TRUE;
        } else {
            try {
                // sections whose id ends in a large number
                String itemIdSuffix = sectionId.substring(sectionId.length() - 10);
                // An id ending in "7123456789" parses above 7000000000 and gives TRUE; one ending
                // in "1234567890" gives FALSE. An id shorter than ten characters makes substring
                // throw, and non-digits make parseLong throw; both end in the catch and give
                // FALSE.
                long itemIdLong = Long.parseLong(itemIdSuffix);
                if (itemIdLong > 7000000000L) {
                    return Boolean.TRUE;
                } else {
                    return Boolean.FALSE;
                }
            } catch (Exception ex) {
                return Boolean.FALSE;
            }
        }
    }

    /*
    * Loads the items for a section from the section data cache (synchronously) if they aren't already loaded into memory
    */
    public List<FeedItem> ensureItemsLoaded() {
        // Loads synchronously on the calling thread and assigns the field directly rather than
        // through setItems, so oldItems, the cover item and single-source state are not
        // recomputed. Sidebar items in the cached list are replayed through processSidebarItem
        // with no observer, which rebuilds the sidebar groups.
        if (getItems() == null) {
            items = SectionDataCache.loadItems(this);

            for (FeedItem item : getItems()) {
                if (item.isSidebar()) {
                    processSidebarItem(item, null);
                }
            }

            if (tocItem == null) {
                pickTOCItem();
            }
        }

        return getItems();
    }

    public void eraseAllItems() {
        // Does nothing while an update is in progress. An unloaded section keeps items null, and
        // pickTOCItem then has no items to pick from and clears the TOC item once they are loaded.
        if (!getInProgress()) {
            if (getItems() != null) {
                items = new ArrayList<FeedItem>();
            }
            sectionCoverItem = null;
            profileCarouselItem = null;
            this.sidebarGroups = new ArrayList<SidebarGroup>(4);
            pickTOCItem();

            // clear the cached section data
            SectionDataCache.clearSection(this);
        }
    }

    public void fetchContributors() {
        // Only magazines ask for contributors. The response is handled on an IO scheduler thread,
        // and contributors changes only when the response reports success.
        if (isMagazine()) {
            FlapClient.getNetwork().magazineContributors(getSectionId())
                    .subscribeOn(Schedulers.io())
                    .subscribe(new ObserverAdapter<ContributorsResponse>() {
                        @Override
                        public void onNext(ContributorsResponse response) {
                            if (response.success) {
                                contributors = response.contributors;
                                sectionEventsBus.post(new SectionEvent(SectionMessage.CONTRIBUTORS_UPDATED, Section.this));
                            }
                        }
                    });
        }
    }

    public boolean fetchMore(boolean isUserInitiated) {
        // Non-interactive form with no page key override and no options.
        return fetchMore(isUserInitiated, null, null);
    }

    public boolean fetchNew(boolean isUserInitiated) {
        // Non-interactive form with no callback and no options.
        return fetchNew(isUserInitiated, null, null);
    }

    public FeedItem findAlbumItemForChild(String childId) {
        // Returns the top-level item that directly contains a child with the given id;
        // grandchildren are not searched.
        ensureItemsLoaded();
        // check if passed ID actually corresponds to the ID of a child tile in the album
        for (FeedItem sectionItem : getItems()) {
            if (sectionItem.items != null && !sectionItem.items.isEmpty()) {
                for (FeedItem childItem : sectionItem.items) {
                    if (childItem.id != null && childItem.id.equals(childId)) {
                        return sectionItem;
                    }
                }
            }
        }
        return null;
    }

    public FeedItem findItemById(String id) {
        // Searches current items first, loading them from the cache if needed, and falls back to
        // oldItems, so ids of replaced items still resolve.
        ensureItemsLoaded();
        FeedItem foundItem = null;
        for (FeedItem sectionItem : getItems()) {
            foundItem = identifyItemById(sectionItem, id);
            if (foundItem != null) {
                break;
            }
        }
        if (foundItem == null && oldItems != null) {
            for (FeedItem sectionItem : oldItems) {
                foundItem = identifyItemById(sectionItem, id);
                if (foundItem != null) {
                    return foundItem;
                }
            }
        }
        return foundItem;
    }

    public String getAuthorDisplayName() {
        // An empty display name falls back to the author username, which may itself be null.
        if (!TextUtils.isEmpty(ts.authorDisplayName)) {
            return ts.authorDisplayName;
        } else {
            return ts.authorUsername;
        }
    }

    public FlipboardAdManager getFlipboardAdManager() {
        if (flipboardAdManager == null) {
            flipboardAdManager = new FlipboardAdManager(this);
        }
        return flipboardAdManager;
    }

    public rx.Observable<List<FeedItem>> getItemsAsync() {
        // Already-loaded items are emitted at once on the subscriber's thread. Otherwise the cache
        // load is installed through setItems on a computation thread, EOF is reset so more pages
        // can be fetched, and the list is delivered on the main thread.
        if (items != null) {
            return rx.Observable.just(items);
        }
        return SectionDataCache.loadItemsAsync(this)
                .observeOn(Schedulers.computation())
                .map(new Func1<List<FeedItem>, List<FeedItem>>() {
                    @Override
                    public List<FeedItem> call(List<FeedItem> feedItems) {
                        setItems(feedItems);
                        EOF = false;
                        return feedItems;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread());
    }

    @NonNull
    public Meta getMeta() {
        // Never returns null; a missing Meta, for example after a failed deserialization, is
        // replaced by a fresh one.
        if (meta == null) {
            meta = new Meta();
        }
        return meta;
    }

    public String getNextPageKey() {
        // Reads the field once into a local so the size check and the last-element access see the
        // same list. An empty or unloaded list gives null, which fetchMore passes on as the page
        // key.
        final List<FeedItem> items = this.items;
        if (items != null && items.size() > 0) {
            FeedItem lastItem = items.get(items.size() - 1);
            return lastItem.getPageKey();
        }
        return null;
    }

    public String getProminenceOverride() {
        // if prominenceOverrideType exists in each section, return this value, else, return user's
        String prominenceOverrideType = getTocSection().prominenceOverrideType;
        // A section-level override wins; otherwise the value is read from a copy of the current
        // user's state.
        return prominenceOverrideType == null ? FlipboardManager.instance.getUser().copyUserState().state.data.prominenceOverrideType : prominenceOverrideType;
    }

    public String getSharingExcerpt() {
        if (FLTextUtil.isNotEmpty(sharingExcerpt)) {
            return sharingExcerpt;
        }
        return null;
    }

    public String getSharingImageUrl() {
        // An explicit sharing image wins; otherwise the cover item's smallest cover image URL is
        // used, trimmed; null when neither exists.
        String result = null;
        if (FLTextUtil.isNotEmpty(sharingImageUrl)) {
            result = sharingImageUrl;
        } else {
            FeedItem sectionCoverItem = getSectionCoverItem();
            if (sectionCoverItem != null && sectionCoverItem.getCoverImage() != null) {
                result = sectionCoverItem.getCoverImage().getSmallestUrl().trim();
            }
        }
        return result;
    }

    public String getSharingTitle() {
        if (TextUtils.isEmpty(sharingTitle)) {
            return getTitle();
        } else {
            return sharingTitle;
        }
    }

    public rx.Observable<List<SidebarGroup>> getSidebarGroups() {
        // Null groups, as left by unloadItems, are reloaded from the cache and stored back; this
        // branch adds no observeOn, so results arrive on whatever thread the cache load uses.
        if (sidebarGroups == null) {
            return SectionDataCache.loadSidebarAsync(this)
                    .map(new Func1<List<SidebarGroup>, List<SidebarGroup>>() {
                        @Override
                        public List<SidebarGroup> call(List<SidebarGroup> sidebarGroups) {
                            Section.this.sidebarGroups = sidebarGroups;
                            return sidebarGroups;
                        }
                    });
        }
        return rx.Observable.just(sidebarGroups)
                .observeOn(AndroidSchedulers.mainThread());
    }

    public String getTitle() {
        // Cover stories always use the localized resource name; otherwise sectionTitle is
        // preferred over title.
        if (isCoverStories()) {
            return FlipboardApplication.instance.getResources().getString(flipboard.cn.R.string.cover_stories_section_name);
        }
        if (ts.sectionTitle != null) {
            return ts.sectionTitle;
        }
        if (ts.title != null) {
            return ts.title;
        }
        return null;
    }

    public User getUser() {
        // Cached after the first call, so later user changes in FlipboardManager are not seen by
        // this section.
        if (user == null) {
            user = FlipboardManager.instance.getUser();
        }
        return user;
    }

    public boolean hasItems() {
        List<FeedItem> items = getItems();
        return (items != null && !items.isEmpty());
    }

    public boolean hasMagazinesInSidebar() {
        // Only the first sidebar group is checked.
        if (sidebarGroups != null && !sidebarGroups.isEmpty()) {
            SidebarGroup firstGroup = sidebarGroups.get(0);
            return (firstGroup != null && firstGroup.hasItems());
        }
        return false;
    }

    public boolean isAuthor(User user) {
        return isAuthor(user.uid);
    }

    public boolean isCoverStories() {
        // True when the remote id equals the cover-stories id.
        if (SECTION_ID_COVER_STORIES.equals(ts.remoteid)) {
            return true;
        } else if (SECTION_ID_COVER_STORIES.equals(getSectionId())) {
            ts.remoteid = SECTION_ID_COVER_STORIES;
            return true;
        }

        return false;
    }

    public boolean isCurrentUserProfile() {
        if (!isProfile()) {
            return false;
        }
        User user = FlipboardManager.instance.getUser();
        String uid = user.uid;
        // A uid of "0" never counts as the current user's profile.
        return uid != null && !uid.equals("0") && uid.equals(ts.userid);
    }

    public boolean isSection(String remoteId) {
        // Matches against both the remote id and the unread remote id.
        boolean matches = remoteId.equals(ts.remoteid) || remoteId.equals(ts.unreadRemoteid);
        // also match the auth/-prefixed form of the id
        if (!matches && !remoteId.startsWith("auth/")) {
            // Given "flipboard/foo", a section whose remote id is "auth/flipboard/foo" matches;
            // the reverse does not, since an id that already starts with "auth/" is compared only
            // as given.
            String authRemoteId = "auth/" + remoteId;
            matches = authRemoteId.equals(ts.remoteid) || authRemoteId.equals(ts.unreadRemoteid);
        }
        return matches;
    }

    public boolean isSection(FeedSectionLink link) {
        return link != null && link.remoteid != null && isSection(link.remoteid);
    }

    public boolean isEOF() {
        // Frozen sections report end-of-feed so callers stop asking for more.
        return EOF || frozenForLoadMore;
    }

    public boolean hitEOF() {
        return isEOF();
    }

    public boolean isFavorite() {
        // A section counts as a favorite once it has a database row id.
        return getId() != 0;
    }

    public boolean isFlipboardProfile() {
        return isProfile() && DEFAULT_SECTION_SERVICE.equals(getService());
    }

    public boolean isFollowed() {
        return isFavorite() || getTocSection().isFollowingAuthor;
    }

    public boolean isGoogleFeed() {
        return isGoogleFeed;
    }

    public boolean isLibrarySection() {
        return ts.isLibrarySection;
    }


    public boolean isLocal() {
        return isLocal;
    }


    public boolean isMagazine() {
        // Topic, magazine and profile checks all compare ts.feedType exactly; a null feed type is
        // none of them.
        return ts.feedType != null && TYPE_MAGAZINE.equals(ts.feedType);
    }


    public boolean isOverflowSection() {
        return isOverflowSection;
    }

    public boolean isPlaceHolder() {
        return meta.isPlaceHolder;
    }


    public boolean isPrivate() {
        return ts._private;
    }

    public boolean isProfile() {
        return ts.feedType != null && PROFILE.equals(ts.feedType);
    }

    public boolean isPublicMagazine() {
        // A missing visibility counts as public.
        return meta.magazineVisibility == null || meta.magazineVisibility == Section.MagazineVisibility.publicMagazine;
    }


    public boolean isSingleSource() {
        return isSingleSource;
    }

    public boolean isTopic() {
        return ts.feedType != null && TYPE_TOPIC.equals(ts.feedType);
    }

    public boolean isViewedHistorySection() {
        return SECTION_ID_VIEWED.equals(getRemoteId());
    }

    /**
     * @return true if the two sections represent the same data, namely that their remoteids match.
     */
    public boolean sameAs(Section section) {
        // Compares only remote ids; titles, items and metadata are ignored.
        return JavaUtil.stringsEqual(ts.remoteid, section.ts.remoteid);
    }

    public boolean setBlocked(boolean blocked) {
        // Returns its argument unchanged; nothing is saved here.
        getTocSection().isBlockingAuthor = blocked;
        return blocked;
    }

    public void setContentService(String contentService) {
        ts.contentService = contentService;
    }

    public void setDynamicFeedName(String dynamicFeedName) {
        this.dynamicFeedName = dynamicFeedName;
    }

    public void setFrozenForLoadMore(boolean frozenForLoadMore) {
        this.frozenForLoadMore = frozenForLoadMore;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIsAdCover(boolean isAdCover) {
        this.isAdCover = isAdCover;
    }

    public void setIsDynamicSection(boolean isDynamicSection) {
        this.isDynamicSection = isDynamicSection;
    }

    public void setIsLibrarySection(boolean isLibrarySection) {
        ts.isLibrarySection = isLibrarySection;
    }

    public void setLastUpdate(long lastUpdated) {
        ts.lastUpdated = lastUpdated;
    }

    public void setNeverUnload(boolean neverUnload) {
        this.neverUnload = neverUnload;
    }

    public void setPos(int pos) {
        this.pos = pos;
    }

    public void setSharingExcerpt(String sharingExcerpt) {
        this.sharingExcerpt = sharingExcerpt;
    }

    public void setSharingImageUrl(String sharingImageUrl) {
        this.sharingImageUrl = sharingImageUrl;
    }

    public void setSharingTitle(String sharingTitle) {
        this.sharingTitle = sharingTitle;
    }


    public boolean shouldHideItem(FeedItem item) {
        // String.valueOf turns a null section id into the text "null" before the mute check.
        return getUser().isItemMuted(item, String.valueOf(getSectionId()));
    }

    @Override
    public String toString() {
        // Reports zero items when the items are not loaded.
        return Format.format("Section[id=%d, pos=%d: service=%s, sectionId=%s, remoteId=%s, unreadRemoteId=%s, title=%s, nitems=%d, meta=%s, observers=%s]",
                getId(),
                getPos(),
                getService(), getSectionId(), getRemoteId(), getUnreadRemoteId(), getTitle(), getItems() != null ? getItems().size() : 0, meta, countObservers());
    }

    public boolean shouldShowProfileCover() {
        // Only for profile sections on the default service while magazines are not disabled.
        // Beyond the private-profile display style, any sidebar render hint with style "profile"
        // and type "pageboxProfile", compared without case, enables the cover.
        if (isFlipboardProfile() && !FlipboardManager.instance.isMagazineDisabled()) {
            // The `privateProfile` noContentDisplayStyle gets special treatment.
            if (hasNoContentDisplayStyle(NO_CONTENT_DISPLAY_STYLE_PRIVATE_PROFILE)) {
                return true;
            }

            if (sidebarGroups != null) {
                for (SidebarGroup g : sidebarGroups) {
                    for (SidebarGroup.RenderHints hint : g.renderHints) {
                        if (PROFILE.equalsIgnoreCase(hint.style) &&
                                PAGEBOX_PROFILE.equalsIgnoreCase(hint.type)) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    public void processSidebarItem(FeedItem item, @Nullable UpdateObserver update) {
        // Three sidebar types are handled and any other is ignored. "sidebar" replaces the groups
        // with a copy of the item's groups, so group items are expected after it; "group" fills a
        // matching group or is queued; "EOS" resolves the queue and finishes.
        if (item.sidebarType.equals("sidebar")) {
            this.sidebarGroups = new ArrayList<SidebarGroup>(item.groups);
            meta.profileSectionLink = item.profileSectionLink;
            isSideBarFetched = false;
        } else if (item.sidebarType.equals("group")) {
            SidebarGroup existingGroup = findSideGroup(item);
            if (existingGroup == null) {
                if (pendingSideGroupItems == null) {
                    pendingSideGroupItems = new ArrayList<>();
                }
                pendingSideGroupItems.add(item);
            }
        } else if (item.sidebarType.equals("EOS")) {
            if (pendingSideGroupItems != null) {
                for (FeedItem pendingGroupItem : pendingSideGroupItems) {
                    // Queued items whose group still does not exist are dropped when the queue is
                    // cleared below.
                    findSideGroup(pendingGroupItem);
                }
            }
            pendingSideGroupItems = null;
            meta.modified = true;
            metaChanged(); // this posts META_MODIFIED on the event bus, which saves the section
            notifyObservers(Message.NEW_SIDEBAR_DATA, null);
            isSideBarFetched = true;
            // A deferred END_UPDATE is only sent when an update observer is passed; cache replays
            // from ensureItemsLoaded pass null and leave isWaitingForSidebar as it is.
            if (isWaitingForSidebar && update != null) {
                isWaitingForSidebar = false;
                notifyObservers(Message.END_UPDATE, update.buildEndUpdateMap());
            }
            // The groups are written to the cache here, separately from the items.
            SectionDataCache.saveSidebar(this);
        }
    }

    public void promoteItemToCover(FeedItem item) {
        // Expects an existing cover item; its main item and cover image are overwritten in place
        // rather than a new cover being built.
        FeedItem coverItem = getSectionCoverItem();
        coverItem.mainItem = item;
        coverItem.coverImage = item.coverImage;
        setCoverItem(coverItem);
        // Marking the section changed lets saveChanges write the items to the cache immediately.
        setChanged(true);
        saveChanges();
        pickTOCItem();
        notifyObservers(Message.NEW_TOC_ITEM, null);
        // Notify the UI to update
        Map<String, Object> map = new ArrayMap<>();
        // Mirrors the map UpdateObserver.buildEndUpdateMap builds, without the relogin key, so
        // listeners redraw as after a refresh.
        map.put("changes", true);
        map.put("refresh", true);
        map.put("EOF", isEOF());
        map.put("strategy", strategy);
        notifyObservers(Message.END_UPDATE, map);
    }

    public void removeContributor(String magazineTarget, final Commentary contributor, final Flap.TypedResultObserver<Map<String, Object>> observer) {
        // The local contributor list and CONTRIBUTORS_CHANGED change only after the server reports
        // success; a failure is only forwarded to the optional observer.
        FlipboardManager.instance.getFlap().removeContributor(magazineTarget, contributor.userid, new Flap.TypedResultObserver<Map<String, Object>>() {
            @Override
            public void notifySuccess(Map<String, Object> map) {
                if (contributors != null) {
                    contributors.remove(contributor);
                }
                if (observer != null) {
                    observer.notifySuccess(map);
                }
                notifyObservers(Message.CONTRIBUTORS_CHANGED, null);
            }

            @Override
            public void notifyFailure(String errorMessage) {
                if (observer != null) {
                    observer.notifyFailure(errorMessage);
                }
            }
        });
    }

    public void saveChanges() {
        // The two flags are handled independently. Meta changes are saved through the user on a
        // background thread, and the flag is cleared at once rather than after that save runs.
        if (meta.modified) {
            log.debug("save section %s", this);
            FlipboardManager.instance.executeBackground("Section:saveChanges", new Runnable() {
                @Override
                public void run() {
                    getUser().saveSection(Section.this);
                }
            });
            meta.modified = false;
        }

        if (isChanged) {
            // persist items to the section data cache
            SectionDataCache.saveItems(this);
            // Unlike the meta save, the items are passed to the cache on the calling thread.
            isChanged = false;
        }
    }

    public void setChanged(boolean changed) {
        // The timestamp moves even when the flag is being cleared.
        lastChanged = System.currentTimeMillis();
        isChanged = changed;
    }

    public void setCoverItem(FeedItem item) {
        // The item's type and cover image are changed even when it is then rejected as invalid.
        if (!item.isSectionCover()) {
            item.type = "sectionCover";
        }
        if (item.coverImage == null) {
            item.coverImage = item.getImage();
        }
        if (ItemUtil.isValidItem(item)) {
            // only a valid item is used as the section cover
            sectionCoverItem = item;
        }
    }

    public boolean setInProgress(boolean value) {
        // getAndSet makes the check and update atomic, so among concurrent callers setting the
        // same value only one sees a change and notifies IN_PROGRESS.
        boolean prev = inProgress.getAndSet(value);
        if (prev != value) {
            notifyObservers(Message.IN_PROGRESS, Boolean.valueOf(value));
            return true;
        }
        return false;
    }


    public void setIsOverflowSection(boolean flag) {
        // Leaving overflow marks the section as needing an update; entering it does not.
        if (this.isOverflowSection != flag) {
            // a section that is no longer an overflow section needs updating
            if (!flag) {
                setDoesNeedUpdating(true);
            }
            this.isOverflowSection = flag;
        }
    }


    public void setIsPlaceHolder(boolean isPlaceHolder) {
        // Only a real change calls metaChanged, which leads to the debounced save.
        if (meta.isPlaceHolder != isPlaceHolder) {
            meta.isPlaceHolder = isPlaceHolder;
            metaChanged();
        }
    }

    /**
     * Set/replace the contents of this section included tracking for the single source, old items, etc.
     */
    public void setItems(List<FeedItem> items) {
        // With CDN logging on, each incoming title is printed before the list is replaced.
        if (FlipboardUtil.isCdnLogEnabled()) {
            if (items == null) {
                Log.main.print("setItems StackTrace null remoteId=" + getRemoteId());
            } else {
                for (FeedItem item : items) {
                    Log.main.print("setItems item.title=" + item.getTitle() + ";sectionId=" + getRemoteId());
                }
            }
        }
        // The current list moves into oldItems first, so ids from before the replacement still
        // resolve in findItemById.
        addOldItems(this.items);
        if (items != null) {
            // The copy means later changes to the caller's list do not affect this section, and
            // iteration over items does not throw when the list is changed during it.
            this.items = new CopyOnWriteArrayList<FeedItem>(items);
        } else {
            this.items = null;
        }
        determineSingleSourceAndCoverItem();
    }


    public void setService(String name) {
        // Null falls back to the default service, while isGoogleFeed is computed from the raw
        // name, so null gives false.
        ts.service = name != null ? name : DEFAULT_SECTION_SERVICE;
        isGoogleFeed = name != null && name.equals("googlereader");
    }

    public void setTocItem(FeedItem tocItem) {
        // Descends through groups to their first child; a group whose first child is also a group
        // ends at the deepest first leaf. A group with no children is stored as it is.
        this.tocItem = tocItem;
        if (tocItem != null && tocItem.isGroup()) {
            List<FeedItem> itemGroup = tocItem.items;
            if (itemGroup != null && !itemGroup.isEmpty()) {
                setTocItem(tocItem.items.get(0));
            }
        }
    }

    public void pickTOCItem() {
        pickTOCItem(null);
    }

    public boolean tryUseTOCItem(FeedItem feedItem, Runnable changed) {
        boolean handled = false;
        // Section covers, sidebar items and items without a type or id are never picked, nor are
        // muted items.
        if (feedItem != null && feedItem.type != null
                && !feedItem.isSectionCover()
                && !feedItem.isSidebar()
                && feedItem.id != null) {
            if (shouldHideItem(feedItem)) {
                log.debug("not picking item as toc item, is muted: %s", feedItem);
            } else {
                if (feedItem.isGroup()) {
                    // Children are tried in order and the first accepted one stops the scan.
                    int nitems = feedItem.items.size();
                    int pos = 0;
                    while (pos < nitems && !handled) {
                        handled = tryUseTOCItem(feedItem.items.get(pos), changed);
                        pos++;
                    }
                } else if (ItemDisplayUtil.getDisplayTitle(feedItem) != null ||
                        feedItem.getImageUrl() != null) {
                    FeedItem prevTocItem = getTocItem();
                    setTocItem(feedItem);
                    // Callback, NEW_TOC_ITEM and setChanged happen only when the TOC item actually
                    // changes, yet re-picking the same item still returns true.
                    if (prevTocItem == null || !prevTocItem.equals(feedItem)) {
                        if (changed != null) {
                            changed.run();
                        }
                        log.info("NEW TOC ITEM for %s: old=%s new=%s", getRemoteId(), prevTocItem == null ? null : prevTocItem.id, feedItem.id);
                        notifyObservers(Message.NEW_TOC_ITEM, getTocItem());
                        setChanged(true);
                    }
                    handled = true;
                }
            }
        } else {
            log.debug("item is not valid for picking as tocItem: %s", feedItem);
        }
        return handled;
    }

    /**
     * Releases the memory used for items.
     */
    public void unloadItems() {
        // oldItems and sidebarGroups are dropped before any early return, so even neverUnload or
        // in-progress sections lose them.
        if (oldItems != null) {
            oldItems = null;
        }
        sidebarGroups = null;
        if (neverUnload) {
            return;
        }
        if (getInProgress()) {
            return;
        } else if (isCoverStories()) {
            // If not pinned, no need to unload
            if (pinnedItemId == null) {
                // Cover stories keep their items unless an item is pinned.
                return;
            }
        }

        if (items != null) {
            // Pending meta and item changes are saved before the list is dropped. setItems(null)
            // then moves the dropped items into oldItems, so findItemById can still resolve them.
            saveChanges();
            setItems(null);
            EOF = false; // reset so more items can be fetched again
        }
    }

    public void metaChanged() {
        // Setting the flag before posting makes the debounced saveChanges write the section row.
        meta.modified = true;
        sectionEventsBus.post(new SectionEvent(SectionMessage.META_MODIFIED, this));
    }

    public boolean fetchMore(boolean asap, String pageKey, Bundle options) {
        // Frozen feeds, frozen load-more, a server "refresh" action or a pinned item all refuse
        // the request and return false.
        if (FlipboardManager.instance.areFeedsFrozen() || frozenForLoadMore || actionRefresh || pinnedItemId != null) {
            log.print("Section.fetchMore feedsFrozen=" + FlipboardManager.instance.areFeedsFrozen() +
                    ";frozenForLoadMore=" + frozenForLoadMore + ";actionRefresh=" + actionRefresh + ";pinnedItemId is not null= "
                    + (pinnedItemId != null));
            return false;
        }
        // when the network is on demand, only interactive requests are fetched
        if (!asap && NetworkManager.instance.isOnDemand()) {
            // With the network on demand, only interactive requests go out.
            log.print("Section.fetchMore isInteractive=" + asap + ";networkOnDemand=" + NetworkManager.instance.isOnDemand());
            return false;
        }
        // Local sections skip the request but still return true, as does a request whose
        // addSection returned false.
        if (!isLocal()) {
            Flap.UpdateRequest request = FlipboardManager.instance.getFlap().createUpdateRequestWithPageKey(getUser(), asap, uidOverride);

            // Without an explicit key, paging continues from the last loaded item's page key.
            if (pageKey == null) {
                pageKey = getNextPageKey();
            }
            if (TextUtils.isEmpty(pageKey)) {
                if (FlipboardUtil.isCdnLogEnabled()) {
                    new Exception("Page key is null in fetchMore request" + " " + pageKey).printStackTrace();
                }
            }
            boolean didFetch = request.addSection(this, pageKey, options, null);
            if (didFetch) {
                request.enqueue();
                log.print("Section.fetchMore starts return true");
            }
        }
        return true;
    }

    public boolean fetchNew(boolean asap, Callback<Object> callback, Bundle options) {
        // Cached ads for the section are cleared before any check, so even a refused refresh
        // clears them.
        AdRepository.instance.clearSection(getSectionId());
        if (FlipboardManager.instance.areFeedsFrozen()) {
            return false;
        }
        // when the network is on demand, only interactive requests are fetched
        if (!asap && NetworkManager.instance.isOnDemand()) {
            return false;
        }

        // Returns whether the section was added to a request; the callback is attached only then,
        // and local sections always return false.
        if (!isLocal()) {
            Flap.UpdateRequest request = FlipboardManager.instance.getFlap().createUpdateRequestWithPageKey(getUser(), asap, uidOverride);
            boolean ret = request.addSection(this, null, options, null);
            if (ret) {
                if (callback != null) {
                    request.setCallback(callback);
                }
                request.enqueue();
            }
            return ret;
        }

        return false;
    }

    public boolean isAuthor(String uid) {
        // A null or "0" uid never counts as the author.
        return uid != null && !uid.equals("0") && uid.equals(ts.userid);
    }

    public void pickTOCItem(final Runnable changed) {
        List<FeedItem> items = getItems();
        // Unloaded items are loaded on a background thread and the pick runs again there with the
        // same callback.
        if (items == null) {
            // load the items in the background first, then pick again
            FlipboardManager.instance.executeBackground("Section:pickTOCItem", new Runnable() {
                @Override
                public void run() {
                    ensureItemsLoaded();
                    pickTOCItem(changed);
                }
            });
            return;
        } else {
            // The first item that tryUseTOCItem accepts wins, and that method handles the
            // notification.
            for (FeedItem item : items) {
                boolean handled = tryUseTOCItem(item, changed);
                if (handled) {
                    return;
                }
            }
        }


        // If no possible section cover items are found, clear the toc item
        if (tocItem != null) {
            // When nothing qualifies, an existing TOC item is cleared, the section is marked
            // changed, the callback runs and NEW_TOC_ITEM is sent with null; if there was no TOC
            // item, nothing happens.
            setTocItem(null);
        } else {
            return;
        }

        setChanged(true);
        if (changed != null) {
            changed.run();
        }
        notifyObservers(Message.NEW_TOC_ITEM, null);
    }

    public void removeContributor(Commentary contributor, Flap.TypedResultObserver<Map<String, Object>> observer) {
        removeContributor(getTocSection().magazineTarget, contributor, observer);
    }

    /**
     * endMessage is true only for RELOGIN, END_UPDATE and EXCEPTION, and isEndMessage exposes it.
     */
    public enum Message {
        IN_PROGRESS(false), // parameter is the new in-progress state
        NEW_TOC_ITEM(false), // parameter is the new TOC item
        RELOGIN(true),
        END_UPDATE(true), // parameter is a map of update results
        EXCEPTION(true), // parameter is Exception
        NEW_COVER_ITEM(false),
        NEW_SIDEBAR_DATA(false), // no parameters
        ACCEPT_INVITE(false), CONTRIBUTORS_CHANGED(false); // no parameters

        public boolean endMessage;

        private Message(boolean endMessage) {
            this.endMessage = endMessage;
        }

        public boolean isEndMessage() {
            return endMessage;
        }
    }

    /**
     * Message types for sectionEventsBus, separate from the Observable messages above.
     */
    public enum SectionMessage {
        CONTRIBUTORS_UPDATED, META_MODIFIED
    }

    public enum SectionItemMessage {
        NEW_ITEM, REFRESH_ENDED
    }


    /**
     * Serialized as JSON into the row's metaData blob and read back by the database constructor.
     */
    public static class Meta extends JsonSerializable {
        public String coverImageUrl;
        public MagazineVisibility magazineVisibility = MagazineVisibility.publicMagazine;
        public FeedSectionLink profileSectionLink;
        /**
         * Transient, so it is not written with the JSON; it only tracks unsaved changes until
         * saveChanges runs.
         */
        public transient boolean modified;
        public String noItemsText; // if the section ever came back empty, this text explains why

        public String partnerId; // for ecommerce integrations
        public String ecommerceCheckoutURL;
        public String campaignTarget;

        public boolean shouldWaitForSidebar;
        public Image mastheadLogoLight;
        public Image mastheadLogoDark;
        public boolean magazineContributorsCanInviteOthers;
        public boolean isPlaceHolder;


    }

    /**
     * getUpdateObserver creates a fresh instance per request, so counts and pending items never
     * carry over between updates. Callbacks run onFeedItem first, then onAbbreviatedItem per item,
     * and finally onEndOfSection or onError.
     */
    public class UpdateObserver implements Flap.UpdateObserver {
        public List<FeedItem> pendingItems;
        /**
         * Counts items received with isSideBarRelevant false; abbrevCount counts those with it
         * true.
         */
        public int fullCount;
        public int abbrevCount;
        /**
         * True only during a refresh, until an item has been accepted as the TOC item.
         */
        public boolean awaitingTocItem;
        public boolean hasChanges;
        public boolean isLoadingMore;
        public boolean isRelogin;

        /**
         * Pending items are not applied on error; listeners receive EXCEPTION and then END_UPDATE
         * built from the counts so far.
         */
        @Override
        public void onError(Exception ex) {
            log.warning("exception in section %s: %E", getSectionId(), ex);
            notifyObservers(Message.EXCEPTION, ex);
            notifyObservers(Message.END_UPDATE, buildEndUpdateMap());
        }

        /**
         * For an action item the pending items are not installed. "relogin" discards them, erases
         * the section, sends RELOGIN with the item's service, and sets stopNaggingRelogin so
         * doesNeedUpdating no longer asks for updates just because the TOC item is missing.
         */
        @Override
        public void onEndOfSection(FeedItem item) {
            if (item.action != null) {
                if (item.action.equals("relogin")) {
                    isRelogin = true;
                    if (pendingItems != null) {
                        pendingItems.clear();
                    }
                    eraseAllItems();
                    notifyObservers(Message.RELOGIN, item.service);
                    // stop asking for relogin
                    stopNaggingRelogin = true;
                } else if (item.action.equals("refresh")) {
                    // Blocks every later fetchMore call.
                    actionRefresh = true;
                }
            } else {
                // Normal completion: optional no-items text is saved to meta, the pending list
                // replaces the items, and the strategy is updated when provided.
                Meta meta = Section.this.meta;
                if (item.noItemsText != null) {
                    meta.noItemsText = item.noItemsText;
                    metaChanged();
                }
                log.info("section %s: completed, %d abbrev, %d full", getTitle(), abbrevCount, fullCount);
                addOldItems(items);
                setItems(pendingItems);
                if (item.strategy != null) {
                    strategy = item.strategy;
                }
                log.verbose("END UPDATE: %s", item);
                if (item.neverLoadMore) {
                    if (FlipboardUtil.isCdnLogEnabled()) {
                        FlipboardManager.instance.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(FlipboardApplication.instance, "已经从服务器取得全部数据", Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                    // Stops further paging until a refresh or reload resets EOF.
                    EOF = true;
                }
                // Persists both meta and items before listeners are told the update ended.
                saveChanges();
                // After a full refresh of cover stories that produced items, a second page is
                // requested 100 ms later as a non-interactive fetch, which fetchMore refuses when
                // the network is on demand.
                if (!isLoadingMore && isCoverStories() && hasItems()) {
                    // after the main refresh of the cover stories, fetch more right away
                    FlipboardManager.instance.postToBackgroundDelayed(100, new Runnable() {
                        @Override
                        public void run() {
                            fetchMore(false);
                        }
                    });
                }
                itemEventBus.post(new SectionItemEvent(SectionItemMessage.REFRESH_ENDED, items, null, true));
            }
            // Action and normal endings both reach this point. If the sidebar is required but has
            // not arrived, END_UPDATE waits for the "EOS" sidebar item.
            if (!Section.this.isSideBarFetched && Section.this.meta.shouldWaitForSidebar) {
                Section.this.isWaitingForSidebar = true;
            } else {
                notifyObservers(Message.END_UPDATE, buildEndUpdateMap());
            }
            if (FLTextUtil.isNotEmpty(item.refreshTip)) {
                // An empty tip leaves the previous tip in place.
                refreshTip = item.refreshTip;
            }
        }

        /**
         * Copies the server's section metadata into ts and prepares the pending list.
         */
        @Override
        public void onFeedItem(FeedItem item, boolean isLoadingMore) {
            this.isLoadingMore = isLoadingMore;
            log.verbose("begin meta: %s", item);
            // An incoming null unread id never replaces an existing one; in that case the remote
            // ids are kept as well.
            if (getUnreadRemoteId() != null && item.section.unreadRemoteid == null) {
                Log.main.debug("Ignoring null unreadRemoteid because we already have one: %s", this);
            } else {
                // a different remote id invalidates the cached section data
                if (!ts.remoteid.equals(item.section.remoteid)) {
                    // Expects ts.remoteid to be non-null; cached data belonging to a different
                    // remote id is cleared before the ids are replaced.
                    SectionDataCache.clearSection(Section.this);
                }

                ts.remoteid = item.section.remoteid;
                ts.unreadRemoteid = item.section.unreadRemoteid;
            }
            // These two are copied even when null; setService below then normalizes a non-null
            // service and recomputes isGoogleFeed.
            ts._private = item.section._private;
            ts.service = item.section.service;

            if (item.section.title != null) {
                ts.title = item.section.title;
            }
            if (item.section.image != null) {
                ts.setImage(item.section.getImage());
            }

            if (item.section.service != null) {
                setService(item.section.service);
            }

            if (item.section.contentService != null) {
                setContentService(item.section.contentService);
            }

            if (item.section.userid != null) {
                ts.userid = item.section.userid;
            }

            if (item.section.magazineTarget != null) {
                ts.magazineTarget = item.section.magazineTarget;
            }

            if (item.section.magazineVisibility != null) {
                meta.magazineVisibility = item.section.magazineVisibility;
            }

            if (item.section.userid != null) {
                ts.userid = item.section.userid;
            }

            if (item.section.authorDisplayName != null) {
                ts.authorDisplayName = item.section.authorDisplayName;
            }

            if (item.section.authorUsername != null) {
                ts.authorUsername = item.section.authorUsername;
            }

            if (item.section.title != null) {
                ts.sectionTitle = item.section.title;
            }

            if (item.section.description != null) {
                ts.description = item.section.description;
            }

            // Overwritten on every update, so a response without a cover URL clears it.
            meta.coverImageUrl = item.section.coverImageURL;
            meta.shouldWaitForSidebar = item.section.shouldWaitForSidebar;

            // When loading more, start from the current items, otherwise from an empty list
            List<FeedItem> items = getItems();
            // A load-more starts from a copy of the current items so the shown list is not touched
            // until setItems; with 20 items shown and 10 arriving, the pending list ends at 30. A
            // refresh starts empty with room for 30.
            pendingItems = isLoadingMore && items != null ? new ArrayList<FeedItem>(items) : new ArrayList<FeedItem>(30);
            if (!isLoadingMore) {
                EOF = false;
            }
            // Only a refresh searches for a new TOC item.
            awaitingTocItem = !isLoadingMore;

            // Only make a meta call if there has been a change in a significant field
            if (!JavaUtil.objectsEqual(meta.partnerId, item.section.partnerId) ||
                    !JavaUtil.objectsEqual(meta.ecommerceCheckoutURL, item.section.ecommerceCheckoutURL) ||
                    !JavaUtil.objectsEqual(meta.campaignTarget, item.section.campaignTarget)) {
                // Other copied metadata only changes ts and is not saved by itself; these three
                // fields trigger metaChanged.
                meta.partnerId = item.section.partnerId;
                meta.ecommerceCheckoutURL = item.section.ecommerceCheckoutURL;
                meta.campaignTarget = item.section.campaignTarget;
                metaChanged();
            }

            log.info("section %s: starting: more=%s, size = %d", getTitle(), isLoadingMore, pendingItems.size());
        }

        /**
         * Items whose lowercased type is not in SectionFragment.itemTypes are ignored, as are
         * posts with neither a title nor an image.
         */
        @Override
        public void onAbbreviatedItem(FeedItem item, boolean isSideBarRelevant) {
            if (item != null && item.type != null && SectionFragment.itemTypes.contains(item.type.toLowerCase())) {
                if (item.isPost()) {
                    boolean isValidPost = FLTextUtil.isNotEmpty(item.getTitle()) || item.hasImage();
                    if (!isValidPost) {
                        log.print("notifyItem skip invalid post item=" + item.getTitle());
                        return;
                    }
                }
                item.isVPost();

                // Sidebar items go to processSidebarItem with this observer so a deferred
                // END_UPDATE can be released; other items need pendingItems, which only onFeedItem
                // creates.
                if (item.isSidebar()) {
                    processSidebarItem(item, this);
                } else if (pendingItems != null) {
                    if (isSideBarRelevant) {
                        abbrevCount++;
                    } else {
                        fullCount++;
                    }
                    log.info("%s item %s type=%s", isSideBarRelevant ? "abbrev" : "full", item.id, item.type);
                    pendingItems.add(item);
                    hasChanges = true;
                    setChanged(true);
                    // TOC picking stops once any item with isSideBarRelevant set has arrived.
                    if (awaitingTocItem && abbrevCount == 0) {
                        awaitingTocItem = !tryUseTOCItem(item, null);
                    }
                    itemEventBus.post(new SectionItemEvent(SectionItemMessage.NEW_ITEM, null, item, true));
                }
            }
        }

        /**
         * Listeners read these keys: "changes" is true if any item was added, "refresh" is false
         * for load-more, and EOF, relogin and strategy reflect the current state.
         */
        public Map<String, Object> buildEndUpdateMap() {
            Map<String, Object> map = new ArrayMap<String, Object>();
            map.put("changes", hasChanges || fullCount > 0);
            map.put("refresh", !isLoadingMore);
            map.put("EOF", isEOF());
            map.put("relogin", isRelogin);
            map.put("strategy", strategy);
            return map;
        }
    }

    public Section(String remoteId, String title, String service, String imageUrl, boolean _private) {
        // Delegating with null gives an empty TocSection and sets up meta and the debounced save
        // subscription.
        this((TocSection) null);
        ts.remoteid = remoteId;
        ts.sectionTitle = title;
        ts.title = title;
        ts.setImage(imageUrl);
        ts._private = _private;
        // A null service becomes the default.
        setService(service);
    }

    public Section(SearchResultItem item) {
        this((TocSection) null);
        ts.remoteid = String.valueOf(item.remoteid);
        ts.sectionTitle = item.title;
        ts.title = item.title;
        ts.description = item.excerptText;
        ts.setImage(item.imageURL);
        // The service is assigned directly, so isGoogleFeed keeps the false value from the
        // delegated constructor.
        ts.service = item.service;
    }

    public Section(ContentDrawerListItemSection listItem) {
        this((TocSection) null);
        ts.remoteid = String.valueOf(listItem.remoteid);
        ts.unreadRemoteid = listItem.unreadRemoteid;
        ts.description = listItem.description;
        // Both titles start from the list item's title, and a non-null sectionTitle then overrides
        // the section title.
        ts.sectionTitle = ts.title = listItem.title;
        if (listItem.sectionTitle != null) ts.sectionTitle = listItem.sectionTitle;
        ts.setImage(listItem.imageURL);
        ts._private = listItem._private;
        ts.showLogotypeImage = listItem.showLogotypeImage;
        ts.enumerated = listItem.enumerated;
        setService(listItem.service);
    }

    public Section(FeedSectionLink link) {
        this((TocSection) null);
        Log.main.debug("starting section with link %s", link);
        ts.remoteid = link.remoteid;
        ts.sectionTitle = ts.title = link.title;
        ts.setImage(link.getImage());
        ts._private = link._private;
        ts.isFollowingAuthor = link.isFollowingAuthor;
        ts.userid = link.userID;
        ts.description = link.description;
        ts.feedType = link.feedType;
        // Schedules a debounced save of the new metadata.
        metaChanged();
        setService(link.service);
    }

    public Section(TopicInfo info){
        this((TocSection) null);
        Log.main.debug("starting section with topic %s", info);
        ts.remoteid = info.remoteid;
        ts.sectionTitle = ts.title = info.title;
        ts.feedType = info.feedType;
        // Schedules a debounced save; setService afterwards makes a null service the default.
        metaChanged();
        setService(info.service);
    }

    public Section(FirstRunSection sectionMetaData, String title) {
        this((TocSection)null);
        ts.remoteid = sectionMetaData.remoteid;
        ts.title = title;
        ts.sectionTitle = title;
        ts.setImage(sectionMetaData.imageURL);
        // The service is always the default here and isGoogleFeed stays false.
        ts.service = DEFAULT_SECTION_SERVICE;
        ts.description = sectionMetaData.description;
        ts._private = false;
        ts.feedType = sectionMetaData.feedType;
        metaChanged();
    }

    public Section(RegularSection regularSection) {
        this((TocSection) null);
        ts.remoteid = regularSection.getRemoteid();
        ts.sectionTitle = regularSection.getTitle();
        ts.service = DEFAULT_SECTION_SERVICE;
        ts._private = false;
        // Only remote id, section title, default service and privacy are set; title stays null, so
        // getTitle relies on sectionTitle.
        metaChanged();
    }

    public Section(ChinaFirstRunSection chinaFirstRunSection) {
        this((TocSection) null);
        ts.remoteid = chinaFirstRunSection.remoteid;
        String title;
        // A non-empty real name takes priority over the title.
        if (TextUtils.isEmpty(chinaFirstRunSection.realName)) {
            title = chinaFirstRunSection.title;
        } else {
            title = chinaFirstRunSection.realName;
        }
        ts.title = title;
        ts.sectionTitle = title;
        ts.setImage(chinaFirstRunSection.imageURL);
        ts.service = DEFAULT_SECTION_SERVICE;
        ts.description = chinaFirstRunSection.subtitle;
        ts._private = false;
        metaChanged();
    }

    public Section(UserService userService) {
        this((TocSection) null);
        String serviceName = userService.service;
        ts.service = serviceName;
        ts.remoteid = serviceName;
        // String.valueOf turns a null service name into the text "null" for the config lookup.
        ts.title = ts.sectionTitle = FlipboardManager.instance.getConfigService(String.valueOf(serviceName)).getName();
        ts.setImage(userService.getProfileImage());
        ts._private = true;
        setService(userService.service);
    }

    public Section(ConfigSection configSection) {
        this((ContentDrawerListItemSection) configSection);
        if (ts.service == null) {
            // Guards the default service for config sections whose service is still unset.
            ts.service = DEFAULT_SECTION_SERVICE;
        }
    }

    public Section(Account account) {
        this((TocSection) null);
        // Remote id comes from the profile section when there is one, else the service name;
        // ts.service is set only in the branch without a UserService.
        UserService userService = account.getUserService();
        if (userService != null) {
            FeedSection profileSection = userService.profileSection;
            ts.remoteid = profileSection != null ? profileSection.remoteid : userService.service;
            ts.title = account.getName();
            ts.setImage(userService.getProfileImage());
            ts._private = true;
        } else {
            ts.remoteid = ts.service = account.getService();
            ts.title = account.getName();
            ts.setImage(account.getProfileImageUrl());
            ts._private = true;
        }
    }

    public Section(FeedItem item) {
        // Wraps one item as a private, local, finished section.
        this(item.id, null, item.service, null, true);
        items = new ArrayList<>();
        items.add(item);
        EOF = true;
        isLocal = true;
    }

    public Section(FeedItem item, FeedItem authorItem) {
        // Builds a local section from a parent item's children, using the author item's image when
        // present.
        this(item.id, item.title, item.service, authorItem.authorImage != null ? authorItem.authorImage.getImage() : null, false);
        items = new ArrayList<>(item.items);
        // Children without a source URL inherit the parent's; the children themselves are changed.
        for (FeedItem child : items) {
            if (child.sourceURL == null) {
                child.sourceURL = item.sourceURL;
            }
        }
        EOF = true;
        isLocal = true;
    }

    public Section(DatabaseHandler handler) {
        this((TocSection) null);
        // Restores a section from its database row: id, position, the JSON descriptor into ts and
        // the JSON metadata into meta.
        id = handler.getInt("id");
        byte[] descriptor = handler.getBlob("descriptor");
        boolean hasDescriptor = descriptor != null;
        if (hasDescriptor) {
            TocSection section = JsonSerializationWrapper.readFromBytes(descriptor, TocSection.class);
            if (section != null) {
                ts = section;
            }
            // A row without a section title falls back to the plain title.
            if (ts.sectionTitle == null) {
                ts.sectionTitle = ts.title;
            }
            setService(ts.service);
        }
        // A missing remote id falls back to the service name.
        if (ts.remoteid == null) {
            ts.remoteid = ts.service;
        }
        pos = handler.getInt("pos");
        byte[] metaData = handler.getBlob("metaData");
        if (metaData != null) {
            meta = JsonSerializationWrapper.readFromBytes(metaData, Meta.class);
        }
        // Without a descriptor the row is treated as unsaved so the next saveChanges writes it;
        // the flag is set after meta is read so it is not lost.
        if (!hasDescriptor) {
            getMeta().modified = true;
        }
    }

    public String getAuthorUserId() {
        return getTocSection().userid;
    }


    public String getContentService() {
        // Falls back to the regular service when no content service is set.
        return ts.contentService == null ? getService() : ts.contentService;
    }

    public String getDescription() {
        String description = ts.description;
        if (description != null) {
            return description;
        }
        return null;
    }

    public String getDynamicFeedName() {
        return dynamicFeedName;
    }

    public String getFeedType() {
        return ts.feedType;
    }

    public int getId() {
        return id;
    }

    public boolean getInProgress() {
        return inProgress.get();
    }

    public List<FeedItem> getItems() {
        return items;
    }

    public long getLastUpdate() {
        return ts.lastUpdated;
    }

    public MagazineVisibility getMagazineVisibilty() {
        return meta.magazineVisibility;
    }

    public String getNoItemsText() {
        return meta.noItemsText;
    }

    public String getPartnerId() {
        return meta.partnerId;
    }

    public int getPos() {
        return pos;
    }

    public FeedItem getProfileCarouselItem() {
        return profileCarouselItem;
    }

    public String getImage() {
        return ts.getImage();
    }

    @Override
    public int getRowId() {
        return getId();
    }

    @Override
    public String getTableName() {
        return "sections";
    }

    public FeedItem getSectionCoverItem() {
        return sectionCoverItem;
    }

    public Image getTopicImage() {
        return ts.brick;
    }

    public TocSection asTocSection() {
        return ts;
    }

    public TocSection getTocSection() {
        return ts;
    }

    public String getSectionId() {
        return ts.remoteid;
    }

    public String getRemoteId() {
        return ts.remoteid;
    }

    public String getUnreadRemoteId() {
        return ts.unreadRemoteid;
    }

    public boolean hasSectionCover() {
        return sectionCoverItem != null;
    }

    public boolean hasProfileCarousel() {
        return profileCarouselItem != null;
    }

    public rx.Observable<Boolean> hasSubSectionData() {
        // Goes through getSidebarGroups, so unloaded groups are reloaded from the cache before the
        // check.
        return getSidebarGroups().map(new Func1<List<SidebarGroup>, Boolean>() {
            @Override
            public Boolean call(List<SidebarGroup> groups) {
                return SubsectionActivity.hasGroups(groups);
            }
        });
    }

    public String getService() {
        return ts.service;
    }

    public FeedItem getTocItem() {
        return tocItem;
    }

    public long getLastChanged() {
        return lastChanged;
    }

    public boolean isAccountHomeSection() {
        // True for a section whose service equals its remote id and whose user has an account for
        // that service.
        return ts != null && ts.service != null && ts.service.equals(ts.remoteid)
                && getUser().hasAccountForService(ts.service);
    }

    public Flap.UpdateObserver getUpdateObserver() {
        return new UpdateObserver();
    }

    public boolean doesNeedUpdating() {
        // A missing TOC item also forces an update, until a relogin response has set
        // stopNaggingRelogin.
        return (needsUpdating || (tocItem == null && !stopNaggingRelogin));
    }

    public void setDoesNeedUpdating(boolean value) {
        needsUpdating = value;
    }

    public boolean isAdCover() {
        return isAdCover;
    }

    public boolean isDynamicSection() {
        return isDynamicSection;
    }

    public boolean isBlocked() {
        return isProfile() && getTocSection().isBlockingAuthor;
    }

    public boolean allowUnloadItems() {
        // Cover stories, the subfeed and dynamic sections all refuse unloading and uploading;
        // isUploadable applies the same condition.
        return !isCoverStories() && !isSubFeed() && !isDynamicSection();
    }

    public boolean isSubFeed() {
        // True when the remote id equals the subfeed id.
        if (SECTION_ID_SUBFEED.equals(ts.remoteid)) {
            return true;
        } else if (SECTION_ID_SUBFEED.equals(getSectionId())) {
            ts.remoteid = SECTION_ID_SUBFEED;
            return true;
        }
        return false;
    }

    public boolean isUploadable() {
        return !isCoverStories() && !isSubFeed() && !isDynamicSection();
    }


    public boolean hasNoContentDisplayStyle(String style) {
        // Null never matches, even when noContentDisplayStyle is null.
        return style != null && style.equals(this.noContentDisplayStyle);
    }

    /**
     * NEW_ITEM events carry the single item with a null list; REFRESH_ENDED events carry the whole
     * list with a null item.
     */
    public static class SectionItemEvent implements RxBus.Event<SectionItemMessage> {
        public final SectionItemMessage message;
        public final List<FeedItem> items;
        public final FeedItem item;
        public boolean notifyUi;

        public SectionItemEvent(SectionItemMessage message, List<FeedItem> items, FeedItem item, boolean notifyUi) {
            this.message = message;
            this.items = items;
            this.item = item;
            this.notifyUi = notifyUi;
        }

        @Override
        public SectionItemMessage getType() {
            return message;
        }
    }

    /**
     * The section reference lets the debounced subscriber save the section that posted the event.
     */
    public static class SectionEvent implements RxBus.Event<SectionMessage> {
        public final Section section;
        public final SectionMessage message;

        public SectionEvent(SectionMessage message, Section section) {
            this.message = message;
            this.section = section;
        }

        @Override
        public SectionMessage getType() {
            return message;
        }
    }

    /**
     * Visibility of a magazine. The serialized and printed form is apiValue.
     */
    public enum MagazineVisibility {
        /**
         * The SerializedName values are what Meta JSON holds for magazineVisibility.
         */
        @SerializedName("public") publicMagazine("public"),
        @SerializedName("private") privateMagazine("private");

        public String apiValue;

        MagazineVisibility(String value) {
            apiValue = value;
        }

        @Override
        public String toString() {
            return apiValue;
        }
    }

    // Names the screens use for the lookups above.

    public FeedItem findItem(String id) {
        // Runs the same search as findItemById, including the synchronous cache load and the
        // fallback to oldItems; getItem is identical.
        return findItemById(id);
    }

    public FeedItem getItem(String id) {
        return findItemById(id);
    }

    public FeedItem getCoverItem() {
        // Returns null when the section has no cover item.
        return getSectionCoverItem();
    }

    public String getSectionIdentifier() {
        return getSectionId();
    }
}
