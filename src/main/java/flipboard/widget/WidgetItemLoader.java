/*
 * Turns one selected widget item into an Observable that loads its images and then binds them into
 * the widget's item views. UpdateService applies it through flatMap, and the result is mapped
 * through WidgetViewsBinder, whose emitted item triggers the final updateAppWidget.
 */
package flipboard.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.widget.RemoteViews;

import flipboard.model.FeedItem;
import flipboard.service.Section;
import flipboard.util.Load;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.functions.Func1;
import rx.functions.Func2;

class WidgetItemLoader implements Func1 {
    final FlipboardWidget widget;
    final Context context;
    final AppWidgetManager manager;
    final int appWidgetId;
    final Section section;
    final RemoteViews views;

    WidgetItemLoader(FlipboardWidget widget, Context context, AppWidgetManager manager, int appWidgetId, Section section, RemoteViews views) {
        this.widget = widget;
        this.context = context;
        this.manager = manager;
        this.appWidgetId = appWidgetId;
        this.section = section;
        this.views = views;
    }

    /**
     * With no context, the item maps to an empty Observable, so nothing is bound or pushed for it.
     * Otherwise the article image is decoded at the screen's pixel size and the avatar at 64 by
     * 64. A missing avatar URL becomes a single null, so zip still emits once.
     */
    @Override
    public Object call(Object o) {
        final FlipboardWidgetManager.WidgetItem widgetItemToLoad = (FlipboardWidgetManager.WidgetItem) o;

        Observable observable;
        if (context == null) {
            observable = Observable.empty();
        } else {
            FeedItem item = widgetItemToLoad.item;
            FeedItem referrerItem = widgetItemToLoad.referrerItem;
            FlipboardWidget.log.infof("setItem: %s", item != null && item.id != null ? item.id : "null");
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            observable = Observable.zip(Load.with(context).load(widgetItemToLoad.imageUrl).prepare()
                            .observeBitmap(metrics.widthPixels, metrics.heightPixels),
                    widgetItemToLoad.avatarUrl != null
                            ? Load.with(context).load(widgetItemToLoad.avatarUrl).prepare().observeBitmap(64, 64)
                            : Observable.just((Object) null),
                    new Func2() {
                        // combine the loaded image and avatar
                        @Override
                        public Object call(Object image, Object avatar) {
                            return new Bitmap[]{(Bitmap) image, (Bitmap) avatar};
                        }
                    }).timeout(30000L, TimeUnit.MILLISECONDS).onErrorReturn(new Func1() {
                        // go on without images when loading fails
                        @Override
                        public Object call(Object error) {
                            // A timeout after 30 seconds, or any load error, becomes a pair of
                            // null bitmaps. The binder still runs and falls back to the gray image
                            // and the default avatar.
                            return new Bitmap[2];
                        }
                    })
                    .map(new WidgetViewsBinder(widget, manager, appWidgetId, context, item, section, views,
                            referrerItem, widgetItemToLoad));
        }
        return observable;
    }
}
