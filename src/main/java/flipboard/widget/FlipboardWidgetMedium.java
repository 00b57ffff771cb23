/*
 * Chooses the RemoteViews layouts for the medium widget provider from the size reported for each
 * widget ID. Base views for large sizes get a region-specific social label and, in the US locale,
 * a baseball sports image; loading and item views pick between small and larger layouts.
 */
package flipboard.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.widget.RemoteViews;

import flipboard.cn.R;
import flipboard.service.FlipboardManager;

import java.util.Locale;

public class FlipboardWidgetMedium extends FlipboardWidget {
	@Override
	final boolean hasItems() {
		// Returns true regardless of any state.
		return true;
	}
	
	@Override
	final RemoteViews createBaseViews(Context context, AppWidgetManager awm, int widgetId) {
		RemoteViews rv = null;
		FLWidgetSize widgetSize = getWidgetSize(awm, widgetId);
		// Large and MedLarge share the large sample layout; the social label uses one of two
		// strings depending on isChina.
		if (widgetSize == FLWidgetSize.Large || widgetSize == FLWidgetSize.MedLarge) {
			rv = new RemoteViews(context.getPackageName(), R.layout.appwidget_sample_large);
			if (FlipboardManager.isChina) {
				rv.setTextViewText(R.id.appwidget_cat_text_social, context.getString(R.string.appwidget_v2_cat_weibo));
			} else {
				rv.setTextViewText(R.id.appwidget_cat_text_social, context.getString(R.string.appwidget_v2_cat_facebook));
			}
			if ("us".equalsIgnoreCase(Locale.getDefault().getCountry())) {
				rv.setImageViewResource(R.id.appwidget_cat_image_sports, R.drawable.sports_baseball);
			}
		} else if (widgetSize == FLWidgetSize.Small) {
			rv = new RemoteViews(context.getPackageName(), R.layout.appwidget_sample_one_tile_small);			
		} else {
			// Any other size falls back to the medium sample layout, where only the isChina case
			// changes the label.
			rv = new RemoteViews(context.getPackageName(), R.layout.appwidget_sample_medium);
			if (FlipboardManager.isChina) {
				rv.setTextViewText(R.id.appwidget_cat_text_social, context.getString(R.string.appwidget_v2_cat_weibo));
			}
		}
		return rv;
		
	}
	@Override
	public final RemoteViews createLoadingBaseViews(Context context, AppWidgetManager awm, int widgetId) {
		FLWidgetSize widgetSize = getWidgetSize(awm, widgetId);
		if (widgetSize == FLWidgetSize.Small) {
			return new RemoteViews(context.getPackageName(), R.layout.appwidget_loading_small);
		} else {
			return new RemoteViews(context.getPackageName(), R.layout.appwidget_loading);
		}
	}
	
	@Override
	final RemoteViews createItemViews(Context context, AppWidgetManager awm, int widgetId) {
		FLWidgetSize widgetSize = getWidgetSize(awm, widgetId);
		RemoteViews rv = null;
		// MedLarge is not matched here, so it gets the medium item layout even though its base
		// layout is the large one.
		if (widgetSize == FLWidgetSize.Large) {
			rv = new RemoteViews(context.getPackageName(), R.layout.appwidget_large);
		} else if (widgetSize == FLWidgetSize.Small) {
			rv = new RemoteViews(context.getPackageName(), R.layout.appwidget_small);
		} else {
			rv = new RemoteViews(context.getPackageName(), R.layout.appwidget_medium);
		}
		return rv;
	}
}
