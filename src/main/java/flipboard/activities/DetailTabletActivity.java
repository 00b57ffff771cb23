/*
 * Shows one feed item full screen on a tablet and lets the user flip through neighbouring items of
 * the same section. onCreate picks the content from the intent extras and the current item. It
 * shows either a single view (roadblock, image, HTML, web page, flipmag article or a loading view
 * while the section fetches) or a pager seeded with the current item. In pager mode, neighbours
 * are added over time by handlePageFlip, insertNextItem and trimPages, bounded by preloadCount and
 * maxPageCount. One UsageEvent is kept per viewed item: setupItem opens it, and endItemTracking
 * submits it with the active time gathered between onResume and onPause. finish returns flip
 * depth, active time and the flag state to the caller.
 */
package flipboard.activities;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import flipboard.app.Colors;
import flipboard.app.LayoutIds;
import flipboard.app.ViewIds;
import flipboard.gui.Interstitial;
import flipboard.gui.RoadBlock;
import flipboard.gui.SocialBarTablet;
import flipboard.gui.actionbar.FLActionBar;
import flipboard.gui.flipping.FlipDirection;
import flipboard.gui.flipping.FlipMessage;
import flipboard.gui.flipping.PagerView;
import flipboard.gui.item.ArticleHost;
import flipboard.gui.item.FlipmagDetailView;
import flipboard.gui.item.FlipmagDetailViewTablet;
import flipboard.gui.item.HtmlDetailView;
import flipboard.gui.item.ImageDetailTabletView;
import flipboard.gui.item.RssDetailView;
import flipboard.gui.item.VideoDetailTabletView;
import flipboard.io.UsageEvent;
import flipboard.model.FeedItem;
import flipboard.service.AdManager;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.util.ArticleAction;
import flipboard.util.ArticleExtras;
import flipboard.util.ArticleLimit;
import flipboard.util.AudioObserver;
import flipboard.util.ItemOpener;
import flipboard.util.Log;
import flipboard.util.SocialHelper;
import flipboard.util.YouTubeUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Full screen detail view for a particular feed item. Pages forward/backwards through the items in a section. Can handle internal
 * flipmag article format, web content, and native rss articles.
 */
public class DetailTabletActivity extends FeedActivity {
    public static final Log log = Log.getLog("detail-tab");

    /**
     * Null whenever a single view is shown instead of the pager, so most pager-related methods
     * check it first.
     */
    PagerView pager;
    /**
     * Kept in a field so onDestroy can remove the same observer it registered.
     */
    AudioObserver<Object, FlipMessage, Object> pagerListener;
    private View singleView;
    private FeedItem currentItem;
    /**
     * Ordered item ids from the intent; insertNextItem finds neighbours by position here. An
     * absent extra gives an empty list, so no neighbour is ever found.
     */
    private List<String> itemIds;
    private UsageEvent usageEvent;
    /**
     * True for roadblock, standalone and loading views; then the pager stays null.
     */
    private boolean showingSingleView;
    private boolean isNytimes;

    /**
     * Counts item pages added by this activity (initial page and inserted item views) and is
     * reduced by trimPages; interstitial and roadblock pages inserted by insertNextItem are not
     * counted.
     */
    int pageCount;
    /**
     * How close to the pager's end a flip must land before another item is loaded; raised to 2 on
     * large heaps.
     */
    private int preloadCount = 1;
    /**
     * Upper bound on pageCount before loading stops and trimming starts; raised to 5 on large
     * heaps.
     */
    private int maxPageCount = 3;
    boolean fetchNewSection;
    SectionLoadingView sectionLoadingView;
    
    /**
     * Finger distance when the second pointer went down; 0 means no pinch is in progress.
     */
    private double pinchStartDistance;
    private double pinchDistance;
    private boolean launchedBySstream;
    Bundle discoverySourceExtras;
    //section from which the sstream came from
    private Section originSection;
    //Used when an sstream is opened, as the title of the flipboard button.
    private String flipboardButtonTitle;

    /**
     * Flips reported by child activities, plus the restored count when there is no pager.
     */
    private int flipCount;

