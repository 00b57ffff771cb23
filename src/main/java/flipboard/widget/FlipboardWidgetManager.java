/*
 * Keeps the home-screen widgets fed with items from the user's cover stories section and refreshes
 * them on a repeating alarm. A single lazily created instance watches the section, the account and
 * network connectivity. When the section finishes updating, it rebuilds a filtered, shuffled list
 * of WidgetItem entries and broadcasts an update to each small and medium widget. The widget
 * count, the update interval and the last alarm time live in the "widget_state" preferences file.
 * AlarmReceiver handles the alarm and boot broadcasts, refreshes cover stories when enough time
 * has passed, and reschedules the next alarm through resetAlarm.
 */
package flipboard.widget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.SparseIntArray;

import flipboard.app.FlipboardApplication;
import flipboard.io.NetworkManager;
import flipboard.model.FeedItem;
import flipboard.service.Flap;
import flipboard.service.FlipboardManager;
import flipboard.service.ItemUtil;
import flipboard.service.Section;
import flipboard.service.User;
import flipboard.toolbox.Observer;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.util.Load;
import flipboard.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.FuncN;
import rx.internal.operators.OperatorSingle;
import flipboard.toolbox.rx.ObserverAdapter;

/**
 * Singleton class that manages all FLWidget instances.
 */
public class FlipboardWidgetManager implements Observer {
    static final Log log = Log.getLog("widget");

    /**
     * Created on the first getInstance call and kept for the rest of the process.
     */
    static FlipboardWidgetManager instance;
    final Context context;
    final SharedPreferences prefs;
    /**
     * Filtered, shuffled items for the widgets to show; loadItems rebuilds it from scratch under
     * the instance lock.
     */
    ArrayList<WidgetItem> widgetItems;
    /**
     * Cleared together with widgetItems on each reload.
     */
    SparseIntArray itemIdCounts;
    /**
     * The cover stories section currently observed; it is swapped when the account observer sees
     * RESET_SECTIONS.
     */
    Section section;
    /**
     * Set by an EXCEPTION message and consumed by the next END_UPDATE, which then keeps the old
     * items instead of reloading.
     */
    boolean hasError;
    /**
     * When true, the network observer runs updateWidgets as soon as connectivity is back, and
     * clears the flag first.
     */
    boolean updatePending;

    /**
     * The number of widgets last counted, or {@code -1} if it is not known yet.
     */
    int widgetCount = -1;

    /**
     * Synchronized so concurrent first calls build only one instance; each constructor run
     * registers its own observers.
     */
    public static synchronized FlipboardWidgetManager getInstance() {
        if (instance == null) {
            instance = new FlipboardWidgetManager(FlipboardApplication.instance);
        }
        return instance;
    }

    private FlipboardWidgetManager(Context context) {
        this.context = context;
        this.prefs = getWidgetPrefs(context);
        widgetItems = new ArrayList<>();
        itemIdCounts = new SparseIntArray();
        // A missing key reads as -1, which marks the count as unknown until updateWidgetCount
        // runs.
        widgetCount = prefs.getInt("widget_count", -1);
        // restore current items

        section = FlipboardManager.instance.user.coverStoriesSection;
        // Anonymous users get no section subscription here, so their widget items are filled only
        // after a later RESET_SECTIONS message.
        if (FlipboardManager.instance.user.isLoggedIn()) {
            section.addObserver(this);
            if (FlipboardManager.instance.user.isLoggedIn()) {
                // Items arrive asynchronously. An empty cache triggers fetchNew, whose END_UPDATE
                // then reaches onChanged because this instance already observes the section.
                section.getItemsAsync().subscribe(new Action1<List<FeedItem>>() {
                    @Override
                    public void call(List<FeedItem> items) {
                        if (items.isEmpty()) {
                            // Cached section was empty. Fetch some new stuff
                            section.fetchNew(false);
                        } else {
                            loadItems(section);
                            updateWidgets();
                        }
                    }
                });
            } else {
                if (FlipboardManager.instance.debugBuild) {
                    new IllegalStateException("FlipboardWidgetManager tried to get section items for an anonymous user").printStackTrace();
                }
            }
        }

        // handle user account changes
        FlipboardManager.instance.addObserver(new Observer() {
            @Override
            public final void onChanged(Object source, Object arg, Object message) {
                // Every account message is cast to the sections-and-account enum; only
                // RESET_SECTIONS is acted on.
                FlipboardManager.SectionsAndAccountMessage msg = (FlipboardManager.SectionsAndAccountMessage) arg;
                if (msg == FlipboardManager.SectionsAndAccountMessage.RESET_SECTIONS) {
                    // Moves the observer from the old section to the new user's cover stories so
                    // later events come from the right section, then reloads items and reschedules
                    // the alarm.
                    section.removeObserver(FlipboardWidgetManager.this);
                    section = FlipboardManager.instance.user.coverStoriesSection;
                    section.addObserver(FlipboardWidgetManager.this);
                    log.info("switch user/section: %s", section);
                    loadItems(section);
                    resetAlarmFromSettings();
                }
            }
        });

        // observe network connectivity
        NetworkManager.instance.addObserver(new Observer() {
            @Override
            public final void onChanged(Object source, Object arg, Object message) {
                NetworkManager nm = (NetworkManager) source;
                if (nm.isConnected() && updatePending) {
                    updatePending = false;
                    updateWidgets();
                }
            }
        });
    }

