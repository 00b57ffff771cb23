/*
 * Shows a full-image ad whose image and tappable hotspot rectangle are chosen by the orientation
 * stored at inflation. bind loads the portrait or landscape image and, when ads are enabled,
 * outlines the matching hotspot with a translucent red paint. onTouchEvent arms a flag on
 * ACTION_DOWN and checks the hotspot on ACTION_UP. A tap inside it records the click, then opens
 * clickUrl as a "market:" intent, through FlipboardUrlHandler for "flipboard:" URLs, or in a
 * detail activity. onFinishInflate must run before bind, and bind before any touch, because both
 * use adImageView and item.
 */
package flipboard.gui.item;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;

import flipboard.app.DrawableIds;
import flipboard.app.ViewIds;
import flipboard.gui.FLImageView;
import flipboard.gui.FLRelativeLayout;
import flipboard.model.FeedItem;
import flipboard.service.AdManager;
import flipboard.service.FlipboardManager;
import flipboard.service.FlipboardUrlHandler;
import flipboard.service.PageContext;
import flipboard.service.Section;
import flipboard.util.AndroidUtil;

public class AdImageItemTablet extends FLRelativeLayout implements FeedItemHost {
	FLImageView adImageView;
    boolean touching;
    int orientation;
    FeedItem item;
    private Section section;
    /**
     * Red at alpha 100 of 255, filled and stroked, used only to mark the hotspot on the ad image.
     */
    final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	PageContext pageContext;
	AdManager adTracker;

    public AdImageItemTablet(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClipToPadding(false);

        // ViewGroups skip their own drawing by default, and clearing that flag lets this layout
        // draw.
        setWillNotDraw(false);
        paint.setColor(Color.RED);
        paint.setAlpha(100);
        paint.setStrokeWidth(2);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
	    // Fetched once here; onTouchEvent skips click tracking while this is null but still
	    // navigates.
	    adTracker = FlipboardManager.instance.getAdManager();
    }

	public final void setPageContext(PageContext pageContext) {

		this.pageContext = pageContext;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		((Activity) getContext()).registerForContextMenu(this);
		// The cast above requires an Activity context. Registering also makes the view
		// long-clickable, so super.onTouchEvent claims ACTION_DOWN and the matching ACTION_UP
		// reaches this view.
		adImageView = (FLImageView) findViewById(ViewIds.ad_image);
        adImageView.setForeground(getResources().getDrawable(DrawableIds.ad_image_foreground));
        // Stored once; bind and onTouchEvent pick images and hotspots from this value, not from
        // the current configuration.
        orientation = getResources().getConfiguration().orientation;
    }

	@Override
	public final void bind(final Section section, final FeedItem item) {
        this.item = item;
        this.section = section;
        assert item != null;
        assert section != null;
		setTag(item);
        boolean portrait = orientation == Configuration.ORIENTATION_PORTRAIT;
        adImageView.disableCrop();
	    // Image and hotspot come from the same orientation, so the outlined rectangle lines up
	    // with the image shown. (.5, .5) is the image centre.
	    adImageView.setImageUrlWithFocus(portrait ? item.portraitImageUrl : item.landscapeImageUrl, new PointF(.5f, .5f));
        RectF hotSpot = portrait ? item.portraitRect : item.landscapeRect;

	    if (AdManager.isEnabled() && (hotSpot != null)) {
            adImageView.drawRect(hotSpot, paint);
        }
	}

	@Override
    public final void recycle() {
	}

	@Override
	public final FeedItem getItem() {
		return this.item;
	}

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        boolean handled = false;
        switch (event.getAction()) {
            // Down only arms the flag; the click is decided on up, and cancel disarms it so an
            // aborted gesture opens nothing.
            case MotionEvent.ACTION_DOWN:
                touching = true;
                break;

            case MotionEvent.ACTION_UP:
                if (touching) {
                    if (!FlipboardManager.instance.isAdFree()) {
                        RectF hotSpot = orientation == Configuration.ORIENTATION_LANDSCAPE ? item.landscapeRect : item.portraitRect;
                        // Event coordinates are relative to this view, so the rect is in this
                        // view's pixels. For example, (100,200)-(400,300) accepts an up at
                        // (250,250) but not at (250,350).
                        boolean hit = hotSpot != null && hotSpot.contains(event.getX(), event.getY());
                        handled = hit;
                        if (hit) {
                            final String clickUrl = item.clickUrl;
                            if (adTracker != null && pageContext != null) {
                                adTracker.trackClick(pageContext, clickUrl);
                            }
                            // Only the prefix of clickUrl picks the route, and a "flipboard:" URL
                            // that the handler rejects falls back to the detail activity.
                            if (clickUrl.startsWith("market:")) {
                                final Intent intent = new Intent(Intent.ACTION_VIEW,
                                        Uri.parse(clickUrl));
                                getContext().startActivity(intent);
                            } else if (clickUrl.startsWith("flipboard:")) {
                                Bundle extras = new Bundle();
                                extras.putString("source", "advertisement");
                                // Needs bind to have set section.
                                extras.putString("originSectionIdentifier", section.getSectionIdentifier());
                                Uri uri = Uri.parse(clickUrl);
                                boolean success = FlipboardUrlHandler.handleUri(getContext(), uri, extras);
                                if (!success) {
                                    // uri not handled internally, open the url instead
                                    AndroidUtil.openDetailActivity(getContext(), item.clickUrl);
                                }
                            } else {
                                AndroidUtil.openDetailActivity(getContext(), item.clickUrl);
                            }
                        }
                    }
                    // Disarmed on every up, including ad-free mode or a miss outside the hotspot.
                    touching = false;
                }
                break;

            case MotionEvent.ACTION_CANCEL:
                if (touching) {
                    touching = false;
                }
                break;
        }

        // A hotspot hit consumes the event even if the superclass would not.
        if (handled || super.onTouchEvent(event)) {
            return true;
        }

        return false;
	}
}
