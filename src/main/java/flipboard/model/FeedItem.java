/*
 * Holds one feed entry as read from JSON and works out, from its many optional fields, the values
 * the app shows: images, URLs, titles, publisher text, section links and layout choices. Most
 * getters use fallback chains. These try this item's own fields first, then related items such as
 * the primary item from referredByItems, album children, inline items, the original chain or
 * parentGroup, and then config settings from FlipboardManager. The is* predicates sort the item by
 * its type string, and the picture-layout checks gate on image size, aspect ratio and RGB sum.
 * Commentary changes made through setActivity, setCommentary, setLiked and setShared run on the
 * main thread and end with notifyCommentaryChanged. Several getters cache derived text in fields
 * on first use.
 */
package flipboard.model;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;

import com.google.gson.annotations.SerializedName;

import flipboard.app.FlipboardApplication;
import flipboard.gui.section.SectionFragment;
import flipboard.json.JsonSerializable;
import flipboard.service.Account;
import flipboard.service.FlipboardManager;
import flipboard.toolbox.AndroidUtil;
import flipboard.toolbox.HttpUtil;
import flipboard.toolbox.JavaUtil;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.usage.FlipboardUsageManager;
import flipboard.util.AndroidUtilKt;
import flipboard.util.AppPropertiesKt;
import flipboard.util.DevicePropertiesKt;
import flipboard.util.FLTextUtil;
import flipboard.util.FlipboardUtil;
import flipboard.util.VideoUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.HttpUrl;

/**
 * One feed entry of any kind: article, image, video, album, section, post, ad and so on. The type
 * field decides which of the predicates below hold.
 */
public class FeedItem extends HasCommentaryItem implements Cloneable {

    /**
     * Values of the type field. They are compared exactly and case-sensitively by isType and the
     * is* helpers.
     */
    public static final String TYPE_RATE_ME = "synthetic-rate-me";
    public static final String TYPE_REFRESH = "synthetic-action-refresh";
    public static final String TYPE_PROFILE_MAGAZINE_CAROUSEL = "synthetic-client-profile-magazine-carousel";
    public static final String TYPE_UNKNOWN = "synthetic-client-unknown-item-type";
    public static final String TYPE_SECTION = "section";
    public static final String TYPE_COLUMN = "column";
    public static final String TYPE_IMAGE_STATUS = "img_status";
    public static final String TYPE_VOTE_STATUS = "vote_status";
    public static final String TYPE_VIDEO_STATUS = "video_status";
    public static final String TYPE_SECTION_COVER = "sectionCover";
    public static final String TYPE_HASHTAG = "hashtag";
    public static final String TYPE_VPOST = "vpost";
    public static final String TYPE_GIFT = "gift";
    public static final String TYPE_PROMOTED_VIDEO = "promotedVideo";
    public static final String TYPE_COMMENT = "comment";
    public static final String TYPE_POST = "post";
    public static final String TYPE_BIGV_POST = "bigvPost";
    public static final String TYPE_NATIVE_AD = "native-ad";
    public static final String TYPE_ARTICLE_BANNER_TOP = "article_banner_top";//文章顶部的横幅。

    /**
     * Values for subtype.
     */
    public static final String SUB_TYPE_AD = "apost";
    public static final String SUB_TYPE_HALF_AD = "hapost";
    public static final String EXTRA_TITLE = "extra.title";
    public static final String EXTRA_REMOTE_ID = "extra.remoteid";
    public static final String EXTRA_EXCERPT = "extra.excerpt";
    public static final String EXTRA_PUBLISHER_NAME = "extra.publisher.name";
    public static final String EXTRA_FLIT_ID = "extra.flitd";
    public static final String EXTRA_FLIT_TRANSPILED = "extra.flitTranspiled";
    public static final String EXTRA_ID = "extra.id";
    public static final String EXTRA_SECTION_ID = "extra.sectionId";
    public static final String EXTRA_INLINE_IMAGE = "extra.inline.image";
    public static final String EXTRA_DISABLE_REPLY = "extra.disable.reply";
    public static final String EXTRA_SHARING_IMAGE_URL = "extra_sharing_image_url";
    /**
     * Public fields are filled straight from the JSON by field name, and a few have defaults set
     * here. Many getters read these fields directly, so a null usually means the JSON lacked that
     * field.
     */
    public String title;
    public String text;
    public String authorDisplayName;
    public String authorUsername;
    public String service;
    public String version;
    /**
     * Every is* predicate tests this exact string. When it is null, isType returns false for every
     * type.
     */
    public String type;
    public String authorURL;
    public String publisherName;
    /**
     * Used by getSourceURL, canSaveImage, canShareUrl and isShowArticleReadMore. When it is null,
     * getSourceURL borrows the primary item's value.
     */
    public String sourceURL; // 原链接视图页的链接地址
    public String sectionID;
    public String hostDisplayName;
    /**
     * The last source of getPublisherImage when the primary item is used. The FeedSectionLink
     * constructor fills its smallURL.
     */
    public Image authorImage;
    /**
     * The last choice in getImage, after posterImage, album children, inlineImage and
     * albumArtImage.
     */
    public Image image;
    /** The typed entries of an item of type "column". */
    public Column column;
    /**
     * Used by equals together with the hashCode field. It is also the fallback for getActivityId,
     * getItemActivityId, getSocialId and getPageKey.
     */
    public String id;
    public String strategy;
    public List<String> urlsToPrepareForMinimalOffline;
    public String articleid;
    public String rssText;
    public String rssBaseURL;
    public int count;
    /**
     * getPageKey reads both page key fields. Having a nextPageKey decides which of the two is
     * returned.
     */
    public String nextPageKey;
    public String pageKey;
    public String errormessage;
    public long time;
    /**
     * A value of 0 makes hideTimelineDate return true, even when the hideTimelineDate flag is
     * false.
     */
    public long dateCreated;
    /**
     * Child items. For an album, getImage and getImageUrl scan these in order and take the first
     * child that has an image.
     */
    public List<FeedItem> items;
    public String action;
    public UserServices user;
    public String remoteid;
    /**
     * When set, socialServiceName reports "flipboard", and getSocialId, getActivityId and
     * getItemActivityId return it in place of id.
     */
    public String flipboardSocialId;
    @Nullable
    public FlipboardAd flipboardAd;
    /**
     * Marked transient, so Gson leaves it out of JSON. getAdMetricValues uses it only when
     * metricValues is null.
     */
    public transient Ad flintAd;
    /** The item's comments as the China comment service sends them. */
    public ChinaCommentary chinaCommentary;
    public String pushType;
    public String sidebarType;
    public int totalCount;
    /**
     * The raw HTML source that getStrippedExcerptText turns into plain text.
     */
    public String excerptText;
    /** The caption of an image or video item. */
    public String caption;
    public boolean preselected;
    /**
     * Searched in list order by getSectionLink. The first link whose isType matches wins, so
     * duplicates of a type after the first are never returned.
     */
    public List<FeedSectionLink> sectionLinks;
    public boolean neverLoadMore;
    public String alertMessage;
    public String alertLink;
    /**
     * Preferred by getActivityId for section-type items, and gives two of the getCoverImage
     * fallbacks.
     */
    public FeedSection section;
    public String language;
    public String feedTitle;
    public String feedType;
    public String feedUrl;
    public List<SidebarGroup> groups;
    public String noItemsText;
    public boolean isPublisher;
    public String subtype;
    /**
     * Compared in equals along with id, so two items with the same id but different values here
     * are not equal.
     */
    public long hashCode;
    public boolean EOS;//last item in a section is flagged as end of section
    public List<String> urls;
    public String groupId;
    public String groupType;
    public String publisher;
    /**
     * Its first section link overrides sectionID in getSectionIdToReportWhenFlagged. hasReason
     * checks that it has at least one link.
     */
    public Note reason;
    /**
     * "private" is a Java keyword, so the JSON key is mapped onto this field by the annotation.
     */
    @SerializedName("private")
    public boolean _private;
    /**
     * Only the first entry is looked at by getPrimaryItem, and only when it is non-null and not a
     * comment. getSource walks every non-null entry.
     */
    public List<FeedItem> referredByItems;
    public String audioURL;
    /**
     * getVideoUrl returns this only when it is non-empty, after passing it through
     * FlipboardUtil.replaceCdnHost.
     */
    public String h264URL;
    public String videoEmbedHTML;
    public boolean pinnedNotification;
    public String callToActionText;
    public String actionTitle;
    public ActionURL actionURL;
    public String backgroundColor;
    public String textColor;
    @Nullable
    public Bundle extra; //any random key/values that can't be represented by the above concrete fields
    public boolean fromSubscription = false;
    public boolean flitTranspiled;
    public Invite invite;
    public FeedItemRenderHints groupRenderHints;
    /**
     * A default used when the JSON gives no value.
     */
    public float prominence = 0.4f;
    public FeedSectionLink profileSectionLink;
    public String notificationType;
    /**
     * These per-item flags default to true. canLike, canUnlike and canShare combine them with the
     * matching ConfigService capabilities, so both sides must allow the action.
     */
    public boolean canLike = true;
    public boolean canUnlike = true;
    public boolean canFetchCommentary = true;
    public boolean canReply = true;
    public boolean canShare = true;
    public boolean canShareLink = true;
    /**
     * Initialized non-empty-safe. getSelectionItem returns the first entry whose getHomefeed() is
     * true.
     */
    public ArrayList<CommentariesItem> commentaries = new ArrayList<>();
    /**
     * Only the first element is used by getHomeFeedUserStatusItem. A non-empty list on a post-type
     * item makes isArticlePostType true.
     */
    public ArrayList<HomeFeedUserStatus> userStatuses = new ArrayList<>();
    /**
     * Display-only flags. Gson skips them because they are transient.
     */
    public transient boolean hideAvatar = false;
    public transient boolean hideCaptionInAttribution = false;
    public boolean hideOnCover;
    public boolean hideContributors;
    public boolean hideCaretIcon;
    public boolean hideTimelineDate;
    public boolean canUnread = true;
    public String refreshTip = "";
    public boolean canAutoplay = true;
    public boolean wantsFullPage = false;
    /**
     * A cache filled by getStrippedTitle. Once set, it is returned even if title changes later.
     */
    public transient String strippedTitle;

