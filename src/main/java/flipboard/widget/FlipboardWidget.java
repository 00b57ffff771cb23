/*
 * Renders home-screen widgets that show one feed item at a time, with the sample, loading and item
 * layouts supplied by concrete subclasses. A tap on a next or previous chevron arrives in
 * onReceive. It records the step in itemSelection and rewrites the action to a standard update, so
 * the base provider dispatches onUpdate. onUpdate and onAppWidgetOptionsChanged then start
 * UpdateService with the widget id, the subclass name and the step. The service rebuilds the
 * subclass by reflection, moves the per-widget position kept in FlipboardWidgetManager, and either
 * pushes sample or loading views at once or chains WidgetItemLoader and WidgetViewsBinder to fill
 * item views on the io scheduler. A pending-request count shared by all starts decides when the
 * service stops.
 */
package flipboard.widget;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import androidx.annotation.NonNull;
import android.view.View;
import android.widget.RemoteViews;

import flipboard.activities.LaunchActivity;
import flipboard.app.FlipboardApplication;
import flipboard.cn.R;
import flipboard.io.NetworkManager;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.User;
import flipboard.toolbox.rx.SubscriberAdapter;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.util.ActivityUtil;
import flipboard.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import rx.Observable;
import rx.functions.Action0;
import rx.schedulers.Schedulers;
import rx.functions.Func1;

public abstract class FlipboardWidget extends AppWidgetProvider {

    /**
     * This service gets intents and does the work of updating the widgets
     */
    public static class UpdateService extends Service {
        /**
         * Number of start commands whose work has not finished yet. Each start raises it under the
         * service lock and finishRequest lowers it, and the service stops itself when it falls
         * back to zero. Example: two chevron taps in quick succession raise it to 2, so the first
         * finished chain only lowers it to 1 and the service keeps running for the second.
         */
        int pendingRequests;

        @Override
        public void onCreate() {
            FlipboardWidget.log.infof("UpdateService.onCreate 0x%x", hashCode());
        }

