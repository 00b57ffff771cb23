/*
 * Shows the full-screen detail screen for a feed item, a bare image URL or a web URL. onCreate
 * picks one of two layouts: a single standalone view, or a FlipTransitionViews pager that grows
 * and shrinks as the user flips. It resolves the current item, records entry usage and builds the
 * first child with createChildForItem or createChildFromBundle; setContentView then wraps it and,
 * for the pager, binds the toolbar through populateActionBar. Flip events call onFlipWillComplete
 * and onPagesFlipped, which use loadMorePages to add neighbouring items from itemIds, with
 * metering interstitials or roadblocks put in their place. Viewing time builds up between onResume
 * and onPause and is reported on each item change and in onDestroy.
 */
package flipboard.activities;

import android.annotation.TargetApi;
import android.app.UiModeManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProviders;

import butterknife.ButterKnife;

import com.bytedance.applog.tracker.Tracker;
import com.example.androidyue.webviewtextselection.TranslateResultDialogFragment;

import flipboard.app.ActivityLifecycleMonitor;
import flipboard.app.DeepLinkRouter;
import flipboard.app.FlipboardApplication;
import flipboard.app.flipping.FlipTransitionViews;
import flipboard.app.flipping.FlipUtil;
import flipboard.app.flipping.FlippableChild;
import flipboard.app.flipping.FlippableChildWrapper;
import flipboard.app.flipping.FlippingContainer;
import flipboard.cn.R;
import flipboard.cn.UserInterestsTracker;
import flipboard.event.CheckNotifySettingEvent;
import flipboard.event.SkipMainPaperEvent;
import flipboard.gui.ContainerView;
import flipboard.gui.DetailPageLoadingListener;
import flipboard.gui.FLToast;
import flipboard.gui.Interstitial;
import flipboard.gui.NoContentView;
import flipboard.gui.RoadBlock;
import flipboard.gui.SocialBarTablet;
import flipboard.gui.actionbar.FLToolbar;
import flipboard.gui.dialog.FLAlertDialog;
import flipboard.gui.item.DetailView;
import flipboard.gui.item.Flipmag2DetailView;
import flipboard.gui.item.FlipmagChinaWebDetailView;
import flipboard.gui.item.FlipmagDetailView;
import flipboard.gui.item.ImageDetailTabletView;
import flipboard.gui.item.ImageDetailView;
import flipboard.gui.item.RssDetailView;
import flipboard.gui.item.SimplePostItemList;
import flipboard.gui.item.VideoDetailView;
import flipboard.gui.item.WebDetailView;
import flipboard.gui.item.WebViewListener;
import flipboard.gui.section.DetailActivitySnapshotMessage;
import flipboard.gui.section.ItemDisplayUtil;
import flipboard.gui.section.SectionFragment;
import flipboard.io.NetworkManager;
import flipboard.json.JsonSerializationWrapper;
import flipboard.model.ActionURL;
import flipboard.model.Ad;
import flipboard.model.FeedItem;
import flipboard.model.FeedSectionLink;
import flipboard.model.Hashtag;
import flipboard.model.Image;
import flipboard.model.LikedStateSyncedToServerEvent;
import flipboard.model.LinkedToVoteResponse;
import flipboard.model.ListRelatedHashtagsResponse;
import flipboard.model.SectionInfo;
import flipboard.model.UrlRelatedStatusResponse;
import flipboard.service.ContentShareable;
import flipboard.service.FLAdManager;
import flipboard.service.FeedItemShelter;
import flipboard.service.FlapClient;
import flipboard.service.FlipboardManager;
import flipboard.service.ItemSocialDataManager;
import flipboard.service.ItemUtil;
import flipboard.service.Section;
import flipboard.service.SectionRecorder;
import flipboard.service.StoreKit;
import flipboard.service.Translator;
import flipboard.service.User;
import flipboard.toolbox.AndroidUtil;
import flipboard.toolbox.Observer;
import flipboard.toolbox.rx.BindTransformer;
import flipboard.toolbox.rx.SubscriberAdapter;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.usage.FlipboardUsageManager;
import flipboard.usage.UsageHelper;
import flipboard.util.ActivityUtil;
import flipboard.util.ExtensionKt;
import flipboard.util.FLTextUtil;
import flipboard.util.FlipboardUtil;
import flipboard.util.FlipboardUtilsKt;
import flipboard.util.HappyUser;
import flipboard.util.HelpshiftHelper;
import flipboard.util.ImageSave;
import flipboard.util.Log;
import flipboard.util.MeteringHelper;
import flipboard.util.SharePreferencesUtils;
import flipboard.util.VideoUtil;
import flipboard.util.share.ShareHelper;
import flipboard.util.share.SocialHelper;
import flipboard.viewmodel.DetailViewModel;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kotlin.Pair;
import kotlin.Unit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * DetailActivity displays items in a detail view:
 * - images, videos, etc.
 * - an article view displaying source content via web view
 * - interstitials and roadblocks for metered content, and ad display
 * - social display and action bar
 */
public class DetailActivity extends FeedActivity implements DetailPageLoadingListener, ContentShareable, WebViewListener {
    /**
     * Static, so it is shared by every instance. When the activity came from a section fragment,
     * dispatchTouchEvent draws this bitmap behind the shrinking content during pinch-to-close.
     * onDestroy clears it.
     */
    public static Bitmap pinchBackground;
    /**
     * Debug logger for page counts and flip decisions. Its enabled flag is the same CDN-log
     * setting that also controls the extra debug menu items in populateActionBar.
     */
    public static final Log logger = Log.create("detail-tab", FlipboardUtil.isCdnLogEnabled());
    /**
     * Read from the serializable intent extra near the end of onCreate. It stays null when the
     * launcher passed none.
     */
    public DetailActivityShareData shareData;
    public SectionInfo sectionInfo;
    /**
     * Null in standalone mode unless showChild builds a pager for a FlipmagDetailView. Most
     * methods check it for null before use.
     */
    public FlipTransitionViews flipViews;
    /**
     * Assigned every time createChildFromBundle or createChildForItem builds a web-backed child.
     * In pager mode it therefore points to the web page built most recently, which need not be the
     * page on screen; getCurrentView falls back to it only when no pager exists.
     */
    public WebDetailView webDetailView;
    /** The toolbar bound by populateActionBar; the follow button of the toolbar content lives in it. */
    public FLToolbar toolbar;
    /**
     * The child shown when this activity displays a single page.
     */
    public FlippableChild currentChild;
    /**
     * The lowest number of extra pages that the detail view wants. If we're
     * flipping the pages now and the number of pages that we still have
     * does not fulfill this minimum, more pages will be loaded.
     */
    public int minPagesAhead = 1;
    /**
     * The max number of pages we load at any one time. Once we exceed this number,
     * we start removing pages.
     */
    public int maxPendingPages = 3;
    public boolean hintShown = false;
    /**
     * Set on a computation thread once the last page of a flipmag has been reached, then read and
     * reset by reportItemViewTime. Both accesses hold lock.
     */
    public boolean allPagesViewed = false;
    /**
     * True when the launching intent says a section fragment opened this screen. It enables
     * snapshot messages to that fragment and the pinch background.
     */
    public boolean openedFromSectionFragment;
    /**
     * When flipping inside a single item, in a flipmag, increase page counter
     */
    public int flipCountInItem = 1;

    /**
     * The number of pages added to the flip views, minus those removed.
     */
    public int pageCount;

    /**
     * The ordered ids of the section's items, used to find neighbours when flipping. When the
     * extra is absent it is an empty list, and standaloneView then depends on that emptiness.
     * Arrays.asList gives a fixed-size list, so it must not be added to.
     */
    public List<String> itemIds;
    /**
     * The item on screen, after unwrapping any activity wrapper. It is kept apart from the
     * inherited currentItem and changes on every flip into a different item.
     */
    public FeedItem currentItem2;
    /**
     * True when the screen shows one child with no pager: image URLs, opened URLs, the section
     * loading page, roadblocks, and single items without a list that are not v1 flipmags.
     */
    public boolean standaloneView;

    /**
     * True while a section fetch is pending and no item can be shown yet. It lets onCreate go on
     * with a null primary child instead of exiting.
     */
    public boolean waitingForSection;
    /**
     * True only when the starting item has metering enabled and its content service matches the
     * section's. It turns on interstitial and roadblock handling while flipping and in onPause.
     */
    public boolean meteredItem;

    /**
     * When non-null and it carries a flipboardAd, attachFlipmagAd injects that ad at the top of
     * the web page.
     */
    public FeedItem detailItem;
    public String detailImageUrl;
    /**
     * Set only when a v1 FlipmagDetailView is built. It stops that item from being treated as
     * standalone and changes applyOrientation.
     */
    public boolean isFlipmag;
    /**
     * When true, finish replaces the default exit transition with a fade-out. Image pages and
     * pinch-close from a finish-on-back launch set it.
     */
    public boolean finishWithFade;
    /**
     * Comes from the launch extras, is updated from adManager when flipmag pages land, and is
     * handed back in the result from finish.
     */
    public int pagesSinceLastAd;
    public String pendingUrl;
    /**
     * These three flags remember which first-launch page was opened, so that onDestroy can send
     * the matching exit usage event.
     */
    public boolean termsOpened;
    public boolean privacyPolicyOpened;
    public boolean forgotPasswordOpened;

    public Set<String> shownItemIds = new HashSet<>();
    public boolean interstitialShown = false;
    /**
     * The section that originates (i.e. the section that we came from).
     */
    public Section originSection;
    /**
     * Spinner from detail_activity_layout. It exists only after the pager layout is set, so
     * startLoading and stopLoading check it for null.
     */
    public View loadingIndicator;
    public boolean pendingRefresh;
    /**
     * When true, onBackPressed posts a SkipMainPaperEvent before the normal back handling.
     */
    public boolean showMainPaperOnBack = false;
    /**
     * Elapsed-realtime clock reading at the last resume, or 0 while paused. reportItemViewTime
     * adds the time since this point to accumulatedTime.
     */
    public long resumedAt;
    /**
     * Active milliseconds for the current item from earlier resumed periods. onPause adds to it
     * and reportItemViewTime sets it back to zero.
     */
    public long accumulatedTime;
    /**
     * Active time that child activities reported through onActivityResult. finish adds it to this
     * activity's own active time.
     */
    public long activeTimeFromResults;
    /**
     * Flips carried over from saved state or from child activities. finish and onSaveInstanceState
     * add the pager's pending flips to it.
     */
    public int savedFlipCount;
    /**
     * Finger distance when the second pointer went down, or 0 when no pinch is being followed. The
     * pinch scale is the current distance divided by this.
     */
    public double pinchStartDistance;
    /**
     * Guards allPagesViewed between the computation-thread flip handler and reportItemViewTime on
     * the main thread.
     */
    public final Object lock = new Object();
    /**
     * Ads keyed by flipmag page index. The idle-flip handler passes the entry for the landed page
     * to adManager.onPageLanded.
     */
    public SparseArray<Ad> adsByPage = new SparseArray<>();
    public Observer<FLAdManager, FLAdManager.Message, Ad> adObserver;
    /**
     * onDestroy removes adObserver from this manager and discards its pending ad.
     */
    public FLAdManager adManager;
    /**
     * Set from the launch extras. When true, the toolbar or social bar gets a home button that
     * returns to originSection.
     */
    public boolean launchedBySStream;
    public String flipboardButtonTitle;

    public void onCloseCornerPressed(View target) {
        closeActivity();
    }

    /**
     * A view for showing a loading indicator while waiting for more items.
     */
    public class LoadingMorePage extends ContainerView {
        /**
         * Built by inflating no_content_tablet_detail into this container. Loading state is shown
         * by toggling the loading_indicator_with_text child inside it.
         */
        public NoContentView noContentView;