    public String userid;
    public FeedArticle article;
    public String ad_icon_style;
    public boolean canRead;
    public boolean isRead;
    public List<String> categories;
    public List<String> clickTrackingUrls;
    public String clickValue;
    public String contentService;
    public Image coverImage;
    public Image tileImage;
    public List<FeedItem> crossPosts;
    public FeedItemCustomizer customizer;
    public String description;
    public boolean disabled;
    public String endOfArticleHTML;
    public String franchiseId;
    public String fullText;
    public String imageAttribution;
    public String imageURL;
    public String impressionId;
    public List<String> impressionTrackingUrls;
    public String impressionValue;
    public List<FeedItem> inlineItems;
    /**
     * Set only lazily, from additionalUsage, inside getItemWhy.
     */
    private String itemWhy;
    public String magazineTarget;
    public String magazineVisibility;
    public FeedItem mainItem;
    public String partnerID;
    public String plainText;
    public String postedBy;
    public FeedItem refersTo;
    public String rssCustomClasses;
    public List<FeedItem> similarItems;
    public String sourceDomain;
    public String sourceMagazineURL;
    public boolean sponsored;
    public String sponsoredCampaign;
    /**
     * Filled either by the JSON or by getStrippedExcerptText. isOneItemHalfPicture reads this
     * field directly, so it sees null until one of those has set it.
     */
    public String strippedExcerptText;
    public String subhead;
    public String subtitle;
    public boolean success;
    public List<String> unlikeReason;
    public FeedItem via;
    public String videoSiteURL;
    public String visibilityDisplayName;
    /**
     * getOriginal follows original first, then originalFlip, recursively, down to the last item in
     * the chain.
     */
    public FeedItem original;
    public FeedItem originalFlip;
    /**
     * The enclosing group item. getAdditionalUsage climbs through it when this item has no usage
     * map of its own.
     */
    public transient FeedItem parentGroup;
    public Map<String, Object> additionalUsage;
    public AdNativeImpressionValues metricValues;
    /**
     * Preferred by getImage and getImageUrl only when the item type is "video".
     */
    public Image posterImage;
    @Nullable
    public VideoContent videoContent;
    /**
     * Fallback sizes that getOriginalWidth and getOriginalHeight return when getImage() gives no
     * positive dimension.
     */
    public int original_width, original_height;
    public String original_hints;
    public Ad.VideoInfo videoInfo;
    /**
     * Any value above 0 makes canShowFullBleedImage return false.
     */
    public int nsfw;
    public Image albumArtImage;//专辑封面
    /**
     * The image that the one-item and three-item layout checks measure: its width, its height
     * ratio and its RGB sum.
     */
    public Image inlineImage;
    public float duration;//多媒体的时长
    public String album;//专辑
    public String artist;//艺术家
    public String itemPrice;
    public String license;
    public boolean meteringEnabled;
    /**
     * Only 1 and 10 count as bad or good.
     * isThreeItemFirstHalfPictureNotImmersionChangePicQualityFactor writes 1 here when that layout
     * fails.
     */
    public int picQualityFactor = 0; //图片品质因子：1 为不良图，10 为良图，0 为未判定
    public String videoService;
    public boolean linkedToVote = false;
    public String sharingImageUrl;
    /**
     * A cache for getSharingURL. It stays empty until fillupURL returns a non-empty URL.
     */
    private String sharingURL;
    public boolean canSaveImage = true; // 保存图片
    public ItemLabel label = null;

    /**
     * Defaults to empty strings and zero counts, so readers do not need null checks for these
     * hashtag and status fields.
     */
    public String statusId = ""; //timeline status ID
    public String flitId = "";//flit id
    public String hashtagId = ""; //hashtag id
    public String displayName = "";//display Name
    public long flMemberCount = 0;//members
    public long statusCount = 0;//statuses
    public String logoImage = "";
    public ArrayList<String> userLogo = new ArrayList<>();//user logo.
    public ArrayList<String> coverImages = new ArrayList<>();//cover Images.
    /**
     * Created up front, so isShowPostPageTop2 can read userImageStatus previews without checking
     * for a missing status object.
     */
    public UserImageStatus userImageStatus = new UserImageStatus();
    public UserVideoStatus userVideoStatus = new UserVideoStatus();
    public UserVoteStatus userVoteStatus = new UserVoteStatus();
    /**
     * Rewritten on the main thread by setActivity, setCommentary and setLiked, from whether the
     * commentary counts the current account as liking.
     */
    public boolean isLiked; // Field mirrored from CommentaryResult.Item
    /**
     * Builds an item whose only set field is its type, so the is* predicates work on it at once.
     */
    public FeedItem(String type) {
        this.type = type;
    }

    /**
     * Leaves every field at its declared default, including the true can* flags and the empty
     * lists.
     */
    public FeedItem() {
    }

    /**
     * 使用FeedSectionLink解析出来的字段来拼出来一个最简单的Feeditem
     */
    public FeedItem(FeedSectionLink item) {
        this.service = item.service;
        this.authorUsername = item.username;
        this.userid = item.userID;
        this.authorDisplayName = item.title;
        this.sourceURL = item.sourceURL;
        if (authorImage == null)
            this.authorImage = new Image();
        this.authorImage.smallURL = item.imageURL;
    }

    /**
     * Passes an empty itemId, so any query parameter whose pattern is "itemId" is filled with an
     * empty string.
     */
    private String fillupURL(String baseUrl) {
        return fillupURL(baseUrl, "");
    }