    /**
     * elapsedRealtime at the last onResume; 0 while paused, which tells endItemTracking there is
     * no running stretch to add.
     */
    long resumeTime;
    /**
     * Milliseconds the current item has been on screen, reset each time its event is submitted.
     */
    long activeTime;
    /**
     * Flips inside the current item, counting its first display as 1.
     */
    int itemFlipCount = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isFinishing()) {
            return;
        }
        Bundle extras = getIntent().getExtras();
        // With no section and at most one extra there is nothing to display.
        if (section == null && extras.size() <= 1) {
            finish();
            return;
        }
        isNytimes = currentItem != null && currentItem.feedService.equals("nytimes");
        View itemView = null;
        // Needs a heap limit above 300 MiB (314,572,800 bytes) and an SDK above 13 before keeping
        // more pages around.
        if (Runtime.getRuntime().maxMemory() > 300 * 1024 * 1024 && Build.VERSION.SDK_INT > 13  && !isNytimes) {
            preloadCount = 2;
            maxPageCount = 5;
        }

        // Created early so the single-view branches can tag it; the pager branch replaces it
        // through setupItem.
        usageEvent = new UsageEvent("viewed");
        
        // Special handling for NYTimes articles.
        ArticleLimit limit = ArticleExtras.getLimit(this, currentItem);
        // When the article limit is NONE, a roadblock is shown instead of any content.
        if (isNytimes && limit == ArticleLimit.NONE) {
            itemView = View.inflate(this, LayoutIds.roadblock, null);
            showingSingleView = true;
            usageEvent.setService(currentItem.service);
            usageEvent.set("itemType", "roadblock");
        } else {
            if (extras.getBoolean("section_fetch_new", false)) {
                fetchNewSection = true;
            }
            discoverySourceExtras = extras.getBundle("extra_content_discovery_from_source");
            if (discoverySourceExtras != null) {
                usageEvent.addDiscoveryTracking(discoverySourceExtras);
            }
            launchedBySstream = extras.getBoolean("launched_by_sstream", false);
            if (launchedBySstream) {
                flipboardButtonTitle = extras.getString("extra_flipboard_button_title");
                // The origin section is resolved by id from the user; an unknown id gets a new
                // section added to the user so later lookups find it.
                String originSectionId = getIntent().getStringExtra("extra_origin_section_id");
                if (originSectionId != null) {
                    originSection = flipboardManager.getUser().findSectionById(originSectionId);
                    if (originSection == null) {
                        // Unknown section id, create and add it.
                        originSection = new Section(originSectionId, null, null, null, false);
                        flipboardManager.getUser().addSection(originSection);
                    }
                } else {
                    originSection = section;
                }
            }

            // The first extra present wins, checked in order: image URL, HTML, web URL, flipmag
            // article. If none matches, singleItemView stays null and the check further down
            // finishes the activity unless a fetch was requested.
            if (section == null && extras.size() > 1) {
                if (section != null) {
                    usageEvent.setService(section.getService());
                }

                ViewGroup singleItemView = null;
                if (extras.containsKey("detail_image_url")) {
                    showActionBar = false;
                    singleItemView = (ImageDetailTabletView) View.inflate(this, LayoutIds.imageDetail, null);
                    ((ImageDetailTabletView) singleItemView).setImageUrl(getIntent().getExtras().getString("detail_image_url"));
                } else if (extras.containsKey("flipmag_show_html")) {
                    singleItemView = new HtmlDetailView(this);
                    ((HtmlDetailView)singleItemView).loadHtml(getIntent().getExtras().getString("flipmag_show_html"));
                } else if (extras.containsKey("detail_open_url")) {
                    singleItemView = new HtmlDetailView(this);
                    // Defaults to a wide viewport when the extra is absent.
                    boolean useWideViewport = getIntent().getExtras().containsKey("use_wide_viewport") ? getIntent().getExtras().getBoolean("use_wide_viewport") : true;
                    ((HtmlDetailView)singleItemView).loadUrl(getIntent().getExtras().getString("detail_open_url"), useWideViewport);
                    usageEvent.set("itemType", "web");
                    usageEvent.set("sourceURL", getIntent().getExtras().getString("detail_open_url"));
                    usageEvent.addItemDiscoveryTracking(currentItem);
                } else if (extras.containsKey("flipmag_load_article")) {
                    // The intent's data URL takes precedence over the extra's value.
                    if (getIntent().getDataString() != null) {
                        // flipmag:// or Intent.ACTION_VIEW url
                        singleItemView = new FlipmagDetailView(this, null, getIntent().getDataString());
                    } else {
                        singleItemView = new FlipmagDetailView(this, null, getIntent().getExtras().getString("flipmag_load_article"));
                    }
                    usageEvent.set("itemType", "data-magazine");
                    usageEvent.set("sectionType", "data");
                }

                bindSocialBar(singleItemView, null);

                showingSingleView = true;
                itemView = singleItemView;
            } else if (currentItem == null && fetchNewSection) {
                // Fetch new section trumps currentItem, if currentItem is null.
                section.addObserver(new SectionFetchObserver(this));
                section.fetchNew();
                sectionLoadingView = new SectionLoadingView(this, this);
                sectionLoadingView.startLoading();
                itemView = sectionLoadingView;
                showingSingleView = true;
            } else {
                // Load item from section.
                if (extras == null) {
                    finish();
                } else {
                    String[] ids = extras.getStringArray("extra_item_ids");
                    itemIds = ids != null ? Arrays.asList(ids) : new ArrayList<String>(0);

                    String currentItemId;
                    // A recreated activity reopens the item saved by onSaveInstanceState rather
                    // than the one it was first launched with.
                    if (savedInstanceState != null && savedInstanceState.containsKey("extra_current_item")) {
                        currentItemId = savedInstanceState.getString("extra_current_item");
                    } else {
                        currentItemId = extras.getString("extra_current_item");
                    }
                    currentItem = section.getItem(currentItemId);
                    if (currentItem == null) {
                        UsageEvent.logEvent("unwanted.DetailActivity_item_null");
                        finish();
                    } else {
                        // Clearing the provisional event makes endItemTracking inside setupItem
                        // skip it instead of submitting it.
                        usageEvent = null;
                        setupItem(null, currentItem, section);
                        itemView = createItemView(currentItem);

                        ArticleExtras.countArticle(this, currentItem);
                    }
                }
                showingSingleView = false;

                if (isNytimes) {
                    ArticleExtras.countArticle(this, currentItem);
                }
            }
        }

        // Covers every branch that produced no view, including the null-item case above, which has
        // already called finish.
        if (itemView == null && !fetchNewSection) {
            UsageEvent.logEvent("unwanted.DetailActivity_item_null");
            finish();
            return;
        }

        usageEvent.set("itemFlipCount", 1);

        if (!showingSingleView) {
            // Setup flip the pager.
            pager = new DetailPager(this, this);
            // Flipping is set up before the first page is added, and the neighbours are added 300
            // ms later by AdjacentItemLoader.
            pager.setupFlipping();
            pagerListener = new DetailPagerObserver(this);
            pager.addObserver(pagerListener);
            pager.addPage(itemView);
            pageCount++;
            AdjacentItemLoader addAdjacent = new AdjacentItemLoader(this);
            FlipboardManager.instance.runDelayed(300, addAdjacent);
            setContentView(pager);
        } else {
            singleView = itemView;
            if (itemView != null) {
                setContentView(itemView);
            }
        }

        getContentView().setBackgroundColor(getResources().getColor(Colors.background));
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
    }

    // Binds the social bar of a fetched item view and shows it, flipmag content inside a new pager.
    void showFetchedItem(View itemView, FeedItem item) {
        bindSocialBar(itemView, item);
        // Only flipmag tablet views get a pager, so their inner pages can be flipped; other views
        // are set directly.
        if (itemView instanceof FlipmagDetailViewTablet) {
            pager = new FlipmagDetailPager(this, this);
            pagerListener = new FlipmagPagerObserver(this);
            pager.addObserver(pagerListener);
            pager.setupFlipping();
            pager.addPage(itemView);
            pageCount++;
            setContentView(pager);
        } else {
            setContentView(itemView);
        }
    }

    /**
     * Submits the previous item's event first, passing the view it was shown in, then starts a
     * fresh event for item. The order of the type checks decides itemType. Flipmag content wins,
     * so a type "post" with flipmagContent gives "post-magazine". A video without flipmag or RSS
     * gives "video-" plus the opener's video type name. Anything unmatched becomes type +
     * "-embeddedWebview".
     */
    private void setupItem(View itemView, FeedItem item, Section section) {
        // Previous usage event being replaced, end tracking and cleanup.
        endItemTracking(itemView);

        usageEvent = new UsageEvent("viewed");
        usageEvent.setService(item.service);

        // See if item is shoppable and set value if true.
        if (item.cartInfo != null) {
            usageEvent.set("canAddToCart", true);
        }

        String type = item.type; // The view's type.
        String itemType; // The actual type of content.
        if (item.flipmagContent != null) {
            // Flipmag content.
            itemType = type + "-magazine";
        } else if ("image".equals(type)) {
            // Image content.
            itemType = type;
        } else if (item.rssHtml != null && item.rssBaseUrl != null) {
            // RSS content.
            itemType = type + "-rss";
        } else if ("video".equals(type)) {
            // Video content.
            itemType = type + "-" + ItemOpener.getVideoTypeName(ItemOpener.getVideoType(item));
        } else {
            // Web content.
            itemType = type + "-" + "embeddedWebview";
        }
        usageEvent.set("itemType", itemType);
        usageEvent.set("sectionType", "feed");
        usageEvent.set("sectionIdentifier", section.getSectionId());
        usageEvent.set("sourceURL", item.sourceUrl);
        usageEvent.set("partnerID", item.getPartnerId());
        usageEvent.set("sectionPartnerID", section.getPartnerId());

        // Add content discovery usage tracking if available.
        usageEvent.addItemDiscoveryTracking(item);

        // Log if content was sponsored.
        if (item.sponsored && !item.sponsoredLogged) {
            FlipboardManager.instance.reportSponsoredItem(section, item);
            FlipboardManager.instance.reportSponsoredItem(section, (FeedItem) null);
        }
    }

    /**
     * Acts only for an item with an id. A view with a social bar gets the section's own copy of
     * the item when one exists, otherwise the passed item. A view with only an action bar just
     * receives the origin. The origin is passed only when launched from an sstream.
     */
    private void bindSocialBar(View v, FeedItem item) {
        if (item != null && item.id != null && v.findViewById(ViewIds.socialBar) != null) {
            SocialBarTablet socialBar = (SocialBarTablet) v.findViewById(ViewIds.socialBar);

            FeedItem fullItem = section.findItem(item.id);

            if (fullItem == null) {
                fullItem = item;
            }

            socialBar.setItem(fullItem, section);
            if (launchedBySstream && originSection != null) {
                socialBar.setOrigin(originSection, discoverySourceExtras, flipboardButtonTitle);
            }
        } else if (item != null && item.id != null && v.findViewById(ViewIds.actionBar) != null) {
            FLActionBar actionBar = (FLActionBar) v.findViewById(ViewIds.actionBar);
            if (launchedBySstream && actionBar != null) {
                actionBar.setOrigin(originSection, discoverySourceExtras, flipboardButtonTitle);
            }

        }
    }

    /**
     * Saves flip depth as flipCount plus pages flipped in the pager; for example, 2 and 3 save 5.
     * onRestoreInstanceState adds 1 when reading it back.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Include the pages flipped inside the pager.
        int flipDepth = flipCount;
        if (pager != null) {
            if (currentItem != null && currentItem.id != null) {
                outState.putString("extra_current_item", currentItem.id);
            }
            flipDepth += pager.pagesFlipped;
        }
        outState.putInt("extra_flipcount", flipDepth);
    }

    @Override
    final String getItemKind() {
        return "item";
    }

    /**
     * Returns null for a null item. Flipmag rendering is used only when the item's article limit
     * is not NONE; otherwise it falls through to the image, video, RSS and web checks in that
     * order.
     */
    private View createItemView(FeedItem item) {
        ViewGroup itemView = null;
        if (item != null) {
            String feedType = item.type;
            ArticleLimit limit = ArticleExtras.getLimit(this, item);
            if (item.flipmagContent != null && limit != ArticleLimit.NONE) {
                // Flipmag content.
                itemView = new FlipmagDetailViewTablet(this, item);
            } else if ("image".equals(feedType)) {
                // Image content.
                itemView = (ImageDetailTabletView) View.inflate(this, LayoutIds.imageDetail, null);
                ((ImageDetailTabletView) itemView).setItem(item);
            } else if (item.type.equals("video")) {
                itemView = (VideoDetailTabletView) View.inflate(this, LayoutIds.videoDetail, null);
                ((VideoDetailTabletView) itemView).setItem(item);
            } else if (item.rssHtml != null && item.rssBaseUrl != null) {
                // RSS content.
                itemView = new RssDetailView(this, item);
            } else {
                // Web content.
                itemView = new HtmlDetailView(this, item);
            }

            bindSocialBar(itemView, item);
        }

        return itemView;
    }

    /**
     * Null without a pager or when the current index is past the last page.
     */
    private View currentPageView() {
        return pager != null && pager.getCurrentIndex() < pager.getPageCount() ? pager.getPage(pager.getCurrentIndex()) : null;
    }

    @Override
    protected final String getSectionTitle() {
        // Prefers the title from the item's section link over the inherited one.
        return currentItem != null && currentItem.sectionLink != null && currentItem.sectionLink.title != null ? currentItem.sectionLink.title :
                super.getSectionTitle();
    }

    @Override
    protected final String getSourceId() {
        return currentItem != null && currentItem.sectionLink != null && currentItem.sectionLink.sourceId != null ? currentItem.sectionLink.sourceId : super.getSourceId();
    }

    /**
     * Overridden to keep orientation under user control instead of locking it.
     */
    @Override
    protected final void lockOrientation() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        onLayoutChanged();
    }

    @Override
    public final FLActionBar currentActionBar() {
        // Looks up the action bar inside the pager child at the current index; null when there is
        // no pager.
        return pager != null ? (FLActionBar) pager.getChildAt(pager.getCurrentIndex()).findViewById(ViewIds.actionBar) : null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (AdManager.instance != null) {
            AdManager.instance.reset();
        }

        View view = null;
        if (pager != null) {
            // The visible page is handed to endItemTracking so a flipmag view can add its layout
            // page count to the final event.
            int index = pager.getCurrentIndex();
            if (pager.getPageCount() > index) {
                view = pager.getPage(index);
            }
        }
        endItemTracking(view);

        if (pager != null) {
            pager.removeObserver(pagerListener);
        }
    }

    @Override
    public void finish() {
        Intent resultIntent = new Intent();
        // The +1 counts this activity's own opening. For example, flipCount 2 and pagesFlipped 4
        // return 7.
        int flipDepth = flipCount + 1;
        if (pager != null) {
            flipDepth += pager.pagesFlipped;
        }
        resultIntent.putExtra("usage_intent_extra_flipcount", flipDepth);
        if (currentItem != null && currentItem.id != null) {
            resultIntent.putExtra("extra_result_item_id", currentItem.id);
        }
        // accumulatedTime and startTime are inherited; the still-running stretch is added only
        // when startTime has been set.
        long activeDuration = accumulatedTime;
        if (startTime > 0) {
            activeDuration += (System.currentTimeMillis() - startTime);
        }

        if (isFlaggedInappropriate()) {
            resultIntent.putExtra("intent_extra_flag_inappropriate", isFlaggedInappropriate());
            resultIntent.putExtra("intent_extra_flag_inappropriate_feed_id", currentItem.id);
        }

        // Child activities' time, gathered in onActivityResult, is added so the whole chain's
        // active time reaches the caller.
        resultIntent.putExtra("extra_result_active_time", activeDuration + resultActiveTime);
        setResult(3, resultIntent);
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            Bundle results = data.getExtras();
            if (results != null) {
                // Child results are summed so finish can pass them further up.
                resultActiveTime += results.getLong("extra_result_active_time", 0);
                flipCount += results.getInt("usage_intent_extra_flipcount", 0);
            }
        }
    }
    /**
     * Sum of active time reported by child activities.
     */
    private long resultActiveTime;


    @Override
    public boolean onSearchRequested() {
        // Returning true consumes the search key so no search UI opens.
        return true;
    }

    @Override
    public boolean onTrackballEvent(MotionEvent event) {
        // Trackball input is consumed and ignored.
        return true;
    }

    @Override
    public boolean dispatchTrackballEvent(MotionEvent ev) {
        return true;
    }

    /**
     * A pinch must spread beyond 1.1 times its starting distance, or the detail view closes on
     * release.
     */
    private static final double thresh = 1.1;
    @Override
    @TargetApi(11)
    public boolean dispatchTouchEvent(MotionEvent event) {
        int action = event.getAction();
        // The first child of the content view shrinks with the pinch. Scale is capped at 1.0, so
        // spreading never enlarges it. For example, a start of 200 px and a current 150 px give
        // 0.75.
        if (event.getPointerCount() >= 2) {
            float x = Math.abs(event.getX(0) - event.getX(1));
            float y = Math.abs(event.getY(0) - event.getY(1));
            pinchDistance = Math.sqrt(Math.pow(x, 2) + Math.pow(y, 2));
            ViewGroup content = (ViewGroup) getContentView();
            if (content == null || content.getChildCount() == 0) {
                return false;
            }
            View item = content.getChildAt(0);
            if (pinchStartDistance > 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                float scale = Math.min(1.0f, (float) (pinchDistance / pinchStartDistance));
                item.setScaleX(scale);
                item.setScaleY(scale);
            }
        }
        // The distance at the moment the second finger lands becomes the pinch baseline.
        if ((event.getPointerCount() == 2 && action == MotionEvent.ACTION_DOWN) || action == MotionEvent.ACTION_POINTER_2_DOWN) {
            pinchStartDistance = pinchDistance;
        }
        if (action == MotionEvent.ACTION_UP || (action & MotionEvent.ACTION_POINTER_UP) == MotionEvent.ACTION_POINTER_UP) {
            // With a 200 px start, any release at or below 220 px closes the view.
            if (pinchStartDistance > 0 && pinchDistance <= pinchStartDistance * thresh) {
                // The pinch did not spread out, close the detail view.
                finish();
                return true;
            }

            pinchStartDistance = 0;
        }
        boolean result = false;
        // Multi-touch events are never passed to the views, so pinches cannot also scroll or flip
        // content.
        if (event.getPointerCount() > 1) {
            return false;
        }
        try {
            result = super.dispatchTouchEvent(event);
        } catch (IllegalArgumentException ignore) {
            Log.main.error(ignore);
        }
        return result;
    }

    @Override
    public void startActivity(Intent intent) {
        // flipmag:// links opened from a browsable view intent are not started.
        if (intent.getAction() != null && Intent.ACTION_VIEW.equals(intent.getAction()) &&
                intent.getCategories() != null && intent.getCategories().contains(Intent.CATEGORY_BROWSABLE) &&
                intent.getDataString() != null && intent.getDataString().contains("flipmag://")) {
            return;
        }
        super.startActivity(intent);
    }
    
    /**
     * Can be null right after onCreate clears the provisional event and before setupItem runs.
     */
    public final UsageEvent getUsageEvent() {
        return usageEvent;
    }

    /**
     * The item of the page now shown is compared with currentItem. The same item means a flip
     * inside one article, so only itemFlipCount grows. A different item becomes current, and the
     * page just left (one back for NEXT, one ahead for PREVIOUS) is passed to setupItem so its
     * event ends with that view.
     */
    public final void handlePageFlip(FlipDirection direction) {
        if (pager != null) {
            FeedItem fromItem = null;
            View currentPage = currentPageView();
            if (currentPage != null && currentPage instanceof ArticleHost) {
                ArticleHost currentArticle = (ArticleHost) currentPage;
                fromItem = currentArticle.getItem();
            }
            boolean sameItem = false;
            if (fromItem != null) {
                if (fromItem.equals(currentItem)) {
                    itemFlipCount++;
                    sameItem = true;
                } else {
                    currentItem = fromItem;
                    int index = pager.getCurrentIndex();
                    if (direction == FlipDirection.NEXT) {
                        index--;
                    } else {
                        index++;
                    }
                    View pageView = null;
                    if (pager != null) {
                        if (pager.getPageCount() > index && index >= 0) {
                            pageView = pager.getPage(index);
                        }
                    }
                    setupItem(pageView, currentItem, section);
                    
                    if (currentItem.service != null && currentItem.service.equals("nytimes")) {
                        ArticleExtras.countArticle(this, fromItem);
                    }
                }
            }
            // The index becomes the distance to the pager's end in the flip direction. For NEXT
            // with 4 pages at index 2, 4 - 2 - 1 = 1 page remains; 1 < preloadCount 2 triggers a
            // load. For PREVIOUS, a load happens only at index 0. Loading stops once pageCount
            // exceeds maxPageCount.
            if (!sameItem) {
                int index = pager.getCurrentIndex();
                int count = pager.getPageCount();
                if (direction == FlipDirection.NEXT) {
                    index = count - index - 1;
                }

                boolean itemFlip = false;
                // See if we need to load a new item.
                if (direction == FlipDirection.NEXT && index < preloadCount && pager.getPageCount() > 0) {
                    itemFlip = true;
                } else if (direction == FlipDirection.PREVIOUS && index <= 0) {
                    itemFlip = true;
                }

                if (itemFlip && pageCount <= maxPageCount) {
                    AdjacentItemInserter addAdjacent = new AdjacentItemInserter(this, direction);
                    // Posted rather than run inline so the insert happens after the current flip
                    // is handled.
                    flipboardManager.post(addAdjacent);
                }
            }
        }
    }

    /**
     * Scans from the last page backwards for NEXT, or the first page forwards for PREVIOUS, for
     * the nearest article page; a RoadBlock stops the scan. The neighbour is that article's
     * position in itemIds plus or minus one. For example, position 4 with NEXT gives 5. An index
     * outside itemIds yields no item, and nothing is inserted.
     */
    final void insertNextItem(FlipDirection direction) {
        View pageView;
        // Find next item to insert if we are at the end of the detail pager or the beginning.
        int index = pager.getPageCount();
        if (direction == FlipDirection.PREVIOUS) {
            index = 0;
        } else {
            index--;
        }
        FeedItem nextItem = null;
        int insertIndex = -1;
        boolean nextOrPreviousItemFound = false;
        while (!nextOrPreviousItemFound && index >= 0 && index < pager.getPageCount()) {
            pageView = pager.getPage(index);
            if (pageView instanceof RoadBlock) {
                break;
            }
            nextOrPreviousItemFound = pageView instanceof ArticleHost;
            if (nextOrPreviousItemFound) {
                ArticleHost host = (ArticleHost) pageView;
                nextItem = host.getItem();
                insertIndex = itemIds.indexOf(nextItem.id) + (direction == FlipDirection.NEXT ? 1 : -1);
            } else {
                if (direction == FlipDirection.NEXT) {
                    index--;
                } else {
                    index++;
                }
            }
        }
        nextItem = (insertIndex > -1 && insertIndex < itemIds.size()) ? section.getItem(itemIds.get(insertIndex)) : null;

        // -1 appends at the end, 0 inserts at the beginning.
        int insertPosition = direction == FlipDirection.NEXT ? -1 : 0;
        // Under isNytimes, unless the current page is already an interstitial or roadblock, a
        // COUNTED limit inserts an interstitial and a NONE limit inserts a roadblock in place of
        // the item; neither is added to pageCount.
        if (nextItem != null && isNytimes) {
            View currentPage = pager.getPage(pager.getCurrentIndex());
            if (currentPage instanceof Interstitial || currentPage instanceof RoadBlock) {
                // The current page is already an interstitial or roadblock, insert the item itself.
            } else {
                ArticleLimit limit = ArticleExtras.getLimit(this, nextItem);
                if (limit == ArticleLimit.COUNTED) {
                    Interstitial interstitial = (Interstitial) View.inflate(this, LayoutIds.interstitial, null);
                    interstitial.setItem(section.getTitle(), nextItem);
                    pager.insertPage(insertPosition, interstitial);
                    nextItem = null;
                } else if (limit == ArticleLimit.NONE) {
                    View roadblock = View.inflate(this, LayoutIds.roadblock, null);
                    pager.insertPage(insertPosition, roadblock);
                    nextItem = null;
                }
            }
        }
        if (nextItem != null) {
            View nextView = createItemView(nextItem);
            pager.insertPage(insertPosition, nextView);
            pageCount++;
        }
    }

    /**
     * Trims only while pageCount exceeds maxPageCount. NEXT drops the first page if it is not the
     * current one. PREVIOUS drops the last page when more than preloadCount pages lie beyond the
     * current one; for example, 6 pages at index 2 leave 3 beyond, so with preloadCount 2 the last
     * goes.
     */
    final void trimPages(FlipDirection direction) {
        if (pageCount > maxPageCount) {
            if (direction == FlipDirection.NEXT && pager.getCurrentIndex() > 0) {
                pager.removePageAt(0);
                pageCount--;
            } else if (direction == FlipDirection.PREVIOUS && (pager.getPageCount() - pager.getCurrentIndex() - 1) > preloadCount) {
                pager.removePageAt(pager.getPageCount() - 1);
                pageCount--;
            }
        }

        // Remove NYTimes interstitials that got no response.
        if (isNytimes) {
            // Pages are collected first and removed afterwards, so removals do not shift indices
            // during the scan; each unanswered interstitial is recorded as a read before it goes.
            int count = pager.getPageCount();
            ArrayList<View> toRemove = new ArrayList<View>(count);
            for (int i = 0; i < count; i++) {
                View v = pager.getPage(i);
                if (v instanceof Interstitial) {
                    Interstitial interstitial = (Interstitial) v;
                    if (!interstitial.hasResponse()) {
                        interstitial.recordAction(ArticleAction.readArticle);
                        toRemove.add(v);
                    }
                }
            }
            for (View v: toRemove) {
                pager.removePage(v);
            }
        }
    }

    /**
     * Routes the close corner through the same handling as the home menu item.
     */
    public void onCloseCornerPressed(View v) {
        onMenuItemSelected(android.R.id.home, new flipboard.gui.actionbar.MenuItemAction(this, 0, 0, 0, null));
    }

    /**
     * Acts only while online and not paused, and only on views tagged with a FeedItem. Images open
     * DetailActivity and YouTube videos open the in-app player, both with request code 101; other
     * videos go to ItemOpener.
     */
    public void onDetailImageClicked(View v) {
        if (!FlipboardManager.instance.isOffline() && !FlipboardManager.instance.isPaused()) {
            if (v.getTag() instanceof FeedItem) {
                FeedItem item = (FeedItem) v.getTag();
                if (item.type.equals("image")) {
                    Intent detailMediaIntent = new Intent(this, DetailActivity.class);
                    detailMediaIntent.putExtra("extra_current_item", item.getPrimaryId());
                    detailMediaIntent.putExtra("sid", section.getSectionId());
                    startActivityForResult(detailMediaIntent, 101);
                } else if (item.type.equals("video")) {
                    String sourceDomain = item.sourceDomain;
                    if (YouTubeUtil.isAvailable() && sourceDomain != null && sourceDomain.equals("youtube")) {
                        String videoUrl = item.videoUrl != null ? item.videoUrl : item.sourceUrl;
                        Uri videoUri = Uri.parse(videoUrl);
                        // The video id is the URL's v query parameter, or null when the URL has
                        // none.
                        String videoId = videoUri.getQueryParameter("v");
                        Intent detailMediaIntent = new Intent(this, YouTubePlayerActivity.class);
                        detailMediaIntent.putExtra("youtube_video_id", videoId);
                        detailMediaIntent.putExtra("extra_current_item", item.getPrimaryId());
                        detailMediaIntent.putExtra("sid", section.getSectionId());
                        startActivityForResult(detailMediaIntent, 101);
                    } else {
                        ItemOpener.openItem(this, item, section.getSectionId());
                    }
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Adds the stretch since onResume to activeTime; zeroing resumeTime keeps endItemTracking
        // from adding it again.
        long current = SystemClock.elapsedRealtime();
        activeTime += current - resumeTime;
        resumeTime = 0;
        if (pager != null && pager.getPageCount() > 0 && isNytimes) {
            // Leaving a roadblock or interstitial page closes the detail view.
            View view = pager.getPage(pager.getCurrentIndex());
            if (view instanceof RoadBlock || view instanceof Interstitial) {
                finish();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumeTime = SystemClock.elapsedRealtime();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (pager != null) {
            // The restored depth plus one goes to the pager when onCreate built one, otherwise to
            // flipCount.
            pager.pagesFlipped = savedInstanceState.getInt("extra_flipcount") + 1;
        } else {
            flipCount = savedInstanceState.getInt("extra_flipcount") + 1;
        }
    }

    /**
     * Does nothing when there is no event. Otherwise it stamps the flip count and active time,
     * submits the event and resets for the next item. For example, resumed at 10,000 ms with 3,000
     * ms stored and now 15,000 gives a duration of 8,000; resumeTime moves to 15,000 so the next
     * item counts from now.
     */
    private void endItemTracking(View v) {
        if (usageEvent != null) {
            usageEvent.set("itemFlipCount", itemFlipCount);
            // Reset to 1 for the next item; the running stretch, if any, is added and the clock
            // restarted at now.
            itemFlipCount = 1;

            long current = SystemClock.elapsedRealtime();
            if (resumeTime > 0) {
                activeTime += (current - resumeTime);
            }
            usageEvent.duration = activeTime;
            activeTime = 0;
            resumeTime = resumeTime > 0 ? current : 0;

            if(v != null && v instanceof FlipmagDetailViewTablet) {
                int pageLayoutCount = ((FlipmagDetailViewTablet)v).getLayoutPageCount();
                // Zero or fewer layout pages are left out of the event.
                if (pageLayoutCount > 0) {
                    usageEvent.set("itemLayoutPageCount", pageLayoutCount);
                }
            }

            // The tracker is flushed before the event is submitted.
            flipboard.util.Tracker.flush();
            usageEvent.submit();
        }
    }

    @Override
    public void onBackPressed() {
        // Try to navigate backwards inside the web view first.
        if (showingSingleView && singleView != null && singleView instanceof HtmlDetailView) {
            if (((HtmlDetailView) singleView).canGoBack()) {
                ((HtmlDetailView) singleView).goBack();
                // Back was handled.
                return;
            }
        } else if (currentPageView() instanceof HtmlDetailView) {
            if (((HtmlDetailView) currentPageView()).canGoBack()) {
                ((HtmlDetailView) currentPageView()).goBack();
                // Back was handled.
                return;
            }
        }
        // The top back-stack entry's name is used as the fragment tag; the fragment is removed and
        // the stack popped only when that fragment is found.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            FragmentManager.BackStackEntry topBackStackEntry =
                    getSupportFragmentManager().getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 1);
            Fragment fragmentToClose = getSupportFragmentManager().findFragmentByTag(topBackStackEntry.getName());
            if (fragmentToClose != null) {
                getSupportFragmentManager().beginTransaction().remove(fragmentToClose).commit();
                getSupportFragmentManager().popBackStack();
                return;
            }
        }
        super.onBackPressed();
    }
    
    /**
     * Views whose tag is not a FeedItem are ignored.
     */
    public void onLikeClicked(View view) {
        if (view.getTag() != null && view.getTag() instanceof FeedItem) {
            SocialHelper.like((FeedItem) view.getTag(), this, section);
        }
    }

    /**
     * Views whose tag is not a FeedItem are ignored.
     */
    public void onShareClicked(View view) {
        if (view.getTag() != null && view.getTag() instanceof FeedItem) {
            FeedItem item = (FeedItem) view.getTag();
            SocialHelper.share(this, section, item);
        }
    }
}