        public LoadingMorePage(Context context) {
            // Reads the outer activity's section, so the page must only be created after section
            // is set. createSectionLoadingChild guards for that.
            super(context);
            setBackgroundColor(getResources().getColor(R.color.background_light));
            View.inflate(context, R.layout.no_content_tablet_detail, this);

            noContentView = (NoContentView) findViewById(R.id.no_content_root);
            noContentView.setSection(section);
        }

        public void showLoading() {
            // Only shows the indicator view; hideLoading also clears NoContentView's own loading
            // state.
            noContentView.findViewById(R.id.loading_indicator_with_text).setVisibility(View.VISIBLE);
        }

        public void hideLoading() {
            noContentView.setLoading(false);
            noContentView.findViewById(R.id.loading_indicator_with_text).setVisibility(View.GONE);
        }

        @Override
        public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);
            setMeasuredDimension(width, height);
            noContentView.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }

        @Override
        public void onLayout(boolean changed, int left, int top, int right, int bottom) {
            noContentView.layout(0, 0, right - left, bottom - top);
        }
    }

    /**
     * Set only by createSectionLoadingChild. The section observer later hides its spinner when no
     * item can be found.
     */
    public LoadingMorePage loadingMorePage;

    @Nullable
    public TextView commentTextView;
    @Nullable
    public TextView likeTextView;
    @Nullable
    public TextView shareTextView;
    @Nullable
    public View commentContainer, likeContainer, v_share_tip;

    @Nullable
    public TextView tvLinkVoteText;
    @Nullable
    public View ivLinkVoteClose, rytLinkVote;
    /**
     * Starts empty and is replaced by the intent extra, or, when that is empty, by the answer from
     * loadStatusId. It is never left null after onCreate.
     */
    public String statusId = "";

    @Nullable
    public View shareContainer;

    /**
     * Set once the partner end card has been added to the pager by loadPartnerEndCard.
     */
    public boolean partnerEndCardShown;
    /**
     * The nav_from value for usage events. It comes from the launch extras and becomes
     * "detail_page_flip" after the first flip into another item.
     */
    public String source;
    public String pageTemplate;
    @Nullable
    public View publisherContainer;
    @Nullable
    public ImageView publisherIconView;
    @Nullable
    public TextView publisherTitleView;
    /**
     * Added in onCreate and removed in onDestroy. Back is handled here only when this is the last
     * activity in the app.
     */
    public FlipboardActivity.OnBackPressedListener backPressedListener = () -> tryCloseOnBack();
    @NonNull
    public DetailViewModel viewModel;

    /**
     * Bind a detail header. Yes, this is a static function.
     *
     * @param customView    Detail header top view
     * @param feedItem      Current Item
     * @param detailContext the DetailActivity showing the header
     */
    public static void populateActionBar(View customView, @Nullable FeedItem feedItem, final DetailActivity detailContext) {
        // Two ways to bind: the toolbar path when there is no item id or the view holds no
        // social_bar, otherwise the tablet social bar. The toolbar path adds menu items in
        // priority order: a full item menu when an inherited currentItem exists, otherwise a
        // save-image item for image URLs, otherwise a system share item for a plain web page.
        if (feedItem == null || feedItem.id == null || customView.findViewById(R.id.social_bar) == null) {
            FLToolbar toolbar;
            // When the pager itself is passed in, the toolbar lives in the activity layout that
            // setContentView put around it, not inside the pager.
            if (customView instanceof FlipTransitionViews) {
                toolbar = (FLToolbar) detailContext.findViewById(R.id.toolbar);
            } else {
                toolbar = (FLToolbar) customView.findViewById(R.id.toolbar);
            }
            if (toolbar != null) {
                // Stored so that later code can reach the toolbar and its follow button.
                detailContext.toolbar = toolbar;
                toolbar.setFallbackContentShareable(detailContext);
                Menu menu = toolbar.getMenu();
                if (detailContext.currentItem != null) {
                    bindToolbarToItem(toolbar, detailContext);
                } else if (detailContext.detailImageUrl != null) {
                    menu.add(0, R.id.menu_save_image, 0, R.string.save_image_to_device);
                    toolbar.addMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            if (item.getItemId() == R.id.menu_save_image) {
                                // ImageSave needs a FeedItem, so a synthetic item is made with
                                // both its image largeURL and its sourceURL set to the shown image
                                // URL.
                                FeedItem tempItem = new FeedItem("synthetic-client-unknown-item-type");
                                tempItem.image = new Image();
                                tempItem.image.largeURL = tempItem.sourceURL = detailContext.detailImageUrl;
                                ImageSave.saveImage(detailContext, tempItem, detailContext.section);
                                return true;
                            }
                            return false;
                        }
                    });
                } else if (customView instanceof WebDetailView) {
                    toolbar.addMenuItem(R.id.menu_share_system, detailContext.getString(R.string.share_button));
                    toolbar.addMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            if (item.getItemId() == R.id.menu_share_system) {
                                // Shares currentItem2 after ShareHelper fills in its share fields;
                                // this branch applies when the toolbar has no inherited
                                // currentItem.
                                FeedItem shareItem = ShareHelper.fillShareItem(detailContext.currentItem2, detailContext);
                                SocialHelper.showShareSheet(detailContext, shareItem, detailContext.section, detailContext.source, null);
                                return true;
                            }
                            return false;
                        }
                    });
                }
                if (detailContext.launchedBySStream) {
                    // The home button appears only when an origin section was resolved in
                    // onCreate.
                    Section originSection = detailContext.getOriginSection();
                    if (originSection != null) {
                        toolbar.setSstreamHomeButton(originSection, detailContext.source, detailContext.flipboardButtonTitle);
                    }
                }

                // The copy-link item is added on every toolbar path. The deep-link and item-ID
                // items are added only when CDN logging is on, both guarded by the same check.
                menu.add(0, R.id.copy_current_link, 0, "复制链接");
                if (FlipboardUtil.isCdnLogEnabled()) {
                    menu.add(0, R.id.compose_deep_link, 0, "生成DeepLink");
                }
                if (FlipboardUtil.isCdnLogEnabled()) {
                    menu.add(0, R.id.option_item_id, 0, "item ID");
                }
                // Added after the branch-specific listeners and built for the same feedItem, which
                // may be null here.
                toolbar.addMenuItemClickListener(new DetailMenuClickListener(feedItem, detailContext));
            }
        } else {
            SocialBarTablet tablet = (SocialBarTablet) customView.findViewById(R.id.social_bar);
            tablet.setVisibility(View.VISIBLE);
            // When the item is a child of an album, the social bar is bound to the album item
            // instead, so likes and shares act on the album.
            FeedItem albumItem = detailContext.section.findAlbumItemForChild(feedItem.id);
            tablet.bindItem(albumItem != null && albumItem.isAlbum() ? albumItem : feedItem, detailContext.section);
            if (detailContext.launchedBySStream) {
                Section originSection = detailContext.getOriginSection();
                if (originSection != null) {
                    tablet.setupBackButton(originSection, detailContext.source, detailContext.flipboardButtonTitle);
                }
            }
        }
    }

    /**
     * Returns true if going back was handled by navigating home.
     */
    private boolean tryCloseOnBack() {
        // When this is the only live activity, back would leave the app, so it goes home instead
        // and reports the back press as handled.
        if (ActivityLifecycleMonitor.instance.getActivityCount() == 1) {
            goHome();
            return true;
        }
        return false;
    }

    public static boolean bindToolbarForActivity(DetailActivity activity) {
        // Assumes the activity layout holds a toolbar with id toolbar.
        FLToolbar toolbar = (FLToolbar) activity.findViewById(R.id.toolbar);
        return bindToolbarToItem(toolbar, activity);
    }

    /**
     * returns true if menu generation was successful.
     */
    public static boolean bindToolbarToItem(FLToolbar toolbar, DetailActivity detailContext) {
        // Social actions are inflated from the primary item of the inherited currentItem, while
        // the menu is filled for the item itself.
        if (detailContext.currentItem != null) {
            FeedItem originItem = detailContext.currentItem.getPrimaryItem();
            toolbar.inflateSocialActions(detailContext.section, originItem, false, false, detailContext.currentItem, "detail");
            FeedActivity.populateToolbarMenu(toolbar, detailContext.currentItem, detailContext.section, detailContext);
        }
        // Icons are tinted even when there is no item, and the method returns true in every case.
        toolbar.tintMenuIcons();
        return true;
    }

    /**
     * Record visiting this section internally so that we can track which sections to load during cold start.
     *
     * @param item The item being viewed.
     */
    public static void recordSectionVisit(FeedItem item) {
        // Each step returns quietly on missing data: a null item, no openable section link, an
        // empty remote id, or a section the recorder does not track.
        if (item != null) {
            FeedSectionLink sectionLink = item.getOpenableSectionLink();
            if (sectionLink != null) {
                String remoteId = sectionLink.remoteid;
                if (FLTextUtil.isNotEmpty(remoteId)) {
                    SectionRecorder recorder = SectionRecorder.instance;
                    if (recorder.isTrackableSection(remoteId)) {
                        recorder.recordSectionView(remoteId);
                    }
                }
            }
        }
    }

    public static void trackItemEntered(final FeedItem currentItem2, final Section section, final String source) {
        // Sends an item enter event tagged with the navigation source, then records the section
        // visit for cold-start loading.
        if (currentItem2 != null) {
            final UsageEvent event = UsageHelper.createItemEvent(UsageEvent.EventCategory.item, UsageEvent.EventAction.enter, section, currentItem2, null);
            event.set(UsageEvent.CommonEventData.nav_from, source);
            event.submit();

            recordSectionVisit(currentItem2);
        }
    }

    public static void trackItemEnteredWithTemplate(final FeedItem currentItem2, final Section section, final String source, final String templateId) {
        // Same as trackItemEntered but also tags the event with the page template id from the
        // launch extras.
        if (currentItem2 != null) {
            final UsageEvent event = UsageHelper.createItemEvent(UsageEvent.EventCategory.item, UsageEvent.EventAction.enter, section, currentItem2, null);
            event.set(UsageEvent.CommonEventData.nav_from, source);
            event.set("page_template", templateId);
            event.submit();

            recordSectionVisit(currentItem2);
        }
    }

    /** Refreshes the user's sections in the background, for builds opened without a launcher icon. */
    private void refreshOnWifi() {
        flipboardManager.getUser().refreshSections(false);
    }

    private void attachAdAfterDelay(WebView webView) {
        // The delay comes from the caller, which posts this onto the main thread after 1500 ms.
        attachFlipmagAd(webView);
    }

    /**
     * Mark an item as read.
     */
    public void markItemRead(View currentView, FeedItem item, Section section) {
        // Only readable items not yet read are marked. The view argument is not used when
        // deciding.
        if (item != null && item.canRead && !item.isRead) {
            FlipboardManager.instance.markItemsRead(section, item);
            FlipboardManager.instance.markItemsRead(section, null);
        }
    }

    public final void reportItemViewTime(FeedItem item, @Nullable View currentView) {
        if (item != null) {
            // Only flipmag views report a page count; other views leave it at 0, and
            // trackItemViewed then leaves page_num out.
            int numberOfPagesViewed = 0;
            if (currentView instanceof FlipmagDetailView) {
                numberOfPagesViewed = ((FlipmagDetailView) currentView).getPageCount();
            }
            // Active time is accumulated across pauses (onPause adds to accumulatedTime) plus,
            // while resumed, the time since the last resume, all measured on the elapsed-realtime clock.
            long timeSpent = accumulatedTime + (resumedAt > 0 ? SystemClock.elapsedRealtime() - resumedAt : 0);

            // The bound is 12 hours, 43,200,000 ms. A negative or longer value is replaced by 0,
            // which trackItemViewed then leaves out, and the bad value is counted as a performance
            // event.
            if (timeSpent > 1000 * 60 * 60 * 12 || timeSpent < 0) { // 12 hours
                Log.main.warning("time_spent on item_viewed event is too high/low to be accurate");
                timeSpent = 0;
                FlipboardUsageManager.submitPerformanceCount(UsageEvent.EventAction.unwanted, "invalid_time_spent_on_item_viewed", 1);
            }

            synchronized (lock) {
                // Reading and clearing allPagesViewed under the same lock stops the
                // computation-thread flip handler from setting it between the read and the reset.
                trackItemViewed(item, section, allPagesViewed, flipCountInItem, numberOfPagesViewed, timeSpent, source);
                allPagesViewed = false;
            }
            // Resets the counters so that the next item is timed from now. For example, 4,000 ms
            // earlier plus 2,500 ms since resume gives 6,500 ms for this item, and the next one
            // starts from 0.
            flipCountInItem = 1;
            accumulatedTime = 0;
            resumedAt = SystemClock.elapsedRealtime();
        }
    }

    /**
     * Send "item_viewed" usage event.
     */
    public static void trackItemViewed(final FeedItem item, final Section section, final boolean allPages, final int flipCount, final int numberOfPagesViewed, final long timeSpent, String source) {
        if (item != null) {
            UsageEvent event = UsageHelper.createItemEvent(UsageEvent.EventCategory.item, UsageEvent.EventAction.viewed, section, item, null);
            // success is set only when every flipmag page was seen. time_spent and page_num are
            // added only when positive.
            if (allPages) {
                event.set(UsageEvent.CommonEventData.success, 1);
            }
            event.set(UsageEvent.CommonEventData.flip_count, flipCount).set(UsageEvent.CommonEventData.nav_from, source);
            if (timeSpent > 0) {
                event.set(UsageEvent.CommonEventData.time_spent, timeSpent);
            }
            if (numberOfPagesViewed > 0) {
                event.set(UsageEvent.CommonEventData.page_num, numberOfPagesViewed);
            }
            event.submit();
        }
    }

    public static void sendSnapshotMessage(@NonNull Section section, @NonNull FeedItem item) {
        // Tells SectionFragment, through its static snapshot bus, which item of which section is
        // on screen.
        DetailActivitySnapshotMessage message = new DetailActivitySnapshotMessage(section.getSectionId(), item.id);
        SectionFragment.detailSnapshotBus.post(message);
    }

    public final void attachFlipmagAd(WebView view) {
        if (detailItem != null) {
            // Missing links become empty strings, so injectTopAd always gets non-null link
            // arguments.
            String deepLink = "";
            String browserLink = "";
            if (detailItem.actionURL.getDeepLink() != null) {
                deepLink = detailItem.actionURL.getDeepLink();
            }
            if (detailItem.actionURL.getBrowserSafeLink() != null) {
                browserLink = detailItem.actionURL.getBrowserSafeLink();
            }
            // attach flipmag ad
            if (detailItem.flipboardAd != null) {
                // Uses webDetailView, so the ad can be injected only after a web-backed child has
                // been created.
                webDetailView.injectTopAd(deepLink, browserLink, detailItem.getImageUrl(), view, detailItem.flipboardAd);
                detailItem.flipboardAd.submitImpressionUsage(section);
            }
        }
    }

    public FeedItem getCurrentDetailItem() {
        // Returns the item only when the current page is a DetailView; interstitials, roadblocks
        // and end cards give null.
        View currentView = getCurrentView();
        if (currentView != null && currentView instanceof DetailView) {
            return ((DetailView) currentView).getItem();
        }
        return null;
    }

    @Nullable
    public String getCurrentUrl() {
        // Returns the web view's URL for web and flipmag pages, and an empty string, not null, for
        // anything else or when nothing is shown.
        View currentView = getCurrentView();
        if (currentView != null) {
            if (currentView instanceof WebDetailView) {
                return ((WebDetailView) currentView).getWebView().getUrl();
            } else if (currentView instanceof FlipmagDetailView) {
                return ((FlipmagDetailView) currentView).webView.getUrl();
            }
        }
        return "";
    }

    public View getCurrentView() {
        // In pager mode the current index is checked against the page count before the child is
        // read. Without a pager it falls back to webDetailView, so a standalone image gives null.
        if (flipViews != null && flipViews.getCurrentViewIndex() < flipViews.getNumberOfPages()) {
            return flipViews.getChildView(flipViews.getCurrentViewIndex());
        } else if (webDetailView != null) {
            return webDetailView;
        }
        return null;
    }

    /**
     * Check if the link is related with a vote.
     */
    public final void loadVoteLink(String deepLink) {
        FlapClient.getLinkedVote(deepLink).subscribe(new rx.Observer<LinkedToVoteResponse>() {
            @Override
            public void onNext(LinkedToVoteResponse linkedToVoteResponse) {
                // Only a successful answer with a deep link shows the vote banner. Whether it
                // stays hidden is remembered per vote title in shared preferences, so a vote with
                // a new title shows again.
                if (linkedToVoteResponse.getSuccess()) {
                    if (!TextUtils.isEmpty(linkedToVoteResponse.getDeepLink())) {
                        boolean dismiss;
                        dismiss = SharePreferencesUtils.getBoolean2(DetailActivity.this, linkedToVoteResponse.getTitle(), false);
                        if (dismiss) {
                            rytLinkVote.setVisibility(View.GONE);
                        } else {
                            rytLinkVote.setVisibility(View.VISIBLE);
                        }
                        tvLinkVoteText.setText((linkedToVoteResponse.getTitle()));
                        rytLinkVote.setOnClickListener(view -> openVoteLink(linkedToVoteResponse, view));
                        ivLinkVoteClose.setOnClickListener(view -> onVoteDismissed(linkedToVoteResponse, view));
                    } else {
                        rytLinkVote.setVisibility(View.GONE);
                    }
                }
            }

            public void openVoteLink(LinkedToVoteResponse response, View view) {
                Tracker.onClick(view);
                // Only the deep link is set on the ActionURL; the other three fields are empty
                // strings.
                ActionURL actionURL = new ActionURL(response.getDeepLink(), "", "", "");
                DeepLinkRouter.instance.openActionURL(actionURL, "article_detail", null);
            }

            @Override
            public void onError(Throwable e) {
                // ignore
            }

            @Override
            public void onCompleted() {
            }
        });
    }

    /**
     * Hides the vote link and remembers that it was dismissed.
     */
    private void onVoteDismissed(LinkedToVoteResponse response, View view) {
        Tracker.onClick(view);
        // The vote title is the preference key, matching the check in loadVoteLink.
        SharePreferencesUtils.putBoolean(DetailActivity.this, response.getTitle(), true);
        rytLinkVote.setVisibility(View.GONE);
    }

    /**
     * Retrieve statusId by url.
     */
    public final void loadStatusId(String url) {
        FlapClient.getUrlRelatedStatus(url).subscribe(new rx.Observer<UrlRelatedStatusResponse>() {
            @Override
            public void onNext(UrlRelatedStatusResponse statusResponse) {
                // An empty status id is ignored, so any status id already held is kept; errors are
                // also ignored.
                if (statusResponse.getSuccess()) {
                    if (!TextUtils.isEmpty(statusResponse.getStatusId())) {
                        statusId = statusResponse.getStatusId();
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                // ignore
            }

            @Override
            public void onCompleted() {
            }
        });
    }

    /**
     * Creates FlipboardChild for the given bundle. The detail view type created
     * depends on the keys in the bundle:
     * <ul>
     * <li>If the bundle contains a detail_image_url string extra, displays an ImageDetailView</li>
     * <li>If the bundle contains a flipmag_show_html string extra, displays a WebDetailView with the given HTML</li>
     * <li>If the bundle contains a detail_open_url string extra, displays a WebDetailView showing the given URL</li>
     * </ul>
     *
     * @param extras the bundle containing the extra passed to the activity
     */
    public FlippableChild createChildFromBundle(Bundle extras) {
        View view = null;

        // Only the first matching key is used, checked in this order: image, HTML, then URL. When
        // none match, the wrapper holds a null view.
        if (extras.containsKey("detail_image_url")) {
            setSwipeBackEnabled(false);

            detailImageUrl = extras.getString("detail_image_url");

            final ImageDetailView imageView = new ImageDetailView(this, detailImageUrl, null);
            imageView.setOnSingleTapListener(new ImageViewTouch.OnImageViewTouchSingleTapListener() {
                @Override
                public void onSingleTapConfirmed() {
                    finish();
                }
            });

            finishWithFade = true;

            view = imageView;
        } else if (extras.containsKey("flipmag_show_html")) {
            webDetailView = new WebDetailView(this);
            view = webDetailView;
            webDetailView.loadHtmlData(extras.getString("flipmag_show_html"));
        } else if (extras.containsKey("detail_open_url")) {
            webDetailView = new WebDetailView(this);
            view = webDetailView;
            final String url = extras.getString("detail_open_url");

            // The wide viewport is on unless the launcher turns it off explicitly.
            boolean useWideViewport = extras.getBoolean("use_wide_viewport", true);
            webDetailView.loadUrlWithViewport(url, useWideViewport);
        }
        return new FlippableChildWrapper(view);
    }

    public FlippableChild createChildForItem(final FeedItem item) {
        // The checks run in order: metered flipmag, image, video, RSS, plain web. Besides
        // returning a child, this can set webDetailView, isFlipmag and finishWithFade, and in the
        // RSS fallback it finishes the activity and returns null.
        if (item == null) {
            return null;
        }
        MeteringHelper.AccessType access = MeteringHelper.getAccessType(this, item);
        FlippableChild set;
        // Flipmag is used only on supported devices, for items with a magazine URL, and when
        // metering still grants access.
        if (!isFlipmagUnsupported() && item.sourceMagazineURL != null && access != MeteringHelper.AccessType.NONE) {
            // Flipmag with metering
            String userTrackingId = section != null ? section.getPartnerId() : null;
            // The flipmag2_enabled preference defaults to false, which selects the v1
            // FlipmagDetailView; only that version sets isFlipmag.
            if (!FlipboardManager.instance.settingsPrefs.getBoolean("flipmag2_enabled", false)) {
                set = new FlipmagDetailView(this, item, userTrackingId);
                isFlipmag = true;
            } else {
                set = new Flipmag2DetailView(this, item);
            }
        } else if (item.isImage()) {
            // display a large scrollable image with overlay
            setSwipeBackEnabled(false);
            // With orientation locked and a list of items to flip through, the tablet layout is
            // used and returned at once, before finishWithFade is set.
            if (FlipboardApplication.instance.isOrientationLocked() && itemIds != null && !itemIds.isEmpty()) {
                ImageDetailTabletView imageDetailTabletView = (ImageDetailTabletView) View.inflate(this, R.layout.detail_item_image_tablet, null);
                imageDetailTabletView.setItem(item);
                return new FlippableChildWrapper(imageDetailTabletView);
            } else {
                final ImageDetailView imageView = new ImageDetailView(this, item);
                imageView.setOnSingleTapListener(new ImageViewTouch.OnImageViewTouchSingleTapListener() {
                    @Override
                    public void onSingleTapConfirmed() {
                        finish();
                    }
                });
                set = new FlippableChildWrapper(imageView);
            }

            finishWithFade = true;
        } else if (item.isVideo()) {
            // in detail view, show a simple video pane with a play button
            final VideoDetailView videoDetailView = (VideoDetailView) View.inflate(this, R.layout.detail_item_video, null);
            videoDetailView.setItem(item);
            set = new FlippableChildWrapper(videoDetailView);
        } else if (item.rssText != null && item.rssBaseURL != null) {
            // An empty rssText uses the web detail view. Otherwise a configured RSS template,
            // possibly overridden by a preference, gives an RssDetailView. With no template the
            // source URL opens outside this screen, and the activity finishes and returns null.
            if (TextUtils.isEmpty(item.rssText)) {
                webDetailView = new FlipmagChinaWebDetailView(this, item);
                return new FlippableChildWrapper(webDetailView);
            } else if (flipboardManager.settingsPrefs.getString("override_rss_html", flipboardManager.getConfigSetting().FeedTemplateHTMLURLString) != null) {
                RssDetailView rssDetailView = new RssDetailView(this, item);
                return new FlippableChildWrapper(rssDetailView);
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(item.sourceURL));
                if (AndroidUtil.canHandleIntent(this, intent)) {
                    startActivity(intent);
                } else {
                    ActivityUtil.INSTANCE.openDetailUrl(this, item.sourceURL, item.sectionID, null);
                }
                finish();
                return null;
            }
        } else {
            webDetailView = new WebDetailView(this, item);
            set = new FlippableChildWrapper(webDetailView);
        }
        return set;
    }

    /**
     * Display a loading indicator and wait for items.
     */
    public FlippableChild createSectionLoadingChild() {
        // The observer is added before fetchNew so that the first END_UPDATE is not missed. It
        // removes itself on every END_UPDATE and adds itself back only when it retries.
        section.addObserver(new Observer<Section, Section.Message, Object>() {
            int endCount;

            @Override
            public void onChanged(final Section s, final Section.Message m, final Object value) {
                switch (m) {
                    case END_UPDATE:
                        // endCount counts finished updates across retries; it lives in the
                        // observer, so it keeps counting after the observer is added back.
                        endCount++;

                        section.removeObserver(this);
                        waitingForSection = false;
                        if (section.hasItems()) {
                            // Looks up the inherited currentItemId in the freshly loaded items and
                            // unwraps any activity wrapper before use.
                            currentItem = section.findItemById(currentItemId);
                            currentItem = ItemUtil.unwrapActivity(currentItem);
                            if (currentItem != null) {
                                currentItem2 = currentItem;
                                if (!isFinishing()) {
                                    // The view work is posted to the main thread. isFinishing is
                                    // checked again inside because the activity can finish between
                                    // the post and the run.
                                    flipboardManager.runOnMainThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (!isFinishing()) {
                                                if (currentItem.isAlbum()) {
                                                    // open originating web page for Album wrapper item
                                                    flipboard.util.SocialHelper.openSourceUrl(DetailActivity.this, currentItem);
                                                    finish();
                                                } else {
                                                    // Orientation is applied before the child is shown
                                                    // because createChildForItem may have just set
                                                    // isFlipmag.
                                                    FlippableChild child = createChildForItem(currentItem);
                                                    applyOrientation();
                                                    showChild(child);
                                                }
                                            }
                                        }
                                    });
                                }
                            }
                        } else {
                            Log.main.warning("Section has no items in detailview");
                        }

                        if (currentItem == null) {
                            // When the item was not on the pages loaded so far, more are fetched
                            // after 50 ms. This goes on until the item appears, the section
                            // reaches its end, or 40 updates have finished.
                            if (section.hasItems() && endCount < 40 && !section.isEOF()) {  // cap endCount as a safety measure to prevent retrying indefinitely
                                waitingForSection = true;
                                section.addObserver(this);
                                flipboardManager.postToBackgroundDelayed(50, new Runnable() {
                                    @Override
                                    public void run() {
                                        section.fetchMore(true);
                                    }
                                });
                            } else {
                                // show empty state
                                Log.main.warning("DetailView is null after section load, showing no-content view instead");
                                if (!isFinishing()) {
                                    flipboardManager.runOnMainThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (loadingMorePage != null) {
                                                loadingMorePage.hideLoading();
                                            }
                                        }
                                    });
                                }
                            }
                        }
                        break;
                    case IN_PROGRESS:
                        flipboardManager.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                // The IN_PROGRESS value is true when loading starts; only that
                                // case shows the spinner, and hiding is left to the END_UPDATE
                                // path.
                                boolean show = Boolean.TRUE.equals(value);
                                if (loadingMorePage != null && show) {
                                    loadingMorePage.showLoading();
                                }
                            }
                        });
                        break;
                }
            }
        });

        section.fetchNew(true);

        // The loading page is created after fetchNew, but the observer only touches it on the main
        // thread and checks it for null first.
        loadingMorePage = new LoadingMorePage(this);
        loadingMorePage.showLoading();
        return new FlippableChildWrapper(loadingMorePage);
    }

    /**
     * Replaced as a whole by each successful loadRelatedHashtags answer.
     */
    public ArrayList<Hashtag> hashtags = new ArrayList<>();
    /** The article's top banner, from the first related item of subtype article_banner_top. */
    public FeedItem articleBannerItem;
    /** Back leaves the detail screen instead of returning to the section; set from the launch extras. */
    public boolean finishOnBack;
    /**
     * Defaults to true and is then set from the related-hashtags answer.
     */
    public boolean showShareToHashtag = true;

    /**
     * Load related hashtags
     */
    public final void loadRelatedHashtags(String url) {
        FlapClient.listRelatedHashtags(url).subscribe(new rx.Observer<ListRelatedHashtagsResponse>() {
            @Override
            public void onNext(ListRelatedHashtagsResponse response) {
                // Clear and add keeps the same list object, so holders of a reference see the new
                // hashtags.
                hashtags.clear();
                hashtags.addAll(response.getHashtags());
                showShareToHashtag = response.getShowShareToHashtag();
            }

            @Override
            public void onError(Throwable e) {
                // ignore
            }

            @Override
            public void onCompleted() {
            }
        });
    }

    public void loadMorePages(FlipUtil.Direction direction) {
        // Starts at the edge page on the flip side and walks inward past non-detail pages until it
        // finds a DetailView, then takes the neighbouring id in itemIds. For example, pages [A,
        // interstitial] flipping NEXT skip index 1, find A at index 0, and if A is at position 4
        // in itemIds the new item is at position 5.
        final int numberOfPages = flipViews.getNumberOfPages();
        int seedIndex = direction == FlipUtil.Direction.PREVIOUS ? 0 : (numberOfPages - 1);

        FeedItem newItem = null;
        boolean foundDetailView = false;
        int seedItemIndex = -1;
        while (
                !foundDetailView && seedIndex >= 0 && seedIndex < numberOfPages
        ) {
            View viewAtIndex = flipViews.getChildView(seedIndex);
            // A roadblock stops the search, so no page is added past it.
            if (viewAtIndex instanceof RoadBlock) {
                break;
            }

            foundDetailView = viewAtIndex instanceof DetailView;
            if (foundDetailView) {
                FeedItem itemAtIndex = ((DetailView) viewAtIndex).getItem();
                int index = itemIds.indexOf(itemAtIndex.id);
                seedItemIndex = index + (direction == FlipUtil.Direction.NEXT ? 1 : -1);
            } else {
                if (direction == FlipUtil.Direction.NEXT) {
                    seedIndex--;
                } else {
                    seedIndex++;
                }
            }
        }
        // Positions outside itemIds, such as before the first id or after the last, leave newItem
        // null and nothing is added.
        if (seedItemIndex >= 0 && seedItemIndex < itemIds.size()) {
            newItem = section.findItemById(itemIds.get(seedItemIndex));
        }

        // PREVIOUS inserts at index 0 in front of the current pages; NEXT passes -1 to
        // addFlippableView.
        int insertIndex = direction == FlipUtil.Direction.NEXT ? -1 : 0;
        // For metered items the neighbour may be replaced. A COUNTED access inserts an
        // interstitial and a NONE access inserts a roadblock instead of the item. Nothing is
        // inserted while an interstitial or roadblock is on screen.
        if (newItem != null && meteredItem) {
            View currentView = flipViews.getChildView(flipViews.getCurrentViewIndex());
            if (currentView instanceof Interstitial || currentView instanceof RoadBlock) {
                // Don't jump out of the interstitial or roadblock
            } else {
                MeteringHelper.AccessType access = MeteringHelper.getAccessType(this, newItem);
                if (access == MeteringHelper.AccessType.COUNTED) {
                    // show an interstitial if applicable
                    Interstitial interstitial = (Interstitial) View.inflate(this, R.layout.nyt_interstitial, null);
                    interstitial.bind(section.getTitle(), newItem);

                    flipViews.addFlippableView(insertIndex, new FlippableChildWrapper(interstitial), null);
                    newItem = null;
                } else if (access == MeteringHelper.AccessType.NONE) {
                    // no more free articles!
                    RoadBlock view = (RoadBlock) View.inflate(this, R.layout.nyt_roadblock, null);
                    view.setService(newItem.contentService);
                    flipViews.addFlippableView(insertIndex, new FlippableChildWrapper(view), null);
                    newItem = null;
                }
            }
        }

        if (newItem != null) {
            flipViews.addFlippableView(insertIndex, createChildForItem(newItem), null);
            // Only real item pages increase pageCount; interstitials and roadblocks are not
            // counted.
            pageCount++;

            final int newNumberOfPages = flipViews.getNumberOfPages();
            if (FlipboardApplication.instance.isOrientationLocked() && openedFromSectionFragment) {
                if (currentItem2 != null) {
                    sendSnapshotMessage(section, currentItem2);
                }
            }
            logger.debug("Number of pages: %d, current index: %d", newNumberOfPages, flipViews.getCurrentViewIndex());
        } else {
            logger.info("No next item");
        }
    }

    @Override
    public boolean isBackBlocked() {
        // Once the activity is closing, back is never blocked.
        if (activityState.isClosing()) {
            return false;
        }
        return super.isBackBlocked();
    }

    public void onPagesFlipped(FlipUtil.Direction direction) {
        // Once pageCount passes maxPendingPages, one page is dropped from the side being left.
        // With a cap of 3 and four pages, flipping NEXT to index 2 drops index 0. Flipping
        // PREVIOUS with five pages at index 1 gives 5 - 1 - 1 = 3 pages ahead, more than
        // minPagesAhead of 1, so the last page is dropped.
        if (pageCount > maxPendingPages) {
            // too many pages are kept, remove one from the side we're leaving
            logger.info("and even removing one");
            if (direction == FlipUtil.Direction.NEXT && flipViews.getCurrentViewIndex() >= 1) {
                // if we flip one page forward, the page to the left will always be the one removed
                flipViews.removeFlippableView(0);
                pageCount--;
            } else if (direction == FlipUtil.Direction.PREVIOUS && flipViews.getNumberOfPages() - flipViews.getCurrentViewIndex() - 1 > minPagesAhead) {
                // flipping back, we have more pages in the back, so let's remove that
                flipViews.removeFlippableView(flipViews.getNumberOfPages() - 1);
                pageCount--;
            }
        }

        final int numberOfPages = flipViews.getNumberOfPages();
        logger.debug("Number of pages: %d, current index: %d", numberOfPages, flipViews.getCurrentViewIndex());
        // After each finished flip in metered mode, interstitials whose session limit has not been
        // reached are removed and marked as exited to read the article. They are collected first
        // so the page list is not changed while it is being scanned.
        if (meteredItem) {
            ArrayList<View> removeViews = new ArrayList<>(numberOfPages);
            for (int i = 0; i < numberOfPages; i++) {
                View viewAtIndex = flipViews.getChildView(i);
                if (viewAtIndex instanceof Interstitial) {
                    Interstitial interstitial = (Interstitial) viewAtIndex;
                    boolean canRemove = !interstitial.isSessionLimitReached();

                    // we don't need it anymore
                    if (canRemove) {
                        interstitial.setExitPath(MeteringHelper.ExitPath.readArticle);
                        removeViews.add(viewAtIndex);
                    }
                }
            }
            for (View v : removeViews) {
                flipViews.removeFlippableView(v);
            }
        }
    }

    /**
     * Called when a flip is about to complete. Sends usage events when necessary, marks the newly shown item
     * as read and loads more pages if necessary.
     *
     * @param direction the direction of flip
     */
    public void onFlipWillComplete(FlipUtil.Direction direction) {
        // Without a pager there is nothing to track or load.
        if (flipViews == null) {
            return;
        }

        boolean sameItem = false;

        FeedItem detailItem = getCurrentDetailItem();
        if (detailItem != null) {
            // Landing on the same item means a flip inside a multi-page item, so only the in-item
            // flip count goes up and no new pages are loaded.
            if (detailItem.equals(currentItem2)) {
                flipCountInItem++;
                sameItem = true;
            } else {
                // Flip forward into content that is not currently in the flipviews.
                FeedItem oldDetailItem = currentItem2;
                currentItem2 = ItemUtil.unwrapActivity(detailItem);

                // The page being left sits one index behind the current page in the flip
                // direction; it is null when that index is out of range.
                int oppositeIndex = flipViews.getCurrentViewIndex() + (direction == FlipUtil.Direction.NEXT ? -1 : 1);
                View oldView = flipViews != null && flipViews.getNumberOfPages() > oppositeIndex && oppositeIndex >= 0 ? flipViews.getChildView(oppositeIndex) : null;

                // Marks the newly entered item read, then reports view time for the old item.
                // reportItemViewTime resets the timers, so the entered item is timed from here.
                markItemRead(oldView, currentItem2, section);
                reportItemViewTime(oldDetailItem, oldView);

                source = "detail_page_flip";
                trackItemEntered(detailItem, section, source);

                MeteringHelper.recordArticleRead(this, detailItem);
            }
        }

        if (!sameItem) {
            int currentViewIndex = flipViews.getCurrentViewIndex();
            final int numberOfPages = flipViews.getNumberOfPages();
            logger.debug("Number of pages: %d, current index: %d", numberOfPages, currentViewIndex);

            // Counts the pages left beyond the current one. For example, NEXT with three pages at
            // index 1 leaves 1, which is not below minPagesAhead of 1, so nothing loads; at index
            // 2 it leaves 0 and a page is added.
            int pagesToEdge = direction == FlipUtil.Direction.NEXT ? numberOfPages - currentViewIndex - 1 : currentViewIndex;
            logger.debug("Direction: %s, pagesToEdge: %d", direction, pagesToEdge);

            // Flipping back loads only when the first page is reached.
            boolean appendPage = (direction == FlipUtil.Direction.NEXT && pagesToEdge < minPagesAhead && flipViews.getNumberOfPages() > 0)
                    || (direction == FlipUtil.Direction.PREVIOUS && pagesToEdge < 1);
            // No loading once the cap is passed; onPagesFlipped trims pages first.
            if (appendPage && pageCount <= maxPendingPages) {
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        loadMorePages(direction);
                    }
                };
                // Posted to the main thread so that loadMorePages changes the pager outside this
                // flip callback.
                flipboardManager.runOnMainThread(runnable);
            } else {
                logger.info("Not loading more");
            }
        }
    }

    public void showChild(FlippableChild child) {
        // Only a FlipmagDetailView gets its own pager here, with each finished flip counted as a
        // flip inside the item. Any other child is set directly, and currentChild is not updated.
        if (child instanceof FlipmagDetailView) {
            flipViews = new FlipTransitionViews(this, FlipboardApplication.instance.buildFlipTransitionParams()) {
                @Override
                public boolean isFlipAllowed() {
                    return false;
                }

                @Override
                public void onFlipTimeout() {
                }

                @Override
                public int getCancelDistance() {
                    return touchSlop;
                }

                @Override
                public int getDesiredNumberOfTextures() {
                    return 4;
                }
            };
            flipViews.eventBus.events(FlipUtil.Message.FLIP_WILL_COMPLETE)
                    .compose(BindTransformer.bindActivity(this))
                    .doOnNext(new Action1<FlipUtil.FlipEvent>() {
                        @Override
                        public void call(FlipUtil.FlipEvent o) {
                            flipCountInItem++;
                        }
                    }).subscribe(new SubscriberAdapter<FlipUtil.FlipEvent>() {
                @Override
                public void onError(Throwable e) {
                    // ignore
                }
            });

            flipViews.setShouldHaveFlipToRefresh(false);
            flipViews.addFlippableChild(child, null);
            pageCount++;

            setContentView(flipViews);
        } else {
            setContentView(child.getView());
        }
    }

    public int maxPointerCount;

    @Override
    public boolean dispatchTouchEvent(@NonNull MotionEvent ev) {
        // Pinch-to-close is followed only in pager mode with orientation locked. Otherwise touches
        // on a web page turn swipe-back on or off.
        boolean onlyPageOnScreen = FlipboardApplication.instance.isOrientationLocked() && !standaloneView;
        if (onlyPageOnScreen) {
            // close with a pinch
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                // Records the most fingers seen since ACTION_DOWN, so a pinch that used three
                // fingers at any moment does not close.
                maxPointerCount = ev.getPointerCount();
            } else {
                maxPointerCount = Math.max(ev.getPointerCount(), maxPointerCount);
            }

            int action = ev.getAction();
            if (ev.getPointerCount() == 2) {
                float dx = Math.abs(ev.getX(0) - ev.getX(1));
                float dy = Math.abs(ev.getY(0) - ev.getY(1));
                double distance = Math.sqrt(Math.pow(dx, 2) + Math.pow(dy, 2));
                ViewGroup contentRoot = (ViewGroup) getContentView();
                // When there is no content view yet, the event is reported unhandled and is not
                // passed on.
                if (contentRoot == null || contentRoot.getChildCount() == 0) {
                    return false;
                }
                View topView = contentRoot.getChildAt(0);

                if (openedFromSectionFragment && pinchBackground != null) {
                    contentRoot.setBackgroundDrawable(new BitmapDrawable(getResources(), pinchBackground));
                }

                if (pinchStartDistance > 0) {
                    // The scale is capped at 1, so spreading does not enlarge the page. For
                    // example, a start of 400 px and a current 300 px give 0.75.
                    float scale = Math.min(1.0f, (float) (distance / pinchStartDistance));
                    topView.setScaleX(scale);
                    topView.setScaleY(scale);
                }

                if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_2_DOWN) {
                    pinchStartDistance = distance;
                }

                // getAction can carry pointer-index bits, so the masked test catches a pointer
                // lifting at any index.
                if (action == MotionEvent.ACTION_UP || (action & MotionEvent.ACTION_POINTER_UP) == MotionEvent.ACTION_POINTER_UP) {
                    // Closes when the fingers end at most 10% wider than they started. From 400
                    // px, a release at 300 or 430 px closes, while 500 px passes 440 and resets
                    // the pinch.
                    if (pinchStartDistance > 0 && distance <= pinchStartDistance * 1.1 && maxPointerCount == 2) {  // allow a distance variance of 10%
                        // done pinching
                        if (finishOnBack) {
                            finishWithFade = true; // Trigger short exit animation
                            finish();
                        } else {
                            closeActivity();
                        }
                        return true;
                    } else {
                        pinchStartDistance = 0;
                    }
                }
            }
        } else if (webDetailView != null) {
            // Swipe-back is allowed only while the web page is scrolled fully left, or during
            // multi-touch, so horizontal scrolling inside the page is not taken for a swipe.
            boolean touchAtExtrema = (webDetailView.getWebView() == null) || (webDetailView.getWebView().getScrollX() == 0);
            boolean multiTouch = ev.getPointerCount() > 1;
            setSwipeBackEnabled(touchAtExtrema || multiTouch);
        }

        try {
            return super.dispatchTouchEvent(ev);
        } catch (IllegalArgumentException ex) {
            Log.main.error(ex);
            return false;
        }
    }

    @Override
    public void finish() {
        Intent data = new Intent();
        // One is added for the flip that opened this screen, plus the pager's pending flips. For
        // example, 2 saved and 3 pending give 6.
        int flipCount = savedFlipCount + 1;
        if (flipViews != null) {
            flipCount += flipViews.pendingFlipCount;
        }
        data.putExtra("usage_intent_extra_flipcount", flipCount);
        // The shown item id is returned only when flipping through a list, so the caller can move
        // to that item.
        if (itemIds != null && !itemIds.isEmpty() && currentItem2 != null && currentItem2.id != null) {
            data.putExtra("extra_result_item_id", currentItem2.id);
        }

        // Active time is wall-clock time since resume (resumeTime) plus time earlier reported by
        // child activities through onActivityResult; this uses a different clock from the
        // elapsed-realtime timing used in reportItemViewTime.
        long active = activeTime;
        if (resumeTime > 0) {
            active += System.currentTimeMillis() - resumeTime;
        }
        data.putExtra("extra_result_active_time", active + activeTimeFromResults);

        if (getCurrentView() instanceof FlipmagDetailView) {
            data.putExtra("extra_result_is_flipmag", true);
        }

        data.putExtra("pages_since_last_ad", pagesSinceLastAd);
        setResult(3, data);

        super.finish();

        // The fade has to be set after super.finish for overridePendingTransition to apply to this
        // exit.
        if (finishWithFade) {
            overridePendingTransition(0, R.anim.fade_out);
        }
    }

    @Override
    public String getSharingTitle() {
        FeedItem feedItem = getCurrentDetailItem();
        String title = null;
        if (feedItem != null) {
            title = feedItem.getTitle();
        }
        // feedItem might be null, so WebDetailView may need to help us with the title
        if (TextUtils.isEmpty(title) && webDetailView != null) {
            title = webDetailView.getSharingTitle();
        }
        return title;
    }

    /**
     * Flipmags are shown in portrait on Amazon KFTT devices; other items follow the user's orientation.
     */
    @Override
    public void applyOrientation() {
        if (isFlipmag) {
            if (Build.MANUFACTURER.toLowerCase().contains("amazon") && Build.MODEL.toLowerCase().equals("kftt")) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                super.applyOrientation();
            }
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        }
    }

    /**
     * Flipmags are not used on API 26 and above, nor on the API 23 preview 2 when the
     * DisableFlipmagOnAndroidN config flag is set.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public final boolean isFlipmagUnsupported() {
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.M && Build.VERSION.PREVIEW_SDK_INT == 2 && FlipboardManager.instance.getConfigSetting().DisableFlipmagOnAndroidN) {
            return true;
        }
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    @Override
    public boolean onTrackballEvent(MotionEvent event) {
        return true;
    }

    @Override
    public boolean dispatchTrackballEvent(@NonNull MotionEvent ev) {
        return true;
    }

    @Override
    public String getPageName() {
        return "item";
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        // Related items load each time a page reports its title. The ad is attached at once when
        // detailItem is known; otherwise it is tried again after 1500 ms.
        DetailActivityKt.loadRelatedItems(this);
        if (detailItem != null) {
            attachFlipmagAd(view);
        } else {
            FlipboardManager.instance.postToMainDelayed(1500L, () -> attachAdAfterDelay(view));
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // The article banner ad loads each time a web page starts loading.
        DetailActivityKt.loadArticleBannerAd(this);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // ignore
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, @Nullable String fallbackUrl) {
        // ignore
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        // ignore
    }

    @Override
    public String getSharingUrl() {
        // Gives an empty string, not null, when the current page is not web-based.
        return getCurrentUrl();
    }

    @Override
    public int getBackgroundColor() {
        return getResources().getColor(R.color.white);
    }

    public Section getOriginSection() {
        return originSection;
    }

    @Override
    public void startLoading() {
        // Must run on the UI thread. The fade-in runs only when the spinner is not already
        // visible, so repeated calls do not restart it.
        FlipboardUtil.assertUiThread("FlipmagDetailViewTablet:showLoadingIndicator");
        if (loadingIndicator != null && loadingIndicator.getVisibility() != View.VISIBLE) {
            loadingIndicator.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
            loadingIndicator.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void stopLoading() {
        if (loadingIndicator != null && loadingIndicator.getVisibility() == View.VISIBLE) {
            // Posted to the main thread so it can be called from any thread. The view is hidden
            // only after the fade-out has run for its full duration.
            flipboardManager.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    Animation animation = AnimationUtils.loadAnimation(DetailActivity.this, android.R.anim.fade_out);
                    loadingIndicator.startAnimation(animation);
                    int duration = (int) animation.getDuration();
                    flipboardManager.postToMainDelayed(duration, new Runnable() {
                        @Override
                        public void run() {
                            loadingIndicator.setVisibility(View.GONE);
                        }
                    });
                }
            });
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The superclass may already have finished the activity, for example when it could not set
        // up.
        if (isFinishing()) {
            return;
        }
        setActionBarVisible(false);

        addBackPressedListener(backPressedListener);
        Bundle extras = getIntent().getExtras();
        // With no section and at most one extra there is nothing to show.
        if ((section == null) && (extras.size() <= 1)) {
            Log.main.info("exiting, no section present");
            finish();
            return;
        }

        viewModel = ViewModelProviders.of(this).get(DetailViewModel.class);
        setDetailMode(true);

        // Registered here and unregistered at the end of onDestroy; it receives
        // LikedStateSyncedToServerEvent.
        ExtensionKt.registerSafely(EventBus.getDefault(), this);
        pagesSinceLastAd = extras.getInt("pages_since_last_ad");

        boolean openedFromWidget = extras.getBoolean("extra_opened_from_widget", false);

        // OR keeps a true value already set and sets it for every launch that did not come from a
        // widget.
        finishOnBack |= !openedFromWidget;

        openedFromSectionFragment = extras.getBoolean("extra_opened_from_section_fragment", false);
        meteredItem = currentItem != null && currentItem.meteringEnabled && currentItem.contentService != null && currentItem.contentService.equals(section.getContentService());

        // Devices with more than 300 MB of heap, for non-metered items, keep more pages: two ahead
        // and up to five pending instead of one and three.
        if ((Runtime.getRuntime().maxMemory() > 300 * 1024 * 1024) && !meteredItem) {
            minPagesAhead = 2;
            maxPendingPages = 5;
        }

        String[] itemIdsArray = extras.getStringArray("extra_item_ids");
        itemIds = (itemIdsArray != null) ? Arrays.asList(itemIdsArray) : new ArrayList<>(0);
        String extraItem;
        // The saved id comes first, so a restore reopens the item the user had flipped to rather
        // than the one first opened.
        if (savedInstanceState != null && savedInstanceState.containsKey("extra_current_item")) {
            extraItem = savedInstanceState.getString("extra_current_item");
        } else {
            extraItem = extras.getString("extra_current_item");
        }

        if (section != null) {
            // The item is looked up in the section, then in the FeedItemShelter cache, then in
            // JSON from saved state. An item restored from JSON is added to the section so later
            // lookups by id find it.
            currentItem2 = section.findItemById(extraItem);
            if (currentItem2 == null) {
                currentItem2 = FeedItemShelter.INSTANCE.get(extraItem);
            }
            if (FlipboardUtil.isCdnLogEnabled()) {
                new IllegalStateException("currentItem is null with id" + extraItem).printStackTrace();
            }
            currentItem2 = ItemUtil.unwrapActivity(currentItem2);
            if (currentItem2 == null && savedInstanceState != null) {
                String json = savedInstanceState.getString("state_item_json");
                if (json != null) {
                    currentItem2 = JsonSerializationWrapper.readFromString(json, FeedItem.class);
                    if (section != null && currentItem2 != null) {
                        section.addOldItems(Collections.singletonList(currentItem2));
                    }
                }
            }
            if (!finishOnBack) {
                // Only launches that return to the section on back load the section's items here.
                section.ensureItemsLoaded();
            }
        }

        source = extras.getString("source");
        pageTemplate = extras.getString("extra_page_template");
        FeedItem enteredItem = currentItem2;
        // When no item is found, a synthetic one carries the id, the opened URL and any referring
        // ad, so that entry tracking and the related lookups below still have data.
        if (enteredItem == null) {
            enteredItem = new FeedItem("synthetic-client-unknown-item-type");
            enteredItem.id = extraItem;
            enteredItem.sourceURL = getIntent().getStringExtra("detail_open_url");
            int adId = extras.getInt("extra_referring_ad_id");
            if (adId > 0) {
                enteredItem.flintAd = new Ad();
                enteredItem.flintAd.ad_id = adId;
                enteredItem.flintAd.ad_type = extras.getString("extra_referring_ad_type");
            }
        }

        markItemRead(null, enteredItem, section);
        trackItemEnteredWithTemplate(enteredItem, section, source, pageTemplate);
        StoreKit.instance.addScore(FlipboardManager.instance.getConfigSetting().ScoreItemViewed);

        FlippableChild primary = null;
        // Metering access is computed from the inherited currentItem, the same item meteredItem
        // was derived from.
        MeteringHelper.AccessType access = MeteringHelper.getAccessType(this, currentItem);
        if (meteredItem && access == MeteringHelper.AccessType.NONE) {
            // no more free articles!
            RoadBlock view = (RoadBlock) View.inflate(this, R.layout.nyt_roadblock, null);
            view.setService(currentItem.contentService);
            primary = new FlippableChildWrapper(view);

            standaloneView = true;
        } else {
            boolean waitingForMagazineSectionToLoad = extras.getBoolean("section_fetch_new", false);
            if (waitingForMagazineSectionToLoad) {
                waitingForSection = true;
            }

            launchedBySStream = extras.getBoolean("launched_by_sstream", false);
            // The origin section is found by id, created as a transient section when unknown, or
            // taken to be the current section when no id was passed.
            if (launchedBySStream) {
                flipboardButtonTitle = extras.getString("extra_flipboard_button_title");
                String originSectionId = getIntent().getStringExtra("extra_origin_section_id");
                if (originSectionId != null) {
                    originSection = flipboardManager.getUser().findSectionWithAuthPrefix(originSectionId);
                    if (originSection == null) {
                        originSection = new Section(originSectionId, null, null, null, false);
                        flipboardManager.getUser().addTransientSection(originSection);
                    }
                } else {
                    originSection = section;
                }
            }

            // need to find a child that can be displayed
            if (extras.containsKey("detail_image_url")) {
                primary = createChildFromBundle(extras);
                standaloneView = true;
            } else if (extras.containsKey("detail_open_url")) {
                primary = createChildFromBundle(extras);

                // Terms and privacy match by equal URL, account help by prefix. Each match sets a
                // flag for the exit event and sends a first-launch enter event; account help also
                // gets a contact button.
                String baseurl = getIntent().getExtras().getString("detail_open_url");
                String accessURL = null;
                if (baseurl != null) {
                    if (baseurl.equals(FlipboardManager.instance.getConfigSetting().TermsOfUseURLString)) {
                        termsOpened = true;
                        accessURL = "tos";
                    } else if (baseurl.equals(FlipboardManager.instance.getConfigSetting().PrivacyPolicyURLString)) {
                        privacyPolicyOpened = true;
                        accessURL = "privacy_policy";
                    } else if (baseurl.startsWith(FlipboardManager.instance.getConfigSetting().AccountHelpURLString)) {
                        forgotPasswordOpened = true;
                        if (webDetailView != null) {
                            webDetailView.setToolbarTextButton(R.string.contact_us, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Tracker.onClick(v);
                                    HelpshiftHelper.showChat(DetailActivity.this, "detail");
                                }
                            });
                        }
                        accessURL = "forget_username_pwd";
                    }
                }
                if (accessURL != null) {
                    UsageEvent.create(UsageEvent.EventAction.enter, UsageEvent.EventCategory.firstlaunch)
                            .set(UsageEvent.CommonEventData.type, accessURL)
                            .submit();
                }

                standaloneView = true;
            } else {
                // With no item yet and a pending magazine fetch, a loading page waits for the
                // section. Without a section the wait is dropped, so the exit check below closes
                // the screen.
                if (currentItem == null && waitingForSection) {
                    if (section != null) {
                        primary = createSectionLoadingChild();
                        standaloneView = true;
                    } else {
                        FlipboardUsageManager.submitPerformanceCount(UsageEvent.EventAction.unwanted, "DetailActivity_section_null_from_sstream", 1);
                        waitingForSection = false;
                    }
                } else {
                    if (currentItem2 != null) {
                        primary = createChildForItem(currentItem2);
                        MeteringHelper.recordArticleRead(this, currentItem2);
                        // Single items without a list are standalone, except v1 flipmags, which
                        // always get a pager.
                        standaloneView = itemIds.isEmpty() && !isFlipmag;
                    }
                }
            }
        }

        // A missing child is allowed only while waiting for a section. Widget launches close
        // through closeActivity; others simply finish.
        if (primary == null && !waitingForSection) {
            Log.main.info("exiting, can't find a fitting detailview");

            FlipboardUsageManager.submitPerformanceCount(UsageEvent.EventAction.unwanted, "DetailActivity_item_null", 1);
            if (openedFromWidget) {
                closeActivity();
            } else {
                finish();
            }
            return;
        }

        if (!standaloneView) {
            // The pager overrides isFlipAllowed to return false, uses touchSlop as the cancel
            // distance and asks for four textures.
            flipViews = new FlipTransitionViews(this, FlipboardApplication.instance.buildFlipTransitionParams()) {
                @Override
                public boolean isFlipAllowed() {
                    return false;
                }

                @Override
                public void onFlipTimeout() {
                }

                @Override
                public int getCancelDistance() {
                    return touchSlop;
                }

                @Override
                public int getDesiredNumberOfTextures() {
                    return 4;
                }
            };

            flipViews.setShouldHaveFlipToRefresh(false);
            // Flip events are bound to the activity lifecycle and handled on the main thread.
            // Will-complete loads pages and tracks items; finished trims pages.
            flipViews.eventBus.events(FlipUtil.Message.FLIP_WILL_COMPLETE, FlipUtil.Message.FLIP_FINISHED)
                    .compose(BindTransformer.bindActivity(this))
                    .observeOn(AndroidSchedulers.mainThread()).doOnNext(new Action1<FlipUtil.FlipEvent>() {
                @Override
                public void call(FlipUtil.FlipEvent flipEvent) {
                    FlipUtil.Message message1 = flipEvent.message;
                    if (message1 == FlipUtil.Message.FLIP_WILL_COMPLETE) {
                        onFlipWillComplete(flipEvent.direction);
                    } else if (message1 == FlipUtil.Message.FLIP_FINISHED) {
                        onPagesFlipped(flipEvent.direction);
                    }
                }
            }).subscribe(new Action1<Object>() {
                @Override
                public void call(Object o) {
                    // ignore
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    // ignore
                }
            });
            flipViews.addFlippableChild(primary, null);
            // The partner end card loads only when orientation is unlocked.
            if (FlipboardApplication.instance.isOrientationUnlocked()) {
                loadPartnerEndCard();
            }
            // pageCount counts the primary page from the start.
            pageCount++;

            // After 300 ms, one neighbour is loaded on each side so the first flip has a page
            // ready.
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    loadMorePages(FlipUtil.Direction.NEXT);
                    loadMorePages(FlipUtil.Direction.PREVIOUS);
                }
            };
            FlipboardManager.instance.postToMainDelayed(300L, runnable);

            setContentView(flipViews);
        } else {
            this.currentChild = primary;
            // The primary child is set directly, without a pager.
            if (currentChild != null) {
                setContentView(currentChild.getView());
            }
        }
        if (currentItem != null && flipViews != null) {
            // Flipmag page tracking runs on a computation thread. On idle it records reaching the
            // last page and reports the landed page to adManager; on will-complete it queues the
            // next page index as a navigation action. Only idle events pass the filter.
            flipViews.eventBus.events(FlipUtil.Message.FLIPS_IDLE, FlipUtil.Message.FLIP_WILL_COMPLETE)
                    .compose(BindTransformer.bindActivity(this))
                    .observeOn(Schedulers.computation()).map(
                    new Func1<FlipUtil.FlipEvent, FlipUtil.FlipEvent>() {
                        @Override
                        public FlipUtil.FlipEvent call(final FlipUtil.FlipEvent evt) {
                            FlippingContainer currentView = evt.currentView;
                            if (currentView != null) {
                                View child = currentView.getChild();
                                if (child instanceof FlipmagDetailView) {
                                    FlipmagDetailView flipView = (FlipmagDetailView) child;
                                    if (evt.message == FlipUtil.Message.FLIPS_IDLE) {
                                        int currentPage = flipView.getCurrentPage();
                                        synchronized (lock) {
                                            // The flag stays true once set. For example, with 8
                                            // pages, landing on page 7 sets it.
                                            allPagesViewed = allPagesViewed || (currentPage == flipView.getPageCount() - 1);
                                        }
                                        if (adManager != null) {
                                            Ad ad = adsByPage.get(currentPage);
                                            adManager.onPageLanded(currentPage, ad, 0, ItemUtil.getTopicIds(currentItem2));
                                            pagesSinceLastAd = adManager.getPages();
                                        }
                                    } else {
                                        int nextViewIndex = flipView.getNextViewIndex();
                                        if (adManager != null) {
                                            adManager.queueNavAction(nextViewIndex);
                                        }
                                    }
                                }
                            }
                            return evt;
                        }
                    }).filter(new Func1<FlipUtil.FlipEvent, Boolean>() {
                @Override
                public Boolean call(FlipUtil.FlipEvent evt) {
                    return (evt.message == FlipUtil.Message.FLIPS_IDLE);
                }
            }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Object>() {
                @Override
                public void call(Object o) {
                    // ignore
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    // ignore
                }
            });
        }

        // Builds without a launcher icon refresh the user's sections when on Wi-Fi.
        if (!FlipboardUtil.shouldShowLauncherIcon() && NetworkManager.instance.isOnWifi()) {
            refreshOnWifi();
        }

        HappyUser.incrementDetailViews();

        if (currentItem2 != null) {
            UserInterestsTracker.INSTANCE.onItemViewed(currentItem2);
            FlapClient.markViewed(currentItem2.id);
        }

        // Toolbar or bottom setup errors are reported instead of crashing the screen.
        try {
            DetailActivityKt.setupToolbarContent(this);
            DetailActivityKt.setupBottomContent(this);
        } catch (Throwable throwable) {
            ExtensionKt.report(throwable);
        }
        shareData = (DetailActivityShareData) getIntent().getSerializableExtra("extra_detail_activity_sharedata");
        statusId = getIntent().getStringExtra("extra_status_id");
        if (statusId == null) {
            statusId = "";
        }

        // These lookups use the entered item's source URL, which the synthetic item takes from the
        // detail_open_url extra.
        loadRelatedHashtags(enteredItem.sourceURL);
        if (TextUtils.isEmpty(statusId)) {
            loadStatusId(enteredItem.sourceURL);
        }
        loadVoteLink(enteredItem.sourceURL);

        // Runs when the system is in night mode but the app is not, and the tip was never shown.
        // Both preferences are written before the dialog, so it shows at most once; declining
        // turns the dark setting back off.
        if (!SharePreferencesUtils.getBoolean2(this, "key_detail_page_dark_mode_tip", false)
                && ((UiModeManager) getSystemService(Context.UI_MODE_SERVICE)).getNightMode() == UiModeManager.MODE_NIGHT_YES
                && !FlipboardUtilsKt.isDarkMode(this)) {
            // the system is in night mode while the app is not
            SharePreferencesUtils.putBoolean(this, "key_dark_mode_setting", true);
            SharePreferencesUtils.putBoolean(this, "key_detail_page_dark_mode_tip", true);
            showRestartDialog();
        }
    }

    @Override
    public void onDestroy() {
        // Ad observers are removed before the pager's current page is read, and view time is
        // reported for that page's item.
        super.onDestroy();
        removeBackPressedListener(backPressedListener);
        if (adManager != null) {
            if (adObserver != null) {
                adManager.removeObserver(adObserver);
                adObserver = null;
            }
            adManager.discardPendingAd();
        }

        View viewBeingLeft = null;
        if (flipViews != null) {
            int width = flipViews.getWidth();
            int height = flipViews.getHeight();
            // The screen-size event is sent only when the pager has been laid out.
            if (width > 0 && height > 0) {
                UsageEvent screenEvent = UsageHelper.createAdScreenSizeEvent(width, height, "detail");
                if (screenEvent != null) {
                    screenEvent.submit();
                }
            }

            int currentIndex = flipViews.getCurrentViewIndex();
            if (flipViews.getNumberOfPages() > currentIndex) {
                viewBeingLeft = flipViews.getChildView(currentIndex);
            }
        }

        // The persisted count of item leaves increases on every destroy. Only the third leave
        // posts CheckNotifySettingEvent, so it fires once per install.
        int itemLeaves = SharePreferencesUtils.getInt2(this, "key_item_leave_time", 0);
        itemLeaves += 1;
        SharePreferencesUtils.putInt(this, "key_item_leave_time", itemLeaves);
        if (itemLeaves == 3) {
            EventBus.getDefault().post(new CheckNotifySettingEvent());
        }

        reportItemViewTime(currentItem2, viewBeingLeft);

        String accessURL = null;
        if (termsOpened) {
            accessURL = "tos";
        } else if (privacyPolicyOpened) {
            accessURL = "privacy_policy";
        } else if (forgotPasswordOpened) {
            accessURL = "forget_username_pwd";
        }
        if (accessURL != null) {
            UsageEvent.create(UsageEvent.EventAction.exit, UsageEvent.EventCategory.firstlaunch)
                    .set(UsageEvent.CommonEventData.type, accessURL)
                    .submit();
        }
        // Stop loading any webviews when we destroy this activity.
        if (webDetailView != null && webDetailView.getWebView() != null) {
            // Loading a blank page stops any page still loading or playing in the web view.
            webDetailView.getWebView().loadUrl("about:blank");
        }

        if (pinchBackground != null) {
            pinchBackground = null;
        }
        // The shelter entry for the current item is released, except in the coverstories section.
        if (section != null && !section.getSectionId().equals("auth/flipboard/coverstories")) {
            FeedItemShelter.INSTANCE.remove(currentItem2);
        }
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (flipViews != null) {
            // Adds one for the flip that opened the screen. The count goes into the pager when it
            // already exists, otherwise into savedFlipCount for finish.
            flipViews.pendingFlipCount = savedInstanceState.getInt("extra_flipcount") + 1;
        } else {
            savedFlipCount = savedInstanceState.getInt("extra_flipcount") + 1;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            Bundle extras = data.getExtras();
            if (extras != null) {
                // Child activities report their active time and flips the same way finish does
                // here, so the totals carry up the chain.
                activeTimeFromResults += extras.getLong("extra_result_active_time", 0);
                int flipCount = extras.getInt("usage_intent_extra_flipcount", 0);
                savedFlipCount += flipCount;
            }
        }

        // Returning from the share post screen with INTENT_BACK_FOR_POST reopens sharing.
        if (requestCode == 1 && resultCode == ShareArticlePostActivity.INTENT_BACK_FOR_POST) {
            DetailActivityKt.share(this, false, true);
        }
    }

    @Override
    public void setContentView(View view) {
        // The pager is placed inside flipmag_holder of the detail layout, which supplies the
        // toolbar and spinner. The toolbar is then bound and the spinner started.
        if (view instanceof FlipTransitionViews) {
            View child = LayoutInflater.from(this).inflate(R.layout.detail_activity_layout, null);
            ((ViewGroup) child.findViewById(R.id.flipmag_holder)).addView(view);
            super.setContentView(wrapInLayout(child));
            loadingIndicator = child.findViewById(R.id.loading_indicator_spinner);

            populateActionBar(view, currentItem2, this);
            startLoading();
        } else {
            super.setContentView(wrapInLayout(view));
        }

        // Binding after each content change makes the @Nullable views match the layout just set.
        ButterKnife.bind(this);
    }

    public final View wrapInLayout(View child) {
        LayoutInflater inflater = LayoutInflater.from(this);
        View v = inflater.inflate(R.layout.detail_activity_layout_wrapper, null);
        ViewGroup detailViewWrapper = (ViewGroup) v.findViewById(R.id.detail_view_wrapper);

        // The child fills the wrapper's width and takes the height it wraps to.
        ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        detailViewWrapper.addView(child, params);
        return v;
    }

    @Override
    public void onBackPressed() {
        // Back goes first to the web page's own history, then to the top fragment on the back
        // stack, and only then to the normal back handling.
        if (standaloneView && (currentChild != null) && (currentChild instanceof WebDetailView)) {
            WebDetailView webDetailView = (WebDetailView) currentChild;
            if (webDetailView.handleBackPressed()) {
                return;
            }
        } else if (getCurrentView() instanceof WebDetailView) {
            if (((WebDetailView) getCurrentView()).handleBackPressed()) {
                return;
            }
        }
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            FragmentManager.BackStackEntry last = getSupportFragmentManager().
                    getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 1);
            Fragment fragment = getSupportFragmentManager().findFragmentById(last.getId());
            if (fragment != null) {
                // The fragment is removed and the back stack popped, so back closes only the top
                // fragment.
                getSupportFragmentManager().beginTransaction().remove(fragment).commit();
                getSupportFragmentManager().popBackStack();
                return;
            }
        }

        if (showMainPaperOnBack) {
            EventBus.getDefault().post(new SkipMainPaperEvent());
        }

        super.onBackPressed();
    }

    @Override
    public void startActivity(@NonNull Intent intent) {
        if (
                intent.getAction() != null && intent.getAction().equals(Intent.ACTION_VIEW)
                        && (intent.getCategories() != null && intent.getCategories().contains(Intent.CATEGORY_BROWSABLE))
                        && (intent.getDataString() != null && intent.getDataString().contains("flipmag://"))
        ) {
            return;
        }
        super.startActivity(intent);
    }

    @Override
    public void onActionModeStarted(ActionMode mode) {
        super.onActionModeStarted(mode);

        // When translation is on, selection menu items whose titles are translation keywords are
        // hidden, and a translate item is added that closes the selection mode after use.
        if (Translator.instance.isTranslationEnabled()) {
            for (int i = 0; i < mode.getMenu().size(); i++) {
                MenuItem item = mode.getMenu().getItem(i);
                if (Translator.instance.getKeywords().contains(item.getTitle())) {
                    item.setVisible(false);
                }
            }
            mode.getMenu().add("翻译").setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    Tracker.onMenuItemClick(item);
                    translateSelectionFor(DetailActivity.this);
                    mode.finish();
                    return true;
                }
            });
        }
    }

    public final void showRestartDialog() {
        // The later button turns the dark setting back off; the confirm button restarts the app
        // into LaunchActivity so the setting takes effect.
        FLAlertDialog.Builder builder = new FLAlertDialog.Builder(this);

        builder.setTitleRes(R.string.restart_dialog_title_text);
        builder.setMessageRes(R.string.restart_dialog_text);

        builder.setNegativeButtonRes(R.string.restart_dialog_button_later, (dialog, which) -> onDarkModeDeclined(dialog, which));

        builder.setPositiveButtonRes(R.string.restart_dialog_button_ok, (dialog, which) -> onRestartConfirmed(dialog, which));

        builder.show();
    }

    private void onDarkModeDeclined(DialogInterface dialog, int which) {
        Tracker.onClick(dialog, which);
        // declining turns the dark mode setting off again
        SharePreferencesUtils.putBoolean(this, "key_dark_mode_setting", false);
    }

    private void onRestartConfirmed(DialogInterface dialog, int which) {
        Tracker.onClick(dialog, which);
        // restart the app so that the dark mode setting takes effect
        FlipboardApplication.restartApp(this, new Intent(DetailActivity.this, LaunchActivity.class));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The current item id is saved only in pager mode, while the item JSON is saved whenever
        // there is an item, so onCreate can rebuild an item missing from the section.
        int totalFlipCount = savedFlipCount;
        if (flipViews != null) {
            if (currentItem2 != null && currentItem2.id != null) {
                outState.putString("extra_current_item", currentItem2.id);
            }
            totalFlipCount += flipViews.pendingFlipCount;
        }
        if (currentItem2 != null) {
            outState.putString("state_item_json", JsonSerializationWrapper.toJsonString(currentItem2));
        }
        outState.putInt("extra_flipcount", totalFlipCount);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts timing a new active period for reportItemViewTime.
        resumedAt = SystemClock.elapsedRealtime();
        if (FlipboardManager.webViewPauseSupported && webDetailView != null && webDetailView.getWebView() != null) {
            webDetailView.getWebView().onResume();
        }
        // The section fragment is told again which item is on screen, since the user may have
        // flipped.
        if (FlipboardApplication.instance.isOrientationLocked() && openedFromSectionFragment) {
            if (currentItem2 != null) {
                sendSnapshotMessage(section, currentItem2);
            }
        }

        DetailActivityKt.loadActivityData(this, currentItem2);

        if (pendingRefresh) {
            pendingRefresh = false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Adds the resumed period to the item's time and marks the activity paused with 0.
        accumulatedTime = accumulatedTime + (SystemClock.elapsedRealtime() - resumedAt);
        resumedAt = 0;
        // A metered screen left on an interstitial or roadblock is finished rather than kept.
        if (flipViews != null && flipViews.getNumberOfPages() > 0 && meteredItem) {
            View view = flipViews.getChildView(flipViews.getCurrentViewIndex());
            if (view instanceof RoadBlock || view instanceof Interstitial) {
                // don't keep a metering screen around when leaving
                finish();
            }
        }
        if (FlipboardManager.webViewPauseSupported && webDetailView != null && webDetailView.getWebView() != null) {
            webDetailView.getWebView().onPause();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLikedStatedSyncedToServer(LikedStateSyncedToServerEvent event) {
        // A like adds 1 and an unlike subtracts 1. After the change is saved, the activity data is
        // reloaded on the main thread so the counts refresh.
        int likeChanged = event.getLiked() ? 1 : -1;
        // Nothing is persisted without a current item; the count goes up by 1 for a like and down
        // by 1 for an unlike.
        if (currentItem2 != null && FLTextUtil.isNotEmpty(currentItem2.id)) {
            ItemSocialDataManager.instance.persistWhenLikeChanged(currentItem2.id, likeChanged)
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Unit>() {
                @Override
                public void call(Unit unit) {
                    DetailActivityKt.loadActivityData(DetailActivity.this, currentItem2);
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    throwable.printStackTrace();
                }
            });
        }
    }

    public void onShareClicked(View button) {
        // Only buttons tagged with a FeedItem open the share sheet.
        if (button.getTag() != null && button.getTag() instanceof FeedItem) {
            FeedItem item = (FeedItem) button.getTag();
            SocialHelper.showShareSheet(this, item, section, "detail", null);
        }
    }

    /**
     * Opens an image in its own detail view, or plays a video.
     */
    public void onDetailImageClicked(View detailImage) {
        // Taps are ignored while a touch is being tracked or moving, so a flip or scroll does not
        // open anything.
        if (FlipboardManager.instance.isTouchTracking() || FlipboardManager.instance.isTouchMoving()) {
            return;
        }

        Object object = detailImage.getTag();
        if (object instanceof FeedItem) {
            FeedItem magItem = (FeedItem) object;
            if (magItem.isImage()) {
                // Images open in a new detail screen for result with request code 101; videos open
                // in the video player.
                startActivityForResult(ActivityUtil.INSTANCE.createItemIntent(this, magItem.id, section.getSectionId(), true, false, "detail"), 101);
            } else if (magItem.isVideo()) {
                VideoUtil.openVideo(this, magItem, section.getSectionId(), false);
            }
        }
    }

    public static void translateSelectionFor(DetailActivity activity) {
        activity.translateSelection();
    }

    // When text is selected and the user taps translate
    public final void translateSelection() {
        // Only web pages support translation. evaluateJavascript returns the selection as a JSON
        // string literal, so the quotes are stripped.
        View currentView = getCurrentView();
        if (currentView != null && (currentView instanceof WebDetailView)) {
            WebView mWebView = ((WebDetailView) currentView).getWebView();
            mWebView.evaluateJavascript("javascript:window.getSelection().toString()", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    value = value.replace("\"", "");

                    // The limit is compared with the number of characters. Text over the limit and
                    // non-English text get a failure toast instead of a request.
                    if (value.length() >= FlipboardManager.instance.getConfigSetting().TranslationWordLimit) {
                        FLToast.showFailureToast(DetailActivity.this, "抱歉，选择翻译字数过多");
                    } else if (FLTextUtil.isNotEnglish(value)) {
                        FLToast.showFailureToast(DetailActivity.this, "抱歉，暂时只支持英文翻译");
                    } else {
                        viewModel.translate(DetailActivity.this, value,
                                new androidx.lifecycle.Observer<Pair<String, String>>() {
                                    @Override
                                    public void onChanged(@Nullable Pair<String, String> result) {
                                        // The dialog opens only when the translated text is not
                                        // empty.
                                        if (FLTextUtil.isNotEmpty(result.getSecond())) {
                                            showTranslationFor(DetailActivity.this, result.getFirst(), result.getSecond());
                                        }
                                    }
                                }
                        );
                    }
                }
            });
        }
    }

    public static void showTranslationFor(DetailActivity detailActivity, String title, String content) {
        detailActivity.showTranslation(title, content);
    }

    public final void showTranslation(String title, String content) {
        // Shown through the support fragment manager with tag translate, so onBackPressed can pop
        // it.
        TranslateResultDialogFragment.newInstance(title, content).show(getSupportFragmentManager(), "translate");
    }

    public final void loadPartnerEndCard() {
        // Needs currentItem2 to be non-null. The card is skipped when the config turns it off or
        // the item has no more-stories link.
        if (!FlipboardManager.instance.getConfigSetting().EnableItemEndPage) {
            return;
        }

        FeedSectionLink link = currentItem2.getMoreStoriesSectionLink();
        if (link == null || TextUtils.isEmpty(link.remoteid)) {
            return;
        }

        User user = FlipboardManager.instance.getUser();
        // The linked section is found by id or created as a transient section, then observed
        // before fetchNew so the update is not missed.
        Section s = user.findSectionWithAuthPrefix(link.remoteid);
        if (s == null) {
            s = new Section(link);
            user.addTransientSection(s);
        }

        s.addObserver(new Observer<Section, Section.Message, Object>() {
            @Override
            public void onChanged(Section updatedSection, Section.Message m, Object value) {
                // The observer removes itself on any end message, so the card is tried at most
                // once.
                if (m.isEndMessage()) {
                    updatedSection.removeObserver(this);
                }
                if (m == Section.Message.END_UPDATE && !isFinishing()) {
                    View currentChildView = flipViews.getCurrentView().getChild();
                    Observable<List<FeedItem>> pageObs;
                    // For a flipmag the card waits for its pages to load, since it goes after
                    // them.
                    if (currentChildView instanceof FlipmagDetailView) {
                        FlipmagDetailView flipmagDetailView = (FlipmagDetailView) currentChildView;
                        pageObs = flipmagDetailView.getPageLoadObservable()
                                .map(new Func1<Boolean, List<FeedItem>>() {
                                    @Override
                                    public List<FeedItem> call(Boolean aBoolean) {
                                        return updatedSection.getItems();
                                    }
                                });
                    } else {
                        pageObs = Observable.just(updatedSection.getItems());
                    }
                    pageObs.compose(BindTransformer.bindActivity(DetailActivity.this))
                            .filter(new Func1<List<FeedItem>, Boolean>() {
                                @Override
                                public Boolean call(List<FeedItem> items) {
                                    return items != null && !items.isEmpty();
                                }
                            })
                            .map(new Func1<List<FeedItem>, FeedItem>() {
                                @Override
                                public FeedItem call(List<FeedItem> items) {
                                    FeedItem underlyingGroup = null;
                                    // Uses the first group item in the section; without one, or
                                    // when that group is empty, nothing is shown.
                                    for (FeedItem item1 : items) {
                                        if (item1.isGroup()) {
                                            underlyingGroup = item1;
                                            break;
                                        }
                                    }
                                    return underlyingGroup;
                                }
                            })
                            .filter(new Func1<FeedItem, Boolean>() {
                                @Override
                                public Boolean call(FeedItem group) {
                                    return group != null && group.items != null && !group.items.isEmpty();
                                }
                            })
                            .map(new Func1<FeedItem, android.util.Pair<String, List<FeedItem>>>() {
                                @Override
                                public android.util.Pair<String, List<FeedItem>> call(FeedItem group) {
                                    List<FeedItem> allGroupItems = group.items;
                                    List<FeedItem> itemsToUse = new ArrayList<>();
                                    User user = FlipboardManager.instance.getUser();
                                    String sectionId = updatedSection.getSectionId();

                                    // Picks the best item first, then adds posts that are not
                                    // muted until five items are taken. The list needs at least
                                    // three, so a best item plus two posts shows, while two posts
                                    // alone do not.
                                    FeedItem bestItem = ItemDisplayUtil.pickBestItem(link.remoteid, allGroupItems, 20);
                                    int targetCount = 5;
                                    if (bestItem != null) {
                                        itemsToUse.add(bestItem);
                                        targetCount--;
                                    }
                                    for (FeedItem groupItem : allGroupItems) {
                                        if (targetCount <= 0) {
                                            break;
                                        }
                                        if (groupItem != bestItem && groupItem.isPost() && !user.isItemMuted(groupItem, sectionId)) {
                                            itemsToUse.add(groupItem);
                                            targetCount--;
                                        }
                                    }

                                    return new android.util.Pair<>(group.title, itemsToUse);
                                }
                            })
                            .filter(new Func1<android.util.Pair<String, List<FeedItem>>, Boolean>() {
                                @Override
                                public Boolean call(android.util.Pair<String, List<FeedItem>> pair) {
                                    // Only show if there are at least three stories in the list
                                    return pair.second.size() > 2;
                                }
                            })
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new SubscriberAdapter<android.util.Pair<String, List<FeedItem>>>() {
                                @Override
                                public void onNext(android.util.Pair<String, List<FeedItem>> pair) {
                                    SimplePostItemList simplePostItemList = SimplePostItemList.create(
                                            DetailActivity.this, pair.first, pair.second, updatedSection, currentItem2, "partner_end_card");
                                    // The card is added as a new page after the existing pages,
                                    // and the current flipmag is told its page is visible again.
                                    flipViews.addChildView(simplePostItemList, null);

                                    View currentChildView = flipViews.getCurrentView().getChild();
                                    if (currentChildView instanceof FlipmagDetailView) {
                                        FlipmagDetailView flipmagDetailView = (FlipmagDetailView) currentChildView;
                                        flipmagDetailView.onPageVisible();
                                    }
                                    partnerEndCardShown = true;
                                }

                                @Override
                                public void onError(Throwable e) {
                                    // ignore
                                }
                            });
                }
            }
        });
        s.fetchNew(true);
    }
}