    /**
     * 从原来的原始URL中设置参数进去。每一个参数都是动态的，要么是文件的标准属性，要么是用户的属性
     */
    private String fillupURL(String baseUrl, String itemId) {
        String sourceURL = getSourceURL();
        if (sourceURL == null) return null;
        // String.replace swaps every occurrence of the literal text "sourceURL" in the template,
        // not only the one in the query, with the URL-encoded source URL.
        Uri url = Uri.parse(baseUrl.replace("sourceURL", Uri.encode(sourceURL)));
        // getQueryParameter returns the first value for a name, so a parameter repeated in the
        // template comes out once, with its first pattern.
        Set<String> paramsToBeFilled = url.getQueryParameterNames();
        Map<String, String> params = new LinkedHashMap<>();
        for (String p : paramsToBeFilled) {
            params.put(p, url.getQueryParameter(p));
        }
        // Keeps scheme, host and path and drops only the query, which is then rebuilt one
        // parameter at a time from the patterns.
        Uri.Builder uriBuilder = url.buildUpon().clearQuery();

        // The value is reset for each parameter, so a sectionId or sectionSubscribed parameter
        // with no openable section link gets an empty value.
        String value = "";
        for (String p : paramsToBeFilled) {
            value = "";
            String pattern = params.get(p);
            if ("sectionId".equals(pattern)) {
                FeedSectionLink sectionLink = getOpenableSectionLink();
                if (sectionLink != null) {
                    value = sectionLink.remoteid;
                }
            } else if ("sectionSubscribed".equals(pattern)) {
                FeedSectionLink sectionLink = getOpenableSectionLink();
                if (sectionLink != null) {
                    value = String.valueOf(FlipboardManager.instance.getUser().isLinkFollowed(sectionLink));
                }
            } else if ("itemId".equals(pattern)) {
                value = itemId;
            } else {
                // Any pattern other than the three keywords is treated as the name of a field of
                // this item and read through FlipboardUtil.
                value = FlipboardUtil.getDeclaredFieldValue(this, pattern);
            }
            // appendQueryParameter encodes the value, so filled-in values need no escaping
            // beforehand.
            uriBuilder.appendQueryParameter(p, value);
        }
        return uriBuilder.build().toString();
    }

    /**
     * Accepts a wide, dark, usable inlineImage for the three-item half-picture non-immersive
     * layout. It is rejected for post or hashtag pages, bad or missing pictures, widths under 640,
     * ratios outside 1.8 to 2.5, and an RGB sum of 580 or more. For example, 1280 by 640 gives a
     * ratio of 2.0, so the RGB sum decides.
     */
    private boolean isThreeItemFirstHalfPictureNotImmersion() {
        if (this.isShowTop3OrTop2BigVPage()) {
            return false;
        }
        if (isBadGraphOrNotHavePicture()) {
            return false;
        }
        Image inlineImage = this.inlineImage;
        if (inlineImage == null) {
            return false;
        }
        if (inlineImage.original_width < 640) {
            return false;
        }
        if (inlineImage.original_height == 0) {
            // Writes 1 into the image itself so the division below cannot divide by zero. Every
            // later reader of this image then sees a height of 1.
            inlineImage.original_height = 1;
        }
        double imageRatio = (double) inlineImage.original_width / (double) inlineImage.original_height;
        if (imageRatio < 1.8d || imageRatio > 2.5d) {
            return false;
        }
        int rgbSum = inlineImage.getRGBSum();
        return rgbSum < 580;
    }

    /**
     * add comment,
     * from updateActivity in HasCommentaryItem.java.
     */
    public Commentary addCommentOnUIThread(final String text) {
        ensureCommentary();
        final Commentary result;
        final Account account = FlipboardManager.instance.getUser().getAccountForService(socialServiceName());
        if (account != null) {
            result = commentary.addComment(text, account);
            notifyCommentaryChanged(1);
        } else {
            result = null;
        }
        return result;
    }

    /**
     * True only when the item's type is listed in SectionFragment.TYPES_WITH_ACTIVITY.
     */
    public boolean canFetchActivity() {
        return SectionFragment.TYPES_WITH_ACTIVITY.contains(type);
    }

    public boolean canLike(ConfigService service) {
        return service.supportsLike && canLike;
    }

    /**
     * find image url from flip to save image.
     */
    public boolean canSaveImage() {
        Image image = getImage();
        boolean isCanSave = canSaveImage && (image != null && image.hasValidUrl() && image.canSaveImage);
        if (this.sourceURL != null) {
            HttpUrl httpUrl = HttpUrl.parse(this.sourceURL);
            String host = null;
            if (httpUrl != null) {
                host = httpUrl.host();
            }
            if (host != null) {
                if (FlipboardManager.instance.getConfigSetting().PhotoSaveDomainBlacklist != null) {
                    host = host.toLowerCase();
                    for (String bDomain : FlipboardManager.instance.getConfigSetting().PhotoSaveDomainBlacklist) {
                        // remove all leading 'www.' from domain blacklist items in case they were left in
                        if (host.equals(bDomain.replaceFirst("www.", ""))) {
                            isCanSave = false;
                            break;
                        }
                    }
                }
            }
        } else {
            isCanSave = false;
        }
        return isCanSave;
    }

    /**
     * Besides both can-share flags, the service must define at least one of the two share button
     * title keys.
     */
    public boolean canShare(ConfigService service) {
        return canShare && service.canShare
                && (service.primaryShareButtonTitleKey != null || service.secondaryShareButtonTitleKey != null);
    }

    /**
     * Requires both the flag and a non-empty sourceURL. It does not fall back to the primary
     * item's URL as getSourceURL does.
     */
    public boolean canShareUrl() {
        return canShareLink && !TextUtils.isEmpty(sourceURL);
    }

    /**
     * 获取适合当前屏幕的样式,图片大小不合适不需要走全屏模式
     */
    public boolean canShowFullBleedImage(float widthPadding, float heightPadding) {
        boolean canShowFullBleedImage = false;
        Image image = getImage();
        if (image != null) {
            if (nsfw > 0) {
                return false;
            }

            float ratio = FlipboardApplication.instance.getResources().getDisplayMetrics().density;

            float screenW = AndroidUtil.getScreenWidth() * widthPadding / ratio;
            float screenH = AndroidUtil.getScreenHeight() * heightPadding / ratio;
            if (image.original_width < screenW || image.original_height < screenH) {
                return false;
            }
            if (!image.canShowFullBleed()) {
                return false;
            }
            float screenImageRatio = screenW / screenH;
            if (Math.abs(image.aspectRatio() - screenImageRatio) < 0.5) {
                canShowFullBleedImage = true;
            }
        }
        return canShowFullBleedImage;
    }

    /**
     * True when any of inlineImage, albumArtImage or image says it can appear on a cover. They are
     * checked in that order, and the check stops at the first success.
     */
    public boolean canShowOnCover() {
        return (inlineImage != null && inlineImage.canShowOnCover())
                || (albumArtImage != null && albumArtImage.canShowOnCover())
                || (image != null && image.canShowOnCover());
    }

    /**
     * Unliking needs liking to be allowed first, plus the service's unlike support and the item's
     * canUnlike flag.
     */
    public boolean canUnlike(ConfigService service) {
        return canLike(service) && service.supportsUnlike && canUnlike;
    }

