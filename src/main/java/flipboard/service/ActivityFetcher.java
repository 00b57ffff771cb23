/*
 * Fetches activity (commentary) for item ids, skips ids another call is already fetching, and
 * keeps the JSON of fetched items in an LRU cache. fetchActivity claims ids in pendingIds. With a
 * usable, non-on-demand network it asks Flap, caches the reply and forwards it to the observer;
 * otherwise it answers from the cache through fetchFromCache. Claimed ids are released at once
 * when answering from the cache, and one second after a network reply.
 */
package flipboard.service;

import flipboard.io.NetworkManager;
import flipboard.json.JsonSerializationWrapper;
import flipboard.model.CommentaryResult;
import flipboard.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ActivityFetcher {
    public static final Log LOG = Log.getLog("activity");
    /**
     * Ids with a request in flight, used as a set: putIfAbsent returning non-null means another
     * call already claimed the id, so it is skipped.
     */
    public final ConcurrentHashMap<String, String> pendingIds = new ConcurrentHashMap<>();
    /**
     * Access ordering (third argument true) moves an entry to the end on get, so removeEldestEntry
     * drops the least recently used entry once size passes 1000; the synchronized wrapper allows
     * concurrent callers.
     */
    public final Map<String, String> cache = Collections.synchronizedMap(new LinkedHashMap<String, String>(100, 1.0f, true) {
        @Override
        public boolean removeEldestEntry(Map.Entry<String, String> eldest) {
            return size() > 1000;
        }
    });

    public void fetchActivity(final List<String> ids, final Flap.CommentaryObserver observer) {
        List<String> toRetrieve = null;
        for (String id : ids) {
            // Null ids and ids starting with "synthetic" are never fetched.
            if (id != null && !id.startsWith("synthetic")) {
                if (pendingIds.putIfAbsent(id, id) == null) {
                    if (toRetrieve == null) {
                        toRetrieve = new ArrayList<>();
                    }
                    toRetrieve.add(id);
                }
            }
        }

        // A count of -1 means no id needs fetching.
        LOG.d("%d of %d ids need fetching", toRetrieve == null ? -1 : toRetrieve.size(), ids.size());
        if (toRetrieve == null) {
            // When every id was skipped, including ids pending for another call, the observer gets
            // an empty success at once; those pending results go only to the caller that claimed
            // them.
            CommentaryResult result = new CommentaryResult();
            result.items = new ArrayList<>();
            observer.notifySuccess(result);
        } else if (!NetworkManager.instance.isNetworkUsable()) {
            // No network. Only retrieve previously fetched content.
            LOG.info("not fetching activity for %,d items, no connection", toRetrieve.size());
            fetchFromCache(toRetrieve, observer);
            // Releasing the claims lets a later call with a network fetch these ids.
            pendingIds.keySet().removeAll(toRetrieve);
        } else if (NetworkManager.instance.isOnDemand()) {
            LOG.info("not fetching activity for %,d items, no wifi", toRetrieve.size());
            fetchFromCache(toRetrieve, observer);
            pendingIds.keySet().removeAll(toRetrieve);
        } else {
            LOG.info("fetching activity for %,d items", toRetrieve.size());
            User user = FlipboardManager.instance.getUser();
            final List<String> pending = toRetrieve;
            FlipboardManager.instance.getFlap().requestActivity(user, toRetrieve, new Flap.CommentaryObserver() {
                @Override
                public void notifySuccess(CommentaryResult response) {
                    clearPending();
                    cacheResult(response);
                    observer.notifySuccess(response);
                }

                @Override
                public void notifyFailure(String message) {
                    clearPending();
                    observer.notifyFailure(message);
                }

                // The one-second delay keeps the ids claimed briefly after the reply, so a repeat
                // request in that window gets an empty result instead of a second fetch.
                public void clearPending() {
                    FlipboardManager.instance.postToBackgroundDelayed(1000, new Runnable() {
                        @Override
                        public void run() {
                            for (String id : pending) {
                                pendingIds.remove(id);
                            }
                        }
                    });
                }
            });
        }
    }

    public void fetchFromCache(List<String> ids, Flap.CommentaryObserver observer) {
        // A null or empty list notifies the observer not at all; fetchActivity only passes
        // non-empty lists.
        if (ids != null && ids.size() != 0) {
            int count = 0;
            List<CommentaryResult.Item> retrieved = new ArrayList<>();
            // Each id yields one item in the same order, so a miss still appears, as a placeholder
            // carrying only its id and a ttl of 10 instead of the 60 given to cached items.
            for (String id : ids) {
                String json = cache.get(id);
                if (json != null) {
                    CommentaryResult.Item item = JsonSerializationWrapper.readFromString(json, CommentaryResult.Item.class);
                    item.ttl = 60L;
                    retrieved.add(item);
                    count++;
                } else {
                    CommentaryResult.Item item = CommentaryResult.Item.make();
                    item.id = id;
                    item.ttl = 10L;
                    retrieved.add(item);
                }
            }

            if (count > 0) {
                LOG.verbose("found %,d cached entries of %,d", count, ids.size());
            }
            CommentaryResult result = new CommentaryResult();
            result.items = retrieved;
            observer.notifySuccess(result);
        }
    }

    public void cacheResult(CommentaryResult result) {
        if (result != null && result.items != null) {
            for (CommentaryResult.Item item : result.items) {
                String json = JsonSerializationWrapper.toJsonString(item);
                // Keyed by item id, so a newer result replaces the older one and counts as the
                // most recent use.
                cache.put(item.id, json);
            }
        }
    }
}
