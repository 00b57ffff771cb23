/*
 * Renders one ad as a tile with a background image, tap-sensitive hotspots and an optional button
 * row. `updateAsset` must run before `bind`. It picks the asset for the target size and sets `ad`
 * and the button info. It also maps the asset's hotspots to screen rectangles. `bind` then loads
 * the image, as a URL into `mediaView` or as a drawable into an `ImageView` made on first use, and
 * fills or hides `buttonGroup`; both views come from `onFinishInflate`. `onTouchEvent` turns a
 * completed tap inside a hotspot into a video launch or an ad click.
 */
package flipboard.gui.section.item;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.palette.graphics.Palette;

import flipboard.app.flipping.FLViewIntf;
import flipboard.app.flipping.FlipUtil;
import flipboard.cn.R;
import flipboard.gui.FLMediaView;
import flipboard.model.Ad;
import flipboard.model.FeedItem;
import flipboard.service.FLAdManager;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.util.Load;
import flipboard.util.VideoUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdItemView extends FrameLayout implements SectionViewHolder, FLViewIntf {
	/**
	 * Shared by all instances to paint the hotspot overlay in translucent green.
	 */
	public static final Paint hotSpotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	public FeedItem feedItem;
	public Section section;
	public Ad.Asset asset;

	public boolean pressed;
	public FLMediaView mediaView;
	public ImageView drawableView;
	public AdButtonGroup buttonGroup;
	public Ad.ButtonInfo buttonInfo;
	public List<String> clickTrackingUrls;
	/**
	 * Keys are screen rectangles built in updateAsset; findHotSpot returns the first match in
	 * HashMap iteration order, so overlapping hotspots resolve in no fixed order.
	 */
	public Map<RectF, Ad.HotSpot> hotSpots;
	public Ad.VideoInfo videoInfo;
	public Ad ad;

	static {
		hotSpotPaint.setColor(Color.GREEN);
		hotSpotPaint.setAlpha(100);
		hotSpotPaint.setStrokeWidth(2);
		hotSpotPaint.setStyle(Paint.Style.FILL_AND_STROKE);
	}

	public AdItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClipToPadding(false); // allow children of this view to render off the edges
		// Without this, a view that does no drawing of its own can skip draw(), and the hotspot
		// overlay below would never appear.
		setWillNotDraw(false);
	}

	@Override
	public void setActionClickListener(int requestId, View.OnClickListener onActionClickListener) {

	}

	@Override
	public void bind(Section section, FeedItem item) {
		this.feedItem = item;
		this.section = section;
		setTag(item);

		// A URL takes priority over a drawable; with neither, no image is loaded.
		if (asset.url != null) {
			Load.with(getContext()).load(asset.url).into(mediaView);
		} else if (asset.drawable != null) {
			// The ImageView is made once and reused, so its scale type follows the allowLetterbox
			// flag of the first drawable asset bound; bringToFront keeps the buttons above it.
			if (drawableView == null) {
				drawableView = new ImageView(getContext());
				if (asset.allowLetterbox) {
					drawableView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				} else {
					drawableView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				}
				addView(drawableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
				buttonGroup.bringToFront();
			}
			drawableView.setImageDrawable(asset.drawable);
			if (asset.drawable instanceof BitmapDrawable) {
				BitmapDrawable bitmapDrawable = (BitmapDrawable) asset.drawable;
				int color = getResources().getColor(R.color.gray_dark);
				// Fills letterboxed or uncovered space with the bitmap's muted color, falling back
				// to gray_dark when Palette finds none.
				Palette palette = Palette.from(bitmapDrawable.getBitmap()).generate();
				color = palette.getMutedColor(color);
				drawableView.setBackgroundColor(color);
			}
		}

		if (buttonInfo != null) {
			// Reads ad.impression_id, so ad must already be set by updateAsset.
			buttonGroup.setButtons(section, buttonInfo, clickTrackingUrls, ad.impression_id);
            buttonGroup.setVideoInfo(ad);
			buttonGroup.setVisibility(VISIBLE);
		} else {
			buttonGroup.setVisibility(GONE);
		}
	}

	public final Ad.HotSpot findHotSpot(MotionEvent event) {
		if (hotSpots != null) {
			for (Map.Entry<RectF, Ad.HotSpot> entry : hotSpots.entrySet()) {
				if (entry.getKey().contains(event.getX(), event.getY())) {
					return entry.getValue();
				}
			}
		}
		return null;
	}

	@Override
	public void draw(@NonNull Canvas canvas) {
		super.draw(canvas);

		// Runs after super.draw so the debug rectangles sit on top of the content.
		if (hotSpots != null && FLAdManager.shouldShowHitRects()) {
			for (Map.Entry<RectF, Ad.HotSpot> entry : hotSpots.entrySet()) {
				canvas.drawRect(entry.getKey(), hotSpotPaint);
			}
		}
	}

	public void updateAsset(FLAdManager.AdAsset adAsset, int width, int height) {
		clickTrackingUrls = adAsset.ad.click_tracking_urls;

		// The adapter resolves the asset for this size before its asset field is read.
		adAsset.updateAsset(width, height);
		asset = adAsset.asset;

		ad = adAsset.ad;
		buttonInfo = adAsset.ad.getButtonInfo();

		// Cleared first so hotspots from a previous asset never survive into one without any.
		hotSpots = null;
		if (asset.hot_spots != null) {
			float scaleFactor = asset.getScaleFactor(width, height);
			hotSpots = new HashMap<>(asset.hot_spots.size());
			for (Ad.HotSpot hot_spot : asset.hot_spots) {
				hotSpots.put(asset.getHotspotScreenRectF(hot_spot, scaleFactor, width, height), hot_spot);
			}
		}
	}

	@Override
	public void onFinishInflate() {
		super.onFinishInflate();
		((Activity) getContext()).registerForContextMenu(this);
		mediaView = (FLMediaView) findViewById(R.id.image);
		buttonGroup = (AdButtonGroup) findViewById(R.id.ad_buttons);
		mediaView.setForeground(ResourcesCompat.getDrawable(getResources(), R.drawable.tile_border_default, null));
		FlipboardManager.instance.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				FlipUtil.dispatchFlipStateChild(mediaView, true, 1);
			}
		});
	}

	@Override
	public boolean setTopPadding(int padding) {
		return false;
	}

	@Override
	public boolean onTouchEvent(@NonNull MotionEvent event) {
		boolean consumed = false;
		// pressed pairs DOWN with UP: an UP after a CANCEL, or without a DOWN, triggers nothing.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			pressed = true;
			break;
		case MotionEvent.ACTION_CANCEL:
			if (pressed) {
				pressed = false;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (pressed) {
				pressed = false;
				if (!FlipboardManager.instance.isTouchTracking()) {
					final Ad.HotSpot hotSpot = findHotSpot(event);
					if (hotSpot != null) {
						// Hotspot-level tracking URLs replace the ad-level list when present.
						final List<String> clickTrackingUrls = hotSpot.click_tracking_urls != null ? hotSpot.click_tracking_urls : this.clickTrackingUrls;
						// Uses this view's own videoInfo from setVideoInfo, separate from the
						// button group's copy; the video branch logs before launching, the URL
						// branch handles the click and then logs.
						if (hotSpot.video_supported && videoInfo != null) {
							FLAdManager.logAdClick(hotSpot.click_value, clickTrackingUrls, ad.impression_id);
							if (videoInfo.url != null) {
								VideoUtil.startVideoAdActivity(getContext(), videoInfo);
							}
							consumed = true;
						} else if (hotSpot.click_url != null) {
							FLAdManager.handleAdClick(getContext(), section, ad, hotSpot.click_url);
							FLAdManager.logAdClick(hotSpot.click_value, clickTrackingUrls, ad.impression_id);
							consumed = true;
						}
					}
				}
			}
			break;
		}
		// Taps outside any hotspot, or hotspots with neither video nor URL, fall through to normal
		// FrameLayout handling.
		if (consumed) {
			return true;
		}
		return super.onTouchEvent(event);
	}

	@Override
	public FeedItem getItem() {
		return feedItem;
	}

	@Override
	@NonNull
	public View getView() {
		return this;
	}

	@Override
	public void onFlipStateChanged(boolean entering, int flipIndex) {

	}

    /**
     * Sets the video used by hotspot taps only; buttonGroup gets its own copy in bind.
     */
    public void setVideoInfo(Ad ad) {
        this.ad = ad;
        this.videoInfo = ad.video_info;
    }
}