        /**
         * Each start handles one widget id. The intent carries the id, the concrete widget class
         * name and an item_selection of 0 (current item), 1 (previous) or 2 (next), as put there
         * by onUpdate and onAppWidgetOptionsChanged. Each path below ends in finishRequest, either
         * directly or when the Rx chain terminates. START_STICKY lets the system restart the
         * service with a null intent, which is handled just below.
         */
        @Override
        public int onStartCommand(@NonNull Intent intent, int flags, final int startId) {
            synchronized (this) {
                this.pendingRequests++;
            }
            // A sticky restart delivers a null intent, so the request counted above is released
            // straight away and the count can still return to zero.
            if (intent == null) {
                FlipboardWidget.log.info("onStartCommand got null intent");
                finishRequest();
                return START_STICKY;
            }

            // A missing id extra yields -1, and a missing item_selection reads as 0, the current
            // item.
            final int appWidgetId = intent.getIntExtra("id", -1);
            final FlipboardWidget widget;
            String widgetName = intent.getStringExtra("widget");
            int itemSelection = intent.getIntExtra("item_selection", 0);
            try {
                // The widget is recreated from its class name, so each concrete subclass needs a
                // public no-argument constructor. A null or unknown name throws, and the catch
                // below logs it and releases the request.
                widget = (FlipboardWidget) (Class.forName(widgetName)).newInstance();
                FlipboardWidget.log.infof("UpdateService.onStartCommand, intent=%s, flags=%d, startId=%d, id=%d, count=%d, widget=%s",
                        intent, flags, startId, appWidgetId, pendingRequests, widgetName);
                final AppWidgetManager widgetManager = AppWidgetManager.getInstance(this);
                FlipboardWidgetManager flipModel = FlipboardWidgetManager.getInstance();
                FlipboardWidget.log.infof("updating: %d, %s", appWidgetId, widget.getClass().getName());
                // Only chevron steps are recorded as usage. The event carries the size bucket,
                // where MedLarge and Medium both report as medium, and whether the step went to
                // the next or the previous item.
                if (itemSelection == 2 || itemSelection == 1) {
                    FLWidgetSize widgetSize = getWidgetSize(widgetManager, appWidgetId);
                    String widgetType;
                    if (widgetSize == FLWidgetSize.Small) {
                        widgetType = "small";
                    } else if (widgetSize == FLWidgetSize.Large) {
                        widgetType = "large";
                    } else {
                        widgetType = "medium";
                    }
                    String target;
                    if (itemSelection == 2) {
                        target = "next";
                    } else {
                        target = "previous";
                    }
                    UsageEvent.create(UsageEvent.EventAction.enter, UsageEvent.EventCategory.widget)
                            .set(UsageEvent.CommonEventData.type, widgetType)
                            .set(UsageEvent.CommonEventData.target_id, target)
                            .submit();

                }

                User user = FlipboardManager.instance.user;
                Observable observable;
                // Signed-out or anonymous users get sample views, and no loading chain is built
                // for them.
                if (!user.isLoggedIn() || user.isAnonymous()) {
                    FlipboardWidget.log.info("no user");
                    widgetManager.updateAppWidget(appWidgetId, widget.createSampleViews(UpdateService.this, widgetManager, appWidgetId));
                    observable = null;
                } else {
                    Section widgetSection = flipModel.getSection();
                    if(widgetSection != null) {
                        FlipboardWidget.log.infof("section %s, items=%d", widgetSection, widgetSection.getItems() == null ? 0 : widgetSection.getItems().size());
                    }

                    if (flipModel.hasWidgetItems()) {
                        FlipboardWidgetManager.WidgetItem widgetItem;
                        if(flipModel.hasWidgetItems()) {
                            // itemIdCounts keeps one position per widget id into the shared
                            // widgetItems list, so several widgets can browse the same list
                            // independently. The current item is read here, before any step moves
                            // the position.
                            int currentId = flipModel.itemIdCounts.get(appWidgetId);
                            widgetItem = flipModel.widgetItems.get(currentId);
                            FlipboardWidgetManager.log.infof("Getting Item %d for widget-%d: %s", currentId, appWidgetId, widgetItem.item.getTitle());
                        } else {
                            widgetItem = null;
                        }
                        // With no step requested, the current item goes straight to the loader as
                        // it is. A step instead moves the stored position and calls load() on the
                        // newly selected item.
                        if(widgetItem != null && itemSelection == 0) {
                            observable = Observable.just(widgetItem);
                        } else {

                            switch (itemSelection) {
                                case 0:
                                    FlipboardWidget.log.info("onUpdateWidget wanted to use the current item when the current item was null");
                                    observable = null;
                                    break;
                                case 1:
                                    if (!flipModel.widgetItems.isEmpty()) {
                                        // Steps back one position and wraps from the first item to
                                        // the last. With 5 items, position 0 becomes -1 and then
                                        // 4. The new position is stored before loading, so the
                                        // next tap steps from it.
                                        int previousId = flipModel.itemIdCounts.get(appWidgetId) - 1;
                                        if (previousId < 0) {
                                            previousId = flipModel.widgetItems.size() - 1;
                                        }
                                        flipModel.itemIdCounts.put(appWidgetId, previousId);

                                        FlipboardWidgetManager.WidgetItem selectedItem = flipModel.widgetItems.get(previousId);
                                        FlipboardWidgetManager.log.infof("Getting PREVIOUS Item at pos %d for widget-%d: %s", previousId, appWidgetId, selectedItem.item.getTitle());
                                        observable = selectedItem.load();
                                    } else {
                                        // An empty list gives an empty Observable, here and in the
                                        // next-step case. It completes without emitting, so no
                                        // item views are pushed, but the chain still terminates
                                        // and releases the request.
                                        observable = Observable.empty();
                                    }
                                    break;
                                case 2:
                                    if (!flipModel.widgetItems.isEmpty()) {
                                        // Steps forward one position and wraps by taking the
                                        // remainder. With 5 items, position 4 becomes 5 % 5 = 0,
                                        // the first item.
                                        int nextId = flipModel.itemIdCounts.get(appWidgetId) + 1;
                                        nextId = nextId % flipModel.widgetItems.size();
                                        flipModel.itemIdCounts.put(appWidgetId, nextId);

                                        FlipboardWidgetManager.WidgetItem selectedItem = flipModel.widgetItems.get(nextId);
                                        FlipboardWidgetManager.log.infof("Getting NEXT Item at pos %d for widget-%d: %s", nextId, appWidgetId, selectedItem.item.getTitle());
                                        observable = selectedItem.load();
                                    } else {
                                        observable = Observable.empty();
                                    }
                                    break;
                                default:
                                    FlipboardWidget.log.infof("onUpdateWidget:itemSelection was set to in invalid value: %d", itemSelection);
                                    observable = null;
                            }
                        }
                        if (observable !=null) {
                            // The item views are created once here and handed to the loader, the
                            // binder and the final map. The views the binder fills are therefore
                            // the same object passed to updateAppWidget. That map runs once per
                            // emitted item, after the binder has set text, images and click
                            // targets.
                            final RemoteViews views = widget.createItemViews(this, widgetManager, appWidgetId);
                            observable = observable.flatMap(new WidgetItemLoader(widget, UpdateService.this, widgetManager,
                                    appWidgetId, widgetSection, views)).map(new Func1() {
                                @Override
                                public Object call(Object o) {
                                    widgetManager.updateAppWidget(appWidgetId, views);
                                    return null;
                                }
                            });
                        } else {
                            FlipboardWidget.log.infof("no item found: network=%s", NetworkManager.instance.isConnected());
                        }

                        if (widgetItem == null) {
                            RemoteViews views;
                            if (NetworkManager.instance.isConnected()) {
                                FlipboardWidget.log.info("creating loading views");
                                views = widget.createLoadingViews(UpdateService.this, widgetManager, appWidgetId);
                            } else {
                                FlipboardWidget.log.info("creating sample views");
                                views = widget.createSampleViews(UpdateService.this, widgetManager, appWidgetId);
                            }
                            widgetManager.updateAppWidget(appWidgetId, views);
                            // updatePending ends up true only when the device is offline, and it
                            // is cleared when online.
                            flipModel.updatePending = !NetworkManager.instance.isConnected();
                        }
                    } else {
                        FlipboardWidget.log.info("Widget updated but widget items not available");
                        RemoteViews views;
                        // Without any items, a chevron step shows loading views, while a plain
                        // update or resize shows sample views. In both cases updatePending records
                        // whether the device was offline.
                        if (itemSelection == 2 || itemSelection == 1) {
                            FlipboardWidget.log.info("creating loading views");
                            views = widget.createLoadingViews(UpdateService.this, widgetManager, appWidgetId);
                        } else {
                            FlipboardWidget.log.info("creating sample views");
                            views = widget.createSampleViews(UpdateService.this, widgetManager, appWidgetId);
                        }
                        widgetManager.updateAppWidget(appWidgetId, views);
                        flipModel.updatePending = !NetworkManager.instance.isConnected();
                        observable = null;
                    }
                }

                FlipboardWidget.log.infof("updated: %d, %s", appWidgetId, widget.getClass().getName());

                // A null observable is replaced by an empty one, so every path still subscribes
                // and reaches doOnTerminate. Work is subscribed on the io scheduler, so image
                // loading and binding run off the calling thread. doOnTerminate runs finishRequest
                // on completion and on error alike.
                Observable chain = (observable == null ? Observable.empty() : observable)
                        .subscribeOn(Schedulers.io()).doOnTerminate(new Action0(){
                    @Override
                    public void call() {
                        finishRequest();
                    }
                });
                chain.subscribe(new SubscriberAdapter());
            } catch (Throwable e) {
                // Failures while building the chain are logged and release the request here.
                // Failures inside the running chain release it through doOnTerminate instead.
                Log.main.errorf("%-e", e);
                finishRequest();
            }
            return START_STICKY;
        }