    /**
     * Counts widgets of both provider classes without sending updates, e.g. two small and one
     * medium give 3, then stores the total.
     */
    final void updateWidgetCount() {
        Class<?> classes[] = new Class<?>[]{FlipboardWidgetSmall.class, FlipboardWidgetMedium.class};
        int count = 0;
        for (Class<?> cls : classes) {
            int[] appWidgetIds = AppWidgetManager.getInstance(this.context).getAppWidgetIds(
                    new ComponentName(this.context, cls));
            count += appWidgetIds.length;
        }
        saveWidgetCount(count);
    }

    private void saveWidgetCount(int count) {
        // A negative count is clamped to 0.
        if (count < 0) count = 0;
        // Writes only when the count changed, so repeating the same count costs no preference
        // write.
        if (this.widgetCount != count) {
            log.info("widget count=%d", count);
            this.widgetCount = count;
            // don't save 0
            if (count == 0) {
                // Removing the key rather than storing 0 means a fresh instance reads -1, and
                // AlarmReceiver then recounts the widgets.
                prefs.edit().remove("widget_count").apply();
            } else {
                prefs.edit().putInt("widget_count", count).apply();
            }
        }
    }

    /**
     * Returns {@code true} if the current user is in a state we can use.
     */
    static boolean isAccountReady() {
        return FlipboardManager.instance.user.isReady();
    }

    /**
     * Sends one ACTION_APPWIDGET_UPDATE broadcast per widget ID, addressed to its provider class,
     * and returns how many were sent; that total also becomes the saved widget count.
     */
    public final int updateWidgets() {
        Class<?> classes[] = new Class<?>[]{FlipboardWidgetSmall.class, FlipboardWidgetMedium.class};
        int count = 0;

        for (Class<?> cls : classes) {
            int[] appWidgetIds = AppWidgetManager.getInstance(this.context).getAppWidgetIds(
                    new ComponentName(this.context, cls));

            for (int appWidgetId : appWidgetIds) {
                log.info("update widget %s, %d", cls.getName(), appWidgetId);

                Intent intent = new Intent(this.context, cls);
                // One ID per intent, so each widget is updated by its own broadcast.
                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{appWidgetId});
                intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                this.context.sendBroadcast(intent);

                count++;
            }
        }

