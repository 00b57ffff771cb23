/*
 * Supplies the parent widget provider with fixed small layouts: base, loading and item views each
 * come from one small resource, built fresh on every call from the app's own package, with the
 * manager and widget id unused.
 */
package flipboard.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.widget.RemoteViews;

import flipboard.cn.R;

/**
 * The one-tile widget: the small layouts of the medium provider, whatever size it is given.
 */
public class FlipboardWidgetSmall extends FlipboardWidget {
	/**
	 * Fixed to true; final, so no subclass can change it.
	 */
	@Override
	final boolean hasItems() {
		return true;
	}

	@Override
	final RemoteViews createBaseViews(Context context, AppWidgetManager awm, int widgetId) {
		return new RemoteViews(context.getPackageName(), R.layout.appwidget_sample_one_tile_small);
	}

	@Override
	public final RemoteViews createLoadingBaseViews(Context context, AppWidgetManager awm, int widgetId) {
		return new RemoteViews(context.getPackageName(), R.layout.appwidget_loading_small);
	}

	@Override
	final RemoteViews createItemViews(Context context, AppWidgetManager awm, int widgetId) {
		return new RemoteViews(context.getPackageName(), R.layout.appwidget_small);
	}
}