        @Override
        public void onDestroy() {
            FlipboardWidget.log.infof("UpdateService.onDestroy 0x%x", hashCode());
        }

        @Override
        public IBinder onBind(@NonNull Intent intent) {
            // The service is only started, never bound, so binding returns null.
            FlipboardWidget.log.infof("UpdateService.onBind: %s", intent);
            return null;
        }

        /**
         * Helper to call stopSelf once all pending requests are done
         */
        final void finishRequest() {
            // The decrement and the zero check share the lock used for the increment in
            // onStartCommand, so the count stays consistent across the threads that finish
            // requests. The decrement is posted through FlipboardManager.instance.post rather than
            // done inline. Once the count reaches zero, stopSelf ends the service, and a later
            // start creates it again.
            FlipboardWidget.log.infof("UpdateService.done, count=%d", pendingRequests);
            FlipboardManager.instance.post(new Runnable() {
                @Override
                public void run() {
                    synchronized (UpdateService.this) {
                        pendingRequests--;
                        if (pendingRequests == 0) {
                            FlipboardWidget.log.info("UpdateService.done, stopping");
                            UpdateService.this.stopSelf();
                        }
                    }
                }
            });
        }
    }

    /**
     * SimpleDateFormat is not thread-safe, so formatDate locks each formatter while using it. The
     * day form prefixes the abbreviated weekday, as in a weekday followed by 09:30 PM, and hh
     * gives a zero-padded 12-hour clock.
     */
    private static final SimpleDateFormat dayTimeFormat = new SimpleDateFormat("EEE hh:mm a");
    private static final SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a");