        saveWidgetCount(count);
        return count;
    }

    /**
     * Shares the instance lock with loadItems and makes sure the section's items are loaded before
     * returning it; returns null when no section is set.
     */
    public final synchronized Section getSection() {
        if (section != null) {
            section.ensureItemsLoaded();
        }
        return section;
    }

    /**
     * Flattens groups into a list of items.
     */
    private static void collectItems(List<FeedItem> collectInto, List<FeedItem> items) {
        // Recurses into groups at any depth and keeps their order, so [A, group[B, group[C]]]
        // yields A, B, C.
        for (FeedItem item : items) {
            if (item.isGroup()) {
                collectItems(collectInto, item.items);
            } else {
                collectInto.add(item);
            }
        }
    }

    public final boolean hasWidgetItems() {
        return !widgetItems.isEmpty();
    }

    /**
     * Rebuilds the list from scratch under the instance lock. An item is kept only if it can be
     * displayed, is not nsfw, has an image, is not hidden on cover when that option is configured,
     * and is not muted by the user in cover stories.
     */
    public final synchronized void loadItems(Section section) {
        // Both collections are cleared first, so a section with null items leaves the widgets with
        // no items.
        widgetItems.clear();
        itemIdCounts.clear();

        // get new items
        final int szItems = FlipboardManager.instance.getAppConfig().maxNumberWidgetItems;
        List<FeedItem> itemsToDisplay = new ArrayList<>();
        List<FeedItem> items = section.getItems();
        if (items != null) {
            collectItems(itemsToDisplay, items);
            final int count = itemsToDisplay.size();
            boolean hasEnough = false;
            // The scan ends at the end of the list or once szItems items are accepted; with a
            // limit of 10, the tenth accepted item sets hasEnough. A limit of 0 or less still
            // keeps the first accepted item.
            for (int i = 0; i < count && !hasEnough; i++) {
                FeedItem item = itemsToDisplay.get(i);
                if (ItemUtil.isValidItem(item)) {
                    WidgetItem wi = new WidgetItem(item);

                    // Rejects hide-on-cover items when the config flag is on, any nonzero nsfw
                    // value, items without an image, and items the user already has in the cover
                    // stories section.
                    boolean include = true;
                    // skip cover story or configured "hide-on-cover" topics for widgets
                    if ((wi.item.hideOnCover && FlipboardManager.instance.getAppConfig().useHideOnCoverForWidget) || wi.item.nsfw != 0
                            || wi.item.getImage() == null) {
                        include = false;
                    } else if (FlipboardManager.instance.user != null && FlipboardManager.instance.user.hasItemInSection(wi.item, "auth/flipboard/coverstories")) {
                        include = false;
                    }

                    if (include) {
                        // find image size from the first asset
                        boolean shouldInclude = wi.item.getImage().original_width > 200 && wi.imageUrl != null && wi.item.nsfw == 0;
                        boolean isAlbum = wi.item.isAlbum() && wi.item.items != null && !wi.item.items.isEmpty()
                                && wi.item.items.get(0).getImage() != null
                                && wi.item.items.get(0).getImage().original_width > 200 && wi.imageUrl != null;
                        if (shouldInclude || isAlbum) {
                            widgetItems.add(wi);
                            // stop once the configured maximum is reached
                            hasEnough = widgetItems.size() >= szItems;
                        }
                    }
                }
            }
            // randomize widget items so we get a different order on each update
            Collections.shuffle(widgetItems);
        }
    }

    /**
     * @return Return the current auto-update schedule, or {@code -1} for "Never".
     */
    public final long getUpdateInterval() {
        // The value is in milliseconds, and -1 is returned when it was never set.
        int delta = prefs.getInt("widget_updates", -1);
        // INTERVAL_HOUR / 1000 is 3600, so values from 1 to 3599 are taken as seconds. For
        // example, 1800 becomes 1,800,000 ms and is written back, so the conversion happens once;
        // zero or a negative value means no auto-update.
        if (delta > 0 && delta < AlarmManager.INTERVAL_HOUR / 1000) {
            // a number of seconds under an hour; re-calibrate
            delta = delta * 1000;
            prefs.edit().putInt("widget_updates", delta).apply();
        }
        return delta;
    }

    /**
     * Set and schedule the auto-update alarm for widgets.
     *
     * @param delta the delay in milliseconds before the first alarm fires.
     */
    public final void resetAlarm(long delta) {
        log.debug("resetAlarm at %,dms, save=%s");

        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent deliveryIntent = new Intent(context, AlarmReceiver.class).setAction("widget_alarm_update");
        // The fixed request code with FLAG_CANCEL_CURRENT makes each call replace the previous
        // alarm intent, and cancel below matches that same intent.
        final int REQUEST_CODE = 8276;
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, REQUEST_CODE, deliveryIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        // read the repeat interval from the stored settings
        long interval = getUpdateInterval();

        if (interval > 0) {
            // ELAPSED_REALTIME does not wake a sleeping device. The first tick comes delta ms from
            // now and then roughly every interval ms, since inexact repeats may be batched.
            am.setInexactRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + delta, interval, pendingIntent);
        } else {
            // this pending intent is no longer valid
            am.cancel(pendingIntent);
        }
    }

    /** Read the user preferences for auto-update schedule and set the auto-update alarm. */
    /** Stores the auto-update interval in milliseconds (0 for never) and reschedules the alarm. */
    public final void setUpdateInterval(int interval) {
        // The value is stored as given; one from 1 to 3599 is later reinterpreted as seconds by
        // getUpdateInterval.
        prefs.edit().putInt("widget_updates", interval).apply();
        resetAlarmFromSettings();
    }

    /**
     * The interval is also used as the first delay, so after a change the first tick comes one
     * full interval later; with no interval the alarm is cancelled.
     */
    public final void resetAlarmFromSettings() {
        long delta = getUpdateInterval();
        resetAlarm(delta);
    }

    @Override
    public final void onChanged(Object source, Object arg, Object message) {
        // The casts rely on only sections sending to this observer; events from a section that is
        // no longer current fail the identity check and are ignored.
        Section section = (Section) source;
        Section.Message msg = (Section.Message) arg;
        log.info("section update: %s -> %s, status=%s", section, msg, hasError);
        if (section == this.section) {
            if (msg == Section.Message.EXCEPTION) {
                hasError = true;
            } else if (msg == Section.Message.END_UPDATE) {
                // After a failed update the flag is reset and the old items are kept, but the
                // widgets and the alarm are still refreshed below.
                if (hasError) {
                    hasError = false;
                } else if (section.hasItems()) {
                    // new items are available. reload the widget items
                    loadItems(section);
                }
                // notify all widgets of the update; update widgets even if only the update status changed
                updateWidgets();
                resetAlarmFromSettings();
            }
        }
    }

    /** Widgets refresh cover stories on a schedule, and only a logged-in user has them (see the constructor). */
    public static boolean isWidgetRefreshSupported() {
        return FlipboardManager.instance.user.isLoggedIn();
    }

    /**
     * Holds one displayable item with its image and avatar URLs resolved up front; loadCount is
     * how many of those two URLs exist (0 to 2) and appears only in the load log.
     */
    static class WidgetItem {
        final FeedItem item;
        final FeedItem referrerItem;
        final String avatarUrl;
        final String imageUrl;
        int loadCount;

        WidgetItem(FeedItem item) {
            this.item = item;
            // The first referrer, if any, supplies the fallback avatar.
            this.referrerItem = item.referredByItems != null && !item.referredByItems.isEmpty()
                    ? item.referredByItems.get(0) : null;

            // The assignment happens inside the test, so imageUrl is set either way; only a
            // non-null URL counts toward loadCount.
            if ((imageUrl = item.getImageUrl()) != null) {
                loadCount++;
            }

            // prefer the author avatar and fall back to the referrer avatar
            if (item.authorDisplayName != null && item.authorImage != null) {
                avatarUrl = item.authorImage.getSmallestUrl();
                loadCount++;
            } else if (referrerItem != null && referrerItem.authorImage != null) {
                avatarUrl = referrerItem.authorImage.getSmallestUrl();
                loadCount++;
            } else {
                avatarUrl = null;
            }
        }

        /**
         * Fetches the image at screen size and the avatar at 64x64 in parallel and emits this item
         * once both finish; with no URLs it emits at once. A fetch error or a 60-second timeout
         * also yields this item, so callers get the item rather than an error.
         */
        final synchronized Observable<WidgetItem> load() {
            log.info("load %s, count=%d, timeout=%,d", item.id, loadCount, 60000L);
            List<Observable<?>> observables = new ArrayList<>(2);

            if (imageUrl != null) {
                DisplayMetrics metrics = FlipboardApplication.instance.getResources().getDisplayMetrics();
                observables.add(Load.with(FlipboardApplication.instance).load(imageUrl).asBitmap().fetch(metrics.widthPixels, metrics.heightPixels));
            }
            if (avatarUrl != null) {
                observables.add(Load.with(FlipboardApplication.instance).load(avatarUrl).asBitmap().fetch(64, 64));
            }

            if (observables.isEmpty()) {
                return Observable.just(this);
            }

            // listen for when all observables are finished.
            return Observable.zip(observables, new FuncN() {
                @Override
                public Object call(Object... items) {
                    return WidgetItem.this;
                }
            }).timeout(60000L, TimeUnit.MILLISECONDS)
                .onErrorReturn(new Func1() {
                    @Override
                    public Object call(Object o) {
                        return WidgetItem.this;
                    }
                });
        }
    }

    /**
     * Acts on any broadcast with an action, but only "widget_alarm_update" and boot completion
     * lead to a cover stories refresh; any other action just reschedules.
     */
    public static class AlarmReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(@NonNull Context context, @NonNull Intent intent) {
            log.info("FlipboardWidgetManager.onReceive: %s", intent);
            FlipboardWidgetManager wm = getInstance();
            String action = intent.getAction();
            long interval = wm.getUpdateInterval();
            // make sure we have the right # of intended widgets
            if (wm.widgetCount == -1) {
                wm.updateWidgetCount();
            }
            // schedule the next alarm, but don't do work if there is no active widget.
            if (wm.widgetCount > 0 && interval > 0 && !TextUtils.isEmpty(action)) {
                boolean refreshFromReboot = false;
                if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
                    // check if the alarm was previous scheduled to tick
                    long nowMs = System.currentTimeMillis();
                    // Defaulting to now gives deltaMs 0, so a missing record never forces a
                    // refresh.
                    long prevUpdateMs = wm.prefs.getLong("pref_key_last_widget_alarm_update", nowMs);
                    long deltaMs = nowMs - prevUpdateMs;
                    // Example: with an interval of 3,600,000 and the last update 1,000,000 ms ago,
                    // the next alarm is set 2,600,000 ms out; with the last update 4,000,000 ms
                    // ago, the refresh runs now.
                    if (deltaMs >= interval) {
                        refreshFromReboot = true;
                    } else {
                        // reschedule to tick after rebooting
                        interval -= deltaMs;
                    }
                }
                if (refreshFromReboot || "widget_alarm_update".equals(action)) {
                    // The time recorded here feeds the boot check above on the next restart.
                    wm.prefs.edit().putLong("pref_key_last_widget_alarm_update", System.currentTimeMillis()).apply();
                    // refresh the cover stories
                    {
                        boolean shouldRefresh = false;
                        User user = FlipboardManager.instance.user;
                        long now = System.currentTimeMillis();
                        // The refresh is skipped if cover stories were refreshed less than one
                        // interval ago, the network is down, the manager is busy, or the network
                        // may not be used; only a passing check records a new last-refresh time.
                        long timeSinceLastRefreshMillis = now - user.lastRefreshTime;
                        if (timeSinceLastRefreshMillis < interval) {
                            User.log.debug("not performing refresh cover stories: only %,d sec " +
                                            "since last",
                                    timeSinceLastRefreshMillis / 1000);
                        } else if (!NetworkManager.instance.isConnected()) {
                            User.log.warning("network not " + "connected");
                        } else if (FlipboardManager.instance.isBusy()) {
                            // skip the refresh
                        } else if (!NetworkManager.instance.canUseNetwork()) {
                            // skip the refresh
                        } else {
                            user.saveLastRefresh();
                            shouldRefresh = true;
                        }
                        if (shouldRefresh) {
                            Flap.UpdateRequest updateFeed = FlipboardManager.instance.createUpdateRequest(FlipboardManager.instance.user, false);
                            // Subscribing before enqueue means this request's REFRESH_ENDED event
                            // is not missed even if it finishes quickly; take(1) with
                            // OperatorSingle limits the subscription to one event while the
                            // background request is tracked.
                            if (updateFeed.addSection(FlipboardManager.instance.user.coverStoriesSection, null)) {
                                wm.section.itemEventBus
                                        .events(Section.SectionItemMessage.REFRESH_ENDED)
                                        .take(1)
                                        .lift(OperatorSingle.<Section.SectionItemEvent>instance())
                                        .compose(NetworkManager.instance.<Section.SectionItemEvent>trackBackgroundRequest("Widget updateFeed"))
                                        .subscribe(new ObserverAdapter<Section.SectionItemEvent>());
                                updateFeed.enqueue();
                            }
                        }
                        log.info("updating cover stories: %s", intent);
                    }
                }
                // The possibly shortened boot interval is used as the first delay, while the
                // repeat interval is reread from settings.
                wm.resetAlarm(interval);
            }
        }
    }

    /**
     * Marks the launch as coming from the widget and submits a tap usage event with the widget
     * type and tap method from the intent extras plus the section and item ids; partner id and
     * source URL are added when an item is given.
     */
    public static void logWidgetTap(@NonNull Intent intent, @NonNull String sectionId, @Nullable String itemId, @Nullable FeedItem item) {
        FlipboardManager.instance.launchSource = "widget";
        // do usage event
        UsageEvent ue = UsageEvent.create(UsageEvent.EventAction.tap, UsageEvent.EventCategory.widget)
                .set(UsageEvent.CommonEventData.type, intent.getStringExtra(FlipboardWidget.extraWidgetType))
                .set(UsageEvent.CommonEventData.method, intent.getStringExtra(FlipboardWidget.extraWidgetTapType))
                .set(UsageEvent.CommonEventData.section_id, sectionId)
                .set(UsageEvent.CommonEventData.item_id, itemId);
        if (item != null) {
            ue.set(UsageEvent.CommonEventData.item_partner_id, item.partnerID);
            ue.set(UsageEvent.CommonEventData.url, item.sourceURL);
        }
        ue.submit();
        // clean out launch related extras
        intent.removeExtra("launch_from");
        intent.removeExtra(FlipboardWidget.extraWidgetType);
        intent.removeExtra(FlipboardWidget.extraWidgetTapType);
        intent.removeExtra("extra_opened_from_widget");
    }

    /**
     * A private "widget_state" file holding widget_count, widget_updates and the last alarm time.
     */
    public static SharedPreferences getWidgetPrefs(Context context) {
        return context.getSharedPreferences("widget_state", Context.MODE_PRIVATE);
    }
}
