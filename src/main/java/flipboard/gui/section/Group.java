/*
 * Represents one page of feed items laid out on a SectionPageTemplate, and scores how well
 * candidate items fit each area of that template. scoreItemInArea sends post items to scorePost
 * and all other items to scoreItem; scoreItem calls scoreSize and imageScore. The constructor that
 * takes screen sizes uses these scores greedily: for each area in turn it picks the best unused
 * item, may put a pagebox there instead, and sums the winners into score. writeToParcel stores
 * only names and ids in a Bundle. The Parcel constructor rebuilds the group from those names and
 * ids, so the template, section and items must still be findable when it is restored.
 */
package flipboard.gui.section;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import androidx.annotation.NonNull;

import flipboard.app.FlipboardApplication;
import flipboard.cn.R;
import flipboard.json.JsonSerializationWrapper;
import flipboard.model.AdFeedCoverItem;
import flipboard.model.ChoiceFeedCoverItem;
import flipboard.model.CoverPageItem;
import flipboard.model.FeedItem;
import flipboard.model.Image;
import flipboard.model.SectionPageTemplate;
import flipboard.model.SidebarGroup;
import flipboard.model.SubFeedCoverItem;
import flipboard.service.CoverPageDataProvider;
import flipboard.service.FLAdManager;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.toolbox.JavaUtil;
import flipboard.util.FlipboardUtil;
import flipboard.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Group implements Parcelable {
    public static final Log LOG = Log.getLog("Group", FlipboardUtil.isCdnLogEnabled());

    public final SectionPageTemplate template;
    /**
     * Null only when the group is built by the Type-only constructor. allItemsOfType, toString,
     * writeToParcel and isComplete walk this list directly, so they need it to be non-null.
     */
    public final List<FeedItem> items;
    public final Section section;
    /**
     * In the constructors that take a SidebarGroup, this is set to null when the pagebox has hints
     * whose type is not in SectionFragment.pageboxTypes.
     */
    public final SidebarGroup pagebox;
    public final Type type;

    public final FLAdManager.AdAsset adAsset;
    public GroupFranchiseMeta franchiseMeta;
    public boolean homeFeedCover = false;
    public CoverPageItem coverPageItem = null;
    public SubFeedCoverItem subFeedCoverItem = null;
    public ChoiceFeedCoverItem choiceFeedCoverItem = null;
    public AdFeedCoverItem adFeedCoverItem = null;
    public boolean needsRefresh;
    /**
     * Set by the pagebox-only constructor, or by the greedy constructor once it places a pagebox.
     * In the greedy loop this flag limits each group to at most one pagebox.
     */
    public boolean pageboxAdded;
    /**
     * Higher is better. The list constructors seed it with 10 per item, and the greedy constructor
     * adds each area's winning score to it. The greedy constructor sets it to -100000 when an area
     * gets no item at all.
     */
    public int score;

    public int sortIndex;

    /**
     * writeToParcel never stores this flag, so it is false after a group is restored from a
     * parcel.
     */
    public transient boolean transientFlag;

    /**
     * Does nothing. The greedy constructor passes a null scoreDebug, so every call must work when
     * the builder is null, and this one does.
     */
    public static void addScoreReason(StringBuilder scoreDebug, int itemScore, String reason) {
        // Scoring reasons are not recorded.
    }

    /**
     * Builds a group with no items on the one-up template. The section, pagebox, items and adAsset
     * all stay null.
     */
    public Group(Type type) {
        this.type = type;
        this.template = Grouper.getOneUpTemplate();
        this.section = null;
        this.pagebox = null;
        this.items = null;
        adAsset = null;
    }

    /**
     * Compares the image's width/height ratio with the tile's ratio. diff is positive when the
     * image is relatively wider than the tile. A near match earns up to 100/0.07 = 1428, and a
     * relatively narrower image loses heavily. Example: tile 400x300 (ratio 1.333) and image
     * 800x600 give diff 0, so the score is 1428 and no quality penalty applies. The same tile with
     * a 300x600 image gives diff -0.833, so the score is -600/0.167, about -3600.
     */
    public static int imageScore(final FeedItem item, final int width, final int height, final StringBuilder scoreDebug) {
        Image image = item.getImage();
        float itemWidth = image != null ? image.original_width : 0;
        float itemHeight = image != null ? image.original_height : 0;
        // An image that exists but has a zero side is treated as 480x320 (ratio 1.5). A missing
        // image, or one with a negative side, takes the noImage branch below.
        if (image != null && (image.original_width == 0 || image.original_height == 0)) {
            itemWidth = 480;
            itemHeight = 320;
        }

        int score = 0;
        if (itemWidth > 0 && itemHeight > 0) {
            float imageAspect = image != null ? itemWidth / itemHeight : 0;
            float tileAspect = (float) width / height;

            float diff = imageAspect - tileAspect;
            // The last else below also runs in this case, because diff is not below -0.07.
            // Example: diff 0.5 gives -50/0.5 = -100 here and +100/0.5 = 200 there, a net of 100.
            if (diff > 0.2) {
                int scoreDiff = (int) (-50 / Math.max(0.07, 1 - diff));
                addScoreReason(scoreDebug, scoreDiff, "wrongaspect-too-tall,diff=" + diff);
                score += scoreDiff;
            }
            int scoreDiff;
            if (diff < -0.07) {
                // Drastically penalize images that are too short for the tile.
                scoreDiff = (int) (-600 / Math.max(0.01, 1 + diff));
                addScoreReason(scoreDebug, scoreDiff, "wrongaspect-too-short,diff=" + diff);
            }else{
                scoreDiff = (int) (100 / Math.max(0.07, diff));
                addScoreReason(scoreDebug, scoreDiff, "aspect,diff=" + diff);
            }
            score += scoreDiff;

            float widthRatio = (float) width / itemWidth;
            float heightRatio = (float) height / itemHeight;
            // This penalizes upscaling by more than 3x on the side that is stretched more, at 100
            // points per unit of ratio. Example: a 100x100 image in a 400x300 tile gives
            // widthRatio 4 and heightRatio 3, so the score drops by 400.
            if (widthRatio > 3 && widthRatio > heightRatio) {
                float qualityDiff = -100 * widthRatio;
                addScoreReason(scoreDebug, (int) qualityDiff, "lowQuality");
                score = (int) (score + qualityDiff);
            }else{
                if (heightRatio > 3) {
                    float qualityDiff = -100 * heightRatio;
                    addScoreReason(scoreDebug, (int) qualityDiff, "lowQuality");
                    score = (int) (score + qualityDiff);
                }
            }
        }else{
            // Image dimensions not known: penalize based on tile size.
            int scoreDiff = -2 * Math.max(width, height);
            addScoreReason(scoreDebug, scoreDiff, "noImage");
            score += scoreDiff;
        }
        return score;
    }

    /**
     * Gives fixed scores chosen by template.name instead of measuring fit in detail. itemWidth and
     * itemHeight are the screen size in pixels, and they are scaled by the area's width and height
     * fractions to get the tile size. Only the Top 3 and Backup cases add up score and break out
     * of the switch. Every other case returns at once.
     */
    public static int scorePost(int itemWidth, int itemHeight, SectionPageTemplate template, int itemIndex, boolean portrait, Section section, FeedItem item) {
        Resources resources = FlipboardApplication.instance.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float density = metrics.density;

        int score = 0;

        SectionPageTemplate.Area area = template.getAreas(portrait).get(itemIndex);

        float slotWidth = area.getWidth(portrait);
        float slotHeight = area.getHeight(portrait);

        int tileWidth = (int) (slotWidth * itemWidth);
        int tileHeight = (int) (slotHeight * itemHeight);

        Image image = item.getImage();
        int imageWidth = image != null ? image.original_width : 0;
        int imageHeight = image != null ? image.original_height : 0;
        // A missing image, or one with a zero or negative side, counts as unknown, and its ratio
        // is left at 0.
        boolean unknownImage = imageHeight <= 0 || imageWidth <= 0;
        float imageAspect = !unknownImage ? (float) imageWidth / imageHeight : 0;

        int leadParaLength = TextUtils.isEmpty(item.getStrippedExcerptText()) ? 0 : item.getStrippedExcerptText().length();

        // userStatuses must be non-null here.
        boolean hasStatus = !item.userStatuses.isEmpty();

        switch (template.name) {
            case "Top 3 DaV":
            case "Top 2 DaV":
                // Items with a status are forced into the first area of DaV templates with a huge
                // score, and kept out of every other area with a huge penalty.
                if (hasStatus && itemIndex == 0) {
                    return 500000;
                } else if (hasStatus) {
                    return -500000;
                }
                return 100;
            case "Party of 4":
                // Tiles with a status are penalized
                int statusScore = hasStatus ? -50000 : 0;
                return 100 + statusScore;
            case "Top 3":
            case "Top 3 Not Immersive":
                if (hasStatus) {
                    score -= 50000;
                }

                // The first area accepts only known images at least 640px wide with a width/height
                // ratio between 0.5 and 2. Anything else gets a near-minimum score. The other
                // areas keep only the status penalty, which is 0 or -50000.
                if (itemIndex == 0) { // Big square tile
                    if (!unknownImage && imageWidth >= 640 && imageAspect >= 0.5 && imageAspect <= 2) {
                        return score + 403;
                    }
                    return Integer.MIN_VALUE + 1000;
                }
                break;
            case "Backup":
            case "Backup Half Picture":
                if (hasStatus) {
                    score -= 50000;
                }
                if (!unknownImage && imageWidth >= 720) {
                    // Images whose shape roughly matches the tile are allowed.
                    double itemAspect = (float) imageHeight / imageWidth * tileWidth / tileHeight;
                    if (itemAspect >= 0.7 && itemAspect <= 1.3) {
                        score += 405;
                    } else if (imageAspect >= 0.9 && imageAspect <= 2.0 && leadParaLength >= 200) {
                        //Otherwise, images are allowed only if they're fairly landscape-ish, and there's enough text next to it.
                        score += 404;
                    }else{
                        score -= 50000;
                    }
                }else{
                    // Backup templates need a known image at least 720px wide.
                    return -50000;
                }
                break;
            default:
                // A post placed on any template not named above gets -50000.
                return -50000;
        }

        return score;
    }

    /**
     * itemIndex must be a valid index into template.getAreas(portrait). itemWidth and itemHeight
     * are the full screen size in pixels, not the tile size.
     */
    public static int scoreItemInArea(final int itemWidth, final int itemHeight, final SectionPageTemplate template, final int itemIndex, final Section section, final FeedItem item, final boolean portrait, final StringBuilder scoreDebug) {
        if (item.isPost()) {
            return scorePost(itemWidth, itemHeight, template, itemIndex, portrait, section, item);
        }else{
            SectionPageTemplate.Area area = template.getAreas(portrait).get(itemIndex);
            return scoreItem(itemWidth, itemHeight, area, section, item, portrait, scoreDebug);
        }
    }

    /**
     * First works out a prominence scale that enlarges or shrinks the tile. It then applies
     * general penalties for no room and for a short screen height. Last, it scores by item type,
     * mostly through scoreSize, or through imageScore for images. Native ads call this method
     * again on the item they refer to.
     */
    public static int scoreItem(final int itemWidth, final int itemHeight, final SectionPageTemplate.Area area, final Section section, final FeedItem item, final boolean portrait, final StringBuilder scoreDebug) {
        Resources resources = FlipboardApplication.instance.getResources();
        float density = resources.getDisplayMetrics().density;

        float prominence = item.prominence;
        float prominenceScale;

        String prominenceOverrideServerValue = section.getProminenceOverride();
        // Native ads, videos, sections and audio are never scaled. For every other type, the
        // section's override replaces the item's own prominence.
        if (!item.isNativeAd() && !item.isVideo() && !item.isSection() && !item.isAudio()) {
            if (prominenceOverrideServerValue != null) {
                if (prominenceOverrideServerValue.equals(Section.PROMINENCE_HIGH_DENSITY)) {
                    prominence = 0.3f;
                } else if (prominenceOverrideServerValue.equals(Section.PROMINENCE_LOW_DENSITY)) {
                    prominence = 0.6f;
                }
            }
            // The scale is 1.0 at prominence 0.5 from both sides. Examples: 0.6 gives 0.9, 0.3
            // gives 1.4, and 0 gives 2.0. So a low prominence makes the tile count as larger.
            if (prominence > 0.5f) {
                prominenceScale = 1.5f - prominence;
            } else {
                prominenceScale = 2.0f - 2.0f * prominence;
            }
        }else{
            // No prominence scaling for native ads, video, sections and audio
            prominenceScale = 1.0f;
        }

        float width = area.getWidth(portrait);
        float height = area.getHeight(portrait);

        int score = 0;

        // The tile in pixels is the area fraction times the screen size, truncated to an int, and
        // then multiplied by the prominence scale.
        int tileWidth = (int) ((int) (itemWidth * width) * prominenceScale);
        int tileHeight = (int) ((int) (itemHeight * height) * prominenceScale);

        int tileWidthDp = (int) (tileWidth / density);
        int tileHeightDp = (int) (tileHeight / density);
        int itemHeightDp = (int) (itemHeight / density);

        boolean fullBleed = (portrait && area.fullBleedPortrait) || (!portrait && area.fullBleedLandscape);

        // Returns -50000 at once when either scaled side rounds down to 0dp.
        if (tileWidthDp <= 0 || tileHeightDp <= 0) {
            int scoreDiff = -50000;
            addScoreReason(scoreDebug, scoreDiff, "noRoom");
            score += scoreDiff;
            return score;
        }

        final int MIN_ITEM_HEIGHT = 275;

        // This checks the full item height, not the tile. Example: 250dp gives -1000 - 25*10 =
        // -1250.
        if (itemHeightDp < MIN_ITEM_HEIGHT) {
            int scoreDiff = -1000 - ((MIN_ITEM_HEIGHT - itemHeightDp) * 10);
            addScoreReason(scoreDebug, scoreDiff, "too narrow");
            score += scoreDiff;
        }

        Resources currentResources = FlipboardApplication.instance.getResources();
        DisplayMetrics displayMetrics = currentResources.getDisplayMetrics();

        // Roundup pages get a size score here but do not return. The type-specific branch below is
        // added on top of it.
        if (item.isRoundUpPage()) {
            SizeConstraints sizeConstraints = new SizeConstraints();
            sizeConstraints.minWidth = 320;
            sizeConstraints.minHeight = 480;

            score += scoreSize(tileWidthDp, tileHeightDp, sizeConstraints, scoreDebug, item.type);
        }

        if (item.isImage()) {
            if (item.hasDoubleChinAttribution()) { // extra space for attribution
                // 90 * density pixels equals 90dp of height set aside below the image.
                tileHeight -= 90 * density;
            }

            if (item.getStrippedTitle() != null) { // extra room for title
                int textSpace = 0;

                if (FlipboardApplication.instance.isTablet()) {
                    // textSpace holds a dimension resource id, not a size. It is turned into
                    // pixels just below.
                    textSpace = R.dimen.section_item_text_normal;
                } else {
                    textSpace = R.dimen.section_status_text_small;
                }

                int textSpaceSize = FlipboardApplication.instance.getResources().getDimensionPixelSize(
                        textSpace);

                // Estimate the number of characters that can fit in this box
                int maxChars = (int) (tileWidth * 1.8 / textSpaceSize);
                tileHeight -= textSpaceSize *
                        (int) Math.ceil((float) item.getStrippedTitle().length() / maxChars);
            }

            if (item.getPrimaryItem().getPlainText() != null) { // extra room for attribution body
                int textSpaceSize = FlipboardApplication.instance.getResources().getDimensionPixelSize(
                        R.dimen.attribution_status_body);

                // Estimate the number of characters that can fit in this box
                int maxChars = (int) (tileWidth * 1.8 / textSpaceSize);
                tileHeight -= textSpaceSize *
                        (int) Math.ceil((float) (item.getPrimaryItem().getPlainText().length()) / maxChars);
            }

            // A full-bleed area gains 250 and gets 54dp of height back. This runs after the text
            // deductions.
            if (fullBleed && item.canShowFullBleedImage(width, height)) {
                addScoreReason(scoreDebug, 250, "full");
                score += 250;
                tileHeight += 54 * density; // extra height for full-bleed items
            }

            // The image is judged against the pixel tile that is left after the text space has
            // been taken away.
            score += imageScore(item, tileWidth, tileHeight, scoreDebug);
            return score;
        }else if (item.isPost()) {
        }else if (item.isVideo()) {
            SizeConstraints sizeConstraints = new SizeConstraints();
            sizeConstraints.minWidth = 300;
            sizeConstraints.minHeight = 450;
            sizeConstraints.maxWidth = 450;
            sizeConstraints.maxHeight = 600;

            score += scoreSize(tileWidthDp, tileHeightDp, sizeConstraints, scoreDebug, item.type);
            return score;
        }else if (item.isAudio()) {
            SizeConstraints sizeConstraints = new SizeConstraints();
            sizeConstraints.minWidth = 300;
            sizeConstraints.minHeight = 450;
            sizeConstraints.maxWidth = 450;
            sizeConstraints.maxHeight = 600;

            score += scoreSize(tileWidthDp, tileHeightDp, sizeConstraints, scoreDebug, item.type);
            return score;
        }else if (item.isSection()) {
            SizeConstraints sizeConstraints = new SizeConstraints();
            sizeConstraints.minWidth = 300;
            sizeConstraints.minHeight = FlipboardApplication.instance.isTablet() ? 500 : 450;
            sizeConstraints.maxWidth = 450;
            sizeConstraints.maxHeight = 600;

            score += scoreSize(tileWidthDp, tileHeightDp, sizeConstraints, scoreDebug, item.type);
            return score;
        }else if (item.isProfileMagazineCarousel()) {
            // The carousel is accepted only in the top-left area, at x 0 and y 0.
            if (area.x != 0 || area.y != 0) {
                return -10000;
            }
            return 10000;
        }else if (item.isNativeAd()) {
            // The score is replaced with the score of the referred item in the same area plus 100.
            // This drops the score built up so far, but the recursive call applies the same height
            // penalty again. refersTo must be non-null.
            int baseScore = 100 + scoreItem(itemWidth, itemHeight, area, section, item.refersTo, portrait, scoreDebug);
            score = baseScore;
            addScoreReason(scoreDebug, 100, "native ad");

            // Example: a 250dp tile loses (250-290)*50 = 2000.
            if (tileHeightDp < 290) {
                int scoreDiff = (tileHeightDp - 290) * 50;
                score += scoreDiff;
                addScoreReason(scoreDebug, scoreDiff, "tooSmall nativeAd");

            }
            return score;
        }else if (item.isRateMe()) {
            SizeConstraints sizeConstraints = new SizeConstraints();
            sizeConstraints.minWidth = 360;
            sizeConstraints.minHeight = 310;
            sizeConstraints.maxWidth = 600;
            sizeConstraints.maxHeight = 380;

            score += scoreSize(tileWidthDp, tileHeightDp, sizeConstraints, scoreDebug, item.type);
            return score;
        }else if (item.isPromotedVideo()) {
            SizeConstraints sizeConstraints = new SizeConstraints();
            sizeConstraints.minWidth = 300;
            sizeConstraints.minHeight = 450;
            sizeConstraints.maxWidth = 450;
            sizeConstraints.maxHeight = 600;

            score += scoreSize(tileWidthDp, tileHeightDp, sizeConstraints, scoreDebug, item.type);
            return score;
        }else{
            addScoreReason(scoreDebug, -10000, "unknown item type");
            score -= 10000;
            return score;
        }

        return score;
    }

    /**
     * Starts from a base of 150. Each dp below a minimum costs 500, and each dp above a maximum
     * costs 50. Example with the video limits: a 280x700 tile scores 150 - 20*500 - 100*50 =
     * -14850, while a 350x500 tile keeps 150. Any limit that is left unset stays 0.
     */
    public static int scoreSize(int tileWidthDp, int tileHeightDp, SizeConstraints sizeConstraints, StringBuilder scoreDebug, String source) {
        int score = 0;

        int restScore = 150;
        score += restScore;
        addScoreReason(scoreDebug, restScore, source + "-base");

        if (tileWidthDp < sizeConstraints.minWidth) {
            int scoreDiff = (tileWidthDp - sizeConstraints.minWidth) * 500;
            addScoreReason(scoreDebug, scoreDiff, "tooNarrow");
            score += scoreDiff;
        } else if (tileWidthDp > sizeConstraints.maxWidth) {
            int scoreDiff = (sizeConstraints.maxWidth - tileWidthDp) * 50;
            addScoreReason(scoreDebug, scoreDiff, "tooWide");
            score += scoreDiff;
        }

        if (tileHeightDp < sizeConstraints.minHeight) {
            int scoreDiff = (tileHeightDp - sizeConstraints.minHeight) * 500;
            addScoreReason(scoreDebug, scoreDiff, "tooShort");
            score += scoreDiff;
        } else if (tileHeightDp > sizeConstraints.maxHeight) {
            int scoreDiff = (sizeConstraints.maxHeight - tileHeightDp) * 50;
            addScoreReason(scoreDebug, scoreDiff, "tooTall");
            score += scoreDiff;
        }

        return score;
    }

    /**
     * Returns true for an empty list.
     */
    public boolean allItemsOfType(String type) {
        for (FeedItem item : items) {
            if (!item.isType(type)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Tile size limits in dp, used by scoreSize. Any field that is not assigned stays 0.
     */
    public static class SizeConstraints {
        public int minWidth;
        public int minHeight;
        public int maxWidth;
        public int maxHeight;
    }

    /**
     * franchiseMeta.item must be non-null whenever franchiseMeta is set.
     */
    @Override public String toString() {
        StringBuilder builder = new StringBuilder(template.name);
        builder.append("franchise: ").append(franchiseMeta != null ? franchiseMeta.item.id : "none");
        int i = 0;
        for (FeedItem item : items) {
            builder.append("\tItem ").append(++i).append(": ");
            builder.append(item.type).append(", ");
            builder.append(ItemDisplayUtil.getDisplayTitle(item)).append(", ");
            builder.append(item.id);
        }
        return builder.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes only the template name, the item ids, the section id and some flags, because the
     * Parcel constructor looks the objects up again. The one exception is a pagebox item, which is
     * written out in full as a string. If there are several, the last one wins. Null items and
     * items without a type are skipped, which leaves null entries at the end of ids.
     */
    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        Bundle bundle = new Bundle();
        bundle.putString("template", template.name);
        int count = 0;
        String[] ids = new String[items.size()];
        for (FeedItem item : items) {
            if (item != null && item.type != null) {
                ids[count++] = item.id;
                if (item.isPagebox()) {
                    bundle.putString("pageboxItem", item.toString());
                }
            }
        }
        bundle.putStringArray("itemIds", ids);
        bundle.putInt("score", score);
        if (section != null) {
            bundle.putString("sectionId", section.getRemoteId());
        }
        if (pagebox != null) {
            bundle.putString("pagebox", pagebox.toString());
        }
        if (franchiseMeta != null) {
            bundle.putBundle("franchiseMeta", franchiseMeta.toBundle());
        }
        bundle.putBoolean("key_is_home_feed_cover", homeFeedCover);
        if (type != null) {
            bundle.putString("type", type.name());
        }
        dest.writeBundle(bundle);
    }

    /**
     * A group is complete only when it has no null item and its item count exactly matches the
     * template's item count. A greedy group that stopped early fails this check.
     */
    public boolean isComplete() {
        for (FeedItem item : items) {
            if (item == null) {
                return false;
            }
        }

        return template != null && items.size() == template.getNumberOfItems();
    }

    /**
     * Wraps the pagebox alone in a synthetic "pagebox" item whose id and groupId are the pagebox's
     * groupId. The pagebox and its hints must be non-null.
     */
    public Group(Section section, SidebarGroup pagebox) {
        this.template = Grouper.getOneUpTemplate();
        this.section = section;
        this.pagebox = pagebox;
        this.pageboxAdded = true;
        this.type = Type.REGULAR;
        FeedItem item = new FeedItem();
        item.type = "pagebox";
        item.groupId = item.id = pagebox.groupId;
        item.sidebarType = pagebox.getPageboxHints().type;
        List<FeedItem> items = JavaUtil.listOf(item);
        this.items = new ArrayList<>(items);
        adAsset = null;
    }

    /**
     * Adds 10 to the score for each child in item.items. Example: an item with 4 children starts
     * at 40.
     */
    public Group(Section section, SectionPageTemplate template, FeedItem item, Type type) {
        this.template = template;
        items = Collections.singletonList(item);
        if (item.items != null) {
            score += item.items.size() * 10;
        }
        this.section = section;
        this.pagebox = null;
        this.type = type;
        this.franchiseMeta = null;
        this.needsRefresh = false;
        adAsset = null;
    }

    /**
     * Example: three items start the score at 30.
     */
    public Group(Section section, SectionPageTemplate template, List<FeedItem> items, Type type) {
        this.template = template;
        this.items = new ArrayList<>(items);
        if (items != null) {
            score += items.size() * 10;
        }
        this.section = section;
        this.pagebox = null;
        this.type = type;
        this.franchiseMeta = null;
        adAsset = null;
    }

    public Group(Section section, SectionPageTemplate template, List<FeedItem> items, SidebarGroup pagebox) {
        this.template = template;
        this.section = section;
        this.adAsset = null;
        this.pagebox = pagebox != null && pagebox.getPageboxHints() != null && !SectionFragment.pageboxTypes.contains(pagebox.getPageboxHints().type) ? null : pagebox;
        this.type = Type.REGULAR;
        this.franchiseMeta = null;
        this.items = new ArrayList<>(items);
    }

    public Group(Section section, SectionPageTemplate template, List<FeedItem> items) {
        this.template = template;
        this.section = section;
        this.adAsset = null;
        this.pagebox = null;
        this.type = Type.REGULAR;
        this.franchiseMeta = null;
        this.items = new ArrayList<>(items);
    }

    /**
     * For each area of the template it picks the highest-scoring item that has not been used yet.
     * For a DaV template's first area it instead takes the first post-page item it finds. A
     * pagebox can also claim an area. Each area's best score is added to score. If some area ends
     * with nothing, it stops early and sets score to -100000.
     */
    public Group(Section section, SectionPageTemplate whichTemplate, List<FeedItem> itemList, SidebarGroup pagebox, boolean portrait, int screenWidth, int screenHeight, boolean areaPermissions) {
        this.template = whichTemplate;
        this.section = section;
        this.adAsset = null;
        this.pagebox = pagebox != null && pagebox.getPageboxHints() != null && !SectionFragment.pageboxTypes.contains(pagebox.getPageboxHints().type) ? null : pagebox;
        this.type = Type.REGULAR;
        this.franchiseMeta = null;
        this.items = new ArrayList<>(20);
        Set<String> addedItems = new HashSet<>(items.size());
        List<SectionPageTemplate.Area> allAreas = new ArrayList<>(template.getAreas(portrait));
        // The loop below indexes itemList by area when areaPermissions is set, so it uses the list
        // returned by GroupKt.ensureItems.
        itemList = GroupKt.ensureItems(this, itemList, allAreas.size());

        //iterate the areas
        for (int currIndex = 0; currIndex < allAreas.size(); currIndex += 1) {

            // On DaV templates, the first item with isShowPostPage takes area 0 with +500000, and
            // the scoring for that area is skipped.
            if (template.name.equals("Top 2 DaV") || template.name.equals("Top 3 DaV")) {
                if (currIndex == 0) {
                    boolean topPrioItemAdded = false;
                    for (FeedItem item : itemList) {
                        if (item.isShowPostPage()) {
                            this.items.add(item);
                            this.score += 500000;
                            addedItems.add(item.id);
                            topPrioItemAdded = true;
                            break;
                        }
                    }
                    if (topPrioItemAdded) {
                        continue;
                    }
                }
            }

            SectionPageTemplate.Area area = allAreas.get(currIndex);

            int scoredMax = Integer.MIN_VALUE;
            FeedItem critical = null;

            // With areaPermissions only the item at the area's own index is tried. Otherwise every
            // item in the list is a candidate.
            int j = areaPermissions ? currIndex : 0; // try only the item in the same index if we're checking area permissions, and try all items otherwise
            int k = areaPermissions ? currIndex + 1 : itemList.size(); // try only the item in the same index if we're checking area permissions, and try all items otherwise

            int currPrio = 0;
            // currPrio is i's offset from j. Without areaPermissions this is the item's list
            // position, so in enumerated or nytimes sections an item placed away from its own
            // position loses 10000.
            for (int i = j; i < k; i += 1, currPrio += 1) {
                FeedItem item = itemList.get(i);
                //skip an already added item
                if (item == null || item.isAlbum() || item.isGroup() || addedItems.contains(item.id)) {
                    continue;
                }

                int itemScore = 0;
                // A pinned notification is kept off single-area templates.
                if (allAreas.size() == 1 && item.pinnedNotification) {
                    itemScore -= 50000;
                }

                if (section.getTocSection().enumerated || (section.getContentService() != null && section.getContentService().equals("nytimes"))) {
                    if (currIndex != currPrio) {
                        itemScore -= 10000;
                    }
                }

                // Enumerated sections skip the fit scoring, so only the order penalty above
                // decides the choice.
                if (!section.getTocSection().enumerated){
                    itemScore += scoreItemInArea(screenWidth, screenHeight, template, currIndex, section, item, portrait, null);
                }

                // The first candidate is always taken. After that only a strictly higher score
                // replaces it, so on a tie the earlier item wins.
                if (critical == null || scoredMax < itemScore) {
                    scoredMax = itemScore;
                    critical = item;
                }
            }

            // Pagebox calculation
            if (this.pagebox != null && !pageboxAdded) {

                // Example: an area at x 0.5 with width 0.5 gets +20000 for not being at x 0 and
                // +20000 for reaching the right edge, 40000 in total. A pageboxList tile of
                // 400x600dp has no further penalties, so it beats a typical item score such as
                // 1428.
                int areaDimensionScore = 0;
                if (area.x == 0) { // Make sure pagebox only shows up to the right of something
                    areaDimensionScore -= 10000;
                }else{
                    areaDimensionScore += 20000;
                }

                if ((area.x + area.width) > .95) { // Definitely show pagebox on the right
                    areaDimensionScore += 20000;
                }

                // Tile size in dp, without prominence scaling
                Resources resources = FlipboardApplication.instance.getResources();
                float density = resources.getDisplayMetrics().density;
                // Unlike scoreItem, no prominence scale is applied here.
                int tileWidthDp = (int) (area.width * screenWidth / density);
                int tileHeightDp = (int) (area.height * screenHeight / density);

                if (this.pagebox.getPageboxHints() != null && "pageboxList".equals(this.pagebox.getPageboxHints().type)) {
                    final int MIN_PAGEBOX_WIDTH = 300;
                    // Don't display if too narrow
                    if (tileWidthDp < MIN_PAGEBOX_WIDTH) {
                        areaDimensionScore -= 30000;
                    }

                    // Or too wide
                    if (tileWidthDp > 500) {
                        areaDimensionScore -= 30000;
                    }

                    final int MIN_PAGEBOX_HEIGHT = 500;
                    // Don't display if too short
                    if (tileHeightDp < MIN_PAGEBOX_HEIGHT) {
                        areaDimensionScore -= 60000;
                    }

                    // Or too tall
                    if (tileHeightDp > 900) {
                        areaDimensionScore -= 10000;
                    }
                }else{
                    // Pageboxes that are not lists need a tile area between 150000 and 450000
                    // square dp.
                    if (tileWidthDp * tileHeightDp < 150000) {
                        areaDimensionScore -= 50000;
                    }

                    if (tileWidthDp * tileHeightDp > 450000) {
                        areaDimensionScore -= 50000;
                    }
                }

                // The pagebox replaces the best item only if it scores strictly higher.
                // pageboxAdded then stops any later area from adding a second one.
                if (areaDimensionScore > scoredMax) { // Put pagebox in groups if it scores better than the best item
                    critical = new FeedItem();
                    critical.type = "pagebox";
                    critical.groupId = critical.id = this.pagebox.groupId;
                    critical.sidebarType = this.pagebox.getPageboxHints() != null ? this.pagebox.getPageboxHints().type : null;
                    pageboxAdded = true;
                    scoredMax = areaDimensionScore;
                }
            }

            // The items already added stay in the list, so isComplete reports false for this
            // group.
            if (critical == null) {
                score = -100000;
                return;
            }

            // Caps each area's contribution at -100000. A near-minimum score from scorePost
            // therefore cannot dominate the sum.
            score += Math.max(-100000, scoredMax);
            items.add(critical);
            // Records the id so later areas skip this item. For a pagebox the id recorded is the
            // pagebox's groupId.
            addedItems.add(critical.id);
        }
    }

    public boolean isRegular() {
        return !homeFeedCover && !isSectionCover();
    }

    public boolean isPageboxAdded() {
        return pageboxAdded;
    }

    public boolean isSectionCover() {
        return type == Type.SECTION_COVER;
    }

    public void setFranchiseMeta(GroupFranchiseMeta franchiseMeta) {
        this.franchiseMeta = franchiseMeta;
    }

    public static final Parcelable.Creator<Group> CREATOR = new Parcelable.Creator<Group>() {
        @Override
        public Group createFromParcel(@NonNull Parcel source) {
            return new Group(source);
        }

        @Override
        public Group[] newArray(int size) {
            return new Group[size];
        }
    };

    public int getScore() {
        return score;
    }

    /**
     * Reverses writeToParcel. The template is found by name and the section by id among the
     * current user's sections. If the section is not found, items stays empty. The saved pagebox
     * item is used for the first id that the section cannot resolve. Its key is then removed, so
     * any later misses add null. A home feed cover reloads the cached cover page. The ad asset and
     * the other cover items are not restored.
     */
    public Group(Parcel parcel) {
        this.franchiseMeta = null;
        Bundle bundle = parcel.readBundle();
        String typeName = bundle.getString("type");
        this.type = typeName != null ? Type.valueOf(typeName) : Type.REGULAR;
        this.template = FlipboardApplication.instance.findTemplateByName(bundle.getString("template"));
        String sectionId;
        String[] itemIds = bundle.getStringArray("itemIds");
        this.items = new ArrayList<>(itemIds.length);
        sectionId = bundle.getString("sectionId");
        this.section = FlipboardManager.instance.getUser().findSectionById(sectionId);
        if (section != null) {
            for (String itemId : itemIds) {
                FeedItem item = section.findItemById(itemId);
                if (item == null) {
                    String pageboxItem = bundle.getString("pageboxItem");
                    if (pageboxItem != null) {
                        item = JsonSerializationWrapper.readFromString(pageboxItem, FeedItem.class);
                    }
                    bundle.remove("pageboxItem");
                }
                this.items.add(item);
            }
        }
        this.score = bundle.getInt("score");
        String pageboxString = bundle.getString("pagebox");
        this.pagebox = pageboxString != null ? JsonSerializationWrapper.readFromString(pageboxString, SidebarGroup.class) : null;
        Bundle franchiseMetaBundle = bundle.getBundle("franchiseMeta");
        if (franchiseMetaBundle != null) {
            this.franchiseMeta = GroupFranchiseMeta.fromBundle(franchiseMetaBundle);
        }
        this.homeFeedCover = bundle.getBoolean("key_is_home_feed_cover");
        if (homeFeedCover) {
            coverPageItem = new CoverPageDataProvider().getCachedCoverPage();
        }
        adAsset = null;

    }

    public enum Type {
        REGULAR, SECTION_COVER, GIFT_COVER, LOADING, PROFILE_COVER, REFRESH, AD
    }
}