    /**
     * Returns the result of clone(), or null instead of throwing if cloning is refused.
     */
    public FeedItem copy() {
        try {
            return (FeedItem) clone();
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }

    /**
     * Both ids must be non-null and equal, and the hashCode fields must match. An item with a null
     * id is therefore never equal to anything, not even itself.
     */
    @Override
    public boolean equals(Object o) {
        boolean result = false;
        if (o instanceof FeedItem) {
            FeedItem other = (FeedItem) o;
            result = (id != null && other.id != null && other.id.equals(id) && hashCode == other.hashCode);
        }
        return result;
    }

    /**
     * 获取点赞等操作的关键字段，有section 就是section
     */
    public String getActivityId() {
        if (isSection() && section != null && section.socialId != null) {
            return section.socialId;
        }
        final String service = socialServiceName();
        if (service != null && service.equals("flipboard") && flipboardSocialId != null) {
            return flipboardSocialId;
        }
        return id;
    }

    /**
     * Prefers the item's own metricValues over the flint ad's metric_values. Returns null when
     * neither exists.
     */
    public AdNativeImpressionValues getAdMetricValues() {
        if (this.metricValues != null) {
            return this.metricValues;
        } else if (this.flintAd != null) {
            return this.flintAd.metric_values;
        }
        return null;
    }

    /**
     * 自身没有统计数据时，从parentGroup往上找，碰到第一个非空即可返回
     */
    public Map<String, Object> getAdditionalUsage() {
        if (additionalUsage != null) {
            return additionalUsage;
        }
        if (parentGroup != null) {
            return parentGroup.getAdditionalUsage();
        }
        return null;
    }

    /**
     * Looks for an audio-type item whose audioURL equals the argument. It checks this item first,
     * then the inline items in order, and returns the first match. A null argument or no match
     * gives null.
     */
    @Nullable
    public FeedItem getAudioItem(String albumArtURL) {
        FeedItem result = null;
        if (albumArtURL == null) {
            // return null
        } else {
            if (this.isAudio() && albumArtURL.equals(this.audioURL)) {
                result = this;
            } else if (this.inlineItems != null) {
                for (FeedItem item : this.inlineItems) {
                    if (item.isAudio() && albumArtURL.equals(item.audioURL)) {
                        result = item;
                        break;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Returns the first non-empty name of hostDisplayName and authorDisplayName. Otherwise it
     * returns authorUsername, which may itself be null or empty.
     */
    public String getAuthorDisplayName() {
        if ((hostDisplayName != null) && (hostDisplayName.length() > 0)) {
            return hostDisplayName;
        }
        if ((authorDisplayName != null) && (authorDisplayName.length() > 0)) {
            return authorDisplayName;
        } else {
            return authorUsername;
        }
    }

    /**
     * The first section link of type "author". The other one-line link getters work the same way
     * for their own types.
     */
    public FeedSectionLink getAuthorSectionLink() {
        return getSectionLink("author");
    }

    /**
     * gif images use the large url, others the best fitting one.
     */
    public String getBestUrl(int maxWidth, int maxHeight) {
        Image image = getImage();
        if (image == null) {
            return null;
        }
        String url = null;
        if (image.largeURL != null) {
            String mimeType = HttpUtil.getMimeType(null, HttpUtil.getFileExtension(image.largeURL));
            if (mimeType != null && mimeType.contains("gif")) {
                url = image.largeURL;
            }
        }
        if (url == null) {
            url = image.getBestFitUrl(maxWidth, maxHeight);
        }
        return url;
    }

    /**
     * Falls back to actionTitle when callToActionText is null or empty.
     */
    public String getCallToActionText() {
        return !JavaUtil.isNullOrEmpty(callToActionText) ? callToActionText : actionTitle;
    }

    /**
     * Null when contentService is unset. Otherwise it is the manager's config for that service
     * name.
     */
    public ConfigService getContentConfigService() {
        if (contentService != null) {
            return FlipboardManager.instance.getConfigService(contentService);
        }
        return null;
    }

    /**
     * Fills the share URL template with the given id each time. Unlike getSharingURL, it caches
     * nothing.
     */
    public String getCopySourceURL(String itemActivityId) {
        return fillupURL(FlipboardManager.instance.getConfigSetting().FLIP_ARTICLE_CHINA_SHARE_URL, itemActivityId);
    }

    /**
     * 优先级：coverImage > section.tileImage > tileImage > section.image > getImage()
     */
    public Image getCoverImage() {
        // Each step is tried only when the ones before are null. The final fallback, getImage(),
        // may still return null.
        Image image = coverImage;
        if (image == null) {
            if ((section != null) && (section.tileImage != null)) {
                image = section.tileImage;
            } else if (tileImage != null) {
                image = tileImage;
            } else if ((section != null) && (section.image != null)) {
                image = section.image;
            } else {
                image = getImage();
            }
        }
        return image;
    }

    /**
     * Get a list of image from item and it's children items exclude no-crop images. `limit` is the maximum count of images.
     */
    public List<Image> getCroppableImages(int limit) {
        List<Image> images = new ArrayList<>(limit);
        if (hasImage() && !getImage().noCrop()) {
            images.add(getImage());
        }
        if (inlineItems != null) {
            int itemsSize = inlineItems.size();
            for (int i = 0; images.size() < limit && i < itemsSize; i++) {
                FeedItem it = inlineItems.get(i);
                if (it != null && it.isImage() && it.hasImage() && !it.getImage().noCrop()) {
                    images.add(it.getImage());
                }
            }
        }
        return images;
    }

    /**
     * Null when any link in the customizer, customizations and render hints chain is missing.
     */
    public CustomizationsRenderHints getCustomizationsRenderHints() {
        CustomizationsRenderHints renderHints = null;
        if (customizer != null) {
            FeedItemCustomizations customizations = customizer.getCustomizations();
            if (customizations != null) {
                renderHints = customizations.getItemRenderHints();
            }
        }
        return renderHints;
    }

    public String getDescription() {
        return description;
    }

    public FeedSectionLink getDetailSectionLink() {
        return getSectionLink("link");
    }

    /**
     * Checked in order, so an item with a sourceMagazineURL reports "magazine" even if it is an
     * image or video. RSS is tested before video, and anything unmatched is "embedded_webview".
     */
    public String getDisplayStyle() {
        String feedItemStyle;
        if (isFlipmagItem()) {
            feedItemStyle = "magazine";
        } else if (isImage()) {
            feedItemStyle = "image";
        } else if (isRssItem()) {
            feedItemStyle = "rss";
        } else if (isVideo()) {
            feedItemStyle = "video_" + VideoUtil.getVideoTypeName(VideoUtil.getVideoType(this));
        } else {
            feedItemStyle = "embedded_webview";
        }
        return feedItemStyle;
    }

    @Nullable
    public String getFlipmagRssNewTestURL(String suffix) {
        return FlipboardManager.instance.getConfigSetting().FLIP_ARTICLE_CHINA_URL_NEW_TEST + suffix;
    }

    @Nullable
    public String getFlipmagRssNewURL(String suffix) {
        return FlipboardManager.instance.getConfigSetting().FLIP_ARTICLE_CHINA_URL_NEW + suffix;
    }

    @Nullable
    public String getFlipmagRssURL() {
        return fillupURL(FlipboardManager.instance.getConfigSetting().FLIP_ARTICLE_CHINA_URL);
    }

    /**
     * The first status in userStatuses, or null when the list is null or empty.
     */
    public HomeFeedUserStatus getHomeFeedUserStatusItem() {
        HomeFeedUserStatus homeFeedUserStatus = null;
        if (userStatuses != null && !userStatuses.isEmpty()) {
            homeFeedUserStatus = userStatuses.get(0);
        }
        return homeFeedUserStatus;
    }

    public String getIdString() {
        return id == null ? null : String.valueOf(id);
    }

    /**
     * 优先级：视频的posterImage > 专辑中第一个有图的item > inlineImage > albumArtImage > image
     */
    public Image getImage() {
        Image image = null;

        if (isVideo() && (posterImage != null)) {
            image = posterImage;
        }
        if (isAlbum() && ((items != null) && (items.size() > 0))) {
            // use the album's first item image if available
            for (FeedItem item : items) {
                image = item.getImage();
                if (image != null) {
                    break;
                }
            }
        }
        if ((image == null) && (inlineImage != null)) {
            image = inlineImage;
        }
        if ((image == null) && (albumArtImage != null)) {
            image = albumArtImage;
        }
        if ((image == null) && (this.image != null)) {
            image = this.image;
        }
        return image;
    }

    /**
     * Get image count excluding no-crop images.
     */
    public int getImageCount() {
        int result = 0;
        if (hasImage() && !getImage().noCrop()) {
            result++;
        }
        if (inlineItems != null) {
            int l = inlineItems.size();
            for (int i = 0; i < l; i++) {
                FeedItem it = inlineItems.get(i);
                if (it != null && it.isImage() && it.hasImage() && !it.getImage().noCrop()) {
                    result++;
                }
            }
        }
        return result;
    }

    /**
     * 按 medium > large > small 的优先级获取图片地址
     */
    public String getImageUrl() {
        String result = null;
        if (isVideo() && posterImage != null) {
            return posterImage.getImage();
        }
        if (isAlbum() && (items != null) && items.size() > 0) {
            for (FeedItem item : items) {
                result = item.getImageUrl();
                if (result != null) {
                    break;
                }
            }
        }
        if ((result == null) && (inlineImage != null) && (inlineImage.mediumURL != null)) {
            // fall back to inline image medium quality
            result = inlineImage.mediumURL;
        }
        // The album art branches assign its URL even when that URL is null, so the later checks
        // still run when it is missing.
        if ((result == null) && (albumArtImage != null)) {
            // fall back to album art
            result = albumArtImage.mediumURL;
        }
        if ((result == null) && (image != null) && (image.mediumURL != null)) {
            // fall back to comprehensive image medium quality
            result = image.mediumURL;
        }
        if ((result == null) && (inlineImage != null) && (inlineImage.largeURL != null)) {
            // fall back to inline image high quality
            result = inlineImage.largeURL;
        }
        if ((result == null) && (albumArtImage != null)) {
            // fall back to album art high quality
            result = albumArtImage.largeURL;
        }
        if ((result == null) && (image != null) && (image.largeURL != null)) {
            // fall back to comprehensive image high quality
            result = image.largeURL;
        }
        if ((result == null) && (inlineImage != null) && (inlineImage.smallURL != null)) {
            // fall back to inline image low quality
            result = inlineImage.smallURL;
        }
        if ((result == null) && (albumArtImage != null)) {
            // fall back to album art low quality
            result = albumArtImage.smallURL;
        }
        if ((result == null) && (image != null) && (image.smallURL != null)) {
            // fall back to comprehensive image low quality
            result = image.smallURL;
        }
        return result;
    }

    /**
     * Same as getActivityId without the section rule: flipboardSocialId for "flipboard" social
     * items, otherwise id.
     */
    public String getItemActivityId() {
        final String service = socialServiceName();
        if (service != null && service.equals("flipboard") && flipboardSocialId != null) {
            return flipboardSocialId;
        }
        return id;
    }

    /**
     * Only in the "fliptester" channel is itemWhy read from additionalUsage under "item_why", with
     * an empty-string default passed. Once it is non-null it is not read again. In other channels
     * it returns whatever was stored, normally null.
     */
    public String getItemWhy() {
        if ("fliptester".equals(AppPropertiesKt.getChannel())) {
            if (itemWhy == null && this.additionalUsage != null) {
                this.itemWhy = JavaUtil.getValue(this.additionalUsage, "item_why", "");
            }
        }
        return itemWhy;
    }

    /**
     * Unbounded limits let getBestUrl pick the largest fit, and GIFs still win.
     */
    public String getLargestUrl() {
        return getBestUrl(Integer.MAX_VALUE, Integer.MAX_VALUE);
    }

    public FeedSectionLink getMagazineSectionLink() {
        return getSectionLink("magazine");
    }

    public FeedSectionLink getMoreStoriesSectionLink() {
        return getSectionLink("moreStories");
    }

    /**
     * Uses the author link only when its remoteid is non-empty. Otherwise it uses the primary
     * item's magazine link, which may be null.
     */
    public FeedSectionLink getOpenableSectionLink() {
        FeedSectionLink result;
        FeedSectionLink sectionLink = getAuthorSectionLink();
        if (sectionLink != null && !TextUtils.isEmpty(sectionLink.remoteid)) {
            result = sectionLink;
        } else {
            result = getPrimaryItem().getMagazineSectionLink();
        }
        return result;
    }

    /**
     * Returns this item when it has neither link. Otherwise it recurses, so an item three flips
     * deep resolves to the first item in the chain.
     */
    public FeedItem getOriginal() {
        FeedItem ret = this;

        if (original != null) {
            ret = original.getOriginal();
        } else if (originalFlip != null) {
            ret = originalFlip.getOriginal();
        }
        return ret;
    }

    /**
     * Prefers the image's positive height and falls back to the item's own original_height, which
     * may be 0. getOriginalWidth does the same for width.
     */
    public int getOriginalHeight() {
        Image image = getImage();
        if (image != null && image.original_height > 0) {
            return image.original_height;
        }
        return original_height;
    }

    public int getOriginalWidth() {
        Image image = getImage();
        if (image != null && image.original_width > 0) {
            return image.original_width;
        }
        return original_width;
    }

    /**
     * Get the item's page key.
     */
    public String getPageKey() {
        String pageKey;
        if (isVPost()) {
            pageKey = this.nextPageKey != null ? this.pageKey : this.articleid;
        } else {
            pageKey = this.nextPageKey != null ? this.nextPageKey : this.id;
        }
        return pageKey;
    }

    /**
     * The article's partner ID takes priority whenever both the article and its partnerID are
     * present.
     */
    public String getPartnerID() {
        // prioritize FeedArticle data
        String result;
        if ((article != null) && (article.partnerID != null)) {
            result = article.partnerID;
        } else {
            result = partnerID;
        }
        return result;
    }

    /**
     * Get text without html.
     */
    public String getPlainText() {
        // Computed once from text and kept. It stays null while text is null and is not recomputed
        // if text changes later.
        if ((plainText == null) && (text != null)) {
            plainText = String.valueOf(HttpUtil.stripHtml(text));
        }

        return plainText;
    }

    /**
     * The first referring item, such as the post that shared this item, stands in as primary
     * unless it is null or a comment. Otherwise the item is its own primary.
     */
    public FeedItem getPrimaryItem() {
        FeedItem result = this;
        if (hasReferredByItems() && (referredByItems.get(0) != null)) {
            FeedItem item = referredByItems.get(0);
            if (!item.isComment()) {
                result = item;
            }
        }
        return result;
    }

    /**
     * Tries this item's author link image first. Only when the primary item is a different item
     * does it try the primary's authorImage and then the primary's author link image. Otherwise it
     * returns null.
     */
    public Image getPublisherImage() {
        Image image = null;
        FeedSectionLink authorSectionLink = getAuthorSectionLink();

        if (authorSectionLink != null) {
            image = authorSectionLink.image;
        }

        if (image == null) {
            FeedItem primaryItem = getPrimaryItem();

            if (primaryItem != this) {
                image = primaryItem.authorImage;

                if (image == null) {
                    FeedSectionLink primaryAuthor = primaryItem.getAuthorSectionLink();
                    if (primaryAuthor != null) {
                        image = primaryAuthor.image;
                    }
                }
            }
        }
        return image;
    }

    /**
     * Starts with this item's author link title. If that is empty, it tries the primary item's
     * magazine link title and then the primary's author link title. Unlike getPublisherImage, this
     * also happens when the primary item is this item.
     */
    public String getPublisherText() {
        String title = null;
        FeedSectionLink authorSectionLink = getAuthorSectionLink();

        if (authorSectionLink != null) {
            title = authorSectionLink.title;
        }

        if (TextUtils.isEmpty(title)) {
            FeedItem primaryItem = getPrimaryItem();
            FeedSectionLink magazineSectionLink = primaryItem.getMagazineSectionLink();
            if (magazineSectionLink != null) {
                title = magazineSectionLink.title;
            }

            if (TextUtils.isEmpty(title)) {
                FeedSectionLink primaryAuthorSectionLink = primaryItem.getAuthorSectionLink();
                if (primaryAuthorSectionLink != null) {
                    title = primaryAuthorSectionLink.title;
                }
            }
        }
        return title;
    }

    /**
     * Returns the links of type "topic" in list order. In the China build the list is always
     * empty. It is never null.
     */
    public List<FeedSectionLink> getRelatedTopics() {
        ArrayList<FeedSectionLink> results = new ArrayList<>();
        if (!FlipboardManager.isChinaBuild) {
            if (sectionLinks != null) {
                for (FeedSectionLink link : sectionLinks) {
                    if (link.isType("topic")) {
                        results.add(link);
                    }
                }
            }
        }
        return results;
    }

    /**
     * Get the section ID of the section to be reported as inappropriate.
     */
    public String getSectionIdToReportWhenFlagged() {
        // Starts from sectionID. A reason with links replaces it with the first link's remoteid.
        // When the result is the cover stories section, an author link's non-empty remoteid is
        // used in its place, taken from the primary item or, if the primary has no links but this
        // item does, from this item.
        String sectionid = sectionID;

        if (reason != null) {
            if ((reason.sectionLinks != null) && (reason.sectionLinks.size() > 0)) {
                sectionid = reason.sectionLinks.get(0).remoteid;
            }
        }
        if ("auth/flipboard/coverstories".equals(sectionid)) {
            FeedItem primaryItem = getPrimaryItem();
            FeedItem sourceItem = primaryItem;
            if ((primaryItem.sectionLinks == null) || (primaryItem.sectionLinks.size() == 0)) {
                if (sectionLinks != null && sectionLinks.size() > 0) {
                    sourceItem = this;
                }
            }
            FeedSectionLink sourceSectionLink = sourceItem.getAuthorSectionLink();
            if (sourceSectionLink != null) {
                if ((sourceSectionLink.remoteid != null) && (sourceSectionLink.remoteid.length() > 0)) {
                    sectionid = sourceSectionLink.remoteid;
                }
            }
        }
        return sectionid;
    }

    public FeedSectionLink getSectionLink(String type) {
        FeedSectionLink result = null;
        if (sectionLinks != null) {
            for (FeedSectionLink l : sectionLinks) {
                if (l.isType(type)) {
                    result = l;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * 有TOPIC就是给TOPIC，否则就OPEN。
     */
    public FeedSectionLink getSectionLinkForUserInterests() {
        FeedSectionLink result = null;
        FeedSectionLink topicSectionLink = getTopicSectionLink();
        if (topicSectionLink != null) {
            result = topicSectionLink;
        } else {
            result = getOpenableSectionLink();
        }
        return result;
    }

    /**
     * Returns the first commentaries entry flagged for the home feed, or null.
     */
    public CommentariesItem getSelectionItem() {
        CommentariesItem itemSelectionHomefeed = null;
        if (commentaries != null && !commentaries.isEmpty()) {
            for (CommentariesItem commentariesItem : commentaries) {
                if (commentariesItem.getHomefeed()) {
                    itemSelectionHomefeed = commentariesItem;
                    break;
                }
            }
        }
        return itemSelectionHomefeed;
    }

    @Nullable
    public String getService() {
        return service;
    }

    /**
     * 获取分享用的图片地址
     */
    public String getSharingImageUrl() {
        // Fallbacks: the explicit sharingImageUrl, then getImageUrl, then a 72 by 72 best fit from
        // this item, then the same from the primary item. The result can still be null.
        String shareImageUrl = null;
        if (FLTextUtil.isNotEmpty(this.sharingImageUrl)) {
            shareImageUrl = this.sharingImageUrl;
        } else {
            shareImageUrl = getImageUrl();
            if (!FLTextUtil.isNotEmpty(shareImageUrl)) {
                shareImageUrl = getBestUrl(72, 72);
                if (shareImageUrl == null) {
                    shareImageUrl = getPrimaryItem().getBestUrl(72, 72);
                }
            }
        }
        return shareImageUrl;
    }

    /**
     * Cached after the first non-empty result, so later calls return it even for a different
     * itemActivityId. A null from fillupURL, when there is no source URL, leaves the cache empty
     * and it is tried again next time.
     */
    public String getSharingURL(String itemActivityId) {
        if (TextUtils.isEmpty(this.sharingURL)) {
            this.sharingURL = fillupURL(FlipboardManager.instance.getConfigSetting().FLIP_ARTICLE_CHINA_SHARE_URL, itemActivityId);
        }
        return sharingURL;
    }

    /**
     * Prefers flipboardSocialId and falls back to id.
     */
    public String getSocialId() {
        return flipboardSocialId == null ? id : flipboardSocialId;
    }

    /**
     * 获取某条内容来源链
     */
    public List<Map<String, Object>> getSource() {
        List<Map<String, Object>> sourceObjList = null;
        if (referredByItems != null && referredByItems.size() > 0) {
            sourceObjList = new ArrayList<>();
            for (FeedItem item : referredByItems) {
                if (item != null) {
                    Map<String, Object> sourceItem = new ArrayMap<>();
                    if (item.userid != null) {
                        sourceItem.put(UsageEvent.SourceData.id.name(), item.userid);
                    }
                    if (item.service != null) {
                        sourceItem.put(UsageEvent.SourceData.service_id.name(), item.service);
                    }
                    if (userid != null) {
                        sourceItem.put(UsageEvent.SourceData.original_id.name(), userid);
                    }
                    if (service != null) {
                        sourceItem.put(UsageEvent.SourceData.original_service_id.name(), service);
                    }
                    sourceObjList.add(sourceItem);
                }
            }

        }
        return sourceObjList;
    }

    /**
     * 自身没有原文链接时使用primary item的原文链接
     */
    @Nullable
    public String getSourceURL() {
        String url = sourceURL;
        if (url == null) {
            FeedItem primaryItem = getPrimaryItem();
            if (primaryItem.sourceURL != null) {
                url = primaryItem.sourceURL;
            } else {
                FlipboardUsageManager.submitPerformanceCount(UsageEvent.EventAction.unwanted, "no_source_url_for_item", 1);
            }
        }
        return url;
    }

    public String getStrippedExcerptText() {
        // Strips HTML and then line breaks once and caches the result. It stays null while
        // excerptText is null.
        if (strippedExcerptText == null) {
            if (excerptText != null) {
                strippedExcerptText = HttpUtil.stripHtml(excerptText);
                strippedExcerptText = FLTextUtil.stripLineBreaks(strippedExcerptText);
            }
        }
        return strippedExcerptText;
    }

    /**
     * Strips HTML from title on first use and caches it in the transient field. Returns null when
     * title is null.
     */
    public String getStrippedTitle() {
        if (strippedTitle != null) {
            return strippedTitle;
        }
        if (title != null) {
            strippedTitle = HttpUtil.stripHtml(title);
            return strippedTitle;
        }
        return null;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Always null in the China build. Elsewhere it is the first "topic" link.
     */
    public FeedSectionLink getTopicSectionLink() {
        return FlipboardManager.isChinaBuild ? null : getSectionLink("topic");
    }

    @Nullable
    public String getUrlToPreload() {
        if (isRssItem()) {
            //if its an rssItem, there is nothing to preload. return null;
            return null;
        }

        return this.getSourceURL();
    }

    /**
     * Returns null when h264URL is null or empty. Otherwise it returns the URL after
     * replaceCdnHost.
     */
    public String getVideoUrl() {
        if (!TextUtils.isEmpty(h264URL)) {
            return FlipboardUtil.replaceCdnHost(h264URL, false);
        } else {
            return null;
        }
    }

    /**
     * return true if item has anyactivity, includes it's crossposts.
     */
    public boolean hasAnyActivity() {
        if ((commentary != null) && commentary.anyActivity()) {
            return true;
        }
        if (crossPosts != null) {
            int length = crossPosts.size();
            while (--length >= 0) {
                if (crossPosts.get(length).hasAnyActivity()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Both this and hasRetweetAttribution need the primary item's original to be a different item.
     * They split on whether the primary's service is exactly "flipboard": this method for
     * "flipboard", the other for any other or null service.
     */
    public boolean hasDoubleChinAttribution() {
        FeedItem primary = getPrimaryItem();
        FeedItem original = primary.getOriginal();
        boolean isFlipboard = (primary.service != null) && primary.service.equals("flipboard");
        return ((original != primary) && isFlipboard);
    }

    // may have an image, but there's no valid img
    public boolean hasImage() {
        // A drawable already loaded also counts, so an image with no valid URL can still qualify.
        Image image = getImage();
        return (image != null) && (image.hasValidUrl() || (image.drawable != null));
    }

    public boolean hasReason() {
        return reason != null && reason.sectionLinks != null && !reason.sectionLinks.isEmpty();
    }

    public boolean hasReferredByItems() {
        return ((referredByItems != null) && (referredByItems.size() > 0));
    }

    public boolean hasRetweetAttribution() {
        FeedItem primary = getPrimaryItem();
        FeedItem original = primary.getOriginal();
        boolean isFlipboard = (primary.service != null) && primary.service.equals("flipboard");
        return ((original != primary) && !isFlipboard);
    }

    /**
     * if item has a primary item other than itself, it has a service item.
     */
    public boolean hasServiceItem() {
        return (getPrimaryItem() != this);
    }

    /**
     * The same test as hasReferredByItems.
     */
    public boolean hasSocialContext() {
        return ((referredByItems != null) && (referredByItems.size() > 0));
    }

    /**
     * Also hidden when the item has no creation time, dateCreated == 0.
     */
    public boolean hideTimelineDate() {
        return hideTimelineDate || dateCreated == 0;
    }

    public boolean isActivityItem() {
        return isType("activity");
    }

    public boolean isAlbum() {
        return isType("album");
    }

    /**
     * A "post" item counts as an article post only when it carries at least one user status.
     */
    public boolean isArticlePostType() {
        boolean result = false;
        if (isPost() && userStatuses != null && !userStatuses.isEmpty()) {
            result = true;
        }
        return result;
    }

    public boolean isAudio() {
        return isType("audio");
    }

    /**
     * True only when this item has a separate primary item whose userid equals the user's uid. A
     * null uid or a uid of "0" is never an author.
     */
    public boolean isAuthor(flipboard.service.User user) {
        boolean result = false;

        FeedItem primary = getPrimaryItem();
        if (primary != this) {
            String authorId = getPrimaryItem().userid;
            if ((user.uid != null) && !"0".equals(user.uid) && user.uid.equals(authorId)) {
                result = true;
            }
        }
        return result;
    }

    /**
     * picQualityFactor 1 means bad and 10 means good. Any other value, including the default 0,
     * counts as unknown in isUnKnownPicture.
     */
    public boolean isBadGraph() {
        return picQualityFactor == 1;
    }

    /**
     * True for a bad picture or when getImageUrl finds no URL at all. The layout checks use it as
     * their first picture gate.
     */
    public boolean isBadGraphOrNotHavePicture() {
        return isBadGraph() || TextUtils.isEmpty(getImageUrl());
    }

    public boolean isBigVPost() {
        boolean result = false;
        if (isType(TYPE_BIGV_POST)) {
            result = true;
        }
        return result;
    }

    public boolean isComment() {
        return TYPE_COMMENT.equals(type);
    }

    /**
     * Case-insensitive, and also accepts the "googlereader" service.
     */
    public boolean isFlipboardItem() {
        return (service != null && (service.equalsIgnoreCase("flipboard") || service.equalsIgnoreCase("googlereader")));
    }

    /**
     * Any non-null sourceMagazineURL, even an empty one, makes this true.
     */
    public boolean isFlipmagItem() {
        return sourceMagazineURL != null;
    }

    public boolean isGift() {
        return isType(TYPE_GIFT);
    }

    public boolean isGoodGraph() {
        return picQualityFactor == 10;
    }

    public boolean isGoodGraphAndIsHavePicture() {
        return isGoodGraph() && !TextUtils.isEmpty(getImageUrl());
    }

    /**
     * Needs the exact service "googlereader" and a sectionID that is either "googlereader" or
     * starts with "auth/googlereader".
     */
    public boolean isGoogleReaderItem() {
        if ((service != null) && service.equals("googlereader")) {
            if ((sectionID != null) && sectionID.equals("googlereader")) {
                return true;
            } else if ((sectionID != null) && sectionID.startsWith("auth/googlereader")) {
                return true;
            }
        }
        return false;
    }

    public boolean isGroup() {
        return isType("group");
    }

    public boolean isHashTagType() {
        return isType(TYPE_HASHTAG);
    }

    public boolean isImage() {
        return isType("image");
    }

    public boolean isImagePostType() {
        return isType(TYPE_IMAGE_STATUS);
    }

    /**
     * True for every item that is not a post or hashtag page.
     */
    public boolean isItemSmallFlowInformation() {
        return !this.isShowTop3OrTop2BigVPage();
    }

    public boolean isLikeSubtype() {
        return "like".equals(subtype);
    }

    public boolean isLiked() {
        return isLiked;
    }

    public boolean isNativeAd() {
        return isType(TYPE_NATIVE_AD);
    }

    /**
     * Accepts a portrait-friendly, dark inlineImage for the one-item full-picture layout. The
     * allowed ratio band comes from the screen. On a 1080 by 1920 screen the ratio is 0.5625, so
     * the upper bound is max(0.9, 0.8) = 0.9 and the lower bound is min(0.3375, 0.3) = 0.3. The
     * RGB sum must then be under 300. Widths under 640 are rejected first.
     */
    public boolean isOneItemFullPicture() {
        if (this.isShowTop3OrTop2BigVPage()) {
            return false;
        }
        if (isBadGraphOrNotHavePicture()) {
            return false;
        }
        Image inlineImage = this.inlineImage;
        if (inlineImage == null) {
            return false;
        }
        if (inlineImage.original_width < 640) {
            return false;
        }
        int screenH = AndroidUtil.getScreenHeight();
        double screenRatio = 1d;
        // A height of 0 leaves the screen ratio at 1 instead of dividing by zero.
        if (screenH != 0) {
            screenRatio = AndroidUtil.getScreenWidth() / (double) (AndroidUtil.getScreenHeight());
        }
        double screenMaxRatio = screenRatio * 1.6;
        double screenMinRatio = Math.min(screenRatio * 0.6, 0.3);
        screenMaxRatio = Math.max(screenMaxRatio, 0.8);
        double imageRatio = 1d;
        // The ratio uses getImage(), which for non-video, non-album items is inlineImage itself. A
        // zero inlineImage height keeps the ratio at 1 without changing the image.
        if (this.inlineImage.original_height != 0) {
            imageRatio = (double) this.getImage().original_width / (double) this.getImage().original_height;
        }
        if (imageRatio < screenMinRatio || imageRatio > screenMaxRatio) {
            return false;
        }
        double rgbSum = this.inlineImage.getRGBSum();
        return rgbSum < 300;
    }

    /**
     * Needs a stripped excerpt of at least 150 characters after trimming, as read from the field.
     * Then it needs an inlineImage at least 640 wide, a ratio from 0.8 to 1.8, and an RGB sum
     * under 580. Like the three-item checks, it writes a height of 1 into an image whose height is
     * 0.
     */
    public boolean isOneItemHalfPicture() {
        if (this.isShowTop3OrTop2BigVPage()) {
            return false;
        }
        if (isBadGraphOrNotHavePicture()) {
            return false;
        }
        if (TextUtils.isEmpty(strippedExcerptText)) {
            return false;
        }
        if (strippedExcerptText.trim().length() < 150) {
            return false;
        }
        Image inlineImage = this.inlineImage;
        if (inlineImage == null) {
            return false;
        }
        if (inlineImage.original_width < 640) {
            return false;
        }
        if (inlineImage.original_height == 0) {
            inlineImage.original_height = 1;
        }
        double imageRatio = (double) inlineImage.original_width / (double) inlineImage.original_height;
        if (imageRatio < 0.8 || imageRatio > 1.8) {
            return false;
        }
        double rgbSum = inlineImage.getRGBSum();
        return rgbSum < 580;
    }

    public boolean isPagebox() {
        return isType("pagebox");
    }

    public boolean isPost() {
        return isType(TYPE_POST);
    }

    public boolean isStatus() {
        return isType("status");
    }

    public boolean isProfileMagazineCarousel() {
        return isType(TYPE_PROFILE_MAGAZINE_CAROUSEL);
    }

    public boolean isPromotedVideo() {
        return isType(TYPE_PROMOTED_VIDEO);
    }

    public boolean isRateMe() {
        return isType(TYPE_RATE_ME);
    }

    public boolean isRoundUpPage() {
        return similarItems != null && similarItems.size() > 0;
    }

    /**
     * Needs both rssText and rssBaseURL. Either one alone does not count.
     */
    public boolean isRssItem() {
        return ((rssText != null) && (rssBaseURL != null));
    }

    public boolean isSection() {
        return isType(TYPE_SECTION);
    }

    public boolean isSectionCover() {
        return isType(TYPE_SECTION_COVER);
    }

    public boolean isShowArticleReadMore() {
        // When the config list exists, an empty sourceURL still allows Read More. Otherwise any
        // listed substring found in sourceURL hides it. A null list allows it for every item.
        List<String> excludeURLs = FlipboardManager.instance.getConfigSetting().ArticleNotShowReadMore;

        // If no URL is excluded, we consider all post support "Read More" button.
        if (excludeURLs != null) {
            if (TextUtils.isEmpty(sourceURL)) {
                return true;
            }
            for (String url : excludeURLs) {
                if (sourceURL.contains(url)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * True for article posts or for image, video or vote status items. Through
     * isShowTop3OrTop2BigVPage, these items are kept out of every picture-layout check below.
     */
    public boolean isShowPostPage() {
        return (isArticlePostType() || isImagePostType() || isVideoPostType() || isVotePostType());
    }

    /**
     * Article and vote posts use the top-2 page only on small devices. Other posts use it unless
     * the first home-feed preview image is more than three times as wide, relative to its height,
     * as the screen. For example, on a 1080 by 1920 screen the limit is 1.6875, so a 2000 by 1000
     * preview (2.0) gives false. With no usable preview the ratio stays 1.
     */
    public boolean isShowPostPageTop2() {
        boolean isTop2 = true;
        if (isArticlePostType() || isVotePostType()) {
            if (AndroidUtilKt.isSmallDevice()) {
                return true;
            } else {
                return false;
            }
        }
        float aspectRatio = 1;
        if (userImageStatus != null) {
            ArrayList<UserImageStatus.Preview> previews = userImageStatus.getPreviews();
            if (previews != null && !previews.isEmpty()) {
                for (UserImageStatus.Preview preview : previews) {
                    if (preview.isDisplayOnHomefeed()) {
                        Image imageDetails = preview.getImageDetails();
                        if (imageDetails != null && imageDetails.original_height > 0) {
                            aspectRatio = (float) imageDetails.original_width / imageDetails.original_height;
                        }
                        break;
                    }
                }
            }
        }
        if (aspectRatio > (float) DevicePropertiesKt.getScreenWidth() / DevicePropertiesKt.getScreenHeight() * 3) {
            isTop2 = false;
        }
        return isTop2;
    }

    public boolean isShowTop3OrTop2BigVPage() {
        return (isShowPostPage() || isHashTagType());
    }

    public boolean isSidebar() {
        return isType("sidebar");
    }

    /**
     * Same gates as the non-immersive three-item check, but the ratio band is 0.8 to 1.8 and the
     * RGB sum must be under 300. It also writes a height of 1 into a zero-height image.
     */
    public boolean isThreeItemFirstHalfPictureImmersion() {
        if (this.isShowTop3OrTop2BigVPage()) {
            return false;
        }
        if (isBadGraphOrNotHavePicture()) {
            return false;
        }
        Image inlineImage = this.inlineImage;
        if (inlineImage == null) {
            return false;
        }
        if (inlineImage.original_width < 640) {
            return false;
        }
        if (inlineImage.original_height == 0) {
            inlineImage.original_height = 1;
        }
        double imageRatio = (double) inlineImage.original_width / (double) inlineImage.original_height;
        if (imageRatio < 0.8 || imageRatio > 1.8) {
            return false;
        }
        double rgbSum = inlineImage.getRGBSum();
        return rgbSum < 300;
    }

    /**
     * 不满足三图首图半图非沉浸条件时，把图片标记为不良图
     */
    public boolean isThreeItemFirstHalfPictureNotImmersionChangePicQualityFactor() {
        boolean isThree = isThreeItemFirstHalfPictureNotImmersion();
        if (!isThree) {
            picQualityFactor = 1;
        }
        return isThree;
    }

    /**
     * Null-safe. A null type never matches, not even a null argument.
     */
    public boolean isType(String type) {
        return (this.type != null) && this.type.equals(type);
    }

    /**
     * True when the quality factor is neither 1 nor 10 and getImageUrl finds some URL.
     */
    public boolean isUnKnownAndHavePicture() {
        return (!isGoodGraph() && !isBadGraph() && !TextUtils.isEmpty(getImageUrl()));
    }

    public boolean isUnKnownPicture() {
        return !isGoodGraph() && !isBadGraph();
    }

    public boolean isVPost() {
        return isType(TYPE_VPOST);
    }

    public boolean isVideo() {
        return isType("video");
    }

    public boolean isVideoPostType() {
        return isType(TYPE_VIDEO_STATUS);
    }

    public boolean isVotePostType() {
        return isType(TYPE_VOTE_STATUS);
    }

    /**
     * delete comment,
     * from updateActivity in HasCommentaryItem.java.
     */
    public void removeCommentOnUIThread(Commentary item) {
        if (commentary != null) {
            commentary.removeComment(item);
            notifyCommentaryChanged(-1);
        }
    }

    /**
     * Whenever flipboardSocialId is non-null, getSocialId returns that same value, so the
     * comparison holds and the result is "flipboard". Otherwise it is the item's service field.
     */
    public String socialServiceName() {
        return ((getSocialId() != null) && (flipboardSocialId != null) && getSocialId().equals(flipboardSocialId)) ? "flipboard" : service;
    }


    /**
     * A null result is ignored. Otherwise it posts to the main thread, stores the expiry that
     * shouldFetchActivity compares against, and merges the new activity. Whether anything changed
     * is tested before merging. It refreshes isLiked for the account and notifies with 0 only when
     * that earlier test found a change.
     */
    @Override
    public void setActivity(final CommentaryResult.Item commentary,
                            final long activityExpires) {
        if (commentary != null) {
            FlipboardManager.instance.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    ensureCommentary();

                    FeedItem.this.activityExpires = activityExpires;

                    boolean change = FeedItem.this.commentary.hasChanged(commentary);
                    FeedItem.this.commentary = FeedItem.this.commentary.withActivity(commentary);
                    final Account account = FlipboardManager.instance.getUser().getAccountOrDefault(socialServiceName());
                    FeedItem.this.isLiked = FeedItem.this.commentary.isLiked(account);
                    if (change) {
                        notifyCommentaryChanged(0);
                    }
                }
            });
        }
    }

    /**
     * Posts to the main thread. A first page replaces the stored commentary. If the new page has
     * no facepile entries, the old facepile entries are first moved into it. A later page is
     * appended, and the count appended is passed to notifyCommentaryChanged. If this item or the
     * result lacks a commentary list, nothing is stored: only isLiked is refreshed and listeners
     * get 0.
     */
    @Override
    public void setCommentary(final CommentaryResult.Item commentary,
                              final boolean isFirstPage) {
        if (commentary != null) {
            FlipboardManager.instance.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    int refreshType = 0;

                    if (FeedItem.this.commentary != null
                            && FeedItem.this.commentary.commentary != null
                            && commentary.commentary != null) {

                        if (isFirstPage) {
                            // 首页 重新处理数据,强制使用新数据，但是，可以保存 facepile
                            boolean isHaveFacePile = false;
                            for (int ii = 0, lll = commentary.commentary.size(); ii < lll; ii++) {
                                Commentary item = commentary.commentary.get(ii);
                                if (item.isFacepile()) {
                                    isHaveFacePile = true;
                                    break;
                                }
                            }
                            if (!isHaveFacePile) {
                                //如果新的数据，数据内不存在漂浮头像，那么就需要保存旧数据
                                for (int jjj = 0, kkk = FeedItem.this.commentary.commentary.size(); jjj < kkk; jjj++) {
                                    Commentary item = FeedItem.this.commentary.commentary.get(jjj);
                                    if (item.isFacepile()) {
                                        commentary.commentary.add(item);
                                    }
                                }
                            }
                            //使用新数据
                            FeedItem.this.commentary = commentary;
                        } else {
                            // 根据具体消息的分页 类型，处理分页Key
                            FeedItem.this.commentary.commentary.addAll(commentary.commentary);
                            int length = commentary.commentary.size();
                            // The page key updated is picked from the type of the first new entry.
                            // An empty page gives "" and matches no case, so no page key changes
                            // and the refresh count is 0.
                            final String type = commentary.commentary.isEmpty() ? "" : commentary.commentary.get(0).type;
                            switch (type) {
                                case "like": {
                                    FeedItem.this.commentary.likesPageKey = commentary.likesPageKey;
                                    break;
                                }
                                case "share": {
                                    FeedItem.this.commentary.sharesPageKey = commentary.sharesPageKey;
                                    break;

                                }
                                case "comment": {
                                    FeedItem.this.commentary.commentsPageKey = commentary.commentsPageKey;
                                    break;
                                }
                            }
                            refreshType = length;
                        }
                    }
                    final Account account = FlipboardManager.instance.getUser().getAccountOrDefault(socialServiceName());
                    FeedItem.this.isLiked = commentary.isLiked(account);
                    notifyCommentaryChanged(refreshType);
                }
            });
        }
    }


    /**
     * Sets the explicit sharing image that getSharingImageUrl returns before any fallback.
     */
    public void setGetSharingImageUrl(String sharingImageUrl) {
        this.sharingImageUrl = sharingImageUrl;
    }

    /**
     * Records isLiked before the change so listeners are notified with 0 only when the result
     * actually flips. Nothing happens when the user has neither the account for socialServiceName
     * nor a default account.
     */
    public void setLiked(final boolean liked) {
        FlipboardManager.instance.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                final boolean wasLiked = isLiked();
                ensureCommentary();
                final Account account = FlipboardManager.instance.getUser().getAccountOrDefault(socialServiceName());
                if (account != null) {
                    commentary.setLiked(liked, account);
                    isLiked = commentary.isLiked(account);
                    if (wasLiked != isLiked) {
                        notifyCommentaryChanged(0);
                    }
                }
            }
        });
    }

    /**
     * when share,call this method.
     */
    public void setShared() {
        FlipboardManager.instance.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                ensureCommentary();
                final Account account = FlipboardManager.instance.getUser().getAccountForService(service);
                if (account != null) {
                    commentary.setShared(true, account);
                    notifyCommentaryChanged(0);
                }
            }
        });
    }

    /**
     * 判断是否需要重新获取activity 状态
     */
    public boolean shouldFetchActivity(final long now) {
        return (activityExpires <= now);
    }

    /**
     * The reason an item appears. Only its section links are read here, by hasReason and
     * getSectionIdToReportWhenFlagged.
     */
    public static class Note extends JsonSerializable {
        public List<FeedSectionLink> sectionLinks;
        public String text;
    }
}