    /**
     * The log is shared by UpdateService, the loader and the binder. extraWidgetType and
     * extraWidgetTapType name the extras that carry the size bucket and the tapped area on the
     * launch intents built here and in WidgetViewsBinder.
     */
    static Log log = Log.getLog("widget");
    static String extraWidgetType = "extra_widget_type";
    static String extraWidgetTapType = "extra_widget_tap_type";

    abstract boolean hasItems();

    /**
     * Subclasses supply the layouts: createBaseViews backs the sample views,
     * createLoadingBaseViews backs the loading views, and the views from createItemViews are
     * filled by WidgetViewsBinder.
     */
    abstract RemoteViews createLoadingBaseViews(
            Context context, AppWidgetManager widgetManager, int appWidgetId);

    abstract RemoteViews createBaseViews(Context context, AppWidgetManager widgetManager, int appWidgetId);

    /** Returns up to 4 authors from a section */
    static String getAuthorsSummary(Section section, Context context) {
        // Makes sure the section's items are loaded, then takes the uppercased author of each
        // primary item and skips entries without one. Collection stops at five names, one more
        // than is shown, which is enough to tell whether the extra string-resource line is needed.
        // Example: six named authors give five collected, four lines printed and the extra line
        // appended. A section with no named authors gives an empty string.
        final ArrayList<String> authorNames = new ArrayList<>();
        section.ensureItemsLoaded();
        for (FeedItem orig : section.getItems()) {
            FeedItem item = orig.getPrimaryItem();
            if (item != null && item.authorDisplayName != null) {
                authorNames.add(item.authorDisplayName.toUpperCase());
            }
            if (authorNames.size() == 5) {
                break;
            }
        }

        final StringBuilder buffer = new StringBuilder();
        for (int i = 0; i < Math.min(4, authorNames.size()); i++) {
            if (i > 0) {
                buffer.append('\n');
            }
            buffer.append(authorNames.get(i));
        }
        if (authorNames.size() > 4) {
            buffer.append('\n');
            buffer.append(context.getResources().getString(R.string.cover_stories_provenance_and_more));
        }
        return buffer.toString();
    }

    // 0 keeps the current item, 1 selects the previous one, 2 the next one
    int itemSelection;

    public FlipboardWidget() {
        super();
        log.infof("FlipboardWidget: 0x%x", hashCode());
    }

    @Override
    public void onEnabled(Context context) {
        FlipboardWidget.log.info("onEnabled");
        super.onEnabled(context);
        // Recounts installed widgets when the first one is added; onDeleted recounts after
        // removals.
        FlipboardWidgetManager.getInstance().updateWidgetCount();
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager widgetManager, int[] appWidgetIds) {
        // Each widget id gets its own service start. The intent carries the concrete subclass
        // name, so the service rebuilds the right layout, and the itemSelection that onReceive set
        // just before this call. Example: a next-chevron broadcast for widget 7 sets itemSelection
        // to 2, so this loop starts one request with id 7 and item_selection 2.
        for (int i = 0; i < appWidgetIds.length; i++) {
            int appWidgetId = appWidgetIds[i];
            log.infof("onUpdate, i=%d/%d, id=%d", i, appWidgetIds.length, appWidgetId);
            // Launch the UpdateService to do the update
            Intent updaterintent = new Intent(context, UpdateService.class);
            updaterintent.putExtra("id", appWidgetId);
            updaterintent.putExtra("widget", getClass().getName());
            updaterintent.putExtra("item_selection", itemSelection);
            context.startService(updaterintent);
            log.infof("onUpdated %d", appWidgetId);
        }
    }

