/*
 * Turns a carousel ad's child items into a flat list of StoryboardItem display boxes and preloads
 * their bitmaps. buildStoryboardItems gives each page of a multi-page item its own box, groups
 * gallery-layout items into one box, and appends a box for the ad itself. preloadImages then loads
 * each box's image; a wide image is cut into slices, one per page box, each cached under cacheKey,
 * which allImagesCached checks. A singleton reads its settings from the config at construction.
 */
package flipboard.service;

import android.graphics.Bitmap;
import android.text.TextUtils;

import flipboard.app.FlipboardApplication;
import flipboard.model.Ad;
import flipboard.model.ConfigSetting;
import flipboard.model.CustomizationsRenderHints;
import flipboard.model.FeedItem;
import flipboard.model.FeedItemCustomizations;
import flipboard.model.FeedItemCustomizer;
import flipboard.model.FeedItemRenderHints;
import flipboard.model.FlipboardAd;
import flipboard.model.GalleryCustomizations;
import flipboard.toolbox.AndroidUtil;
import flipboard.toolbox.rx.ObserverAdapter;
import flipboard.util.APISupport;
import flipboard.util.FlipboardUtil;
import flipboard.util.Load;
import flipboard.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class StoryBoardManager {
    public Ad ad;
    public boolean pretendValidClient;
    public Map<String, Integer> multiSpanOverrideSizes;
    public Map<String, Map<String, String>> replacedImages;

    /**
     * Starts at the configured per-session value and grows by one on every updateAd call,
     * including calls with a null ad.
     */
    public int displayTimes;
    public int sessionCount;
    /**
     * Created when the class loads; the constructor reads FlipboardManager.instance's config, so
     * FlipboardManager must be set up before this class is first used.
     */
    public static StoryBoardManager instance = new StoryBoardManager();

    public Log log = Log.getLog("StoryBoardManager", FlipboardUtil.isCdnLogEnabled());

    public List<StoryboardItem> items;
    public int boxHeight;
    public int boxWidth;
    public HashMap<String, Boolean> loadedImages;
    public boolean updating;

    public StoryBoardManager() {
        updating = false;
        sessionCount = 0;
        items = new LinkedList<StoryboardItem>();
        loadedImages = new HashMap<String, Boolean>();
        final ConfigSetting configSetting = FlipboardManager.instance.getConfigSetting();
        pretendValidClient = configSetting.PretendToBeValidStoryboardAdsClient;
        displayTimes = configSetting.StoryboardAdDisplayTimesPerSession;
        multiSpanOverrideSizes = configSetting.StoryboardMultiSpanOverrideSizes;
        replacedImages = configSetting.StoryboardReplacedImages;
    }

    public static StoryBoardManager getInstance() {
        return instance;
    }

    /**
     * A non-null ad is stored and its child list is filtered in place by removeUnsupportedItems.
     */
    public void updateAd(Ad ad) {
        if (ad != null) {
            log.debug("handleStoryboardAd update ad");
            this.ad = ad;
            updating = false;
            removeUnsupportedItems(ad);
            FlipboardManager.instance.postToBackgroundDelayed(2000, new Runnable() {
                @Override
                public void run() {
                }
            });
        }

        displayTimes++;
    }

    /**
     * Keeps images, and videos only while APISupport is enabled. An item with no customizer gets
     * one box. An item whose customizer lacks customizations or render hints gets no box at all. A
     * null ad item returns an empty list without the trailing ad box.
     */
    public static List<StoryboardItem> buildStoryboardItems(FlipboardAd ad) {
        List<StoryboardItem> displayItems = new ArrayList<>();
        List<FeedItem> galleryItems = new LinkedList<>();
        FeedItem item = ad.getItem();
        if (item != null) {
            List<FeedItem> items = new LinkedList<>();
            for (FeedItem feedItem : item.items) {
                if (feedItem.isImage()
                        || (feedItem.isVideo() && APISupport.INSTANCE.isEnabled())
                ) {
                    items.add(feedItem);
                }
            }

            int index = 0;
            FeedItem realItem;
            StoryboardItem sizedItemBox;
            for (FeedItem feedItem : items) {
                realItem = feedItem;
                FeedItemCustomizer customizer = realItem.customizer;
                if (customizer != null) {
                    FeedItemCustomizations customizations = customizer.getCustomizations();
                    if (customizations != null) {
                        CustomizationsRenderHints itemRenderHints = customizations.getItemRenderHints();
                        if (itemRenderHints != null) {
                            if (itemRenderHints.getGalleryLayout() != null) {
                                // Gallery items get consecutive box indices, which getGalleryFrame
                                // later uses to pick their frame. The one gallery box is added
                                // when the count reaches the current item's layout size: with a
                                // three-frame layout, the third item adds it.
                                galleryItems.add(realItem);
                                itemRenderHints.setGalleryLayoutBoxIndex(index);
                                index++;
                                if (itemRenderHints.getGalleryLayout().size() == galleryItems.size() && !galleryItems.isEmpty()) {
                                    StoryboardItem storyboardItem = new StoryboardItem();
                                    storyboardItem.galleryItems = galleryItems;
                                    displayItems.add(storyboardItem);
                                }
                            } else {
                                // A span of 3 yields three boxes with boxIndex 1, 2 and 3 and
                                // count 3. A span of 0 yields one box, and a negative span yields
                                // none.
                                int span = itemRenderHints.getMultipageSpan();
                                int spanCount = getSpanCount(realItem.id, span);
                                if (spanCount == 0) {
                                    sizedItemBox = new StoryboardItem();
                                    sizedItemBox.feedItem = realItem;
                                    sizedItemBox.count = 1;
                                    sizedItemBox.boxIndex = 1;
                                    displayItems.add(sizedItemBox);
                                } else {
                                    for (int i = 1; i <= spanCount; i++) {
                                        sizedItemBox = new StoryboardItem();
                                        sizedItemBox.feedItem = realItem;
                                        sizedItemBox.count = spanCount;
                                        sizedItemBox.boxIndex = i;
                                        displayItems.add(sizedItemBox);
                                    }
                                }
                            }
                        }
                    }
                } else {
                    sizedItemBox = new StoryboardItem();
                    sizedItemBox.feedItem = realItem;
                    sizedItemBox.count = 1;
                    sizedItemBox.boxIndex = 1;
                    displayItems.add(sizedItemBox);
                }
            }
        } else {
            return displayItems;
        }

        StoryboardItem adItem = new StoryboardItem();
        adItem.ad = ad;
        displayItems.add(adItem);

        return displayItems;
    }

    /**
     * True only on an orientation-unlocked tablet for an ad whose item prefers the "carousel"
     * layout style.
     */
    public boolean isStoryboardAd(Ad ad) {
        boolean isStoryboardAd = FlipboardApplication.instance.isOrientationUnlocked()
                && AndroidUtil.isTablet(FlipboardApplication.instance)
                && ad != null
                && ad.item != null
                && ad.item.groupRenderHints != null
                && "carousel".equals(ad.item.groupRenderHints.preferredLayoutStyle);

        log.debug("isStoryboardAd=" + isStoryboardAd);
        return isStoryboardAd;
    }

    /**
     * Unchanged unless the config's pretend flag is set, in which case fixed device and ver query
     * parameters are appended.
     */
    public String applyClientParams(String url) {
        if (pretendValidClient) {
            HashMap<String, String> params = new HashMap<>();
            params.put("device", "iphone-10.2");
            params.put("ver", "3.3.28");
            url = AndroidUtil.appendQueryParams(url, params);
        }
        return url;
    }

    /**
     * Returns the render-hint span as given; the id is not consulted.
     */
    public static int getSpanCount(String id, int defaultCount) {
        return defaultCount;
    }

    /**
     * Only portrait sizes, with height above width, are stored; any other call keeps the previous
     * values, initially 0.
     */
    public void setBoxSize(int boxWidth, int boxHeight) {
        if (boxHeight > boxWidth) {
            this.boxWidth = boxWidth;
            this.boxHeight = boxHeight;
        }
    }

    /**
     * url starts null, so the result is always the image's largest available URL.
     */
    public static String getImageUrl(FeedItem feedItem) {
        String url = null;
        if (TextUtils.isEmpty(url)) {
            url = feedItem.image.getLargestAvailableUrl();
        }
        return url;
    }

    public String getDefaultString() {
        return null;
    }

    /**
     * The frame list is read as x, y, width and height by index; the width (index 2) is a screen
     * fraction, falling back to 0.5 when the list has fewer than three entries.
     */
    public static float getFrameWidth(FeedItem feedItem) {
        List<Float> frames = getGalleryFrame(feedItem);
        float frameWidth = 0.5f;
        if (frames != null && frames.size() >= 3) {
            frameWidth = frames.get(2);
        }
        return frameWidth;
    }

    /**
     * Uses index 3, falling back to a value computed from size when there are fewer than four
     * entries.
     */
    public static float getFrameHeight(FeedItem feedItem, int size) {
        List<Float> frames = getGalleryFrame(feedItem);
        float frameHeight = 2/size;
        if (frames != null && frames.size() >= 4) {
            frameHeight = frames.get(3);
        }
        return frameHeight;
    }

    public float getFrameX(FeedItem feedItem) {
        List<Float> frames = getGalleryFrame(feedItem);
        float frameX = 0f;
        if (frames != null && frames.size() >= 1) {
            frameX = frames.get(0);
        }
        return frameX;
    }

    public float getFrameY(FeedItem feedItem) {
        List<Float> frames = getGalleryFrame(feedItem);
        float frameY = 0f;
        if (frames != null && frames.size() >= 2) {
            frameY = frames.get(1);
        }
        return frameY;
    }

    /**
     * Requires a customizer, customizations, render hints and a gallery layout containing the
     * stored box index, which holds only for items placed by buildStoryboardItems' gallery branch.
     */
    public static List<Float> getGalleryFrame(FeedItem item) {
        CustomizationsRenderHints itemRenderHints = item.customizer.getCustomizations().getItemRenderHints();
        int currentIndex = itemRenderHints.getGalleryLayoutBoxIndex();
        GalleryCustomizations galleryCustomizations = itemRenderHints.getGalleryLayout().get(currentIndex);
        return galleryCustomizations.getFrame();
    }

    public static String cacheKey(StoryboardItem item) {
        // Plain concatenation: id "abc" with boxIndex 2 and count 3 gives "abc23".
        String key = item.feedItem.id + item.boxIndex + item.count;
        return key;
    }

    /**
     * Only multi-box slices are checked, so single images, galleries and the ad box never make
     * this false; a null or empty list does.
     */
    public static boolean allImagesCached(FlipboardAd ad) {
        if (ad.getStoryboardItems() == null || ad.getStoryboardItems().isEmpty()) {
            return false;
        }
        for (StoryboardItem storyboardItem : ad.getStoryboardItems()) {
            if (storyboardItem.hasMultipleBoxes()) {
                String key = cacheKey(storyboardItem);
                Bitmap bitmap = FlipboardManager.instance.bitmapCache.get(key);
                if (bitmap == null) {
                    return false;
                }
            }
        }

        return true;
    }

    public static void preloadImages(List<StoryboardItem> items, final int maxw, final int maxh) {
        // The loop runs over a copy, and a null list simply loads nothing.
        List<StoryboardItem> cacheItems = new ArrayList<>();
        if (items != null) {
            cacheItems.addAll(items);
        }
        for (final StoryboardItem storyboardItem : cacheItems) {
            final FeedItem feedItem = storyboardItem.feedItem;
            if (storyboardItem.isImageItem()) {
                if (storyboardItem.hasMultipleBoxes()) {
                    String url = getImageUrl(feedItem);
                    // The whole image is loaded at the combined width of all pages: with maxw 800
                    // and count 3 the request is 2400 wide, and boxIndex - 1 selects the
                    // zero-based slice, so box 2 gets the middle third.
                    final int spanWidth = maxw * storyboardItem.count;
                    Load.with(FlipboardApplication.instance).load(url)
                            .getBitmap(spanWidth, maxh)
                            .observeOn(Schedulers.io())
                            .map(new Func1<Bitmap, Bitmap>() {
                                    @Override
                                    public Bitmap call(Bitmap bitmap) {
                                        // 1f forces float division; with 2400 and maxh 1200 the
                                        // scale is 2.0.
                                        float scale = 1f * spanWidth / maxh;
                                        return AndroidUtil.sliceBitmap(
                                                bitmap,
                                                storyboardItem.count,
                                                storyboardItem.boxIndex - 1,
                                                scale
                                        );
                                    }
                            })
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new ObserverAdapter<Bitmap>() {
                                @Override
                                public void onNext(Bitmap bitmap) {
                                    final String key = cacheKey(storyboardItem);
                                    FlipboardManager.instance.bitmapCache.put(key, bitmap);
                                }
                            });
                } else {
                    Load.with(FlipboardApplication.instance).load(feedItem.image.getLargestAvailableUrl())
                            .getBitmap(maxw, maxh)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new ObserverAdapter<Bitmap>() {
                                @Override
                                public void onNext(Bitmap bitmap) {
                                    // Single images are cached under the feed item id, not under
                                    // cacheKey.
                                    FlipboardManager.instance.bitmapCache.put(feedItem.id, bitmap);
                                }
                            });
                }
            } else if (storyboardItem.hasAd()) {
                if (storyboardItem.ad != null) {
                    // Ad and gallery images are requested with an empty observer and are not put
                    // into bitmapCache here.
                    Load.with(FlipboardApplication.instance).loadImage(storyboardItem.ad.getInlineImage())
                            .getBitmap(AndroidUtil.getScreenWidth(), AndroidUtil.getScreenHeight())
                            .subscribe(new ObserverAdapter<Bitmap>() { });
                }
            } else if (storyboardItem.isGallery()) {
               for (FeedItem item : storyboardItem.galleryItems) {
                   // Frame fractions are scaled by the screen size: a width of 0.5 on a 1600-pixel
                   // screen requests 800 pixels.
                   final int imagew = (int) (getFrameWidth(item) * AndroidUtil.getScreenWidth());
                   final int imageh = (int) (getFrameHeight(item, storyboardItem.galleryItems.size()) * AndroidUtil.getScreenHeight());
                   Load.with(FlipboardApplication.instance).loadImage(item.image)
                           .getBitmap(imagew, imageh)
                           .subscribe(new ObserverAdapter<Bitmap>() { });
               }
            }
        }
    }

    public static void removeUnsupportedItems(Ad ad) {
        // Items are collected first and removed afterwards, so the list is not changed while it is
        // being iterated. Anything other than an image or video goes, and videos go as well while
        // APISupport is disabled.
        List<FeedItem> remove = new LinkedList<>();
        for (FeedItem feedItem : ad.item.items) {
            if (!(feedItem.isImage() || feedItem.isVideo())) {
                remove.add(feedItem);
            }
            if (feedItem.isVideo() && !APISupport.INSTANCE.isEnabled()) {
                remove.add(feedItem);
            }
        }
        ad.item.items.removeAll(remove);
    }
}
