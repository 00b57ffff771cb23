/*
 * Image holds the URLs of up to four sizes of one picture, along with its original dimensions and
 * a comma-separated hints string. The inner AvailabilityMap builds an enum-ordered map of the
 * non-empty size URLs on its first query. getBestFitUrl walks that map from smallest to largest
 * and picks the first size whose scaled dimensions cover the requested area, falling back to the
 * largest size. The scaled dimensions are computed once from the original dimensions. Hint tokens
 * are parsed on demand for focus points, dominant colors and RGB, and the results are cached in
 * fields. writeToParcel and the Parcel constructor must keep the same field order.
 */
package flipboard.model;

import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import flipboard.json.JsonSerializable;
import flipboard.service.FlipboardManager;
import flipboard.toolbox.AndroidUtil;
import flipboard.toolbox.HashUtil;
import flipboard.util.Log;

import java.util.Collection;
import java.util.EnumMap;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Image extends JsonSerializable implements Parcelable {
    /**
     * These strings build the multi-line text that buildDebugString returns for getDebugString.
     */
    private static final String NEWLINE = "\n";
    private static final String COLON = ": ";
    private static final String BY = "x";
    private static final String NOT_AVAILABLE = "N/A" + NEWLINE;
    private static final String NOT_SELECTED = "    ";
    private static final String SELECTED = " > ";

    /**
     * These caps bound the scaled S, M and L dimensions; XL has no cap, so isSizeLargeEnough
     * treats any XL as large enough.
     */
    private static final int MAXIMUM_IMAGE_DIMENSION_SMALL = 240;
    private static final int MAXIMUM_IMAGE_DIMENSION_MEDIUM = 500;
    private static final int MAXIMUM_IMAGE_DIMENSION_LARGE = 1024;

    /** Upper bound for the pixel density used when checking whether a size is large enough. */
    private static final float MAXIMUM_REQUIRED_PPI = 180.0f;

    /** Parcelable.Creator that instantiates Image objects */
    @SuppressWarnings("UnusedDeclaration")
    public static final Parcelable.Creator<Image> CREATOR = new Parcelable.Creator<Image>() {
        @Override
        public Image createFromParcel(Parcel source) {
            // Delegates to the Parcel constructor, which must read values in exactly the order
            // writeToParcel writes them.
            return new Image(source);
        }

        @Override
        public Image[] newArray(int size) {
            return new Image[size];
        }
    };
    public String videoURL;
    /** Up to 240 square */
    public String smallURL;
    /** Up to 500 square */
    public String mediumURL;
    /** Up to 1024 square */
    public String largeURL;
    /**
     * When non-empty, this is the last entry in AvailabilityMap and so becomes the largest
     * available size.
     */
    public String xlargeURL;
    /**
     * The thumbnail is never put in AvailabilityMap, so getBestFitUrl never returns it; only
     * getSmallestUrl, equals, hashCode and the parcel code use it.
     */
    public String thumbnailURL;
    public String attribution;
    public int original_width;
    public int original_height;
    /**
     * The hints are comma-separated tokens such as "focus-X-Y", "face-X-Y", "domcolor-..." and
     * "rgb-R-G-B". Flag words like graphic, nocrop or light are matched as plain substrings
     * anywhere in the string.
     */
    public String original_hints;
    public String original_features;
    public String originalUrl;
    public boolean canSaveImage = true;
    /**
     * This flag is transient, so each deserialized copy recomputes the scaled dimensions on first
     * use in isSizeLargeEnough.
     */
    private transient boolean scaledDimensionsCalculated;
    /**
     * These stay -1 until initScaledDimensions runs. getBestFitUrl calls isSizeLargeEnough
     * whenever any URL exists, so buildDebugString prints computed values.
     */
    private transient int smallWidth = -1;
    private transient int smallHeight = -1;
    private transient int mediumWidth = -1;
    private transient int mediumHeight = -1;
    private transient int largeWidth = -1;
    private transient int largeHeight = -1;
    /**
     * Holds the most recent buildDebugString result and is overwritten on every getBestFitUrl
     * call.
     */
    private transient String debugLog = "N/A";

    /**
     * The map fills from the URL fields on its first query and is not rebuilt afterwards, so set
     * URLs before any size lookup.
     */
    private transient AvailabilityMap availabilityMap = new AvailabilityMap();
    private transient PointF focus;
    private transient PointF faceFocus;
    /**
     * A value of -1 marks these as not yet parsed by getRGBSum; once parsed they are never
     * negative, so parsing happens once.
     */
    private int red = -1;
    private int green = -1;
    private int blue = -1;
    public transient Drawable drawable;

    public Image() {
        scaledDimensionsCalculated = false;
    }

    /**
     * @param url The currently selected URL.
     * @param size The currently selected Size.
     * @return String representing the debugging information for the current image.
     */
    private String buildDebugString(String url, Size size) {
        // When tracking is off, the text is skipped and the cached debug string becomes empty.
        if (!FlipboardManager.instance.trackRunnables) {
            return "";
        }

        // A null url means the availability map was empty and no size was chosen.
        if (url == null) {
            return NOT_AVAILABLE;
        }

        // For an 800x600 image with small selected and all URLs present, this yields "O: 800x600",
        // then " > S: 240x180", "    M: 500x375" and "    L: 800x600", one per line.
        StringBuilder result = new StringBuilder();
        result.append("O").append(COLON).append(original_width).append(BY).append(original_height)
                .append(NEWLINE)
                .append(size == Size.S ? SELECTED : NOT_SELECTED).append(Size.S.name()).append(COLON)
                .append(smallURL == null ? NOT_AVAILABLE : (smallWidth + BY + smallHeight + NEWLINE))
                .append(size == Size.M ? SELECTED : NOT_SELECTED).append(Size.M.name()).append(COLON)
                .append(mediumURL == null ? NOT_AVAILABLE : (mediumWidth + BY + mediumHeight + NEWLINE))
                .append(size == Size.L ? SELECTED : NOT_SELECTED).append(Size.L.name()).append(COLON)
                .append(largeURL == null ? NOT_AVAILABLE : (largeWidth + BY + largeHeight + NEWLINE));
        // XL has no computed dimensions, so only its marker is added, with no trailing newline.
        if (size == Size.XL) {
            result.append(SELECTED).append(Size.XL.name());
        }

        return result.toString();
    }

    /**
     * Each size uses scale = min(cap/width, cap/height) and keeps the original size if the scale
     * is 1 or more. For example, 800x600 gives small 0.3 → 240x180, medium 0.625 → 500x375, and
     * large 1.28 → 800x600 unchanged. A zero dimension divides to Infinity instead of throwing, so
     * a 0x0 image keeps 0x0.
     */
    private void initScaledDimensions() {
        final int maxSmall = MAXIMUM_IMAGE_DIMENSION_SMALL;
        final float sw = maxSmall / (float) original_width;
        final float sh = maxSmall / (float) original_height;
        final float smallScale = Math.min(sw, sh);
        if (smallScale >= 1.0f) {
            smallWidth = original_width;
            smallHeight = original_height;
        } else {
            // Adding 0.5 before the int cast rounds non-negative values to the nearest pixel.
            smallWidth = (int) (original_width * smallScale + 0.5f); // Round to nearest
            smallHeight = (int) (original_height * smallScale + 0.5f);
        }

        final int maxMedium = MAXIMUM_IMAGE_DIMENSION_MEDIUM;
        final float mw = maxMedium / (float) original_width;
        final float mh = maxMedium / (float) original_height;
        final float mediumScale = Math.min(mw, mh);
        if (mediumScale >= 1.0f) {
            mediumWidth = original_width;
            mediumHeight = original_height;
        } else {
            mediumWidth = (int) (original_width * mediumScale + 0.5f); // Round to nearest
            mediumHeight = (int) (original_height * mediumScale + 0.5f);
        }

        final int dMax = MAXIMUM_IMAGE_DIMENSION_LARGE;
        final float lw = dMax / (float) original_width;
        final float lh = dMax / (float) original_height;
        final float largeScale = Math.min(lw, lh);
        if (largeScale >= 1.0f) {
            largeWidth = original_width;
            largeHeight = original_height;
        } else {
            largeWidth = (int) (original_width * largeScale + 0.5f); // Round to nearest
            largeHeight = (int) (original_height * largeScale + 0.5f);
        }
        this.scaledDimensionsCalculated = true;
    }

    // Checks whether the scaled dimensions of a size cover the requested area,
    // with the screen density capped at MAXIMUM_REQUIRED_PPI.
    private boolean isSizeLargeEnough(Size size, int width, int height) {
        if (!this.scaledDimensionsCalculated) {
            initScaledDimensions();
        }
        // Both axes use the shared display metrics, so the answer depends on the current screen.
        DisplayMetrics dm = AndroidUtil.displayMetrics;
        float xDpi = dm.xdpi;
        float yDpi = dm.ydpi;
        // The required pixels are the requested pixels divided by dpi and multiplied by min(180,
        // dpi). For example, width 1080 at 420 xdpi needs 1080/420*180 ≈ 462 pixels, while at 160
        // dpi the full request is needed. The cast truncates.
        int sufficientVPixels = (int) (height / yDpi * Math.min(MAXIMUM_REQUIRED_PPI, yDpi));
        int sufficientHPixels = (int) (width / xDpi * Math.min(MAXIMUM_REQUIRED_PPI, xDpi));

        switch (size) {
            case S:
                return smallWidth >= sufficientHPixels && smallHeight >= sufficientVPixels;
            case M:
                return mediumWidth >= sufficientHPixels && mediumHeight >= sufficientVPixels;
            case L:
                return largeWidth >= sufficientHPixels && largeHeight >= sufficientVPixels;
            // XL, and NA if it were passed, always count as large enough, so the smallest-first
            // scan in getBestFitUrl stops at XL at the latest.
            default:
                return true;
        }
    }

    public boolean canShowFullBleed() {
        // disable full-bleed for certain non-fullbleed friendly images
        // hints that describe non-fullbleed friendly images:
        //  - 'graphic' e.g. graphs and illustrations
        //  - 'nocrop' photos that do not play well with cropping
        boolean canBleed = true;
        if (original_hints != null) {
            // The "tiny" hint also disables full-bleed; all three words match as substrings.
            canBleed = !(original_hints.contains("graphic") || original_hints.contains("tiny") || original_hints.contains("nocrop"));
        }
        return canBleed;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Image image = (Image) o;

        if (original_height != image.original_height) return false;
        if (original_width != image.original_width) return false;
        if (attribution != null ? !attribution.equals(image.attribution) : image.attribution != null) return false;
        if (largeURL != null ? !largeURL.equals(image.largeURL) : image.largeURL != null) return false;
        if (mediumURL != null ? !mediumURL.equals(image.mediumURL) : image.mediumURL != null) return false;
        if (original_features != null ? !original_features.equals(image.original_features) : image.original_features != null)
            return false;
        if (original_hints != null ? !original_hints.equals(image.original_hints) : image.original_hints != null)
            return false;
        if (smallURL != null ? !smallURL.equals(image.smallURL) : image.smallURL != null) return false;
        if (thumbnailURL != null ? !thumbnailURL.equals(image.thumbnailURL) : image.thumbnailURL != null) return false;
        return !(xlargeURL != null ? !xlargeURL.equals(image.xlargeURL) : image.xlargeURL != null);

    }

    /**
     * Declaration order runs from smallest to largest; the EnumMap iteration and the compareTo
     * call in canShowOnCover rely on it.
     */
    public enum Size {
        NA, S, M, L, XL;
    }

    /**
     * For example, with S and M present and a request of 400x300 on a 160 dpi screen, S (240x180)
     * fails, M (500x375) passes, and the medium URL is returned.
     */
    public String getBestFitUrl(int width, int height) {
        Size size = Size.NA;
        String url = null;
        // With no URLs, the result is null and the size stays NA.
        if (!availabilityMap.isEmpty()) {
            for (Map.Entry<Size, String> pair : availabilityMap.entrySet()) {
                Size s = pair.getKey();
                String u = pair.getValue();
                if (isSizeLargeEnough(s, width, height)) {
                    url = u;
                    size = s;
                    break;
                }
            }
            // This branch is reached only when no XL URL exists and every smaller size was too
            // small; the largest available URL is then used anyway.
            if (url == null) {
                size = getLargestAvailableSize();
                url = getUrlBySize(size);
            }
        }

        debugLog = buildDebugString(url, size);

        return url;
    }

    public float aspectRatio() {
        float r = 0;
        if (original_width > 0 && original_height > 0) {
            // The 1f factor forces float division; 1920x1080 gives about 1.78, and non-positive
            // dimensions give 0.
            r = original_width * 1f / original_height;
        }
        return r;
    }

    public boolean canShowOnCover() {
        // The result is true when the largest available size is M, L or XL, and false for S or
        // when no URL exists.
        return getLargestAvailableSize().compareTo(Size.S) > 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Retrieves a string representation for available sizes, current dimensions, and selections.
     * @return Debugging information
     */
    public String getDebugString() {
        return debugLog;
    }

    /** Gets an array of dominant colors as RGB integers. */
    public int[] getDominantColors() {
        // Given "domcolor-ff0000-00ff00,light", the colors are taken from after the 9-character
        // key up to the comma, split on "-", and parsed as "#ff0000" and "#00ff00". A malformed
        // value throws from Color.parseColor, which is not caught here.
        String key = "domcolor-";
        int domcolorIndex = -1;
        if (original_hints != null) {
            domcolorIndex = original_hints.indexOf(key);
        }
        if (domcolorIndex > -1) {
            int colorEndIndex = original_hints.indexOf(",", domcolorIndex);
            if (colorEndIndex == -1) {
                colorEndIndex = original_hints.length();
            }
            String[] domcolorsCSV = original_hints.substring(domcolorIndex + 9, colorEndIndex).split("-");
            int[] domcolors = new int[domcolorsCSV.length];
            for (int i = 0; i < domcolorsCSV.length; i++) {
                domcolors[i] = Color.parseColor("#" + domcolorsCSV[i]);
            }
            return domcolors;
        } else {
            return new int[0];
        }
    }

    public PointF getFaceFocus() {
        if (faceFocus != null) {
            return faceFocus;
        }

        if (original_hints == null) {
            return null;
        }

        // When there is no face token, null is returned and the hints are scanned again on each
        // call.
        int fi = original_hints.indexOf("face-");
        if (fi >= 0) {
            try {
                int fe = original_hints.indexOf(",", fi);
                // A face entry with no following comma runs to the end of the string.
                if (fe < 0) {
                    fe = original_hints.length();
                }
                // For "face-120-80", parts is ["face", "120", "80"], so indexes 1 and 2 hold the
                // pixel coordinates.
                String[] parts = original_hints.substring(fi, fe).split("-");
                float fx = Integer.valueOf(parts[1]);
                float fy = Integer.valueOf(parts[2]);
                // Dividing by the original dimensions normalizes the point, so a point inside the
                // image lies in 0..1 on each axis.
                faceFocus = new PointF(fx / original_width, fy / original_height);
            } catch (Exception e) {
                // Any parse failure is logged, and faceFocus stays null for this call.
                Log.main.logException(e);
            }
        }
        return faceFocus;
    }

    public boolean hasValidDimensions() {
        return original_width > 0 && original_height > 0;
    }

    public boolean hasValidUrl() {
        return !availabilityMap.isEmpty();
    }

    public String getImage() {
        // This checks the fields directly rather than AvailabilityMap, so an empty-string URL
        // counts as present here; the preference order is medium, large, small, then original.
        return mediumURL != null ? mediumURL : largeURL != null ? largeURL : smallURL != null ? smallURL : originalUrl;
    }

    private Size getLargestAvailableSize() {
        return availabilityMap.getLargestKey();
    }

    public String getLargestAvailableUrl() {
        return getUrlBySize(getLargestAvailableSize());
    }

    public PointF getFocus() {
        if (focus != null) {
            return focus;
        }

        if (original_hints == null) {
            return null;
        }

        int fi = original_hints.indexOf("focus-");
        if (fi >= 0) {
            try {
                // For "focus-300-200", fi + 6 starts at "300", fi2 finds the dash before "200",
                // and fe2 ends at the next comma or at the string end.
                int fi2 = original_hints.indexOf('-', fi + 6);
                int fe2 = original_hints.indexOf(',', fi2 + 1);
                if (fe2 < 0) {
                    fe2 = original_hints.length();
                }
                float fx = Integer.valueOf(original_hints.substring(fi + 6, fi2));
                float fy = Integer.valueOf(original_hints.substring(fi2 + 1, fe2));
                focus = new PointF(fx / original_width, fy / original_height);
            } catch (NumberFormatException e) {
                Log.main.logException(e);
            }
        }
        return focus;
    }

    public String getLargeImage() {
        // The original URL ranks above medium and small when no large URL is set.
        return largeURL != null ? largeURL : originalUrl != null ? originalUrl : mediumURL != null ? mediumURL : smallURL;
    }

    public int getNumPixels() {
        return original_width * original_height;
    }

    public int getRGBSum() {
        // Before parsing, each channel defaults to 255, so a missing token gives 765. Null hints
        // make matcher throw, and the empty catch keeps those defaults. "rgb-10-20-30" gives 60.
        if (this.red < 0 || this.green < 0 || this.blue < 0) {
            this.red = 255;
            this.green = 255;
            this.blue = 255;
            try {
                Pattern p = Pattern.compile("rgb-(\\d+)-(\\d+)-(\\d+)");
                Matcher m = p.matcher(original_hints);
                if (m.find()) {
                    this.red = Integer.parseInt(m.group(1));
                    this.green = Integer.parseInt(m.group(2));
                    this.blue = Integer.parseInt(m.group(3));
                }
            } catch (Exception e) {
            }
        }

        return this.red + this.green + this.blue;
    }

    public String getSmallestAvailableUrl() {
        return getUrlBySize(getSmallestAvailableSize());
    }

    public String getSmallestUrl() {
        // Null checks fall back in the order small, thumbnail, medium, large, xlarge, and the
        // result is null if all are missing.
        String smallest = null;

        if (smallURL != null) {
            smallest = smallURL;
        } else if (thumbnailURL != null) {
            smallest = thumbnailURL;
        } else if (mediumURL != null) {
            smallest = mediumURL;
        } else if (largeURL != null) {
            smallest = largeURL;
        } else if (xlargeURL != null) {
            smallest = xlargeURL;
        }

        return smallest;
    }

    private Size getSmallestAvailableSize() {
        return availabilityMap.getSmallestKey();
    }

    public Collection<String> getUrls() {
        // The map is filled first; the returned values view lists URLs from smallest to largest
        // size.
        availabilityMap.checkAvailability(false);
        return availabilityMap.map.values();
    }

    private String getUrlBySize(Size size) {
        return availabilityMap.get(size);
    }

    public boolean isGraphic() {
        return original_hints != null && original_hints.contains("graphic");
    }

    public boolean isLandscape() {
        // The 1.6 cutoff here and 0.625 in isPortrait are reciprocals. Invalid dimensions give a
        // ratio of 0, which isPortrait reports as true.
        return aspectRatio() >= 1.6f;
    }

    public boolean isLight() {
        return original_hints != null && original_hints.contains("light");
    }

    public boolean isPortrait() {
        return aspectRatio() <= .625f;
    }

    public boolean isSquare() {
        // Requiring a positive width keeps 0x0 from counting as square.
        return original_width > 0 && original_width == original_height;
    }

    public boolean isStill() {
        return original_hints != null && original_hints.contains("still");
    }

    public boolean isTall() {
        return original_hints != null && original_hints.contains("tall");
    }

    public boolean noCrop() {
        return original_hints != null && original_hints.contains("nocrop");
    }

    @Override
    public int hashCode() {
        return HashUtil.hash(new int[]{
                smallURL != null ? smallURL.hashCode() : 0,
                mediumURL != null ? mediumURL.hashCode() : 0,
                largeURL != null ? largeURL.hashCode() : 0,
                xlargeURL != null ? xlargeURL.hashCode() : 0,
                thumbnailURL != null ? thumbnailURL.hashCode() : 0,
                original_hints != null ? original_hints.hashCode() : 0,
                original_features != null ? original_features.hashCode() : 0,
                attribution != null ? attribution.hashCode() : 0,
                original_width,
                original_height});
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the reads in the Parcel constructor. The cached dimensions,
        // focus points, colors, availability map and drawable are not written.
        dest.writeString(videoURL);
        dest.writeString(smallURL);
        dest.writeString(mediumURL);
        dest.writeString(largeURL);
        dest.writeString(xlargeURL);
        dest.writeString(thumbnailURL);
        dest.writeInt(original_width);
        dest.writeInt(original_height);
        dest.writeString(original_hints);
        dest.writeString(original_features);
        dest.writeString(attribution);
        dest.writeByte((byte) (canSaveImage ? 1 : 0));
        dest.writeString(originalUrl);
    }

    public Image(Parcel parcel) {
        scaledDimensionsCalculated = false;
        canSaveImage = true;
        debugLog = "N/A";
        availabilityMap = new AvailabilityMap();
        red = -1;
        green = -1;
        blue = -1;
        videoURL = parcel.readString();
        smallURL = parcel.readString();
        mediumURL = parcel.readString();
        largeURL = parcel.readString();
        xlargeURL = parcel.readString();
        thumbnailURL = parcel.readString();
        original_width = parcel.readInt();
        original_height = parcel.readInt();
        original_hints = parcel.readString();
        original_features = parcel.readString();
        attribution = parcel.readString();
        // canSaveImage travels as one byte: 1 for true, 0 for false.
        canSaveImage = (parcel.readByte() != 0);
        originalUrl = parcel.readString();
    }

    /**
     * This inner class reads the URL fields of its enclosing Image. first and last record the
     * smallest and largest sizes put, because checkAvailability adds them in ascending order.
     */
    public class AvailabilityMap {
        public Map<Size, String> map = new EnumMap<Size, String>(Size.class);
        private Size first;
        private Size last;
        private boolean checked = false;

        /**
         * The map rebuilds only on the first query or when forceReset is true. It is synchronized
         * on this map instance.
         */
        private synchronized void checkAvailability(boolean forceReset) {
            if (!(!forceReset && checked)) {
                map.clear();
                // TextUtils.isEmpty skips both null and "", so empty URLs never become available
                // sizes.
                if (!TextUtils.isEmpty(Image.this.smallURL)) {
                    put(Size.S, Image.this.smallURL);
                }
                if (!TextUtils.isEmpty(Image.this.mediumURL)) {
                    put(Size.M, Image.this.mediumURL);
                }
                if (!TextUtils.isEmpty(Image.this.largeURL)) {
                    put(Size.L, Image.this.largeURL);
                }
                if (!TextUtils.isEmpty(Image.this.xlargeURL)) {
                    put(Size.XL, Image.this.xlargeURL);
                }
                checked = true;
            }
        }

        private void put(Size key, String url) {
            if (map.isEmpty()) {
                first = key;
            }
            last = key;
            map.put(key, url);
        }

        public Set<Map.Entry<Size, String>> entrySet() {
            checkAvailability(false);
            return map.entrySet();
        }

        public String get(Size key) {
            checkAvailability(false);
            return map.get(key);
        }

        public Size getLargestKey() {
            checkAvailability(false);
            // NA stands for no available URL at all.
            return last != null ? last : Size.NA;
        }

        public Size getSmallestKey() {
            checkAvailability(false);
            return first != null ? first : Size.NA;
        }

        public boolean isEmpty() {
            checkAvailability(false);
            return map.size() <= 0;
        }

        @Override
        public String toString() {
            // Each slot shows a letter when that size has a URL, for example
            // "availabilityMap=S-L-".
            return "availabilityMap=" +
                    (get(Size.S) != null ? 'S' : '-') +
                    (get(Size.M) != null ? 'M' : '-') +
                    (get(Size.L) != null ? 'L' : '-') +
                    (get(Size.XL) != null ? 'X' : '-')
                    ;
        }
    }
}
