/*
 * Static helpers that turn feed items into what section and cover views show: they rank items for
 * covers, blur and scale bitmaps with RenderScript, build letter avatars and edge gradients, and
 * compose bylines, attributions, titles and linked social text. Cover picking runs pickBestItem
 * over computeCoverScore, which itself calls canShowOnCover, while getTopTwoItems ranks posts that
 * pass isCoverCandidate by computeSortScore. Attribution text is layered: getAuthorAttribution
 * falls back to getAuthorOrSourceText, which relies on getSourceName, which in turn falls back to
 * getDomainFromUrl. Gradient drawables are shared between callers through the static
 * drawableCache, keyed by a hash of their arguments.
 */
package flipboard.gui.section;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.LruCache;
import android.view.Gravity;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.amulyakhare.textdrawable.TextDrawable;

import flipboard.app.FlipboardApplication;
import flipboard.cn.R;
import flipboard.gui.section.cover.Contributor;
import flipboard.model.Commentary;
import flipboard.model.FeedItem;
import flipboard.model.FeedSectionLink;
import flipboard.model.Image;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.toolbox.AndroidUtil;
import flipboard.toolbox.Format;
import flipboard.toolbox.HashUtil;
import flipboard.toolbox.HttpUtil;
import flipboard.toolbox.JavaUtil;
import flipboard.util.FLTextUtil;
import flipboard.util.FlipboardUtil;
import flipboard.util.TimeUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ItemDisplayUtil {

    /**
     * Palette of six opaque colours that getColorForHash indexes by a name's hash, so the same
     * name gets the same avatar background every time.
     */
    public static final int[] avatarColors = new int[] {
            Color.argb(0xff, 0xe1, 0x16, 0x19),
            Color.argb(0xff, 0x10, 0x6e, 0xb6),
            Color.argb(0xff, 0x0d, 0x74, 0x2b),
            Color.argb(0xff, 0xfd, 0x6f, 0x2d),
            Color.argb(0xff, 0x9f, 0xc2, 0x44),
            Color.argb(0xff, 0x86, 0x0a, 0x60)
    };

    /**
     * Ranks posts that pass isCoverCandidate by computeSortScore and keeps the two highest in one
     * pass, with the best in slot 0; group entries are flattened so each child is scored on its
     * own.
     */
    public static FeedItem[] getTopTwoItems(List<FeedItem> items, Section section, FeedItem packageCover) {
        FeedItem[] topItems = new FeedItem[2];
        int bestScore = Integer.MIN_VALUE;
        int secondScore = Integer.MIN_VALUE;

        // Positions start at 1, grow once per group child and once more after every top-level
        // entry, so a leading group of two children uses 1 and 2 and the next entry gets 4.
        int i = 1;
        for (FeedItem item : items) {
            if (item.isGroup()) {
                for (FeedItem groupItem : item.items) {
                    if (isCoverCandidate(groupItem, packageCover, section)) {
                        int score = computeSortScore(groupItem, i);
                        // Using >= means a tie moves the later item into first place and demotes
                        // the previous best to second.
                        if (score >= bestScore) {
                            topItems[1] = topItems[0];
                            topItems[0] = groupItem;
                            secondScore = bestScore;
                            bestScore = score;
                        } else if (score >= secondScore) {
                            topItems[1] = groupItem;
                            secondScore = score;
                        }
                    }
                    i++;
                }
            } else {
                if (isCoverCandidate(item, packageCover, section)) {
                    int score = computeSortScore(item, i);
                    if (score >= bestScore) {
                        topItems[1] = topItems[0];
                        topItems[0] = item;
                        secondScore = bestScore;
                        bestScore = score;
                    } else if (score >= secondScore) {
                        topItems[1] = item;
                        secondScore = score;
                    }
                }
            }
            i++;
        }

        // Either slot stays null when fewer than two posts qualify.
        return topItems;
    }

    /**
     * Scores at most numItemsToShow positions, counting group children one by one, and keeps the
     * highest computeCoverScore; the strict > keeps the earliest of equal scores.
     */
    public static FeedItem pickBestItem(String sectionID, List<FeedItem> items, int numItemsToShow) {
        if (items == null || items.isEmpty()) {
            return null;
        }

        FeedItem bestItem = null;
        // Starting at -2 with a strict comparison means items the user hid (score -2) are never
        // chosen, while items canShowOnCover rejects (-1) win only when nothing scores higher.
        int bestScore = -2;

        int i = 0;
        for (FeedItem item : items) {
            if (i >= numItemsToShow) {
                break;
            }
            if (item.isGroup()) {
                for (FeedItem groupItem : item.items) {
                    if (i >= numItemsToShow) {
                        break;
                    }

                    int score = ItemDisplayUtil.computeCoverScore(sectionID, groupItem, i, numItemsToShow);
                    if (score > bestScore) {
                        bestItem = groupItem;
                        bestScore = score;
                    }
                    i++;
                }
            } else {
                int score = ItemDisplayUtil.computeCoverScore(sectionID, item, i, numItemsToShow);
                if (score > bestScore) {
                    bestItem = item;
                    bestScore = score;
                }
                i++;
            }
        }

        // Falls back to the first entry, which may itself be a group, when nothing beat -2 or
        // numItemsToShow allowed no positions.
        if (bestItem == null) {
            bestItem = items.get(0);
        }

        return bestItem;
    }

    @TargetApi(17)
    public static Bitmap blurBitmap(Context context, Bitmap source, int radius,
            boolean scale) {
        Bitmap inputBitmap = source;
        if (scale) {
            // Downscales by 25/radius; null means the scaled size collapsed to zero or scaling
            // threw.
            inputBitmap = scaleBitmap(source, inputBitmap.getWidth(), inputBitmap.getHeight(), radius);

            // No need to create a bitmap of 0 width or height
            if (inputBitmap == null) {
                return null;
            }
            // ScriptIntrinsicBlur accepts radii only up to 25, so the smaller copy is blurred at
            // 25 instead; e.g. radius 50 on a 400x200 source blurs a 200x100 copy.
            radius = 25;
        }
        RenderScript rs = RenderScript.create(context);

        Allocation input = Allocation.createFromBitmap(rs, inputBitmap, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
        Allocation output = Allocation.createTyped(rs, input.getType());

        ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        script.setRadius(radius);
        script.setInput(input);
        script.forEach(output);

        // The result overwrites inputBitmap: without scaling the caller's own source bitmap is
        // modified and returned, with scaling the downscaled copy is returned.
        output.copyTo(inputBitmap);

        // The script and both allocations are destroyed before the RenderScript context they were
        // created from.
        script.destroy();
        output.destroy();
        input.destroy();
        rs.destroy();

        return inputBitmap;
    }

    @SuppressLint("NewApi")
    @Nullable
    public static Bitmap blurBitmapScaled(Context context, Bitmap source, int radius,
            boolean autoscale) {
        // An empty source returns null before any RenderScript work starts.
        if (source.getWidth() < 1 || source.getHeight() < 1) {
            return null;
        }

        // The passed autoscale value is replaced: scaling happens only when the radius is above
        // the intrinsic's limit of 25.
        autoscale = radius > 25;

        return blurBitmap(context, source, radius, autoscale);
    }

    @Nullable
    public static Bitmap scaleBitmap(Bitmap source, int inputWidth, int inputHeight, int radius) {
        // Scale factor is 25/radius; e.g. radius 100 turns 400x300 into 100x75, while truncation
        // to 0 in either dimension returns null.
        float scale = 25.0f / (float) radius;
        int width = (int) ((float) inputWidth * scale);
        int height = (int) ((float) inputHeight * scale);

        if (width < 1 || height < 1) {
            return null;
        }

        Bitmap scaledBitmap = null;
        // A RuntimeException from createScaledBitmap is reported as null instead of propagating.
        try {
            scaledBitmap = Bitmap.createScaledBitmap(source, width, height, true);
        } catch (RuntimeException exception) {
            return null;
        }
        return scaledBitmap;
    }

    /**
     * Later positions start higher, at index*10, then get a multiplier for landscape images and a
     * title penalty; e.g. index 3, aspect ratio 1.5, title of 20 characters gives (int)(30*15) =
     * 450, minus 20 = 430.
     */
    public static int computeSortScore(FeedItem item, int index) {
        int score = index * 10;

        // wide images get a boost proportional to their aspect ratio
        if (item.hasImage()) {
            float aspectRatio = item.getImage().aspectRatio();
            if (aspectRatio > 1f) {
                // Square or portrait images (ratio 1 or below) keep the plain positional score.
                score = (int) (score * (aspectRatio * 10));
            }
        }

        // items without a title are heavily penalized
        if (TextUtils.isEmpty(item.title)) {
            // The 5000 penalty puts untitled items below nearly every titled one.
            score -= 5000;
        } else {
            score -= item.title.length();
        }

        return score;
    }

    public static boolean isCoverCandidate(FeedItem item, FeedItem packageCover, Section section) {
        // Only posts without an image attribution, other than the package cover and not hidden by
        // the user in this section, are ranked.
        return item.isPost() && TextUtils.isEmpty(item.imageAttribution) && !item.equals(packageCover) && !FlipboardManager.instance.getUser().shouldHideItem(item, section.getRemoteId());
    }

    /**
     * Returns -2 for items the user hid, -1 for items canShowOnCover rejects and 0 for position 0;
     * otherwise a pixel-based score no larger than the screen area, so any later showable item
     * with a non-empty image outranks position 0 in pickBestItem.
     */
    public static int computeCoverScore(String sectionID, FeedItem item, int index, int itemCount) {
        if (FlipboardManager.instance.getUser().shouldHideItem(item, sectionID)) {
            return -2;
        }
        if (!canShowOnCover(item)) {
            return -1;
        }
        if (index == 0) {
            return 0;
        }
        int pixels = AndroidUtil.getScreenWidth() * AndroidUtil.getScreenHeight();

        // no more pixels than the screen can show
        pixels = Math.min(pixels, item.getImage().getNumPixels());

        pixels *= 1 - index / itemCount;
        return pixels;
    }

    /**
     * hasImage is checked before any getImage call, so the image checks below never run on an item
     * without an image.
     */
    public static boolean canShowOnCover(FeedItem item) {
        if (item.hideOnCover) {
            return false;
        }
        if (item.nsfw > 0) {
            return false;
        }
        if (!item.canShowOnCover()) {
            return false;
        }
        if (!item.hasImage()) {
            return false;
        }
        if (item.getImage().isGraphic()) {
            return false;
        }
        if (item.getImage().noCrop()) {
            // this item is choosing to get the default background
            return false;
        }

        return true;
    }

    /**
     * Passing Color.WHITE makes the background come from the name's hash.
     */
    public static Drawable createDefaultAvatarDrawable(@NonNull Context context, @Nullable String username, int size) {
        return createAvatarDrawable(context, username, size, Color.WHITE);
    }
    
    /**
     * Creates a drawable used as an avatar
     * 
     * @param name      The name to use in the avatar. This function assumes it is safe to always display the first character of "name"
     * @param size      The width/height in pixels of the drawable
     * @param textColor The background color, or Color.WHITE to pick one from the name's hash
     * @return  The avatar drawable, or the default avatar drawable if name is empty
     */
    public static Drawable createAvatarDrawable(@NonNull Context context, @Nullable String name, int size, @ColorInt int textColor) {
        if (TextUtils.isEmpty(name)) {
            return ContextCompat.getDrawable(context, R.drawable.avatar_default);
        }

        // White can't be chosen as a background: it is the signal to pick a colour from
        // avatarColors by the name's hash.
        int backgroundColor = textColor == Color.WHITE ? getColorForHash(name.hashCode()) : textColor;
        // A corner radius of size/2 on a size-by-size square gives a round badge showing the
        // upper-cased first character.
        return TextDrawable.builder().beginConfig().width(size).height(size).useFont(FlipboardManager.instance.mediumTypeface).endConfig()
                .buildRoundRect(String.valueOf(Character.toUpperCase(name.charAt(0))), backgroundColor, size / 2);
    }

    public static @ColorInt int getColorForHash(int hash) {
        // Index is the absolute hash modulo the palette size; e.g. hash 13 gives index 1 and hash
        // -8 gives index 2.
        return avatarColors[Math.abs(hash) % avatarColors.length];
    }

    /** URL of an author's avatar, whatever service the author comes from; null when there is no image. */
    @Nullable public static String getAuthorImageUrl(@Nullable Image image, @Nullable String service) {
        return image != null ? image.getSmallestAvailableUrl() : null;
    }

    /**
     * Null for zero or negative counts; a count of 1 picks the singular string, larger counts the
     * plural, and both are formatted with the count.
     */
    public static String getPluralCountText(Resources resources, int numItems, int singularID, int pluralID) {
        if (numItems > 0) {
            return Format.format(numItems == 1 ? resources.getString(singularID) : resources.getString(pluralID), numItems);
        }
        return null;
    }

    public static void setTermsOfUseText(TextView view) {
        // The terms format takes two arguments, the configured terms-of-use URL and the
        // privacy-policy URL, and is rendered as HTML links.
        String termsOfUseUrl = FlipboardManager.instance.getConfigSetting().TermsOfUseURLString;
        String privacyPolicyUrl = FlipboardManager.instance.getConfigSetting().PrivacyPolicyURLString;
        FlipboardUtil.setHtmlTextWithLinks(view,
                Format.format(view.getResources().getString(R.string.first_launch_category_picker_terms_format), termsOfUseUrl, privacyPolicyUrl));
    }

    /**
     * Keeps only "contributor"-type commentaries with non-blank names, unless the item hides
     * contributors, moves the current user's entries to the front, then inserts the primary item's
     * author ahead of all; nothing is de-duplicated, so that author can also appear again as a
     * contributor.
     */
    public static @NonNull List<Contributor> getContributors(Section section, FeedItem item) {
        List<Contributor> contributors = new ArrayList<>();
        if (!item.hideContributors && section != null && section.contributors != null) {
            for (Commentary contributor : section.contributors) {
                String authorDisplayName = contributor.authorDisplayName;
                Image authorImage = contributor.authorImage;

                if ("contributor".equals(contributor.type) && !JavaUtil.isBlank(authorDisplayName)) {
                    Contributor thisContributor = new Contributor(authorDisplayName, authorImage);
                    if (FlipboardManager.instance.getUser().uid.equals(contributor.userid)) {
                        // Put the current user's avatar first
                        contributors.add(0, thisContributor);
                    } else {
                        contributors.add(thisContributor);
                    }
                }
            }
        }

        // add main FeedItem contributor first, so they're always on top
        String authorDisplayName = item.getPrimaryItem().authorDisplayName;
        Image authorImage = item.getPrimaryItem().authorImage;

        if (!JavaUtil.isBlank(authorDisplayName)) {
            contributors.add(0, new Contributor(authorDisplayName, authorImage));
        }

        return contributors;
    }

    @Nullable
    public static String getContributorByline(@NonNull List<Contributor> contributors, int numToDisplay) {
        Context context = FlipboardApplication.instance;

        int displayCount = Math.min(numToDisplay, contributors.size());
        // Null when the list is empty or numToDisplay is below 1.
        if (displayCount < 1) {
            return null;
        }

        if (displayCount == 1) {
            return Format.format(context.getString(R.string.toc_magazine_byline),
                    contributors.get(0).name);
        }

        StringBuffer bylines = new StringBuffer();
        int lastIndex = displayCount - 1;
        // some commas when listing more than two authors
        for (int i = 0; i < lastIndex; ++i) {
            bylines.append(contributors.get(i).name);
            // No comma follows the last name written by this loop; the final shown name is added
            // separately below.
            if (i + 1 < lastIndex) {
                bylines.append(", ");
            }
        }

        // Everyone fits, so the last shown name goes into the "and" slot rather than being
        // appended.
        if (contributors.size() <= numToDisplay) {
            return Format.format(context.getString(R.string.section_cover_by_xx_and_x_format),
                    bylines.toString(), contributors.get(lastIndex).name);
        } else {
            // the last author is preceded by a comma, followed by "and n people..."
            bylines.append(", ").append(contributors.get(lastIndex).name);

            // Counts the names left out; exactly one picks the "other person" wording, more pick
            // the "others" wording.
            int leftOverAuthors = contributors.size() - numToDisplay;

            String byLineFormat = leftOverAuthors == 1 ?
                    context.getString(R.string.section_cover_by_x_and_n_other_person_format) :
                    context.getString(R.string.section_cover_by_xx_and_n_others_format);
            return Format.format(byLineFormat, bylines.toString(), leftOverAuthors);
        }
    }

    /**
     * Picks one of four texts: "flipped by author in magazine", the author alone, the flipped-by
     * format with the source domain in the author slot, or the source domain alone; null only for
     * a null item.
     */
    public static CharSequence getSocialCardText(Context context, FeedItem item) {
        if (null == item) {
            return null;
        }

        FeedSectionLink authorSectionLink = item.getAuthorSectionLink();
        FeedSectionLink magazineSectionLink = item.getMagazineSectionLink();
        // Every link that exists is passed to linkify in all four cases, whichever titles appear
        // in the text.
        List<FeedSectionLink> links = new ArrayList<>();
        if (null != authorSectionLink) {
            links.add(authorSectionLink);
        }
        if (null != magazineSectionLink) {
            links.add(magazineSectionLink);
        }
        String author = authorSectionLink == null ? null : authorSectionLink.title;
        String magazine = magazineSectionLink == null ? null : magazineSectionLink.title;
        if (!TextUtils.isEmpty(author) && !TextUtils.isEmpty(magazine)) {
            String title = String.format(context.getResources().getString(R.string.flipped_by_user_in_magazine_format),
                    author, magazine);
            return FLTextUtil.linkifyWithDefaultColor(title, links, null, null, "social_card");
        } else if (!TextUtils.isEmpty(author) && TextUtils.isEmpty(magazine)) {
            String title = author;
            return FLTextUtil.linkifyWithDefaultColor(title, links, null, null, "social_card");
        } else if (TextUtils.isEmpty(author) && !TextUtils.isEmpty(magazine)) {
            String publisher = item.sourceDomain;
            String title = String.format(context.getResources().getString(R.string.flipped_by_user_in_magazine_format),
                    publisher, magazine);
            return FLTextUtil.linkifyWithDefaultColor(title, links, null, null, "social_card");
        } else {
            String title = item.sourceDomain;
            return FLTextUtil.linkifyWithDefaultColor(title, links, null, null, "social_card");
        }
    }

    // no scheme, no www, no api, no m, no image
    @Nullable public static String getDomainFromUrl(String articleURL) {
        articleURL = HttpUtil.getHost(articleURL);
        if (articleURL != null) {
            if (articleURL.startsWith("www.")) {
                articleURL = articleURL.substring(4);
            } else if (articleURL.startsWith("api.")) {
                articleURL = articleURL.substring(4);
            } else if (articleURL.startsWith("m.")) {
                articleURL = articleURL.substring(2);
            } else if (articleURL.startsWith("image.")) {
                articleURL = articleURL.substring(6);
            }

            // Any host containing one of these Flipboard hosts yields null, so callers fall
            // through to other names.
            if (articleURL.contains("cdn.flipboard.com") || articleURL.contains("flipboard.cn") ||
                    articleURL.contains("flip.it")
                    || articleURL.contains("rss-cdn.flipchina.cn")
                    ) {
                return null;
            }
            return articleURL;
        }
        return null;
    }

    /**
     * Uses the image's URL, else the icon64OpaqueURL of the section's configured service; the
     * "flipboard" section id gets no icon fallback and stays null.
     */
    @Nullable public static String getCoverImageUrl(Image image, String sectionId) {
        String imageUrl = null;
        if (image != null) {
            imageUrl = image.getImage();
        }
        if (imageUrl == null && sectionId != null) {
            if (!sectionId.equals("flipboard")) {
                imageUrl = FlipboardManager.instance.getConfigService(sectionId).icon64OpaqueURL;
            }
        }
        return imageUrl;
    }

    /**
     * Builds a rectangle that fades from transparent to the given colour towards the edge named by
     * gravity, using features colour stops; equal arguments return the cached instance.
     */
    public static Drawable getGradientDrawable(final @ColorInt int color, int features, final int gravity) {
        int[] hash = new int[] {
                color,
                features,
                gravity
        };
        // Hashes the raw arguments before features is clamped, so features 0, 1 and 2 make
        // separate cache entries holding equal gradients.
        int key = HashUtil.hash(hash);
        Drawable entry = drawableCache.get(key);
        if (entry != null) {
            return entry;
        }

        // At least two stops, which also keeps the divisor features - 1 above zero in the loop.
        features = Math.max(features, 2);
        final PaintDrawable drawable = new PaintDrawable();
        drawable.setShape(new RectShape());
        final int[] colors = new int[features];
        final int r = Color.red(color);
        final int g = Color.green(color);
        final int b = Color.blue(color);
        final int a = Color.alpha(color);
        for (int i = 0; i < features; ++i) {
            float r2 = (float) i / (features -1);
            // Alpha follows a cubic ramp from the first stop to the last; e.g. 3 stops with alpha
            // 255 get alphas 0, 31 and 255.
            float a2 = (float) Math.pow(r2, 3.0f);
            float alpha = a * JavaUtil.clampFloat(0f, 1f, a2);
            colors[i] = Color.argb((int) alpha, r, g, b);
        }

        float ox = 0, oy = 0, px = 0, py = 0;

        // Only the relative START and END values match this mask, so plain LEFT or RIGHT leave x
        // at 0; START puts the opaque end at the left edge, END at the right.
        switch (gravity & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK) {
            case Gravity.START:
                ox = 1f;
                break;
            case Gravity.END:
                px = 1f;
                break;
        }
        // TOP puts the opaque end at the top edge, BOTTOM at the bottom; with no matching gravity
        // both endpoints stay at 0 on that axis.
        switch (gravity & Gravity.VERTICAL_GRAVITY_MASK) {
            case Gravity.TOP:
                oy = 1f;
                break;
            case Gravity.BOTTOM:
                py = 1f;
                break;
        }

        final float ox2 = ox, px2 = px, oy2 = oy, py2 = py;
        // The shader is rebuilt for each new size, scaling the 0/1 endpoints to the drawable's
        // width and height.
        drawable.setShaderFactory(new ShapeDrawable.ShaderFactory() {
            @Override
            public Shader resize(int width, int height) {
                return new LinearGradient(ox2 * width, oy2 * height, px2 * width, py2 * height,
                            colors, null, Shader.TileMode.CLAMP);
            }
        });

        drawableCache.put(key, drawable);
        return drawable;
    }

    /**
     * Holds up to 10 drawables, evicting the least recently used; a cached instance is handed to
     * every caller whose arguments hash to its key.
     */
    public static final LruCache<Integer, Drawable> drawableCache = new LruCache<>(10);

    public static String getImageHost(Image image) {
        String imageHost = null;

        // Returns the first non-null domain among the image's URLs, or null when none qualifies.
        for (String absUrl : image.getUrls()) {
            imageHost = ItemDisplayUtil.getDomainFromUrl(absUrl);
            if (null != imageHost) {
                break;
            }
        }
        return imageHost;
    }

    /**
     * Applies the medium typeface to the first spanLengthBasedOnOriginal characters; text shorter
     * than that comes back without any span.
     */
    public static SpannableString getTypefaceSpannable(CharSequence text, int spanLengthBasedOnOriginal) {
        SpannableString sbuf = new SpannableString(text);
        if (text.length() < spanLengthBasedOnOriginal) {
            return sbuf;
        }
        FlipboardManager fm = FlipboardManager.instance;
        sbuf.setSpan(new FLTextUtil.FLTypefaceSpan(fm.mediumTypeface), 0, spanLengthBasedOnOriginal, 0);
        return sbuf;
    }

    @Nullable public static CharSequence getAuthorOrSourceText(@NonNull FeedItem item) {
        // The author name counts only when author attribution is enabled, and is dropped when it
        // equals the source name ignoring case; with both, the attribution format is used and the
        // source part gets the medium typeface, the source alone also gets it, and with neither
        // the result is null.
        String sourceDisplayName = getSourceName(item);
        CharSequence authorName = item.authorDisplayName;
        boolean usingSourceName = sourceDisplayName != null;
        boolean usingAuthorName = ItemDisplayUtil.isAuthorAttributionEnabled() && authorName != null;

        if (usingSourceName && usingAuthorName && item.authorDisplayName.equalsIgnoreCase(sourceDisplayName)) {
            usingAuthorName = false;
        }

        if (usingAuthorName) {
            if (usingSourceName) {
                Resources res = FlipboardApplication.instance.getResources();
                authorName = ItemDisplayUtil.getTypefaceSpannable(
                        String.format(res.getString(R.string.publisher_author_attribution_format), sourceDisplayName, authorName),
                        sourceDisplayName.length());
            }
        } else if (usingSourceName) {
            authorName = ItemDisplayUtil.getTypefaceSpannable(sourceDisplayName, sourceDisplayName.length());
        } else {
            authorName = null;
        }

        return authorName;
    }

    /**
     * Returns the contributor of a post.
     * Example text: "The Awl", "flipboard.com"
     */
    public static String getAuthorName(FeedItem item) {
        // Order of preference: the author link's title, then getSourceName, then the item's author
        // display name.
        FeedSectionLink authorLink = item.getAuthorSectionLink();
        String authorName = null;

        if (authorLink != null && authorLink.title != null) {
            authorName = authorLink.title;
        } else {
            authorName = getSourceName(item);
        }

        if (null == authorName) {
            authorName = item.getAuthorDisplayName();
        }

        return authorName;
    }

    /**
     * Returns the attribution of a post. It's intended to name the original creator of the post.
     * Example text: "The Verge", "Vimeo Staff Pick", "xkcd"
     */
    @Nullable public static String getSourceName(@NonNull FeedItem item) {
        // A user-type author link in first position wins through its referring text, unless that
        // text contains the Flipboard CDN host.
        if (item.sectionLinks != null && !item.sectionLinks.isEmpty()) {
            FeedSectionLink firstLink = item.sectionLinks.get(0);
            // Some sectionLinks will have authorship details, in which case
            // we want to return those. We know this is the case when there's both
            // an authorship sectionlink, and the user's displayName
            if (firstLink.isAuthor()) {
                if (firstLink.linkType != null && firstLink.linkType.equals("user") &&
                        firstLink.referringText != null && !firstLink.referringText.contains("cdn.flipboard.com")) {
                    return firstLink.referringText;
                }
            }
        }

        // Next comes the host display name under the same CDN check, then the domain of sourceURL,
        // else null.
        if (item.hostDisplayName != null && !item.hostDisplayName.contains("cdn.flipboard.com")) {
            return item.hostDisplayName;
        }

        String articleURL = item.sourceURL;
        String domain = ItemDisplayUtil.getDomainFromUrl(articleURL);
        if (domain != null) {
            return domain;
        }

        return null;
    }

    public static String getCoverPhotoAttribution(@NonNull FeedItem item) {
        String attribution = null;
        // Prefers the main item's source name, then the cover image's own attribution, then its
        // host.
        if (item.mainItem != null) {
            attribution = getSourceName(item.mainItem);
        }

        if (attribution == null) {
            Image coverImage = item.getCoverImage();
            if (coverImage != null) {
                attribution = coverImage.attribution;
                if (attribution == null) {
                    attribution = getImageHost(coverImage);
                }
            }
        }

        // Only a non-blank attribution goes into the format; null or blank comes back as it is.
        if (!JavaUtil.isBlank(attribution)) {
            return Format.format(FlipboardApplication.instance.getResources()
                    .getString(R.string.section_cover_photo_attribution_format), attribution);
        }
        return attribution;
    }

    /**
     * Drops the author name when it and getAuthorName's result contain one another, e.g. author
     * "Staff" with attribution "Staff Writers"; otherwise it is joined before the excerpt with a
     * bullet, or stands alone without an excerpt.
     */
    @Nullable public static String getExcerptWithAuthor(@NonNull FeedItem item) {
        String excerpt = item.getStrippedExcerptText();
        String authorName = item.authorDisplayName;
        String title = getAuthorName(item);

        if (title != null && authorName != null && (title.contains(authorName) || authorName.contains(title))) {
            authorName = null;
        }

        if (authorName != null) {
            if (excerpt != null) {
                excerpt = authorName + " \u2022 " + excerpt;
            } else {
                excerpt = authorName;
            }
        }

        return excerpt;
    }

    @Nullable public static String getDisplayTitle(@NonNull FeedItem item) {
        String title = null;

        // Section covers never get a title; otherwise the order is non-blank title, primary item's
        // plain text, stripped excerpt, then first URL, with null when all are missing.
        if (!item.isSectionCover()) {
            if (!JavaUtil.isBlank(item.title)) {
                title = item.title;
            } else {
                FeedItem primaryItem = item.getPrimaryItem();

                if (primaryItem != null) {
                    String text = primaryItem.getPlainText();
                    if (!JavaUtil.isBlank(text)) {
                        title = text;
                    }
                }

                if (title == null && !JavaUtil.isBlank(item.getStrippedExcerptText())) {
                    title = item.getStrippedExcerptText();
                }

                if (title == null) {
                    // fall back to the item's first URL
                    if (item.urls != null && !item.urls.isEmpty()) {
                        title = item.urls.get(0);
                    }
                }
            }
        }
        return title;
    }

    public static @ColorInt int getAttributionColor(Context context, boolean hasCover) {
        // White text over a cover image, the grey attribution colour otherwise.
        return context.getResources().getColor(hasCover? R.color.white : R.color.grey_text_attribution);
    }

    public static @Nullable CharSequence getReasonText(FeedItem item, Section section, String usageId, boolean fromPackage) {
        // Only the reason's first section link is used, so reason.sectionLinks must hold at least
        // one; null when that link leads to the section already shown.
        if (item.hasReason()) {
            FeedItem.Note reason = item.reason;
            final String text = reason.text;
            final FeedSectionLink link = reason.sectionLinks.get(0);
            if (!section.isSection(link)) {
                // Without reason text, the link's referring text is shown instead.
                return FLTextUtil.linkifyForTheme(text != null?text:link.referringText, Collections.singletonList(link), section, item.flintAd, usageId, fromPackage);
            }
        }
        return null;
    }

    public static @Nullable CharSequence getMagazineLinkText(FeedItem item, Section section, String usageId, @ColorInt int color, boolean fromPackage, boolean alwaysShow) {
        String service = item.service;
        // Only items whose service is "flipboard" get a magazine link.
        if (service != null && service.equals("flipboard")) {
            FeedSectionLink firstLink = item.getMagazineSectionLink();
            if (firstLink != null &&
                    (!section.isSection(firstLink) || alwaysShow)) {
                final String title = firstLink.title;
                // alwaysShow bypasses the current-section check and links with the explicit colour
                // instead of the theme's.
                if (alwaysShow) {
                    return FLTextUtil.linkifyText(title, Collections.singletonList(firstLink), section, item.flintAd, usageId, color);
                }
                return FLTextUtil.linkifyForTheme(title, Collections.singletonList(firstLink), section, item.flintAd, usageId, fromPackage);
            }
        }
        return null;
    }

    /**
     * Fixed to false; getAuthorOrSourceText and getAuthorAttribution check it before adding an
     * author's display name.
     */
    public static boolean isAuthorAttributionEnabled() {
        return false;
    }

    public static @Nullable CharSequence getAuthorAttribution(Context context, Section section, FeedItem item, boolean showPublished, int color) {
        if (item == null) {
            return null;
        }

        // Without an author link the result comes from getAuthorOrSourceText; with one, the link
        // title leads unless that link points to the section being shown.
        FeedSectionLink firstLink = item.getAuthorSectionLink();
        CharSequence displayName = null;

        if (firstLink != null) {
            String authorTitle = firstLink.title;
            // A title containing the Flipboard CDN host is treated as missing.
            if (authorTitle != null && authorTitle.contains("cdn.flipboard.com")) {
                authorTitle = null;
            }

            String authorDisplayName = item.getAuthorDisplayName();

            boolean hasAuthorName = !TextUtils.isEmpty(authorTitle);
            boolean hasAuthor = ItemDisplayUtil.isAuthorAttributionEnabled() && !TextUtils.isEmpty(authorDisplayName);
            boolean isCurrentSection = section != null && section.isSection(firstLink);

            if (hasAuthorName && !isCurrentSection) {
                if (showPublished && !item.hideTimelineDate()) {
                    // Seconds become milliseconds, and the 1000L factor keeps the product in long
                    // range.
                    long timestamp = item.dateCreated * 1000L;
                    displayName = Format.format(context.getString(R.string.publisher_author_attribution_format), authorTitle, TimeUtil.formatRelativeTime(timestamp).toString());
                } else if (hasAuthor && !authorTitle.equals(authorDisplayName)) {
                    displayName = Format.format(context.getString(R.string.publisher_author_attribution_format), authorTitle, authorDisplayName);
                } else {
                    displayName = authorTitle;
                }
            } else {
                if (hasAuthor) {
                    displayName = authorDisplayName;
                }
            }

            // Text for the current section, or empty text, is returned without links.
            if (!TextUtils.isEmpty(displayName) && !isCurrentSection) {
                // The medium typeface covers the first authorTitle.length() characters, or none
                // when there is no title.
                SpannableString sspan = ItemDisplayUtil.getTypefaceSpannable(displayName, hasAuthorName ? authorTitle.length() : 0);

                final List<FeedSectionLink> allLinks = new ArrayList<FeedSectionLink>();
                for (FeedSectionLink link : item.sectionLinks) {
                    // Only author-type links are handed to linkify.
                    if (link.isAuthor()) {
                        allLinks.add(link);
                    }
                }
                displayName = FLTextUtil.linkifySpannable(sspan, allLinks, section, item.flintAd, "sectionLink", color, false);
            }
        } else {
            displayName = getAuthorOrSourceText(item);
        }
        return displayName;
    }

}