    /**
     * A resize or other options change redraws the current item (item_selection 0), so the layout
     * can follow the new size bucket from getWidgetSize.
     */
    @Override
    @TargetApi(16)
    public void onAppWidgetOptionsChanged(Context context,
                                          AppWidgetManager widgetManager, int appWidgetId,
                                          Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, widgetManager, appWidgetId, newOptions);
        log.infof("onUpdateOptions, id=%d", appWidgetId);
        Intent updaterintent = new Intent(context, UpdateService.class);
        updaterintent.putExtra("id", appWidgetId);
        updaterintent.putExtra("widget", getClass().getName());
        updaterintent.putExtra("item_selection", 0);
        context.startService(updaterintent);
        log.infof("onUpdated %d", appWidgetId);
    }

    @Override
    public void onReceive(@NonNull Context context, @NonNull Intent intent) {
        FlipboardWidget.log.infof("onReceived, %s", intent);
        final String action = intent.getAction();
        // turn these into 'update' actions so they can share the code
        if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(action) ||
                "action_next_item".equals(action) ||
                "action_previous_item".equals(action)) {
            // The chevron actions are rewritten to the standard update action. The base provider's
            // onReceive dispatches onUpdate only for that action, and it reads the ids from
            // EXTRA_APPWIDGET_IDS, which the chevron intents in WidgetViewsBinder set. The switch
            // below still tests the saved action, not the rewritten one.
            intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            switch (action) {
                case "action_next_item":
                    // itemSelection must be set before super.onReceive below, because that call
                    // runs onUpdate on this same instance, which copies the value into each
                    // service start.
                    itemSelection = 2;
                    break;
                case "action_previous_item":
                    itemSelection = 1;
                    break;
                default:
                    itemSelection = 0;
            }
            if (itemSelection != 0) {
                FlipboardWidgetManager flipModel = FlipboardWidgetManager.getInstance();
                FlipboardWidgetManager.log.info("trySetWidgetRefreshInterval");
                // Precedence groups this as (refresh supported and no saved widget_updates
                // preference) or alwaysPromptWidgetUpdates. The flag alone therefore opens the
                // widget-update settings on any chevron tap.
                if (FlipboardWidgetManager.isWidgetRefreshSupported() && !flipModel.prefs.contains("widget_updates")
                        || FlipboardManager.instance.alwaysPromptWidgetUpdates) {
                    ActivityUtil.INSTANCE.openSettings(flipModel.context, 0, "pref_widget_updates");
                }
            }
        }
        super.onReceive(context, intent);
    }

    @Override
    public void onDisabled(Context context) {
        FlipboardWidget.log.info("onDisabled");
        super.onDisabled(context);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        log.infof("onDeleted, n=%d", appWidgetIds.length);
        for (int i = 0; i < appWidgetIds.length; i++) {
            log.infof("appWidgetIds[%d]=%d", i, appWidgetIds[i]);
        }
        super.onDeleted(context, appWidgetIds);
        FlipboardWidgetManager.getInstance().updateWidgetCount();
    }

    /**
     * These are the size buckets from getWidgetSize. Launch extras and usage events fold MedLarge
     * into medium, and in WidgetViewsBinder only Small and Large change what is bound.
     */
    public enum FLWidgetSize {
        Small, Medium, MedLarge,
        Large;
    }

    /**
     * Buckets a widget by the minimum width and height in its options, in dp. Before API 16, or
     * without options, the result is Medium. A device whose manufacturer is sony and whose
     * lowercased model starts with c660 or c650 is MedLarge. Otherwise: width over 380 and height
     * over 420 is Large; width over 300 and height over 200 is MedLarge; height under 130 is
     * Small; the rest is Medium. Examples: 320 by 250 is MedLarge, 250 by 110 is Small, 250 by 150
     * is Medium. Missing size keys read as 0 and give Small.
     */
    @TargetApi(16)
    public static FLWidgetSize getWidgetSize(AppWidgetManager manager, int appWidgetId) {
        FLWidgetSize mode = FLWidgetSize.Medium; // default
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            Bundle opts = manager.getAppWidgetOptions(appWidgetId);
            if (opts != null) {
                int minWidth = opts.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
                int minHeight = opts.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
                String manufacturer = Build.MANUFACTURER.toLowerCase();
                String model = Build.MODEL.toLowerCase();
                if (manufacturer != null && manufacturer.equals("sony") && model != null && (model
                        .startsWith("c660") || model.startsWith("c650"))) {
                    mode = FLWidgetSize.MedLarge;
                }
                else {
                    if (minWidth > 380 && minHeight > 420) {
                        mode = FLWidgetSize.Large;
                    }
                    else if (minWidth > 300 && minHeight > 200) {
                        mode = FLWidgetSize.MedLarge;
                    }
                    else if (minHeight < 130) {
                        mode = FLWidgetSize.Small;
                    }
                }
            }
        }
        return mode;
    }

    /**
     * Formats the given date for display.
     */
    static String formatDate(long millis) {
        // Both dates are compared in the default time zone through the Date getters. An item from
        // yesterday at 21:30 shows its weekday before 09:30 PM, while one from earlier today shows
        // 09:30 PM alone.
        String modified;
        Date now = new Date();
        Date then = new Date(millis);
        // Compares year, month and day of the month, so only a date from today shows just the
        // time.
        if (now.getYear() != then.getYear() || now.getMonth() != then.getMonth()
                || now.getDate() != then.getDate()) {
            synchronized (dayTimeFormat) {
                modified = dayTimeFormat.format(then);
            }
        } else {
            synchronized (timeFormat) {
                modified = timeFormat.format(then);
            }
        }
        return modified;
    }


    /**
     * Sample views make the whole widget a tap target that opens LaunchActivity, tagged with the
     * size bucket and tap type sample, and they reveal the tagline and tap arrow. The action
     * embeds the current time, so each intent differs from earlier ones under Intent equality.
     * That keeps PendingIntent.getActivity from returning an older pending intent with stale
     * extras.
     */
    final RemoteViews createSampleViews(Context context, AppWidgetManager widgetManager, int appWidgetId) {
        RemoteViews views = createBaseViews(context, widgetManager, appWidgetId);

        Intent intent = new Intent(context, LaunchActivity.class);
        intent.setAction("launch" + System.currentTimeMillis());
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{appWidgetId});
        intent.putExtra("launch_from", "widget");

        FLWidgetSize widgetSize = getWidgetSize(widgetManager, appWidgetId);

        String widgetType;
        if (widgetSize == FLWidgetSize.Small) {
            widgetType = "small";
        }
        else if (widgetSize == FLWidgetSize.Large) {
            widgetType = "large";
        }
        else {
            widgetType = "medium";
        }

        intent.putExtra(extraWidgetType, widgetType);
        intent.putExtra(extraWidgetTapType, "sample");

        views.setOnClickPendingIntent(R.id.widget, PendingIntent
                .getActivity(context, 0, intent, 0));
        views.setViewVisibility(R.id.tagline, View.VISIBLE);
        views.setViewVisibility(R.id.tap_arrow, View.VISIBLE);
        return views;
    }

    /**
     * Loading views only wire the logo. It opens LaunchActivity with tap type logo, the widget id
     * as request code and FLAG_ONE_SHOT, so each widget's pending intent fires once. On the app's
     * first launch the intent also asks for start page index 1.
     */
    final RemoteViews createLoadingViews(Context context, AppWidgetManager widgetManager, int appWidgetId) {
        RemoteViews views = createLoadingBaseViews(context, widgetManager, appWidgetId);
        FLWidgetSize widgetSize = getWidgetSize(widgetManager, appWidgetId);

        String widgetType;
        if (widgetSize == FLWidgetSize.Small) {
            widgetType = "small";
        } else if (widgetSize == FLWidgetSize.Large) {
            widgetType = "large";
        } else {
            widgetType = "medium";
        }

        // we have no data so jump to LaunchActivity, root for the data
        Intent intent = LaunchActivity.createIntent(context);
        intent.setAction("launch" + System.currentTimeMillis());
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{appWidgetId});
        intent.putExtra("launch_from", "widget");
        intent.putExtra(extraWidgetType, widgetType);
        intent.putExtra(extraWidgetTapType, "logo");
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (FlipboardApplication.instance.firstLaunch) {
            intent.putExtra("extra_start_page_index", 1);
        }

        views.setOnClickPendingIntent(R.id.logo, PendingIntent.getActivity(context, appWidgetId,
                intent,
                PendingIntent.FLAG_ONE_SHOT));
        return views;
    }

    abstract RemoteViews createItemViews(Context context, AppWidgetManager widgetManager, int appWidgetId);
}
