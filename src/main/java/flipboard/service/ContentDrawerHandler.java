/*
 * Builds and keeps the list of entries shown in the content drawer, and tells registered observers
 * when it changes. The list starts with one header. loadContentGuide adds fixed folder entries
 * when orientation is locked, then watches contentGuide.json. Each time that file arrives, the
 * handler parses it, reorders its sections, trims the list back to the fixed entries, appends a
 * discover-more header and the guide sections, and merges brick rows with groupBricks. The items
 * list is also the lock and wait object: refreshItems' threads wait on it until the file callback
 * sets loaded and calls notifyAll. Section and account events from FlipboardManager are passed on
 * as ContentDrawerHandlerMessage values.
 */
package flipboard.service;

import android.content.Context;

import flipboard.app.FlipboardApplication;
import flipboard.cn.R;
import flipboard.json.JsonSerializationWrapper;
import flipboard.model.CarouselCard;
import flipboard.model.ConfigBrick;
import flipboard.model.ConfigContentGuide;
import flipboard.model.ConfigFolder;
import flipboard.model.ConfigSection;
import flipboard.model.ContentDrawerListItem;
import flipboard.model.ContentDrawerListItemBase;
import flipboard.model.ContentDrawerListItemHeader;
import flipboard.model.DualBrick;
import flipboard.model.GuideSwitch;
import flipboard.model.TripleBrick;
import flipboard.toolbox.Observable;
import flipboard.toolbox.Observer;
import flipboard.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ContentDrawerHandler {

    public static final Log log = Log.getLog("contentdrawerhandler");

    /**
     * Observers get a ContentDrawerHandlerMessage plus a value. The value is the items list for
     * the invalidation messages, a server message string for FAIL_FETCH_SECTIONS, and null for
     * SECTIONS_RESET.
     */
    public final Observable.Proxy<ContentDrawerHandler, ContentDrawerHandlerMessage, Object> observable;
    public Context context;
    /**
     * Set to true only inside the items lock, once a guide has been inserted. Each file callback
     * first resets it to false, so readers see false while a new copy is parsed, and it stays
     * false if that copy fails to parse.
     */
    public boolean loaded;
    /**
     * Synchronized list that also guards loaded and loadStarted. Multi-step edits wrap their steps
     * in synchronized (items), so another thread never sees a half-trimmed list.
     */
    public final List<ContentDrawerListItem> items;
    /**
     * Guarded by the items lock. Only the first refresh thread to test it calls loadContentGuide;
     * later threads just wait.
     */
    private boolean loadStarted;

    public ContentDrawerHandler(final Context context) {
        super();
        this.context = context;
        this.observable = new Observable.Proxy<ContentDrawerHandler, ContentDrawerHandlerMessage, Object>(this);

        items = Collections.synchronizedList(new ArrayList<ContentDrawerListItem>());
        ContentDrawerListItem header = new ContentDrawerListItemHeader(context.getResources().getString(R.string.add_more_favorites_title), context.getResources().getString(R.string.add_more_favorites_title));
        // Index 0 holds this header. The fixed folders go at indexes 1 to 3 after it, and the trim
        // breakpoint in onData counts this header.
        items.add(0, header);

        final FlipboardManager fm = FlipboardManager.instance;
        // Passes FlipboardManager section and account events on to observers. The invalidation
        // messages are sent while holding the items lock, so observers read a list that no load is
        // changing at that moment.
        fm.addSectionsObserver(new Observer<FlipboardManager, FlipboardManager.SectionsAndAccountMessage, Object>() {

            @Override
            public void onChanged(FlipboardManager manager, FlipboardManager.SectionsAndAccountMessage key, Object value) {
                switch (key) {
                    case RESET_SECTIONS:
                        log.info("reset sections received in ContentDrawerHandler");
                        synchronized (items) {
                            // A reset carries no list; observers get null as the value.
                            observable.notifyObservers(ContentDrawerHandlerMessage.SECTIONS_RESET, null);
                        }
                        break;
                    case SECTIONS_CHANGED:
                        log.info("sections changed received in ContentDrawerHandler");
                        synchronized (items) {
                            observable.notifyObservers(ContentDrawerHandlerMessage.SECTIONS_INVALIDATED, items);
                        }
                        break;
                    case ADD_ACCOUNT:
                        log.info("add account received in ContentDrawerHandler");
                        // Adding an account only clears the visible flag; no observer message is
                        // sent for this event.
                        setVisible(false);
                        break;
                    case REMOVE_ACCOUNT:
                        log.info("remove account received in ContentDrawerHandler");
                        // Account removal is logged and nothing else changes.
                        break;
                    case FLIPBOARD_ACCOUNT_UPDATED:
                        log.info("flipboard account updated in ContentDrawerHandler");
                        // waits for any update of the items that is in progress
                        synchronized (items) {
                        }

                        observable.notifyObservers(ContentDrawerHandlerMessage.FLIPBOARD_ACCOUNT_UPDATED, value);
                        break;
                    case FLIPBOARD_ACCOUNT_CREATED:
                        log.info("flipboard account created in ContentDrawerHandler");
                        // A newly created account is reported with the same message as an update,
                        // without first waiting on the items lock.
                        observable.notifyObservers(ContentDrawerHandlerMessage.FLIPBOARD_ACCOUNT_UPDATED, value);
                        break;
                    case FLIPBOARD_ACCOUNT_LOGGED_IN:
                        log.info("flipboard account logged in in ContentDrawerHandler");
                        setVisible(false);
                        observable.notifyObservers(ContentDrawerHandlerMessage.FLIPBOARD_ACCOUNT_LOGGED_IN, value);
                        break;
                    case MAGAZINES_CHANGED:
                        synchronized (items) {
                            observable.notifyObservers(ContentDrawerHandlerMessage.SECTIONS_INVALIDATED, items);
                        }
                        break;

                }
            }
        });
    }

    /**
     * Starts true. The account add and login events set it to false, and callers read it through
     * isVisible.
     */
    public boolean visible = true;

    public enum ContentDrawerHandlerMessage {
        TOPLEVEL_INVALIDATED,
        FAIL_FETCH_SECTIONS,
        SECTIONS_INVALIDATED,
        SECTIONS_RESET,
        FLIPBOARD_ACCOUNT_UPDATED,
        FLIPBOARD_ACCOUNT_LOGGED_IN,
    }

    /**
     * Registers the observer and gives it an immediate TOPLEVEL_INVALIDATED. If the list is
     * loaded, the value is the items. Otherwise the value is null, and a background refresh later
     * notifies all observers, including this one, once loading finishes.
     */
    public void subscribeObserver(Observer<ContentDrawerHandler, ContentDrawerHandlerMessage, Object> observer) {
        addObserver(observer);

        if (loaded) {
            observer.onChanged(this, ContentDrawerHandlerMessage.TOPLEVEL_INVALIDATED, items);

        } else {
            observer.onChanged(this, ContentDrawerHandlerMessage.TOPLEVEL_INVALIDATED, null);
            refreshItems();
        }
    }

    /**
     * When loaded, notifies on the caller's thread. Otherwise each call starts its own thread, and
     * each thread blocks until loaded and then notifies every observer once. Three calls before
     * loading therefore give three notifications after it, on top of the one sent by onData.
     */
    public void refreshItems() {
        if (loaded) {
            observable.notifyObservers(ContentDrawerHandlerMessage.TOPLEVEL_INVALIDATED, items);
        } else {
            // load on a separate thread and wait on the items list until the content guide has been parsed
            Thread loadThread = new Thread() {
                @Override
                public void run() {
                    boolean startLoad;
                    // Test-and-set under the lock. The first thread to get here sees loadStarted
                    // false and starts the load; threads running at the same time see true and go
                    // straight to waiting.
                    synchronized (items) {
                        startLoad = !loadStarted;
                        loadStarted = true;
                    }
                    if (startLoad) {
                        loadContentGuide();
                    }
                    synchronized (items) {
                        // The loop re-checks loaded after every wakeup, so a wakeup while loaded
                        // is still false goes back to waiting. An interrupt is printed and waiting
                        // resumes.
                        while (!loaded) {
                            try {
                                items.wait();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        if (items != null) {
                            observable.notifyObservers(ContentDrawerHandlerMessage.TOPLEVEL_INVALIDATED, items);
                        }
                    }
                }
            };
            loadThread.start();
        }
    }

    /**
     * Returns before the guide is parsed; the list is completed later inside the watcher's onData.
     */
    public void loadContentGuide() {
        // Decides both whether the notifications folder is added and how large the trim breakpoint
        // is. It is computed here and captured by the callback, so the callback keeps using this
        // value.
        boolean shouldIncludeFavs = FlipboardManager.instance.getUser().isLoggedIn() && !FlipboardManager.instance.isMagazineDisabled();

        if (FlipboardApplication.instance.isOrientationLocked()) {
            // The three fixed folders share the groupid "_favorites_" and differ only in title and
            // icon.
            ConfigFolder favorite = new ConfigFolder();
            favorite.groupid = "_favorites_";
            favorite.title = context.getString(R.string.profile);
            favorite.icon = "content_guide_flipboard";
            // Inserted right after the header, giving header, profile, following and optionally
            // notifications at indexes 0 to 3.
            items.add(1, favorite);

            ConfigFolder following = new ConfigFolder();
            following.groupid = "_favorites_";
            following.title = context.getString(R.string.following_title);
            following.icon = "content_guide_flipboard";
            items.add(2, following);

            if (shouldIncludeFavs) {
                ConfigFolder notification = new ConfigFolder();
                notification.groupid = "_favorites_";
                notification.title = context.getString(R.string.content_guide_notifications_section_display_name);
                notification.icon = "content_guide_notifications";
                items.add(3, notification);
            }

        }

        // No watcher is registered when a guide is already loaded.
        if (!loaded) {
            FlipboardManager.instance.watchFile("contentGuide.json", new RemoteWatchedFile.Observer() {
                @Override
                public void onData(String status, byte[] data, boolean fromLocalDisk) throws IOException {
                    ContentDrawerHandler.this.loaded = false;
                    ConfigContentGuide configContentGuide = JsonSerializationWrapper.readFromBytes(data, ConfigContentGuide.class);
                    // A body that parses to null, or a guide without sections, only logs a
                    // warning; no observer message is sent and loaded stays false.
                    if (configContentGuide == null || configContentGuide.sections == null) {
                        Log.main.warning("Failed to load valid content guide, it or its sections is null");
                        return;
                    }
                    List<ConfigFolder> contentGuideSections = configContentGuide.sections;
                    FlipboardManager.instance.setCurrentEdition(configContentGuide.editions);
                    ConfigFolder exploreSpotlight = null;
                    for (int i = 0; i < contentGuideSections.size(); i++) {
                        ConfigFolder section = contentGuideSections.get(i);
                        // The "new" group gets a GuideSwitch child and moves to the front only
                        // when there is more than one edition. i needs no adjustment: remove and
                        // add(0) leave later items at their old indexes. For example [A,B,N,C] at
                        // i=2 becomes [N,A,B,C], and C is still at 3.
                        if (section.isGroup("new") && configContentGuide.editions.size() > 1) {
                            contentGuideSections.remove(i);
                            GuideSwitch guideSwitch = new GuideSwitch();
                            section.getChildren().add(guideSwitch);
                            contentGuideSections.add(0, section);
                        } else if (section.isGroup("simplifiedui")) {
                            // Removed groups step i back, so the element that shifts into slot i
                            // is still visited.
                            contentGuideSections.remove(i);
                            i--;
                        } else if(section.isGroup("exploreSpotlight")) {
                            contentGuideSections.remove(i);
                            i--;
                            // If several exploreSpotlight groups appear, the last one found is
                            // used.
                            exploreSpotlight = section;
                        }
                    }
                    if(exploreSpotlight != null) {
                        // The spotlight's sections become a CarouselCard, placed first among the
                        // children of whatever section now comes first. That is the "new" group
                        // when it was moved to the front.
                        ContentDrawerListItemBase firstSection = contentGuideSections.get(0);
                        CarouselCard carouselCard = new CarouselCard();
                        carouselCard.sections = exploreSpotlight.sections;
                        firstSection.children.add(0, carouselCard);
                    }
                    synchronized (items) {
                        // trim the items back to the fixed entries before inserting the content guide
                        int breakpoint = shouldIncludeFavs ? 5 : 4;
                        // The breakpoint is one more than the fixed entries, so a discover-more
                        // header left from a previous load survives the trim and is found by the
                        // title loop below. Example with favourites: header, profile, following
                        // and notifications make 4 items, so the breakpoint is 5. On the first
                        // load the size is 4, so the breakpoint becomes 4 and nothing is removed.
                        if (items.size() < breakpoint) {
                            breakpoint = items.size();
                        }
                        if (items.size() > breakpoint) {
                            for (int i = items.size() - 1; i >= breakpoint; i--) {
                                items.remove(i);
                            }
                        }
                        // Example without locked orientation on a reload: the list is header,
                        // discover-more, S1, S2, ... The trim keeps 4 items and position is 1. The
                        // loop then finds discover-more at index 1, removes everything from there,
                        // and inserts the new header at 1.
                        int position = Math.min(items.size(), breakpoint);
                        String discoverMoreTitle = context.getResources()
                                .getString(R.string.content_guide_discover_more_master_section_title);
                        // If a kept entry already has the discover-more title, it and everything
                        // after it are removed and the new header is inserted at its index.
                        for (int index = 0; index < position; index++) {
                            if (discoverMoreTitle.equalsIgnoreCase(items.get(index).getTitle())) {
                                position = index;
                                while (items.size() > position) {
                                    items.remove(position);
                                }
                            }
                        }
                        // Unlike the first header, this one gets null as its second argument.
                        items.add(position, new ContentDrawerListItemHeader(discoverMoreTitle, null));
                        items.addAll(position + 1, contentGuideSections);
                        // Edits the list in place, so its return value is not needed here.
                        ContentDrawerHandler.groupBricks(items);
                        // Set before notify and inside the lock, so the woken thread's loop sees
                        // true. notifyAll wakes every waiter.
                        ContentDrawerHandler.this.loaded = true;
                        items.notifyAll();
                        // A locked orientation reports the change as SECTIONS_INVALIDATED;
                        // otherwise it is reported as TOPLEVEL_INVALIDATED. Either way the value
                        // is the full items list.
                        ContentDrawerHandlerMessage message = FlipboardApplication.instance.isOrientationLocked() ? ContentDrawerHandlerMessage.SECTIONS_INVALIDATED : ContentDrawerHandlerMessage.TOPLEVEL_INVALIDATED;
                        ContentDrawerHandler.this.observable.notifyObservers(message, items);
                    }

                }

                @Override
                public void onMaintenance(String message) {
                    log.warningFormat("fail loading sections.json, maintenance: %s", message);
                    // Maintenance and plain failure both reach observers as FAIL_FETCH_SECTIONS
                    // with the server message, and loaded is not changed.
                    observable.notifyObservers(ContentDrawerHandlerMessage.FAIL_FETCH_SECTIONS, message);
                }

                @Override
                public void notifyFailure(String message) {
                    log.warningFormat("fail loading sections.json: %s", message);
                    observable.notifyObservers(ContentDrawerHandlerMessage.FAIL_FETCH_SECTIONS, message);
                }
            });
        }
    }

    /**
     * Walks the list once. Consecutive sections whose bricks have perRow 2 fold into a DualBrick
     * (two at most), and those with perRow 3 fold into a TripleBrick (three at most). Absorbed
     * sections are collected and removed only at the end, so indexes stay stable during the walk.
     * Example: S1, S2 and S3, all perRow 3, become S1 holding a TripleBrick of their three bricks,
     * and S2 and S3 are removed. Folders are processed recursively, and the same list is returned.
     */
    public static <T extends ContentDrawerListItem> List<T> groupBricks(List<T> items) {
        String lastSubhead = null;

        List<T> removedItems = new ArrayList<T>();

        for (int i = 0; i < items.size(); i++) {
            T thisItem = items.get(i);

            T nextItem = i + 1 < items.size() ? items.get(i + 1) : null;

            // group bricks; item type 4 is a section
            if (thisItem != null && thisItem.getItemType() == 4) {
                ConfigSection thisSection = (ConfigSection) thisItem;
                if (thisSection.brick != null) {
                    if (thisSection.brick.perRow == 2) {
                        DualBrick db = new DualBrick();
                        db.setBrick(thisSection.brick);

                        if (nextItem != null && nextItem.getItemType() == 4) {
                            ConfigSection nextSection = (ConfigSection) nextItem;
                            if (nextSection.brick != null && nextSection.brick.perRow == 2) {
                                db.childBrick = nextSection.brick;
                                // The absorbed brick keeps a reference to its own section, because
                                // that section leaves the list.
                                nextSection.brick.section = nextSection;
                                removedItems.add(nextItem);
                                // Skips the absorbed neighbour so it is neither grouped again nor
                                // checked for subhead.
                                i++;
                            }
                        }
                        // The section's own brick fills the first slot of the wrapper, and the
                        // wrapper takes its place on the section.
                        thisSection.brick = db;
                    } else if (thisSection.brick.perRow == 3) {
                        TripleBrick tb = new TripleBrick();
                        tb.setBrick(thisSection.brick);

                        if (nextItem != null && nextItem.getItemType() == 4) {
                            ConfigSection nextSection = (ConfigSection) nextItem;
                            if (nextSection.brick != null && nextSection.brick.perRow == 3) {
                                tb.secondColumn = nextSection.brick;
                                nextSection.brick.section = nextSection;
                                removedItems.add(nextItem);
                                i++;
                            }
                        }

                        // Read again after the possible i++. A third column is therefore only
                        // taken when the second was; otherwise this is the same rejected
                        // neighbour.
                        T nextNextItem = i + 1 < items.size() ? items.get(i + 1) : null;

                        if (nextNextItem != null && nextNextItem.getItemType() == 4) {
                            ConfigSection nextNextSection = (ConfigSection) nextNextItem;
                            if (nextNextSection.brick != null && nextNextSection.brick.perRow == 3) {
                                tb.thirdColumn = nextNextSection.brick;
                                nextNextSection.brick.section = nextNextSection;
                                removedItems.add(nextNextItem);
                                i++;
                            }
                        }

                        thisSection.brick = tb;

                    }
                }

                // group by subhead
                if (lastSubhead != null && lastSubhead.equals(thisSection.subhead)) {
                    thisSection.subhead = null;
                }
                else {
                    lastSubhead = thisSection.subhead;
                }
            }


            // item type 3 is a folder
            if (thisItem.getItemType() == 3 && thisItem.getChildren() != null) {
                // Folder children are grouped in their own list with their own subhead tracking.
                groupBricks(thisItem.getChildren());
            }
        }

        // Deletion happens after the walk, so the i++ skips above stay valid.
        items.removeAll(removedItems);

        return items;
    }

    public void addObserver(Observer<ContentDrawerHandler, ContentDrawerHandlerMessage, Object> observer) {
        observable.addObserver(observer);
    }

    public List<ContentDrawerListItem> getItems() {
        // Returns the live synchronized list, not a copy. Iterating it should be done inside
        // synchronized (items).
        return items;
    }

    public void removeObserver(Observer<ContentDrawerHandler, ContentDrawerHandlerMessage, Object> observer) {
        observable.removeObserver(observer);
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
    public boolean isVisible() {
        return visible;
    }
}
