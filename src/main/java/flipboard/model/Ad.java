package flipboard.model;

import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

/**
 * An ad from the ad server: either a native ad (an item shown among the feed's items) or a
 * full-page ad made of image assets with hot spots and buttons.
 */
public class Ad {
    public static final String TYPE_NATIVE = "native";
    public static final String TYPE_FULL_PAGE = "full_page";
    public static final String TYPE_THIRD_PARTY = "third_party";

    public int ad_id;
    public int campaign_id;
    public int order_id;
    public String ad_type;
    public String impression_id;
    public String impression_value;
    public List<String> impression_tracking_urls;
    public String click_value;
    public List<String> click_tracking_urls;
    public FeedItem item;
    public List<Asset> assets;
    public ButtonInfo button_info;
    public VideoInfo video_info;
    public AdNativeImpressionValues metric_values;
    public boolean moat_enabled;
    public int min_pages_before_shown;
    public int min_pages_before_first_shown;
    public int min_items_before_shown;
    /** Page index the ad was placed on, -1 before it is placed. */
    public int page = -1;
    /** When the ad arrived (ms). */
    public transient long time;

    public boolean isNative() {
        return TYPE_NATIVE.equals(ad_type);
    }

    public boolean isFullPage() {
        return TYPE_FULL_PAGE.equals(ad_type);
    }

    public boolean isThirdPartyNetworkAd() {
        return TYPE_THIRD_PARTY.equals(ad_type);
    }

    /** A native ad needs its item, a full-page ad at least one asset. */
    public boolean isValid() {
        return isNative() || isThirdPartyNetworkAd() ? item != null : assets != null && !assets.isEmpty();
    }

    public String getImpressionValue() {
        return impression_value;
    }

    public ButtonInfo getButtonInfo() {
        return button_info;
    }

    public int getPage() {
        return page;
    }

    public void setTime(long time) {
        this.time = time;
    }

    /** A full-page ad waits at least as long for its first showing as for later ones. */
    public void overrideFromConfig() {
        if (min_pages_before_first_shown < min_pages_before_shown) {
            min_pages_before_first_shown = min_pages_before_shown;
        }
    }

    /**
     * The asset that best fits a width x height screen: the one with the closest aspect ratio
     * (portrait or landscape as the screen), ties to the larger one. With allowLetterbox false,
     * assets that would be letterboxed are skipped unless none other is left.
     */
    public Asset getBestAssetToDisplay(int width, int height, boolean allowLetterbox) {
        if (assets == null || assets.isEmpty() || width <= 0 || height <= 0) {
            return null;
        }
        float screenRatio = (float) width / height;
        Asset best = null;
        float bestDiff = Float.MAX_VALUE;
        for (Asset asset : assets) {
            if (asset.width <= 0 || asset.height <= 0) {
                continue;
            }
            if (!allowLetterbox && asset.allowLetterbox) {
                continue;
            }
            float diff = Math.abs((float) asset.width / asset.height - screenRatio);
            if (best == null || diff < bestDiff || diff == bestDiff && asset.width > best.width) {
                best = asset;
                bestDiff = diff;
            }
        }
        return best != null ? best : (allowLetterbox ? null : getBestAssetToDisplay(width, height, true));
    }

    /** An image of a full-page ad, with its tappable areas in image pixels. */
    public static class Asset {
        public String url;
        public int width;
        public int height;
        public boolean allowLetterbox;
        public List<HotSpot> hot_spots;
        /** A local image used instead of url (e.g. preloaded). */
        public transient Drawable drawable;

        /** Scale that fits the asset into a width x height view (letterboxed) or fills it. */
        public float getScaleFactor(int viewWidth, int viewHeight) {
            if (width <= 0 || height <= 0) {
                return 1f;
            }
            float sx = (float) viewWidth / width;
            float sy = (float) viewHeight / height;
            return allowLetterbox ? Math.min(sx, sy) : Math.max(sx, sy);
        }

        /** A hot spot's area on screen, for the asset scaled by scaleFactor and centred in the view. */
        public RectF getHotspotScreenRectF(HotSpot hotSpot, float scaleFactor, int viewWidth, int viewHeight) {
            float dx = (viewWidth - width * scaleFactor) / 2f;
            float dy = (viewHeight - height * scaleFactor) / 2f;
            return new RectF(dx + hotSpot.x * scaleFactor, dy + hotSpot.y * scaleFactor,
                    dx + (hotSpot.x + hotSpot.width) * scaleFactor, dy + (hotSpot.y + hotSpot.height) * scaleFactor);
        }
    }

    public static class HotSpot {
        public int x;
        public int y;
        public int width;
        public int height;
        public String click_url;
        public String click_value;
        public List<String> click_tracking_urls;
        public boolean video_supported;
    }

    public static class ButtonInfo {
        public List<Button> buttons;
        public boolean disable_gradient;
    }

    public static class Button {
        public String text;
        public String icon_url;
        public String click_url;
        public String click_value;
        public String color;
        public boolean video_supported;

        /** The button's colour (#RRGGBB or #AARRGGBB); white when unset or unreadable. */
        public int getColor() {
            try {
                return color != null ? Color.parseColor(color) : Color.WHITE;
            } catch (IllegalArgumentException e) {
                return Color.WHITE;
            }
        }
    }

    public static class VideoInfo {
        public String url;
        public String clickValue;
        public List<String> clickTrackingUrls;
        public MetricValues metric_values;
    }

    /** Video ad metrics: an impression value per quarter watched and the playback report value. */
    public static class MetricValues implements Parcelable {
        public List<String> impressions;
        public String playback_duration;

        public MetricValues() {
        }

        protected MetricValues(Parcel in) {
            impressions = new ArrayList<>();
            in.readStringList(impressions);
            playback_duration = in.readString();
        }

        public String getImpressionForPosition(int position) {
            return impressions != null && position >= 0 && position < impressions.size() ? impressions.get(position) : null;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeStringList(impressions);
            dest.writeString(playback_duration);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<MetricValues> CREATOR = new Creator<MetricValues>() {
            @Override
            public MetricValues createFromParcel(Parcel in) {
                return new MetricValues(in);
            }

            @Override
            public MetricValues[] newArray(int size) {
                return new MetricValues[size];
            }
        };
    }
}
