/*
 * Persists each section's feed items and sidebar groups in two disk caches keyed by section ID,
 * each created lazily under the app cache directory. Saves trim the item list to the configured
 * count, and loads return an empty list when nothing is stored. The async loaders read on the io
 * scheduler. The clear, read and save operations run inside a trace section that a finally block
 * ends.
 */
package flipboard.io;

import flipboard.app.FlipboardApplication;
import flipboard.json.FlipboardSerializer;
import flipboard.json.TypeDescriptor;
import flipboard.model.FeedItem;
import flipboard.model.SidebarGroup;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.toolbox.AndroidUtil;
import flipboard.toolbox.persist.DiskPersister;

import android.os.Trace;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class SectionDataCache {

    public static DiskPersister itemCache;
    public static DiskPersister sidebarCache;

    /**
     * Empties both cache directories, creating the caches first if needed.
     */
    public static void clearAll() {
        getItemCache().clearDirectory();
        getSidebarCache().clearDirectory();
    }

    public static void clearSection(Section section) {
        traceSection("ItemCache:clearItems");
        try {
            // A null section or section ID makes this a no-op, and the finally block still ends
            // the trace section.
            if (section == null || section.getSectionId() == null) {
                return;
            }

            getItemCache().remove(section.getSectionId());
            getSidebarCache().remove(section.getSectionId());
        } finally {
            endTraceSection();
        }
    }

    public static DiskPersister getItemCache() {
        // The field is read once into a local, so the value returned is the one that was checked
        // or just created.
        DiskPersister itemCacheLocal = itemCache;
        if (itemCacheLocal == null) {
            File dir = new File(FlipboardApplication.instance.getCacheDir(), "item-cache");
            // mkdir's result is not checked, so an existing directory is accepted.
            dir.mkdir();
            itemCache = itemCacheLocal = new DiskPersister(dir, new FlipboardSerializer());
        }
        return itemCacheLocal;
    }

    public static DiskPersister getSidebarCache() {
        DiskPersister sidebarCacheLocal = sidebarCache;
        if (sidebarCacheLocal == null) {
            File dir = new File(FlipboardApplication.instance.getCacheDir(), "sidebar-cache");
            dir.mkdir();
            sidebarCache = sidebarCacheLocal = new DiskPersister(dir, new FlipboardSerializer());
        }
        return sidebarCacheLocal;
    }

    public static List<FeedItem> readItemsFromDisk(String sectionID) {
        traceSection("ItemCache:readItemsFromDisk");
        try {
            // The anonymous TypeDescriptor subclass captures the full generic type
            // ArrayList<FeedItem> for deserialization.
            Type t = new TypeDescriptor<ArrayList<FeedItem>>() {}.getType();
            List<FeedItem> persisted = null;
            if (sectionID != null) {
                persisted = (List<FeedItem>) getItemCache().loadWithType(sectionID, t);
            }
            // A null ID or an empty cache entry yields a new empty list, so this method does not
            // return null.
            if (persisted == null) {
                return new ArrayList<FeedItem>();
            }

            return persisted;
        } finally {
            endTraceSection();
        }
    }

    /**
     * Reads on the io scheduler and also emits there, since no observeOn is applied;
     * loadSidebarAsync, by contrast, delivers on the main thread.
     */
    public static Observable<List<FeedItem>> loadItemsAsync(Section section) {
        return Observable.from(new Section[]{section})
                .subscribeOn(Schedulers.io())
                .map(new Func1<Section, List<FeedItem>>() {
                    @Override
                    public List<FeedItem> call(Section section) {
                        return loadItems(section);
                    }
                });
    }

    public static List<FeedItem> loadItems(Section section) {
        return section == null ? new ArrayList<FeedItem>() : readItemsFromDisk(section.getSectionId());
    }

    /**
     * Emits a single list, reading on the io scheduler and delivering on the main thread; a null
     * section or section ID yields an empty list.
     */
    public static Observable<List<SidebarGroup>> loadSidebarAsync(Section section) {
        return Observable.from(new Section[]{section}).map(
                new Func1<Section, List<SidebarGroup>>() {
                    @Override
                    public List<SidebarGroup> call(Section section) {
                        Type t = new TypeDescriptor<ArrayList<SidebarGroup>>() {}.getType();
                        List<SidebarGroup> persisted = null;
                        if (section != null && section.getSectionId() != null) {
                            persisted = (List<SidebarGroup>) getSidebarCache().loadWithType(section.getSectionId(), t);
                        }
                        if (persisted == null) {
                            return new ArrayList<>();
                        }
                        return persisted;
                    }
                }
        ).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public static void saveItems(Section section) {
        traceSection("ItemCache:saveItemsToDisk");
        try {
            if (section == null || section.getSectionId() == null) {
                return;
            }

            List<FeedItem> allItems = section.getItems();
            // A null or empty item list saves nothing, so any earlier cached items stay in place.
            if (allItems != null && !allItems.isEmpty()) {
                int totalItemCount = 0;
                List<FeedItem> truncated = new ArrayList<FeedItem>();
                // The limit is checked before each item is added, and a group counts as its
                // sub-item count (or 1 if it has none), so the total can pass the limit. With a
                // limit of 10, a total of 9 followed by a 5-item group saves that group, reaches
                // 14, and then stops.
                final int maxSavedItemCount = FlipboardManager.instance.getConfigSetting().MaxSavedItemCount;
                for (FeedItem feedItem : allItems) {
                    if (totalItemCount >= maxSavedItemCount)
                        break;

                    truncated.add(feedItem);

                    if (feedItem.isGroup()) {
                        List<FeedItem> subItems = feedItem.items;
                        totalItemCount += subItems != null ? subItems.size() : 1;
                    }
                    else {
                        totalItemCount++;
                    }
                }
                String cacheKey = section.getSectionId();
                getItemCache().save(cacheKey, truncated);
            }
        } finally {
            endTraceSection();
        }
    }

    public static void saveSidebar(Section section) {
        traceSection("ItemCache:saveSidebarToDisk");
        try {
            if (section == null || section.getSectionId() == null) {
                return;
            }

            // Sidebar groups are saved as they are, with no trimming.
            getSidebarCache().save(section.getSectionId(), section.sidebarGroups);
        } finally {
            endTraceSection();
        }
    }

    /**
     * Tracing errors are swallowed so they cannot break the cache operation, and they are printed
     * only when trackRunnables is set.
     */
    public static void traceSection(String funcName) {
        try {
            AndroidUtil.beginTraceSection(funcName);
        } catch (Exception e) {
            if(FlipboardManager.instance.trackRunnables) {
                e.printStackTrace();
            }
        }
    }

    private static void endTraceSection() {
        try {
            Trace.endSection();
        } catch (Exception e) {
            if(FlipboardManager.instance.trackRunnables) {
                e.printStackTrace();
            }
        }
    }
}
