/*
 * Keeps one user's data in memory and in the local database: the uid, the followed sections (main,
 * library, transient and ephemeral lists), owned and contributor magazines, linked service
 * accounts, and the server-side UserState with its revision. The constructor loads the userstate,
 * accounts, magazines and sections tables. Local edits run as StateChanger callbacks through
 * commitState under stateLock. That call snapshots the uploadable sections into pendingState and
 * schedules a TimerTask that hands the snapshot to putStateToServer, while syncWithServer and
 * applyServerState pull the server state and reconcile the section list against it. Each change is
 * announced twice, as a UserEvent on userBus and through notifyObservers, and most of the trailing
 * methods forward to the lookups above them.
 */
package flipboard.service;

import android.content.ContentValues;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.text.format.DateUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import flipboard.app.FlipboardApplication;
import flipboard.gui.section.ItemDisplayUtil;
import flipboard.gui.section.ItemHidden;
import flipboard.gui.section.SourceMuted;
import flipboard.gui.section.UserBusMessage;
import flipboard.io.NetworkManager;
import flipboard.io.SectionDataCache;
import flipboard.json.JsonSerializationWrapper;
import flipboard.model.ConfigFirstLaunch;
import flipboard.model.ConfigService;
import flipboard.model.Decoration;
import flipboard.model.FeedItem;
import flipboard.model.FeedSectionLink;
import flipboard.model.FirstRunSection;
import flipboard.model.FlapObjectResult;
import flipboard.model.Magazine;
import flipboard.model.MagazineListResult;
import flipboard.model.SectionFollowStateChangedEvent;
import flipboard.model.SectionFollowStateSyncToServerFailedEvent;
import flipboard.model.SectionFollowStateSyncedToServerSucceedEvent;
import flipboard.model.SectionStateActionListener;
import flipboard.model.TocSection;
import flipboard.model.UserInfo;
import flipboard.model.UserService;
import flipboard.model.UserState;
import flipboard.model.UserStateKt;
import flipboard.model.UserStatistics;
import flipboard.model.flapresponse.UnreadNotificationsResponse;
import flipboard.toolbox.Format;
import flipboard.toolbox.Observable;
import flipboard.toolbox.Observer;
import flipboard.toolbox.RecycleBin;
import flipboard.toolbox.rx.ObserverAdapter;
import flipboard.toolbox.rx.RxBus;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.usage.FlipboardUsageManager;
import flipboard.usage.UsageHelper;
import flipboard.util.Callback;
import flipboard.util.FlipboardUtil;
import flipboard.util.Log;
import flipboard.util.share.ShareHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.greenrobot.eventbus.EventBus;

import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Observers receive the User, a Message and a payload whose type depends on the message: a Section
 * for SECTION_ADDED, SECTION_REMOVED and FOLLOWING_CHANGED, an Account for ACCOUNT_ADDED and
 * ACCOUNT_REMOVED, the magazine list or null for MAGAZINES_CHANGED, and this user or null for
 * SECTIONS_CHANGED.
 */
public class User extends Observable<User, User.Message, Object> {
    public static final Log log = Log.create("service", FlipboardUtil.isLoggingEnabled());

    /**
     * Kinds of change a User reports through userBus and notifyObservers; setSyncStatus also
     * stores the three SYNC_ values in syncStatus.
     */
    public enum Message {
        SECTION_ADDED, SECTION_REMOVED, SECTIONS_CHANGED, SYNC_STARTED, SYNC_FAILED, SYNC_SUCCEEDED,
        ACCOUNT_ADDED, ACCOUNT_REMOVED, MAGAZINES_CHANGED, MUTED_AUTHORS_CHANGED, UNREAD_NOTIFICATIONS_UPDATED,
        FOLLOWING_CHANGED, META_MODIFIED, PROFILE_SECTION_UPDATE
    }

    /**
     * Event carried on userBus. In this class, section is set for SECTION_ADDED, SECTION_REMOVED
     * and FOLLOWING_CHANGED posts and account is set for ACCOUNT_ADDED and ACCOUNT_REMOVED posts,
     * while the other posts pass null for both.
     */
    public static class UserEvent implements RxBus.Event<Message> {

        public final Message type;
        public final Section section;
        public final Account account;
        public final User user;

        public UserEvent(Message type, @NonNull User user, Section section, Account account) {
            this.type = type;
            this.user = user;
            this.section = section;
            this.account = account;
        }

        @Override
        public Message getType() {
            // getType is the RxBus.Event hook that lets bus subscribers filter by message;
            // getMessage below returns the same field.
            return type;
        }

        public Message getMessage() {
            return type;
        }
    }

    /**
     * Current flipboard user ID
     */
    public String uid;

    /**
     * Captured once from the singleton when the User is built, so every later call in this class
     * goes to that manager instance.
     */
    public final FlipboardManager flipboardManager = FlipboardManager.instance;
    public Account flipboardAccount;

    /**
     * Pool of reusable MutedAuthor probes. isAuthorOrUrlMuted takes one out, fills it from an item
     * and puts it back, so repeated mute checks do not allocate a new probe each time.
     */
    public RecycleBin<Class> authorRecycleBin = new RecycleBin<>(1, 3);
    /**
     * Owned magazines. The field is null until loadMagazinesFromDatabase, fetchMagazines or
     * setMagazines assigns a list, and getMagazines starts a network fetch when it finds null for
     * a user with a server uid.
     */
    public List<Magazine> magazines;
    public List<Magazine> contributorMagazines;
    /**
     * Last state agreed with the server or loaded from the database; null while no state has been
     * stored for this uid.
     */
    public UserState userState;
    /**
     * Snapshot waiting for upload. commitState builds it, and the timer task or the validity check
     * in scheduleSync clears it; while it is non-null, syncWithServer and syncUserInfo refuse to
     * pull server data.
     */
    public UserState pendingState;
    /**
     * Time in ms at which pendingState was built, or 0 when nothing waits. It is stored in the
     * userstate table in whole seconds, and a non-zero value found there makes loadUserState
     * commit again.
     */
    public long syncNeededTime;
    /**
     * Set by syncUserInfo before each request; shouldSyncState allows another sync only once 2
     * minutes have passed since then.
     */
    public long lastSyncAttemptTime;
    /**
     * Time of the last section refresh in ms. saveLastRefresh persists it in seconds, and
     * loadSections and shouldFetchSections compare it against a 10 minute window.
     */
    public long lastRefreshTime;
    /**
     * Last value passed to setSyncStatus; while it is SYNC_STARTED, syncWithServer skips a second,
     * overlapping down sync.
     */
    public Message syncStatus;
    public List<Decoration> decorations;
    /**
     * Built by createNotificationsSection. getNotificationsSection creates it lazily, and
     * findSectionByRemoteId checks it before any list.
     */
    public Section notificationsSection;
    /**
     * loadSections keeps it at index and pos 0, and removeSectionInternal refuses to remove it.
     */
    public Section coverStoriesSection;
    public boolean privateProfile;
    /**
     * fetchUnreadCount updates it only when the server reports a count above zero.
     */
    public int unreadNotificationCount;

    /**
     * The one upload scheduled on the shared timer. Each scheduleSync cancels and replaces it, and
     * it is read and written only while holding stateLock.
     */
    public TimerTask syncTask;

    /**
     * Followed sections in display order. Because it is a CopyOnWriteArrayList, loops over it see
     * a snapshot and may remove entries while iterating; sortSections swaps in a new list instead
     * of sorting in place.
     */
    public List<Section> sections = new CopyOnWriteArrayList<>();
    /**
     * Library sections live here instead of in sections; loadSections keeps only those updated
     * within the last week.
     */
    public List<Section> librarySections = new CopyOnWriteArrayList<>();
    /**
     * Sections opened without being followed (see getOrCreateSection). findSectionByRemoteId
     * searches them before sections, but this class never writes them to the database or adds them
     * to an upload.
     */
    public List<Section> transientSections = new ArrayList<>(5);
    /**
     * Works like transientSections but is cleared separately through clearEphemeralSections; it is
     * searched after the transient list and before the followed sections.
     */
    public List<Section> ephemeralSections = new ArrayList<>(5);
    /**
     * Linked service accounts keyed by Account.getKey(); updateServices compares these keys with
     * "service:userid" strings it builds from the server's lists.
     */
    public final Map<String, Account> accounts = new ConcurrentHashMap<>(30);
    /**
     * True only while applyServerState reconciles sections. In that window commitState runs
     * changers without building pendingState, so changes that came from the server are not
     * uploaded back.
     */
    public boolean syncing;
    /**
     * Guards pendingState, syncNeededTime and syncTask, and every StateChanger runs while holding
     * it.
     */
    public final Object stateLock = new Object();
    /**
     * Number of magazine requests still in flight. fetchMagazines moves it from 0 to 2, and each
     * reply or error takes one off, so a new fetch can start only after both have finished.
     */
    public AtomicInteger pendingMagazineFetches = new AtomicInteger();
    public final RxBus<UserEvent, Message> userBus = new RxBus<>();
    public final RxBus<UserBusMessage, UserBusMessage.Type> messageBus = new RxBus<>();
    /**
     * Observers that want a single sync outcome; setSyncStatus detaches and clears them on
     * SYNC_FAILED or SYNC_SUCCEEDED.
     */
    public final ArrayList<Observer<User, Message, Object>> stateObservers = new ArrayList<>();

    public User(String uid) {
        // The uid is set first because createUserStateIfMissing and loadUserState do nothing
        // without a valid uid.
        this.uid = uid;
        // Creating the userstate row first gives loadUserState a row to read and lets later update
        // calls by uid match it.
        createUserStateIfMissing();
        loadUserState();
        // With LoadUserAsync, accounts, magazines and sections load on a background thread, so the
        // constructor can return before sections is filled.
        final boolean loadAsync = FlipboardManager.instance.getConfigSetting().LoadUserAsync;
        Runnable loadSectionsRunnable = new Runnable() {
            @Override
            public void run() {
                // Accounts load before sections because loadSections drops private sections whose
                // content service has no account.
                loadAccounts();
                // The flag is inverted on purpose. On the background path magazines load inline in
                // this runnable; on the synchronous path they load on their own background thread
                // and are announced with MAGAZINES_CHANGED when done.
                loadMagazines(!loadAsync);
                loadSections();
            }
        };
        if (loadAsync) {
            flipboardManager.executeBackground("loadSections", loadSectionsRunnable);
        } else {
            loadSectionsRunnable.run();
        }

        final SharedPreferences settingsPrefs = this.flipboardManager.settingsPrefs;
        // The status starts as SYNC_SUCCEEDED when a stored state was loaded and as SYNC_FAILED
        // otherwise.
        syncStatus = hasUserState() ? Message.SYNC_SUCCEEDED : Message.SYNC_FAILED;

        // The notifications section is made here only when an account for service "flipboard" is
        // already in the map; otherwise getNotificationsSection creates it on demand once such an
        // account exists.
        if (!hasNoFlipboardAccount()) {
            createNotificationsSection();
        }

        // The flag is written before the cleanup is queued, so the items column is cleared at most
        // once for these settings preferences, even if the task fails.
        if (!settingsPrefs.getBoolean("has_cleared_old_item_storage", false)) {
            settingsPrefs.edit().putBoolean("has_cleared_old_item_storage", true).apply();
            flipboardManager.executeBackground("User:clearOldItemStorage", new Runnable() {
                @Override
                public void run() {
                    clearOldItemStorage();
                }
            });
        }
    }

    /**
     * Sets the items blob to null in every row of the sections table, for all uids, because the
     * update has no where clause. A result below one row, as with an empty table, is only logged.
     */
    public void clearOldItemStorage() {
        flipboardManager.runDatabaseTask("sections", new DatabaseHandler() {
            @Override
            public void execute() {
                ContentValues values = new ContentValues();
                values.put("items", (byte[]) null);
                if (database.update(tableName, values, null, null) < 1) {
                    Log.main.warning("Unable to clear old item storage");
                }
            }
        });
    }

    /**
     * Debug dump of the followed sections, one log line each, followed by a separator line.
     */
    public void logSections() {
        Log.main.debugFormat("%d sections", sections.size());
        for (Section section : sections) {
            Log.main.debugFormat("%s", section);
        }
        Log.main.debug("------------");
    }


    /**
     * Linear scan over contributor magazines comparing magazineTarget; returns false while that
     * list is not loaded.
     */
    public boolean hasContributorMagazine(@NonNull String magazineTarget) {
        if (contributorMagazines != null) {
            for (Magazine magazine : contributorMagazines) {
                if (magazine.magazineTarget != null && magazine.magazineTarget.equals(magazineTarget)) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean hasUid() {
        // An empty uid or "0" means the server has not assigned a uid yet: "0" gives false and
        // "42" gives true.
        return !TextUtils.isEmpty(uid) && !uid.equals("0");
    }

    public final boolean hasValidUid() {
        return hasUid();
    }

    public boolean isFlipboardManagerInactive() {
        // True whenever the manager reports that this is not the first launch.
        return !flipboardManager.isFirstLaunch();
    }

    public void refreshSections(boolean isUserInitiated) {
        // Refreshing needs network access and unfrozen feeds; otherwise nothing is marked and
        // lastRefreshTime stays unchanged.
        if (!NetworkManager.instance.canUseNetwork()) {
            log.debug("network not connected");
            return;
        }

        if (flipboardManager.areFeedsFrozen()) {
            return;
        }

        for (Section section : sections) {
            // Placeholder sections are skipped here; updateAccountSections marks them for update
            // once their service gets an account.
            if (!section.isPlaceHolder()) {
                section.setDoesNeedUpdating(true);
            }
        }
        // The refresh time is saved before the notify, so loadSections and shouldFetchSections
        // treat the sections as fresh for the next 10 minutes.
        saveLastRefresh();
        flipboardManager.notifySectionsNeedUpdating(isUserInitiated);
    }

    public void updateMagazine(Magazine magazine, Flap.TypedResultObserver<Map<String, Object>> observer) {
        // The local copy is replaced and announced at once. The server edit runs afterwards, and
        // only the observer hears its outcome.
        replaceMagazine(magazine);
        flipboardManager.editMagazine(this, magazine, observer);
    }

    public void loadAccounts() {
        // Each cursor row becomes an Account read from the handler's current row and stored under
        // getKey(); a later row with the same key replaces the earlier one.
        flipboardManager.runDatabaseHandler("accounts", true, new DatabaseHandler() {
            @Override
            public void execute() {
                query("SELECT * FROM ACCOUNTS where uid = ?", uid);
                while (cursor.moveToNext()) {
                    Account account = new Account(this, User.this);
                    accounts.put(account.getKey(), account);
                }
            }
        });
        log.infoFormat("Loaded %,d accounts from database", accounts.size());
    }

    /** The main screen is gone: the pending state upload is called off; pendingState stays, so the next commit or reconnect uploads it. */
    public void release() {
        // Holding stateLock keeps the cancel from interleaving with scheduleSync or the running
        // timer task, which both swap syncTask under the same lock.
        synchronized (stateLock) {
            if (syncTask != null) {
                syncTask.cancel();
                syncTask = null;
            }
        }
    }

    public void replaceMagazine(Magazine magazine) {
        // The first magazine with the same magazineTarget is swapped in at the same index.
        // magazines must already be loaded; when no entry matches, the list is unchanged but
        // MAGAZINES_CHANGED is still sent.
        for (int i = 0, length = magazines.size(); i < length; i++) {
            if (magazines.get(i).magazineTarget.equals(magazine.magazineTarget)) {
                magazines.remove(i);
                magazines.add(i, magazine);
                break;
            }
        }
        userBus.post(new UserEvent(Message.MAGAZINES_CHANGED, this, null, null));
        notifyObservers(Message.MAGAZINES_CHANGED, null);
    }

    public void loadMagazinesFromDatabase() {
        // Rows are collected into these local lists, which then replace both fields. The ORDER BY
        // puts owner rows (contributor 0) first and keeps insertion order by id within each group.
        final List<Magazine> ownerMagazines = new ArrayList<>();
        final List<Magazine> contributorMagazines = new ArrayList<>();
        flipboardManager.runDatabaseTask("magazines", new DatabaseHandler() {
            @Override
            public void execute() {
                if (tableExists("magazines")) {
                    query("SELECT * FROM MAGAZINES WHERE uid = ? ORDER BY contributor ASC, id ASC", uid);
                    while (cursor.moveToNext()) {
                        Magazine magazine = Magazine.magazineFromDatabaseHandler(this);
                        if (getBoolean("contributor")) {
                            contributorMagazines.add(magazine);
                        } else {
                            ownerMagazines.add(magazine);
                        }
                    }
                } else {
                    // Without a magazines table both fields still end up as empty lists.
                    log.error("Unable to load magazines because table doesn't exist");
                }
            }
        });

        magazines = ownerMagazines;
        this.contributorMagazines = contributorMagazines;
        log.info("Loaded " + magazines.size() + " magazines and " + this.contributorMagazines.size() + " contributor magazines from database");
    }

    public void saveLastRefresh() {
        // Stored in whole seconds: 90,500 ms is written as 90, and loadUserState multiplies by
        // 1000 when reading it back.
        lastRefreshTime = System.currentTimeMillis();
        flipboardManager.runDatabaseHandler("userstate", true, new DatabaseHandler() {
            @Override
            public void execute() {
                ContentValues values = new ContentValues();
                values.put("lastRefresh", lastRefreshTime / 1000);
                update(values, "uid = ?", new String[]{uid});
            }
        });
    }

    public void trimSectionItems() {
        // Sections holding more than two items drop their first item. Each then picks a new TOC
        // item after a random delay of 1000 to 1999 ms, which spreads the repicks out over time.
        for (final Section section : sections) {
            if (section.ensureItemsLoaded().size() > 2) {
                section.getItems().remove(0);
                flipboardManager.postToBackgroundDelayed((int) (Math.random() * 1000) + 1000, new Runnable() {
                    @Override
                    public void run() {
                        section.pickTOCItem();
                    }
                });
            }
        }
    }

    public void loadMagazines(boolean shouldRunOnSeparateThread) {
        // The background path also announces MAGAZINES_CHANGED with the list as payload; the
        // inline path leaves any announcement to the caller.
        if (shouldRunOnSeparateThread) {
            FlipboardManager.instance.executeBackground("User:loadMagazines", new Runnable() {
                @Override
                public void run() {
                    loadMagazinesFromDatabase();
                    userBus.post(new UserEvent(Message.MAGAZINES_CHANGED, User.this, null, null));
                    notifyObservers(Message.MAGAZINES_CHANGED, User.this.magazines);
                }
            });
        } else {
            loadMagazinesFromDatabase();
        }
    }

    public void syncUserInfo(@Nullable final Flap.TypedResultObserver observer) {
        // An upload waiting in pendingState wins: no request is sent and the observer gets a
        // failure with a null message, so server data cannot overwrite unsent local edits.
        if (pendingState != null) {
            if (observer != null) {
                observer.notifyFailure(null);
            }
            return;
        }

        // Recorded before the request, so the 2 minute gap in shouldSyncState counts from the
        // attempt whether or not it succeeds.
        lastSyncAttemptTime = System.currentTimeMillis();

        // The current revision goes with the request; getRevision gives -1 when no state is
        // stored.
        FlapClient.getNetwork().userInfo(getRevision())
                .subscribeOn(Schedulers.io())
                .subscribe(new ObserverAdapter<UserInfo>() {
                    @Override
                    public void onNext(UserInfo userInfoResult) {
                        log.info("user.updateSyncServices success");
                        UserInfo info = userInfoResult.get();
                        // An empty reply changes nothing but still reports success to the
                        // observer.
                        if (!info.empty()) {
                            privateProfile = info.privateProfile;
                            // Each service gets the profile's background image before the services
                            // are turned into accounts.
                            for (UserService service : info.myServices) {
                                service.profileBackgroundImage = info.profileBackgroundImage;
                            }
                            // Accounts are updated before applyServerState so that its placeholder
                            // checks see the new accounts; magazines are replaced only when the
                            // reply carries a list.
                            updateServices(info.myServices, info.myReadLaterServices);
                            updateMagazines(info.magazines);
                            applyServerState(new UserState(info));
                            // The statistics are stored and saved only when they differ from the
                            // current ones.
                            if (info.userState != null && !info.userState.equals(userState.statistics)) {
                                userState.statistics = info.userState;
                                saveUserState();
                            }
                            decorations = info.decorations;
                        }
                        if (observer != null) {
                            observer.notifySuccess(null);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Any network or parse failure reaches the observer only as a failure with
                        // a null message.
                        e.printStackTrace();
                        log.info("user.updateSyncServices failed");
                        if (observer != null) {
                            observer.notifyFailure(null);
                        }
                    }
                });
    }

    public Magazine findMagazine(String magazineTarget) {
        // Returns null while magazines are not loaded; matching is by magazineTarget.
        if (magazines == null) {
            return null;
        }
        for (Magazine magazine : magazines) {
            if (magazine.magazineTarget.equals(magazineTarget)) {
                return magazine;
            }
        }
        return null;
    }

    public void moveMagazine(int fromIndex, int toIndex, boolean fromUser) {
        // With no magazines loaded the move is dropped and a fetch starts instead.
        if (magazines != null && magazines.size() != 0) {
            // The server is told the new predecessor. Moves to index 0 send no predecessor.
            Magazine magazine = magazines.remove(fromIndex);
            // toIndex counts positions after the removal. In [A, B, C], moving 0 to 2 removes A,
            // sends C as the predecessor and gives [B, C, A].
            ShareHelper.reorderMagazine(magazine.magazineTarget, toIndex > 0 ? magazines.get(toIndex - 1).magazineTarget : null);
            magazines.add(toIndex, magazine);
            return;
        }
        fetchMagazines();
    }

    public void loadSections() {
        // Private sections whose service has no account are collected here and deleted after the
        // query.
        final List<Section> removedSections = new ArrayList<Section>();
        FlipboardManager flipboardManager = FlipboardManager.instance;
        // Whether sections need updating from network
        final boolean needsUpdating = System.currentTimeMillis() - lastRefreshTime >= 10 * DateUtils.MINUTE_IN_MILLIS;

        flipboardManager.runDatabaseHandler("sections", true, new DatabaseHandler() {
            @Override
            public void execute() {
                // Each section is rebuilt from its row through the handler; the uid filter keeps
                // other users' rows out.
                query("SELECT descriptor,sectionId,title,service,image,tocItem,id,pos,remoteId,private,unreadRemoteId,metaData FROM sections WHERE uid = ?", uid);
                while (cursor.moveToNext()) {
                    final Section section = new Section(this);
                    // Only the first cover stories row is used; later duplicates are skipped
                    // without being deleted.
                    if (section.isCoverStories()) {
                        if (coverStoriesSection != null) {
                            continue;
                        }
                        coverStoriesSection = section;
                    } else if (!section.isPlaceHolder() && section.isPrivate() && !hasAccountForService(section.getContentService())) {
                        removedSections.add(section);
                        continue;
                    }
                    if (section.isLibrarySection()) {
                        // A library section is kept when it was updated less than a week ago;
                        // otherwise its row is deleted right away. For example, one last updated 8
                        // days ago is dropped.
                        if (System.currentTimeMillis() - section.getLastUpdate() < DateUtils.WEEK_IN_MILLIS) {
                            librarySections.add(section);
                        } else {
                            log.infoFormat("too long since this library section was used (%d ms), deleting", section.getLastUpdate());
                            FlipboardManager.instance.runDatabaseHandler("sections", true, new DatabaseHandler() {
                                @Override
                                public void execute() {
                                    delete("id = ?", new String[]{String.valueOf(section.getId())});
                                }
                            });
                        }
                    } else {
                        sections.add(section);
                    }
                    // Every loaded section gets the same flag: with the last refresh 4 minutes ago
                    // it is false, and with 11 minutes it is true.
                    section.setDoesNeedUpdating(needsUpdating);
                    // Each loaded section is watched, so a RELOGIN message from it reaches
                    // sectionObserver.
                    section.addObserver(sectionObserver);
                }
                log.infoFormat("number of library sections: %d", librarySections.size());
            }
        });
        log.noticeFormat("Loaded %d sections from database: coverStories = %s", sections.size(), coverStoriesSection);

        // When no cover stories row was stored, a new section is made, added on a background
        // thread and marked for update.
        if (coverStoriesSection == null) {
            coverStoriesSection = new Section("auth/flipboard/coverstories", "Cover Stories", "", "", false);
            flipboardManager.executeBackground("User:loadSections", new Runnable() {
                @Override
                public void run() {
                    addSection(coverStoriesSection, false, true, null);
                }
            });
            coverStoriesSection.setDoesNeedUpdating(true);
        }

        // After sorting by stored pos, the cover section is forced to index 0 and every section is
        // renumbered by index in memory. For example, [A 0, B 1, Cover 2] becomes [Cover, A, B]
        // with pos 0, 1, 2.
        sortSections();
        // Make sure coverstories is in pos 0
        if (coverStoriesSection.getPos() != 0) {
            sections.remove(coverStoriesSection);
            sections.add(0, coverStoriesSection);
            int pos = 0;
            for (Section section : sections) {
                section.setPos(pos);
                pos++;
            }
        }

        // Dropped private sections are deleted from the database, and the state is committed so
        // that the server's list loses them too.
        if (removedSections.size() > 0) {
            flipboardManager.runDatabaseHandler("sections", true, new DatabaseHandler() {
                @Override
                public void execute() {
                    for (Section section : removedSections) {
                        delete("id = ?", new String[]{String.valueOf(section.getId())});
                    }
                }
            });
            commitStateChange(null);
        }

        // Announced whether or not any rows were found.
        userBus.post(new UserEvent(Message.SECTIONS_CHANGED, this, null, null));
        notifyObservers(Message.SECTIONS_CHANGED, this);
    }

    public void fetchUnreadCount() {
        // No request is made without a notifications section, which means without a valid uid and
        // an account for service "flipboard".
        if (getNotificationsSection() == null) {
            return;
        }
        FlapClient.getNetwork().getUnreadCount("flipboard")
                .subscribeOn(Schedulers.io())
                .doOnNext(new Action1<UnreadNotificationsResponse>() {
                    @Override
                    public void call(UnreadNotificationsResponse response) {
                        // The count is looked up by the notifications section id. A value of zero
                        // or below keeps the previous count and sends nothing.
                        int unreadCount = response.getUnreadCount(notificationsSection.getSectionId());
                        if (unreadCount > 0) {
                            unreadNotificationCount = unreadCount;
                            userBus.post(new UserEvent(Message.UNREAD_NOTIFICATIONS_UPDATED, User.this, null, null));
                            notifyObservers(Message.UNREAD_NOTIFICATIONS_UPDATED, null);
                        }
                    }
                })
                .doOnError(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Failures are only logged at debug level.
                        Log.main.debugFormat("Error updating notification count: %s", throwable.getMessage());
                    }
                })
                .subscribe(new ObserverAdapter<UnreadNotificationsResponse>());
    }

    public final Section findSectionInSections(String remoteId) {
        // Searches only the followed list and only by remoteId; remoteId must not be null, since
        // equals is called on it.
        for (final Section aSection : sections) {
            if (remoteId.equals(aSection.getRemoteId())) {
                return aSection;
            }
        }
        return null;
    }

    @Nullable
    public Section findSectionWithAuthPrefix(String remoteId) {
        // Tries the id as given, then with the "auth/" prefix toggled: "auth/x" falls back to "x",
        // and "x" falls back to "auth/x".
        if (remoteId != null) {
            Section returnSection = findSectionByRemoteId(remoteId);
            if (returnSection != null) {
                return returnSection;
            } else {
                String fallbackID = remoteId.startsWith("auth/") ? remoteId.substring(5) : "auth/" + remoteId;
                return findSectionByRemoteId(fallbackID);
            }
        }
        return null;
    }

    @Nullable
    public final Section findSectionByRemoteId(String remoteId) {
        // The lookup order decides which section wins when two share an id: notifications section,
        // transient, ephemeral, then followed. Sections in the lists match on remoteId or
        // unreadRemoteId, while the notifications section matches on remoteId only.
        if (remoteId != null) {
            Section returnSection;

            // Check whether is current user's notification section
            returnSection = getNotificationsSection();
            if (returnSection != null && remoteId.equals(returnSection.getRemoteId())) {
                return returnSection;
            }

            for (final Section aSection : transientSections) {
                if (remoteId.equals(aSection.getRemoteId()) || remoteId.equals(aSection.getUnreadRemoteId())) {
                    return aSection;
                }
            }

            for (final Section aSection : ephemeralSections) {
                if (remoteId.equals(aSection.getRemoteId()) || remoteId.equals(aSection.getUnreadRemoteId())) {
                    return aSection;
                }
            }

            for (final Section aSection : sections) {
                if (remoteId.equals(aSection.getRemoteId()) || remoteId.equals(aSection.getUnreadRemoteId())) {
                    return aSection;
                }
            }
        }
        return null;
    }


    public List<Magazine> getMagazines() {
        // A missing list for a user with a server uid starts fetchMagazines and returns an empty
        // immutable list for now; without a uid the null field itself is returned.
        if (magazines == null) {
            if (hasUid()) {
                fetchMagazines();
                return Collections.emptyList();
            }
        }

        return magazines;
    }

    public Section getCoverStoriesSection() {
        return coverStoriesSection;
    }

    /**
     * Watches every loaded or added section. On RELOGIN it erases that section's items on an
     * AsyncTask worker and, once that is done, asks the manager to relogin with the message
     * payload, which must be a String.
     */
    public final Observer<Section, Section.Message, Object> sectionObserver = new Observer<Section, Section.Message, Object>() {
        @Override
        public void onChanged(final Section section, Section.Message message, final Object payload) {
            if (message == Section.Message.RELOGIN) {
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    public Void doInBackground(@NonNull final Void... params) {
                        if (section != null) {
                            section.eraseAllItems();
                        }
                        return null;
                    }

                    @Override
                    public void onPostExecute(@NonNull final Void result) {
                        flipboardManager.relogin(((String) payload));
                    }
                }.execute();
            }
        }
    };

    public List<Magazine> getAllMagazines() {
        // Builds a new list with owned magazines first, then contributor ones; a magazine present
        // in both lists appears twice.
        List<Magazine> allMagazines = new ArrayList<>();

        if (magazines != null) {
            allMagazines.addAll(magazines);
        }

        if (contributorMagazines != null) {
            allMagazines.addAll(contributorMagazines);
        }

        return allMagazines;
    }

    /**
     * A state edit that commitState runs under stateLock. Returning true means the state changed
     * and must be uploaded; false means nothing is committed.
     */
    public interface StateChanger {
        boolean run();
    }

    public final boolean removeSectionInternal(final Section section, final boolean saveSectionPositions, final boolean trackUsage, final String navFrom) {
        // The cover stories section is never removed.
        if (section == coverStoriesSection) {
            return false;
        }
        boolean shouldRemoveSection = commitStateChange(new StateChanger() {
            @Override
            public boolean run() {
                // The section is looked up again by remoteId, so the stored instance is removed
                // even when the caller holds another object for the same feed; both objects lose
                // sectionObserver.
                Section removedSection = User.findSectionInSectionsForUser(User.this, section.getRemoteId());
                if (removedSection == null) {
                    log.errorFormat("failed to find section for deleting: %s", section.getSectionId());
                    return false;
                } else {
                    sections.remove(removedSection);
                    section.removeObserver(sectionObserver);
                    removedSection.removeObserver(sectionObserver);
                }
                log.infoFormat("removed section: %s", removedSection);
                // The usage unsubscribe event is sent only when the caller asks for tracking.
                if (trackUsage) {
                    UsageEvent usageEvent = UsageEvent.create(UsageEvent.EventAction.unsubscribe, UsageEvent.EventCategory.section);
                    usageEvent.set(UsageEvent.CommonEventData.section_id, removedSection.getSectionId());
                    usageEvent.set(UsageEvent.CommonEventData.section_title, removedSection.getAuthorDisplayName());
                    usageEvent.set(UsageEvent.CommonEventData.partner_id, removedSection.getPartnerId());
                    usageEvent.set(UsageEvent.CommonEventData.nav_from, navFrom);
                    usageEvent.submit();
                }
                return true;
            }
        });

        // On success the row is deleted, cached items are dropped, and positions are either
        // renumbered and saved or just announced. The id is then reset to 0 so the object no
        // longer refers to the deleted row.
        if (shouldRemoveSection) {
            flipboardManager.runDatabaseHandler("sections", true, new DatabaseHandler() {
                @Override
                public void execute() {
                    delete("id = ?", new String[]{String.valueOf(section.getId())});
                }
            });
            SectionDataCache.clearSection(section);

            if (saveSectionPositions) {
                updateSectionPositions(sections, true);
            } else {
                userBus.post(new UserEvent(Message.SECTIONS_CHANGED, this, null, null));
                notifyObservers(Message.SECTIONS_CHANGED, null);
            }
            setHasRemovedSection(true);
            section.setId(0);
            userBus.post(new UserEvent(Message.SECTION_REMOVED, this, section, null));
            notifyObservers(Message.SECTION_REMOVED, section);
        }
        return shouldRemoveSection;
    }

    public void saveSection(final Section section) {
        final long enter = System.currentTimeMillis();
        // Rewrites the row by id: descriptor and metaData carry the section as JSON, pos is
        // stored, and the per-field columns are set to null.
        flipboardManager.runDatabaseTask("sections", new DatabaseHandler() {
            @Override
            public void execute() {
                ContentValues values = new ContentValues();

                values.put("descriptor", JsonSerializationWrapper.toJsonBytes(section.getTocSection()));

                values.put("pos", section.getPos());

                values.put("metaData", JsonSerializationWrapper.toJsonBytes(section.getMeta()));
                // meta.modified is cleared while the values are built, before the update runs.
                section.getMeta().modified = false;
                values.put("items", (byte[]) null);
                values.put("sectionId", (byte[]) null);

                values.put("title", (byte[]) null);
                values.put("service", (byte[]) null);
                values.put("image", (byte[]) null);

                values.put("remoteId", (byte[]) null);
                values.put("unreadRemoteId", (byte[]) null);
                values.put("private", (byte[]) null);
                values.put("unreadRemoteId", (byte[]) null);
                values.put("tocItem", (byte[]) null);

                // A section without a stored row matches no id, so nothing is written and nothing
                // is logged.
                boolean success = update(values, "id = ?", new String[]{String.valueOf(section.getId())});
                if (success) {
                    log.verboseFormat("Saved section %s, %s items: %,d ms", section.getTitle(), (section.getItems() == null ? "no" : section.getItems().size()),  System.currentTimeMillis() - enter);
                }
            }
        });
    }

    public @Nullable Section getNotificationsSection() {
        // Needs a valid uid and an account for service "flipboard". The section is created on
        // first use; otherwise null is returned.
        if (hasValidUid() && !hasNoFlipboardAccount()) {
            if (notificationsSection == null) {
                createNotificationsSection();
            }
            return notificationsSection;
        }
        return null;
    }

    public void saveUserState() {
        // Nothing is stored without a valid uid.
        if (!hasValidUid()) {
            return;
        }
        flipboardManager.runDatabaseHandler("userstate", true, new DatabaseHandler() {
            @Override
            public void execute() {
                ContentValues values = new ContentValues();
                values.put("state", JsonSerializationWrapper.toJsonBytes(userState));
                values.put("syncNeeded", syncNeededTime / 1000);

                // Acts as an upsert: it updates by uid and falls back to inserting a row with the
                // uid when no row was updated.
                boolean success = update(values, "uid = ?", new String[]{uid});
                if (success) {
                    log.info("updated user state in db");
                } else {
                    values.put("uid", uid);
                    insert(values);
                    log.info("inserted user state in db");
                }
            }
        });
    }

    @Nullable
    public Account getAccountForService(String serviceName) {
        // Returns the first account whose service equals the name. ConcurrentHashMap gives no
        // iteration order, so with two accounts for one service either may come back.
        for (final Account account : accounts.values()) {
            final String service = account.getService();
            if (service != null) {
                if (service.equals(serviceName)) {
                    return account;
                }
            }
        }
        return null;
    }

    public boolean hasAccountForService(final String serviceName) {
        return getAccountForService(serviceName) != null;
    }

    public final Account getFlipboardAccount() {
        // When none is cached, builds an Account for service "flipboard" with remote id
        // "auth/flipboard" from the current uid. It is cached in this field but not added to
        // accounts or the database, so a later uid change is not reflected in it.
        if (flipboardAccount == null) {
            UserService service = new UserService();
            service.remoteid = "auth/flipboard";
            service.userid = uid;
            service.service = "flipboard";
            flipboardAccount = new Account(service, this);
        }
        return flipboardAccount;
    }

    public Account getAccountOrFlipboardAccount(String serviceName) {
        // Falls back to the account from getFlipboardAccount when no account exists for the
        // service.
        Account account = getAccountForService(serviceName);
        return account == null ? getFlipboardAccount() : account;
    }

    public String getAccountIdentifier(final String serviceName) {
        Account account = getAccountForService(serviceName);
        return account != null ? account.getIdentifier() : null;
    }

    public void removeOtherAccounts(final String thisServiceName) {
        // Logged-in accounts of other services are collected first and logged out after the loop;
        // account.getService() must not be null here.
        List<Account> accountsToLogout = new ArrayList<>();
        for (final Map.Entry<String, Account> entry : accounts.entrySet()) {
            final Account account = entry.getValue();
            if (account.isLoggedIn()) {
                if (!account.getService().equals(thisServiceName)) {
                    accountsToLogout.add(entry.getValue());
                }
            }
        }
        for (final Account account : accountsToLogout) {
            flipboardManager.logoutService(account.getService());
        }
    }

    public String getAccountStatus(final String serviceName) {
        Account account = getAccountForService(serviceName);
        // Entitlement is tested before subscription, so an account that is both reports
        // "entitled"; no account gives "unauthenticated".
        if (account != null) {
            if (account.isEntitled()) {
                return "entitled";
            } else if (account.isSubscriber()) {
                return "subscribed";
            } else {
                return "authenticated";
            }
        } else {
            return "unauthenticated";
        }
    }

    public String getSubscriptionStateHtml(String serviceId) {
        ConfigService service = FlipboardManager.instance.getConfigService(serviceId);
        // Only server-provided subscription services get HTML. Every other service, and an account
        // that is both subscribed and entitled, gets null.
        if (service.fromServer && service.isSubscriptionService) {
            boolean isSmartphone = FlipboardApplication.instance.isSmartphone();
            Account account = getAccountForService(service.id);
            // Subscribing is offered when subscriptions are enabled globally and either no account
            // exists or the account allows it.
            boolean allowedToSubscribe = FlipboardManager.subscriptionsEnabled && (account == null || account.getUserService().allowedToSubscribe);
            if (account == null) {
                String html;
                if (isSmartphone) {
                    html = service.stateNonAuthenticatedSmartphoneHTML(allowedToSubscribe);
                } else {
                    html = service.stateNonAuthenticatedTabletHTML(allowedToSubscribe);
                }
                // Without an account, the device-specific HTML is used and the generic
                // non-authenticated text is the fallback when it is null.
                return html == null ? FlipboardManager.instance.getDynamicString(service.stateNonAuthenticatedHTML) : html;
            }
            if (!account.isSubscriber()) {
                return isSmartphone ? service.stateAuthenticatedNonSubscriberSmartphoneHTML(allowedToSubscribe)
                        : service.stateAuthenticatedNonSubscriberTabletHTML(allowedToSubscribe);
            }
            if (!account.isEntitled()) {
                return isSmartphone ? service.stateAuthenticatedNonEntitledSmartphoneHTML(allowedToSubscribe)
                        : service.stateAuthenticatedNonEntitledTabletHTML(allowedToSubscribe);
            }
        }
        return null;
    }

    public String getSubscriptionStatus(String serviceId) {
        ConfigService service = FlipboardManager.instance.getConfigService(serviceId);
        // Gives null for a service that is not a server subscription service and
        // "needsSubscription" without a subscribed account. Otherwise it gives "subscribed" when
        // the account is entitled and "needsUpgrade" when it is not.
        String status = "needsSubscription";
        if (service.fromServer && service.isSubscriptionService) {
            Account account = getAccountForService(service.id);
            if (account != null && account.isSubscriber()) {
                status = account.isEntitled() ? "subscribed" : "needsUpgrade";
            }
        } else {
            status = null;
        }
        return status;
    }

    public String getServiceNames() {
        // Service names are joined with ", " in map order, such as "a, b"; with no accounts the
        // result is an empty string.
        if (accounts == null || accounts.isEmpty()) {
            return "";
        } else {
            StringBuilder serviceNames = new StringBuilder();
            Iterator<Account> iterator = accounts.values().iterator();
            while (iterator.hasNext()) {
                serviceNames.append(iterator.next().getService());
                if (iterator.hasNext()) {
                    serviceNames.append(", ");
                }
            }
            return serviceNames.toString();
        }
    }

    public void addFirstRunSections(ConfigFirstLaunch configFirstLaunch, int addNonPreselected, String source) {
        // The topic list is TopicPickerDefaultSections, unless the orientation is locked or that
        // list is missing, in which case DefaultSections is used.
        List<FirstRunSection> topicPickerDefaultSections = configFirstLaunch.TopicPickerDefaultSections;
        if (FlipboardApplication.instance.isOrientationLocked() || topicPickerDefaultSections == null) {
            topicPickerDefaultSections = configFirstLaunch.DefaultSections;
        }
        int i = 0;
        // Preselected choices are added except the first addNonPreselected of them, which are
        // skipped. With a value of 1 and choices [P1, P2, N3], where P1 and P2 are preselected,
        // only P2 is added.
        for (FirstRunSection section : configFirstLaunch.SectionsToChooseFrom) {
            if (section.preselected) {
                if (addNonPreselected > 0) {
                    addNonPreselected--;
                } else {
                    Section newSection = new Section(section, section.title);
                    addSection(newSection, true, true, source);
                    newSection.setDoesNeedUpdating(true);
                }
            }

            // Right after the second choice, topic entries whose remote id is a service id are
            // added as placeholders; with fewer than two choices no placeholders are added.
            if (++i == 2) {
                for (FirstRunSection section2 : topicPickerDefaultSections) {
                    if (FlipboardManager.instance.hasServiceId(section2.remoteid)) {
                        final Section placeHolder = new Section(section2.remoteid, section2.title, section2.remoteid, null, false);
                        placeHolder.setIsPlaceHolder(true);
                        addSection(placeHolder, true, true, source);
                    }
                }
            }
        }

        // The other topic entries, those that are not service ids, are added as real sections
        // after all choices and marked for update.
        for (FirstRunSection section2 : topicPickerDefaultSections) {
            if (!FlipboardManager.instance.hasServiceId(section2.remoteid)) {
                Section newSection = new Section(section2, section2.title);
                addSection(newSection, true, true, source);
                newSection.setDoesNeedUpdating(true);
            }
        }
    }

    public final void createUserStateIfMissing() {
        // Inserts a userstate row holding only the uid when none exists for it; without a valid
        // uid nothing is done.
        if (!hasValidUid()) {
            return;
        }
        flipboardManager.runDatabaseHandler("userstate", true, new DatabaseHandler() {
            @Override
            public void execute() {
                query("select uid from userstate where uid = ?", uid);
                if (!cursor.moveToNext()) {
                    ContentValues values = new ContentValues();
                    values.put("uid", uid);
                    insert(values);
                    log.debugFormat("created userstate for uid=%s", uid);
                }
            }
        });
    }

    public final void loadUserState() {
        if (!hasValidUid()) {
            return;
        }
        this.flipboardManager.runDatabaseHandler("userstate", true, new DatabaseHandler() {
            @Override
            public void execute() {
                query("SELECT * FROM userstate where uid = ?", uid);
                if (cursor.moveToNext()) {
                    log.debugFormat("cursor count: %d", cursor.getCount());
                    // The state blob holds JSON; a null blob leaves userState as it was.
                    byte[] stateBytes = getBlob("state");
                    if (stateBytes != null) {
                        userState = JsonSerializationWrapper.readFromBytes(stateBytes, UserState.class);
                    }
                    // The stored value is converted from seconds back to ms. A non-zero value
                    // means a commit from an earlier run was never uploaded, so the state is
                    // committed again.
                    syncNeededTime = getLong("syncNeeded") * 1000;
                    if (syncNeededTime > 0) {
                        commitStateChange(null);
                    }
                    // Also stored in seconds and read back as ms.
                    lastRefreshTime = getLong("lastRefresh") * 1000;
                    log.debugFormat("last refresh: %s", new Date(lastRefreshTime));
                }
            }
        });
        // Push settings are applied only when a state was loaded.
        if (userState != null) {
            log.debugFormat("Revision %d", userState.getRevision());
            flipboardManager.applyPushSettings(this);
        } else {
            log.debugFormat("No existing user state for: %s", uid);
        }
    }

    public void setUid(final String uid) {
        // "0" is refused outright, and uid must not be null.
        if (uid.equals("0")) {
            throw new IllegalArgumentException("cannot set a user's uid to 0");
        }

        // Once a valid uid is set, it can only be set again to the same value, which does nothing;
        // a different value throws.
        if (hasValidUid()) {
            if (!this.uid.equals(uid)) {
                throw new IllegalArgumentException(Format.format("warning new uid doesn't match existing: %s vs %s", uid, this.uid));
            }
            return;
        }

        this.uid = uid;
        // Every followed section's row is moved to the new uid so that later uid-scoped queries
        // find it; failures are only logged.
        this.flipboardManager.runDatabaseHandler("sections", true, new DatabaseHandler() {
            @Override
            public void execute() {
                ContentValues values = new ContentValues();
                values.put("uid", uid);
                for (Section section : sections) {
                    if (update(values, "id = ?", new String[]{String.valueOf(section.getId())})) {
                        log.debugFormat("update user for section %s", section.getTitle());
                    } else {
                        log.errorFormat("failed to update section uid: %s", uid);
                    }
                }
            }
        });

        // The manager is pointed at this user, then the userstate row is created and saved, and
        // the notifications section and its unread count are set up, all under the new uid.
        flipboardManager.setUser(this);

        createUserStateIfMissing();
        saveUserState();

        createNotificationsSection();
        fetchUnreadCount();
    }

    public void addAccount(final Account account) {
        this.flipboardManager.runDatabaseHandler("accounts", true, new DatabaseHandler() {
            @Override
            public void execute() {
                ContentValues values = new ContentValues();
                // An account already known under the same key takes over the cached account's
                // database id and meta. Its row is updated only when that meta is marked modified
                // or the two accounts differ; otherwise the handler returns without sending any
                // event.
                Account cachedAccount = accounts.get(account.getKey());
                values.put("uid", uid);
                values.put("descriptor", JsonSerializationWrapper.toJsonBytes(account.getUserService()));
                values.put("service", (byte[]) null);
                values.put("serviceId", (byte[]) null);
                values.put("name", (byte[]) null);
                values.put("screenName", (byte[]) null);
                values.put("email", (byte[]) null);
                values.put("image", (byte[]) null);
                values.put("profile", (byte[]) null);
                values.put("metaData", JsonSerializationWrapper.toJsonBytes(account.getMeta()));
                if (cachedAccount != null) {
                    account.setId(cachedAccount.getId());
                    account.setMeta(cachedAccount.getMeta());

                    // look for modifications
                    if (account.getMeta().modified || !cachedAccount.equals(account)) {
                        update(values, "id = ?", new String[]{String.valueOf(cachedAccount.getId())});
                        log.detailFormat("Updated account: %s:%s", account.getService(), cachedAccount.getId());
                        accounts.put(account.getKey(), account);
                    } else {
                        return;
                    }

                } else {
                    // A new account is inserted and put in the map whatever id insert returns;
                    // only the log line checks for a non-negative id.
                    account.setId(insert(values));
                    if (account.getId() >= 0) {
                        log.infoFormat("added account: %s", account);
                    }
                    accounts.put(account.getKey(), account);
                }

                // After a store, the modified mark is cleared, ACCOUNT_ADDED is sent, and that
                // service's private sections are marked for refresh.
                account.getMeta().modified = false;

                userBus.post(new UserEvent(Message.ACCOUNT_ADDED, User.this, null, account));
                notifyObservers(Message.ACCOUNT_ADDED, account);

                updateAccountSections(account);
            }
        });
    }

    public void muteAuthor(final FeedItem item, Section section) {
        UsageHelper.createItemEvent(UsageEvent.EventCategory.social,
                UsageEvent.EventAction.mute,
                section,
                item, null).submit();

        // The muted author is built from the item's user id, username, display name and service.
        UserState.MutedAuthor mutedAuthor = new UserState.MutedAuthor();
        mutedAuthor.authorID = item.userid;
        mutedAuthor.authorUsername = item.authorUsername;
        mutedAuthor.authorDisplayName = ItemDisplayUtil.getAuthorName(item);
        mutedAuthor.serviceName = item.service;

        // A null section passes a null section id on to muteAuthors.
        String sectionId = (section == null) ? null : section.getSectionId();
        muteAuthors(Collections.singletonList(mutedAuthor), sectionId);
        // MUTED_AUTHORS_CHANGED is sent even when no state existed to record the mute.
        userBus.post(new UserEvent(Message.MUTED_AUTHORS_CHANGED, this, null, null));
        notifyObservers(Message.MUTED_AUTHORS_CHANGED, null);
    }

    public void muteAuthors(final List<UserState.MutedAuthor> mutedAuthors, final String hideInSectionId) {
        commitStateChange(new User.StateChanger() {
            @Override
            public boolean run() {
                // The changer's result is whatever userState.muteAuthors returns, so the commit
                // and upload depend on it; without a state nothing is committed.
                if (userState != null) {
                    boolean sectionSpecific = userState.muteAuthors(mutedAuthors, hideInSectionId);
                    return sectionSpecific;
                } else {
                    Log.main.warning("Can't mute user, currentState is null");
                }
                return false;
            }
        });
        // TOC items of all followed sections are picked again after the change, and a SourceMuted
        // notice is posted to messageBus on the main thread.
        pickTocItems();
        flipboardManager.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                messageBus.post(new SourceMuted(flipboard.cn.R.string.hidden_item_text_removed));
            }
        });
    }

    public void addFollowPromptBlacklistEntry(final String sectionRemoteId) {
        // Nothing is done without a state. The changer creates the list when it is missing and
        // returns false for an id already listed, so a duplicate is neither added nor uploaded.
        if (userState != null) {
            commitStateChange(new StateChanger() {
                @Override
                public boolean run() {
                    final UserState.Data data = userState.state.data;
                    List<String> flipboardCompanyFollowPromptBlacklist = data.flipboardCompanyFollowPromptBlacklist;
                    boolean ret = true;
                    if (flipboardCompanyFollowPromptBlacklist == null) {
                        flipboardCompanyFollowPromptBlacklist = new ArrayList<>();
                        data.flipboardCompanyFollowPromptBlacklist = flipboardCompanyFollowPromptBlacklist;
                    } else {
                        ret = !flipboardCompanyFollowPromptBlacklist.contains(sectionRemoteId);
                    }
                    if (ret) {
                        flipboardCompanyFollowPromptBlacklist.add(sectionRemoteId);
                    }
                    return ret;
                }
            });
        }
    }

    public boolean wasFollowFlipboardPrompted(String serviceId) {
        // Null-safe at every level; true only when the id is in the follow-prompt blacklist.
        List<String> blacklist = userState != null && userState.state != null && userState.state.data != null ? userState.state.data.flipboardCompanyFollowPromptBlacklist : null;
        return blacklist != null && blacklist.contains(serviceId);
    }

    public boolean isOwnItem(FeedItem item, String userid) {
        // Compares userid with item.userid; a null item or a null userid gives false.
        return item != null && userid != null && userid.equals(item.userid);
    }

    public void pickTocItems() {
        // Covers only followed sections, not library, transient or ephemeral ones.
        for (Section section : sections) {
            section.pickTOCItem();
        }
    }

    /** A topic counts as hidden when the user has muted it like an author, by its remote id. */
    public boolean isTopicHidden(FeedSectionLink topic) {
        return topic != null && isAuthorMuted(topic.remoteid);
    }

    public boolean isAuthorMuted(String authorID) {
        // Compares only authorID with each muted author's authorID; any missing level of the state
        // gives false.
        if (authorID != null && userState != null && userState.state != null && userState.state.data != null) {
            for (final UserState.MutedAuthor mutedAuthor : userState.state.data.getMutedAuthors()) {
                if (authorID.equals(mutedAuthor.authorID)) {
                    return true;
                }
            }
        }

        return false;
    }

    public boolean isAuthorOrUrlMuted(final FeedItem item, String sectionId) {
        // Takes a pooled probe, or makes one when the pool is empty, fills it from the item and
        // returns it to the pool after the check. userState must not be null here.
        UserState.MutedAuthor mutedAuthor = authorRecycleBin.removeFromBin(UserState.MutedAuthor.class, UserState.MutedAuthor.class);
        if (mutedAuthor == null) {
            mutedAuthor = new UserState.MutedAuthor();
        }
        mutedAuthor.authorID = item.userid;
        mutedAuthor.authorUsername = item.authorUsername;
        mutedAuthor.authorDisplayName = item.authorDisplayName;
        mutedAuthor.serviceName = item.service;
        // The item is muted when its author is muted for this section or its source URL was
        // hidden.
        final boolean result = userState.isAuthorMuted(mutedAuthor, sectionId) ||
                (item.sourceURL != null && userState.isHiddenURL(item.sourceURL));
        authorRecycleBin.addToBin(UserState.MutedAuthor.class, mutedAuthor);
        return result;
    }

    public boolean isItemMuted(final FeedItem item, String sectionId) {
        // Checks run in order on the item, its primary item, its original, its source domain and
        // then the item it refers to, and the first hit returns true. When a source domain and
        // state data both exist, the domain check gives the final answer and refersTo is not
        // reached.
        if (userState != null) {
            if (isAuthorOrUrlMuted(item, sectionId)) {
                return true;
            }
            if (item.getPrimaryItem() != item && isAuthorOrUrlMuted(item.getPrimaryItem(), sectionId)) {
                return true;
            }
            if (item.getOriginal() != item && isAuthorOrUrlMuted(item.getOriginal(), sectionId)) {
                return true;
            }

            final String sourceDomain = item.sourceDomain;
            if (sourceDomain != null && userState.state != null && userState.state.data != null) {
                return userState.state.data.mutedSourceDomains.contains(sourceDomain);
            }

            if (item.refersTo != null) {
                return isItemMuted(item.refersTo, sectionId);
            }
        }
        return false;
    }

    public void muteSourceDomain(final String sourceDomain) {
        // The changer returns true whenever state data exists, so the state is committed even when
        // the domain was already listed; without data nothing is committed.
        commitStateChange(new StateChanger() {
            @Override
            public boolean run() {
                boolean ret = userState != null && userState.state != null && userState.state.data != null;
                if (ret && !userState.state.data.mutedSourceDomains.contains(sourceDomain)) {
                    userState.state.data.mutedSourceDomains.add(sourceDomain);
                }
                return ret;
            }
        });
        flipboardManager.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                messageBus.post(new SourceMuted(flipboard.cn.R.string.hidden_item_text_removed));
            }
        });
    }

    public void hideItem(final FeedItem item, final int type) {
        String sourceURL = item.sourceURL;
        // Only items with a source URL can be hidden. The ItemHidden message is posted from inside
        // the changer, while stateLock is held, and only when addHiddenURL reports a change.
        if (sourceURL != null) {
            commitStateChange(new StateChanger() {
                @Override
                public boolean run() {
                    boolean ret = userState != null && userState.addHiddenURL(sourceURL);
                    if (ret) {
                        messageBus.post(new ItemHidden(item, type));
                    }
                    return ret;
                }
            });
        }
    }

    public boolean hasUserState() {
        return userState != null;
    }

    public void checkRevision(int revision) {
        // A missing state, or a revision different from the local one, starts a down sync; a
        // matching revision does nothing.
        if (userState == null || revision != userState.getRevision()) {
            log.debug("revision mismatch: syncing");
            syncState();
        }
    }

    @NonNull
    public List<UserService.WebLink> getWebLinks(@Nullable String serviceName) {
        // Never null: the result is an empty list unless the service has an account whose
        // UserService carries links.
        List<UserService.WebLink> webLinks = Collections.emptyList();
        if (serviceName != null) {
            Account fbAccount = getAccountForService(serviceName);
            if (fbAccount != null && fbAccount.getUserService() != null && fbAccount.getUserService().links != null) {
                webLinks = fbAccount.getUserService().links;
            }
        }
        return webLinks;
    }

    public final void createNotificationsSection() {
        // Every call builds a new Section that replaces any earlier notifications section, then
        // sets it with setNeverUnload(true).
        notificationsSection = new Section("auth/flipboard/curator%2Fnotifications", null, null, null, false);
        notificationsSection.setNeverUnload(true);
    }

    /**
     * Schedules the pending state to be put to the server after the given delay.
     */
    public final void scheduleSync(long delay, final Flap.TypedResultObserver<UserState> observer) {
        synchronized (stateLock) {
            // Any earlier upload is cancelled first, even when there is nothing new to schedule.
            if (syncTask != null) {
                syncTask.cancel();
            }

            final UserState originalState = pendingState;
            if (originalState == null) {
                return;
            }
            // The check looks at the state as it is now, while the task below uploads whatever
            // pendingState holds when it runs.
            if (!UserStateKt.isValid(originalState)) {
                // A state with no sections is never uploaded: it is dropped, so later syncs do not wait on it.
                pendingState = null;
                syncNeededTime = 0;
                return;
            }
            syncTask = new TimerTask() {
                @Override
                public void run() {
                    // When offline at run time, the task just returns and leaves pendingState and
                    // syncTask set; a later commit or scheduleStateSync schedules it again.
                    if (!NetworkManager.instance.canUseNetwork()) {
                        return;
                    }
                    synchronized (stateLock) {
                        // A task that was replaced or cancelled after it started finds syncTask no
                        // longer pointing at itself and stops, so only the latest task uploads.
                        if (this != syncTask) {
                            return;
                        }
                        syncTask = null;
                        // The state is taken and cleared under the lock before the upload, so a
                        // commit made during the upload builds a fresh pendingState.
                        UserState stateToSync = pendingState;
                        long time = syncNeededTime;
                        pendingState = null;
                        syncNeededTime = 0;
                        putUserStateWithObserver(User.this, stateToSync, time, true, observer);
                    }
                }
            };
            // The delay is given in ms to the manager's shared Timer.
            flipboardManager.sharedTimer.schedule(syncTask, delay);
        }
    }

    public final void forEachPrivateSection(String serviceIdentifier, Callback<Section> callback) {
        // Visits followed, then transient, then ephemeral sections that are private and belong to
        // the service; serviceIdentifier must not be null.
        for (Section section : sections) {
            if (section.isPrivate() && serviceIdentifier.equals(section.getContentService())) {
                callback.call(section);
            }
        }
        for (Section section : transientSections) {
            if (section.isPrivate() && serviceIdentifier.equals(section.getContentService())) {
                callback.call(section);
            }
        }
        for (Section section : ephemeralSections) {
            if (section.isPrivate() && serviceIdentifier.equals(section.getContentService())) {
                callback.call(section);
            }
        }
    }

    public void removeSectionsForService(String serviceIdentifier) {
        final List<Section> transientSectionsToRemove = new ArrayList<Section>();
        final List<Section> sectionsToRemove = new ArrayList<Section>();
        // Matches are collected first and removed after the walk. Transient ones are only dropped
        // from their list, while the others go through removeSection, which deletes the row and
        // commits.
        forEachPrivateSection(serviceIdentifier, new Callback<Section>() {
            @Override
            public void call(Section section) {
                if (transientSections.contains(section)) {
                    transientSectionsToRemove.add(section);
                } else {
                    sectionsToRemove.add(section);
                }
            }
        });
        for (Section section : transientSectionsToRemove) {
            transientSections.remove(section);
        }
        for (Section section : sectionsToRemove) {
            removeSection(section);
        }
    }

    public void saveMagazines(final List<Magazine> magazines, final boolean contributor) {
        FlipboardManager.instance.runDatabaseTask("magazines", new DatabaseHandler() {
            @Override
            public void execute() {
                // Replaces this uid's rows of one kind: every row with the same contributor flag
                // is deleted, then each magazine is inserted as a JSON descriptor.
                if (tableExists("magazines")) {
                    deleteRows("uid = ? AND contributor = ?", new String[]{uid, contributor ? "1" : "0"});
                    for (Magazine magazine : magazines) {
                        ContentValues values = new ContentValues();
                        values.put("uid", uid);
                        values.put("contributor", contributor);
                        values.put("descriptor", JsonSerializationWrapper.toJsonBytes(magazine));
                        insert(values);
                    }
                } else {
                    log.error("Unable to save magazines because table doesn't exist");
                }
            }
        });
    }

    @Nullable
    public Magazine findMagazineByRemoteId(String remoteid) {
        // Owned magazines are searched before contributor ones, and every magazine must have a
        // non-null remoteid.
        for (Magazine magazine : getAllMagazines()) {
            if (magazine.remoteid.equals(remoteid)) {
                return magazine;
            }
        }
        return null;
    }

    public final void setHasRemovedSection(boolean flag) {
        // Stored in the settings preferences so that the flag survives restarts;
        // removeSectionInternal sets it to true.
        final SharedPreferences settingsPrefs = FlipboardManager.instance.settingsPrefs;
        settingsPrefs.edit().putBoolean("user_has_removed_section", flag).apply();
    }

    public boolean hasRemovedSection() {
        final SharedPreferences settingsPrefs = FlipboardManager.instance.settingsPrefs;
        return settingsPrefs.getBoolean("user_has_removed_section", false);
    }

    public boolean unfollowSection(Section section, boolean shouldPerformSync, String source) {
        // Unfollows without the immediate follow-state commit.
        return unfollowSectionAndSync(section, false, shouldPerformSync, source);
    }

    public boolean unfollowSectionAndSync(final Section section, final boolean isSyncShouldDelayed, final boolean shouldPerformSync, String source) {
        // shouldPerformSync reaches removeSectionInternal as its trackUsage flag.
        final boolean ret = removeSectionAndSync(section, shouldPerformSync, source);
        // Profile sections are unfollowed optimistically: isFollowingAuthor becomes false and
        // FOLLOWING_CHANGED is sent at once. The network call restores the old value and announces
        // again on error.
        if (section.isFlipboardProfile()) {
            final boolean oldValue = section.isFollowed();
            List<String> userList = Collections.singletonList(section.getTocSection().userid);
            FlapClient.getNetwork().unfollow(userList, "flipboard", null)
                    .subscribeOn(Schedulers.io())
                    .doOnNext(new Action1<FlapObjectResult>() {
                        @Override
                        public void call(FlapObjectResult simpleSuccessResponse) {
                            // A reply without success is turned into an error, so it takes the
                            // same rollback path as a network failure.
                            if (!simpleSuccessResponse.success) {
                                throw new RuntimeException("Server says unsuccessful");
                            }
                        }
                    })
                    .subscribe(new ObserverAdapter<FlapObjectResult>() {
                        @Override
                        public void onError(Throwable e) {
                            section.getTocSection().isFollowingAuthor = oldValue;
                            userBus.post(new UserEvent(Message.FOLLOWING_CHANGED, User.this, section, null));
                            notifyObservers(Message.FOLLOWING_CHANGED, section);
                        }
                    });
            section.getTocSection().isFollowingAuthor = false;
            userBus.post(new UserEvent(Message.FOLLOWING_CHANGED, this, section, null));
            notifyObservers(Message.FOLLOWING_CHANGED, section);
        }
        // The follow-state event is posted whether or not the section was removed.
        EventBus.getDefault().post(new SectionFollowStateChangedEvent(section.getSectionId(), section.getTitle(), false));
        // With isSyncShouldDelayed the state is committed at once, and the result is posted as a
        // follow-state event.
        if (isSyncShouldDelayed) {
            syncSectionFollowState(section.getRemoteId(), false);
        }
        return ret;
    }

    public boolean isLinkFollowed(@NonNull FeedSectionLink link) {
        // A link counts as followed when a section with its remote id, with or without "auth/", is
        // found and reports isFollowed.
        return isSectionFollowed(link.remoteid);
    }

    public boolean removeSectionById(final String originalSectionID, boolean isSyncShouldDelayed, String source) {
        // The id may or may not carry the "auth/" prefix; the result is false when no section is
        // found or the removal is refused.
        final Section section = findSectionWithAuthPrefix(originalSectionID);
        return section != null && removeSectionInternal(section, true, true, source);
    }

    public boolean removeSection(final Section section) {
        // Removes the section with position saving and usage tracking.
        return removeSectionInternal(section, true, true, null);
    }

    public boolean removeSectionAndSync(final Section removedSection, boolean isSyncShouldDelayed, @Nullable String source) {
        return removeSectionInternal(removedSection, true, isSyncShouldDelayed, source);
    }

    public boolean removeSectionByRemoteId(String remoteId) {
        return removeSectionById(remoteId, false, null);
    }


    public void removeMagazine(String magazineTarget) {
        // The magazine leaves the owned list and its section is unfollowed; MAGAZINES_CHANGED is
        // sent even when no magazine matched.
        final Magazine magazine = findMagazine(magazineTarget);
        if (magazine != null) {
            magazines.remove(magazine);
            if (removeSectionByRemoteId(magazine.remoteid)) {
                log.info("Removed magazine from subscriptions because it was removed from 'My magazines'");
            }
        }
        userBus.post(new UserEvent(Message.MAGAZINES_CHANGED, this, null, null));
        notifyObservers(Message.MAGAZINES_CHANGED, null);
    }

    public void removeAllSections() {
        // Cached items of every section are cleared before any section is removed.
        SectionDataCache.clearAll();
        commitStateChange(new User.StateChanger() {
            @Override
            public boolean run() {
                // Sections are removed from the end so that the indices of the remaining entries
                // stay valid. Because stateLock is reentrant, the nested commits can run inside
                // this changer, and cover stories stays.
                for (int i = sections.size(); --i >= 0; ) {
                    removeSection(sections.get(i));
                }
                return true;
            }
        });
    }

    public void removeDuplicateSections() {
        // The first section with a given remote id is kept and later ones are removed; the
        // copy-on-write iterator lets removeSection change the list during the loop.
        Set<String> remoteIds = new HashSet<>();
        for (Section section : sections) {
            if (!remoteIds.add(section.getRemoteId())) {
                removeSection(section);
            }
        }
    }

    public int getRevision() {
        // -1 stands for no stored state and is sent as such in server requests.
        return userState == null ? -1 : userState.getRevision();
    }

    public void syncState() {
        syncWithServer(null);
    }

    public boolean shouldFetchSections(long enter) {
        // Needs a state, a network that is not on-demand, and at least 10 minutes since the last
        // refresh: 9 minutes gives false and 10 gives true.
        return hasUserState() && !NetworkManager.instance.isOnDemand() && (enter - lastRefreshTime) >= 10 * DateUtils.MINUTE_IN_MILLIS;
    }

    public boolean shouldSyncState(long enter) {
        // Same rule, with a gap of 2 minutes since the last sync attempt.
        return hasUserState() && !NetworkManager.instance.isOnDemand() && (enter - lastSyncAttemptTime) >= 2 * DateUtils.MINUTE_IN_MILLIS;
    }

    public void updateAccountSections(Account account) {
        // With null, placeholders whose service now has an account become real sections; with an
        // account, that service's private sections are marked for refresh. A single notify follows
        // only when some section changed.
        boolean foundSynced = false;
        for (final Section section : sections) {
            if (account == null) {
                if (section.isPlaceHolder() && hasAccountForService(section.getContentService())) {
                    section.setIsPlaceHolder(false);
                    section.setDoesNeedUpdating(true);
                    foundSynced = true;
                }
            } else if (section.isPrivate() && section.getContentService().equals(account.getService())) {
                section.setDoesNeedUpdating(true);
                foundSynced = true;
            }
        }
        if (foundSynced) {
            flipboardManager.notifySectionsNeedUpdating(false);
        }
    }

    public void clearSectionItems() {
        // All sections share this one empty list instance and lose their TOC item and their cached
        // items.
        ArrayList<FeedItem> emptyList = new ArrayList<>(0);
        for (final Section section : sections) {
            section.setTocItem(null);
            section.setItems(emptyList);
            SectionDataCache.clearSection(section);
        }
    }

    public final void putStateToServer(final UserState newState, final long oldSyncNeededTime, boolean addChangeListener, final Flap.TypedResultObserver<UserState> observer) {
        FlipboardManager.instance.getFlap().updateUserState(this, newState, new Flap.TypedResultObserver<UserState>() {
            @Override
            public void notifySuccess(UserState userState) {
                // The caller's observer is told of success only when the result's success flag is
                // set. A rejected put notifies it from the fallback below.
                if (userState.success) {
                    if (observer != null) {
                        observer.notifySuccess(userState);
                    }
                    log.info("user.syncToServer success");
                    // newState becomes userState with the server's revision and is saved, and then
                    // sections are renumbered by list index starting at 0.
                    User.this.userState = newState;
                    log.detailFormat("put state succeeded: revision %s => %s", User.this.userState.state.revision, userState.revision);
                    User.this.userState.state.revision = userState.revision;
                    User.this.saveUserState();
                    setSyncStatus(Message.SYNC_SUCCEEDED);

                    userBus.post(new UserEvent(Message.PROFILE_SECTION_UPDATE, User.this, null, null));
                    for (int i = sections.size(); --i >= 0; ) {
                        Section section = sections.get(i);
                        if (section.getPos() != i) {
                            section.setPos(i);
                        }
                    }
                } else {
                    // A rejected put pulls the server's view through syncUserInfo. That call fails
                    // at once when a newer pendingState exists, which ends in SYNC_FAILED.
                    log.debugFormat("user.syncToServer put state failed: %s", userState);
                    syncUserInfo(new Flap.TypedResultObserver() {
                        @Override
                        public void notifySuccess(Object response) {
                            setSyncStatus(Message.SYNC_SUCCEEDED);
                            if (observer != null) {
                                observer.notifySuccess(userState);
                            }
                        }

                        @Override
                        public void notifyFailure(String errorMessage) {
                            setSyncStatus(Message.SYNC_FAILED);
                            if (observer != null) {
                                observer.notifyFailure(errorMessage);
                            }
                        }
                    });
                }
            }

            @Override
            public void notifyFailure(String errorMessage) {
                // A transport failure reports SYNC_FAILED. When this runs from the timer task,
                // pendingState was already cleared before the request.
                log.debugFormat("PutState failure: %s", errorMessage);
                setSyncStatus(Message.SYNC_FAILED);
                if (observer != null) {
                    observer.notifyFailure(errorMessage);
                }
            }
        });
    }

    public final void putUserStateNoObserver(UserState stateToPut, long syncNeededTime, boolean addChangeListener) {
        putStateToServer(stateToPut, syncNeededTime, addChangeListener, null);
    }

    public void applyServerState(final UserState serverState) {
        // Invalid replies are counted as unwanted usage and ignored, leaving the local state
        // untouched.
        if (serverState.state == null) {
            FlipboardUsageManager.submitPerformanceCount(UsageEvent.EventAction.unwanted, "invalid_state_in_syncUserState_pre", 1);
            return;
        }
        int revision = getRevision();
        // When the revisions match, such as local 7 and server 7, only the account placeholders
        // are rechecked.
        if (serverState.getRevision() == revision) {
            log.debugFormat("sync not required: revision %d", revision);
            updateAccountSections(null);
            return;
        }

        // An unmodified reply with a lower revision only adopts the server's revision number: with
        // local 9 and server 8, the data stays and the revision becomes 8.
        if (serverState.state.unmodified && serverState.getRevision() < revision) {
            log.detailFormat("sync weirdness: got back unmodified, with different revision: old %d, new %d",
                    revision, serverState.getRevision());
            FlipboardUsageManager.submitPerformanceCount(UsageEvent.EventAction.unwanted, "syncUserState_unmodified_but_different_revision", 1);
            userState.state.revision = serverState.state.revision;
            return;
        }

        if (serverState.state.data == null || serverState.state.data.tocSections == null) {
            FlipboardUsageManager.submitPerformanceCount(UsageEvent.EventAction.unwanted, "invalid_state_in_syncUserState_post", 1);
            return;
        }

        // From here the server state is adopted and saved, even when its section list turns out to
        // be empty; in that case the local sections are left alone.
        userState = serverState;
        syncNeededTime = 0;

        saveUserState();

        Set<String> serverSectionUrls = new HashSet<String>();

        for (TocSection section : serverState.state.data.tocSections) {
            serverSectionUrls.add(section.remoteid);
        }

        log.debugFormat("sync: server sections: %s", serverSectionUrls);
        if (serverSectionUrls.size() == 0) {
            log.warningFormat("refusing to nuke all my sections on a user sync: %s", serverState);
            return;
        }

        // syncing stays true until the finally block, so the removals and additions below do not
        // build an upload.
        syncing = true;
        FlipboardManager flipboardManager = FlipboardManager.instance;
        try {
            boolean sortSections = false;
            boolean sectionAdded = false;
            // first, remove sections not on the server
            for (int i = sections.size(); --i >= 0; ) {
                Section section = sections.get(i);
                // Non-library sections that match the server set by neither remoteId nor sectionId
                // are removed without position saving or usage tracking.
                if (!section.isLibrarySection() && !serverSectionUrls.contains(section.getRemoteId()) && !serverSectionUrls.contains(section.getSectionId())) {
                    removeSectionInternal(section, false, false, null);
                } else {
                    log.debugFormat("keep section %s", section);
                }
            }

            // Server sections get positions from 1 because cover stories holds 0, so the list [X,
            // Y] gives X pos 1 and Y pos 2. addSectionInternal returns an existing equal section,
            // so inserted is true only for new ones, and a changed position is saved and triggers
            // a re-sort.
            for (int i = 1; i <= serverState.state.data.tocSections.size(); i++) {
                TocSection tocSection = serverState.state.data.tocSections.get(i - 1);

                Section createdSection = new Section(tocSection);

                Section newSection = addSectionInternal(createdSection, -1, false, false, false, null);
                boolean inserted = newSection == createdSection;
                sectionAdded |= inserted;
                if (newSection.getPos() != i) {
                    newSection.setPos(i);
                    saveSection(newSection);
                    sortSections = true;
                }

                // A new section whose remote id is a service id without an account becomes a
                // placeholder. An existing placeholder whose service now has an account becomes
                // real and is refreshed, and other new sections are marked for update.
                if (inserted && flipboardManager.hasServiceId(newSection.getRemoteId()) && !hasAccountForService(newSection.getRemoteId())) {
                    newSection.setIsPlaceHolder(true);
                } else if (!inserted && (newSection.isPlaceHolder() && hasAccountForService(newSection.getRemoteId()))) {
                    newSection.setIsPlaceHolder(false);
                    newSection.setDoesNeedUpdating(true);
                    sectionAdded = true;
                } else if (inserted) {
                    newSection.setDoesNeedUpdating(true);
                }
            }

            // A re-sort sends SECTIONS_CHANGED with this user as payload, while an addition
            // without a re-sort sends it with null.
            if (sortSections) {
                sortSections();
                userBus.post(new UserEvent(Message.SECTIONS_CHANGED, User.this, null, null));
                notifyObservers(Message.SECTIONS_CHANGED, this);
            } else if (sectionAdded) {
                userBus.post(new UserEvent(Message.SECTIONS_CHANGED, User.this, null, null));
                notifyObservers(Message.SECTIONS_CHANGED, null);
            }

            // New or revived sections trigger an update pass and a metadata fetch for all followed
            // sections.
            if (sectionAdded) {
                flipboardManager.notifySectionsNeedUpdating(false);
                FlipboardManager.instance.fetchMetaDataForSections(sections);
            }

            flipboardManager.applyPushSettings(this);
        } finally {
            syncing = false;
        }
    }

    public void syncWithServer(final Observer<User, User.Message, Object> observer) {
        final Flap flap = FlipboardManager.instance.getFlap();

        // The observer is registered before any early return, so even a refused sync reaches it
        // through setSyncStatus, which then detaches it.
        if (observer != null) {
            addStateObserver(observer);
        }

        // A down sync is refused while a local change is still waiting to upload, so the unsent
        // edits are not overwritten. Read under stateLock: a commit sets pendingState and may drop it again while holding it.
        final boolean pending;
        synchronized (stateLock) {
            pending = pendingState != null;
        }
        if (pending) {
            setSyncStatus(Message.SYNC_FAILED);
            return;
        }

        if (!hasValidUid()) {
            setSyncStatus(Message.SYNC_FAILED);
            return;
        }

        // syncStatus doubles as the in-flight guard: it stays SYNC_STARTED until the reply sets
        // success or failure.
        if (syncStatus == Message.SYNC_STARTED) {
            Log.main.info("Not doing a down sync: one is already running");
            return;
        }
        setSyncStatus(Message.SYNC_STARTED);
        flap.requestUserState(this, userState == null ? -1 : userState.getRevision(), new Flap.TypedResultObserver<UserState>() {
            @Override
            public void notifySuccess(UserState userState) {
                // An empty reply while a local state exists, or a server revision below the local
                // one, makes a commit that uploads the local state; otherwise the server state is
                // applied. For example, server 5 and local 6 lead to a commit of local.
                if (userState.success) {
                    if (userState.empty()) {
                        if (User.this.userState != null) {
                            commitStateChange(null);
                        }
                    } else if (userState.getRevision() < getRevision()) {
                        commitStateChange(null);
                    } else {
                        applyServerState(userState);
                    }
                    setSyncStatus(Message.SYNC_SUCCEEDED);
                } else {
                    // A reply without success goes through the same failure path.
                    notifyFailure(String.valueOf(userState.errormessage));
                }
            }

            @Override
            public void notifyFailure(String errorMessage) {
                log.debugFormat("GetState failure: %s", errorMessage);
                setSyncStatus(Message.SYNC_FAILED);
            }
        });
    }

    public void setSyncStatus(Message status) {
        // Every status reaches the observers; a final status also detaches the one-shot state
        // observers under the list lock.
        syncStatus = status;
        notifyObservers(status, null);
        if (status == Message.SYNC_FAILED || status == Message.SYNC_SUCCEEDED) {
            synchronized (stateObservers) {
                for (Observer<User, Message, Object> observer : stateObservers) {
                    removeObserver(observer);
                }
                stateObservers.clear();
            }
        }
    }

    public final void addStateObserver(Observer<User, Message, Object> observer) {
        // The observer is added to both the one-shot list and the observer set under the list
        // lock, so setSyncStatus cannot see only half of the registration.
        synchronized (stateObservers) {
            stateObservers.add(observer);
            addObserver(observer);
        }
    }

    public Section addSection(Section section, boolean trackUsage, boolean announceChange, String source) {
        // -1 appends at the end, and positions are saved, with the announcement following
        // announceChange.
        return addSectionInternal(section, -1, true, trackUsage, announceChange, source);
    }

    public Section replaceSection(Section section, String source) {
        // replaceIndex ends as the index of the first equal section, or as the list size when none
        // matches, so an unmatched section is appended.
        int replaceIndex = 0;
        Section oldSection = null;

        for (Section checkSection : sections) {
            if (checkSection.sameAs(section)) {
                oldSection = checkSection;
                break;
            }
            replaceIndex++;
        }

        if (oldSection != null) {
            // The old section is removed without saving positions, because the add below places
            // the new one at its index and renumbers.
            removeSectionInternal(oldSection, false, true, source);
        }

        return addSectionInternal(section, replaceIndex, true, true, true, source);
    }

    public Section getOrCreateSection(String remoteId, boolean create) {
        // A missing section is created only when asked, as a transient section that is not stored
        // or uploaded.
        Section section = findSectionWithAuthPrefix(remoteId);
        if (section == null && create) {
            section = new Section(remoteId, null, null, null, false);
            addTransientSection(section);
        }
        return section;
    }

    public boolean isSectionFollowed(String sectionLinkId) {
        // Searches the notifications, transient, ephemeral and followed sections, with the prefix
        // fallback.
        Section section = findSectionWithAuthPrefix(sectionLinkId);
        return (section != null && section.isFollowed());
    }

    /** Whether the user contributes to the magazine with this id (with or without the "auth/" prefix). */
    public boolean isMagazineContributor(String magazineId) {
        String remoteId = magazineId.startsWith("auth/") ? magazineId : "auth/" + magazineId;
        if (contributorMagazines != null) {
            for (Magazine magazine : contributorMagazines) {
                if (magazine.remoteid.equals(remoteId)) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isContributorSection(Section section) {
        // The section's remote id gets the "auth/" prefix when it lacks one before it is compared
        // with magazine remote ids.
        if (contributorMagazines != null) {
            String remoteId = section.getRemoteId();
            if (!remoteId.startsWith("auth/")) {
                remoteId = "auth/" + remoteId;
            }

            for (Magazine magazine : contributorMagazines) {
                if (magazine.remoteid.equals(remoteId)) {
                    return true;
                }
            }
        }
        return false;
    }

    public final Section addSectionInternal(final Section section, final int poss, final boolean saveSectionPositions, final boolean trackUsage,
                               final boolean announceChange, final String source) {
        log.noticeFormat("requesting addSection for section %s, for index %d", section.getTitle(), poss);
        // An equal section that is already followed is returned as is and nothing is stored;
        // callers compare the result with their argument to see whether it was added.
        for (Section aSection : sections) {
            if (aSection.sameAs(section)) {
                return aSection;
            }
        }
        commitStateChange(new StateChanger() {
            @Override
            public boolean run() {
                int pos;
                // The position is 0 for cover stories, poss when above 0, and the end otherwise:
                // with 4 sections and poss -1, the section goes to index and pos 4. poss must not
                // exceed the list size.
                if (section == coverStoriesSection) {
                    pos = 0;
                } else if (poss > 0) {
                    pos = poss;
                } else {
                    pos = sections.size();
                }
                // Library sections go to their own list but still get the computed pos.
                if (section.isLibrarySection()) {
                    librarySections.add(section);
                } else {
                    sections.add(pos, section);
                }
                section.setPos(pos);
                return true;
            }
        });

        // Read before the database and cache writes, so setChanged(false) below applies only to
        // sections that arrived with items.
        boolean hadItems = section.getItems() != null && section.getItems().size() > 0;

        flipboardManager.runDatabaseHandler("sections", true, new DatabaseHandler() {
            @Override
            public void execute() {
                ContentValues values = new ContentValues();
                values.put("uid", uid);
                values.put("pos", section.getPos());
                values.put("descriptor", JsonSerializationWrapper.toJsonBytes(section.getTocSection()));
                values.put("metaData", JsonSerializationWrapper.toJsonBytes(section.getMeta()));
                // The insert id becomes the section's id; usage is recorded only for a
                // non-negative id and only when tracking is asked for.
                section.setId(insert(values));
                if (section.getId() >= 0) {
                    if (trackUsage) {
                        UsageEvent usageEvent = UsageEvent.create(UsageEvent.EventAction.subscribe, UsageEvent.EventCategory.section);
                        usageEvent.set(UsageEvent.CommonEventData.section_id, section.getSectionId());
                        usageEvent.set(UsageEvent.CommonEventData.section_title, section.getAuthorDisplayName());
                        usageEvent.set(UsageEvent.CommonEventData.nav_from, source);
                        usageEvent.set(UsageEvent.CommonEventData.type, section.getFeedType());
                        usageEvent.submit();
                    }
                    log.verboseFormat("just inserted section %s gets ID: %d: %s", section.getSectionId(), section.getId(), section.getMeta());
                }
            }
        });

        // Items are written to the section cache, and the section is then watched for RELOGIN.
        SectionDataCache.saveItems(section);

        section.addObserver(sectionObserver);

        userBus.post(new UserEvent(Message.SECTION_ADDED, this, section, null));
        notifyObservers(Message.SECTION_ADDED, section);

        // With saveSectionPositions, updateSectionPositions renumbers and announces the list;
        // otherwise SECTIONS_CHANGED is sent only when announceChange is set.
        if (saveSectionPositions) {
            updateSectionPositions(sections, announceChange);
        } else {
            if (announceChange) {
                userBus.post(new UserEvent(Message.SECTIONS_CHANGED, this, null, null));
                notifyObservers(Message.SECTIONS_CHANGED, null);
            }
        }

        if (hadItems) {
            section.setChanged(false);
        }

        if (announceChange && !section.getInProgress() && !section.isCoverStories()) {
            hasUid();
        }
        return section;
    }

    public void updateSectionPositions(List<Section> positionedSections, final boolean broadcastMessage) {
        // An empty list is ignored.
        if (positionedSections.size() == 0) {
            return;
        }
        final List<Section> movedSections = new ArrayList<Section>();

        commitStateChange(new StateChanger() {
            @Override
            public boolean run() {
                // Numbering starts at 0 when the first section is cover stories and at 1
                // otherwise. For example, [Cover 0, A 2, B 1] gives A pos 1 and B pos 2, and both
                // count as moved.
                boolean allocateContiguously = !positionedSections.get(0).isCoverStories();
                int allocatedPos = allocateContiguously ? 1 : 0;
                for (Section section : positionedSections) {
                    if (section.getPos() != allocatedPos) {
                        section.setPos(allocatedPos);
                        movedSections.add(section);
                    }
                    ++allocatedPos;
                }
                // Nothing moved means nothing to commit.
                if (movedSections.size() <= 0) {
                    return false;
                }

                sortSections();

                return true;
            }
        });

        // Moved positions are written to their rows one second later on a background thread; the
        // in-memory list is already sorted by then.
        if (movedSections.size() > 0) {
            userBus.post(new UserEvent(Message.SECTIONS_CHANGED, this, null, null));
            notifyObservers(Message.SECTIONS_CHANGED, null);
            log.debugFormat("Syncing state: %d moved", movedSections.size());
            flipboardManager.postToBackgroundDelayed(1000, new Runnable() {
                @Override
                public void run() {
                    flipboardManager.runDatabaseHandler("sections", true, new DatabaseHandler() {
                        @Override
                        public void execute() {
                            for (Section section : movedSections) {
                                ContentValues values = new ContentValues();
                                values.put("pos", section.getPos());
                                if (update(values, "id = ?", new String[]{String.valueOf(section.getId())})) {
                                    log.detailFormat("set db section pos: %s: %d ", section.getTitle(), section.getPos());
                                }
                            }
                        }
                    });
                }
            });
        } else if (broadcastMessage) {
            // With nothing moved, the change is still announced when the caller asks for it.
            userBus.post(new UserEvent(Message.SECTIONS_CHANGED, this, null, null));
            notifyObservers(Message.SECTIONS_CHANGED, null);
        }
    }

    public void unfollowSectionAsync(final String originalSectionID, final boolean isSyncShouldDelayed, final String source, final SectionStateActionListener listener) {
        // Runs on an io thread: it looks up the section in the manager's current user with the
        // prefix fallback, drops it unless it is followed, and unfollows it. The listener gets
        // success or failure with an empty message and hears nothing when no followed section is
        // found.
        rx.Observable.just(originalSectionID)
                .subscribeOn(Schedulers.io())
                .map(new Func1<String, Section>() {
                    @Override
                    public Section call(String originalSectionID) {
                        return FlipboardManager.instance.getUser().findSectionWithAuthPrefix(originalSectionID);
                    }
                })
                .filter(new Func1<Section, Boolean>() {
                    @Override
                    public Boolean call(Section section) {
                        return section != null && section.isFollowed();
                    }
                })
                .subscribe(new ObserverAdapter<Section>() {
                    @Override
                    public void onNext(Section section) {
                        boolean ret = FlipboardManager.instance.getUser().unfollowSectionAndSync(section, isSyncShouldDelayed, true, source);
                        if (listener != null) {
                            if (ret) {
                                listener.notifySuccess("");
                            } else {
                                listener.notifyFailure("");
                            }
                        }
                    }
                });
    }

    public Section followSection(Section routeSection, boolean isSyncShouldDelayed, boolean shouldPerformSync, boolean refreshNotification, String source) {
        if (routeSection != null) {
            // Profile sections are followed optimistically: isFollowingAuthor becomes true and
            // FOLLOWING_CHANGED is sent at once. The network call runs only when the toc has a
            // userid, rolls back on error, and records a follow usage event on completion.
            if (routeSection.isFlipboardProfile()) {
                final boolean oldValue = routeSection.getTocSection().isFollowingAuthor;
                log.info("followSection toc.userid=" + routeSection.getTocSection().userid);

                if (routeSection.getTocSection().userid != null) {
                    final List<String> userList = Collections.singletonList(routeSection.getTocSection().userid);
                    log.info("followSection do network request");
                    FlapClient.getNetwork().follow(userList, routeSection.getService(), null)
                            .subscribeOn(Schedulers.io())
                            .doOnNext(new Action1<FlapObjectResult>() {
                                @Override
                                public void call(FlapObjectResult simpleSuccessResponse) {
                                    if (!simpleSuccessResponse.success) {
                                        throw new RuntimeException("Server says unsuccessful");
                                    }
                                }
                            })
                            .subscribe(new ObserverAdapter<FlapObjectResult>() {
                                @Override
                                public void onError(Throwable e) {
                                    e.printStackTrace();
                                    log.info("followSection failed rollback");

                                    routeSection.getTocSection().isFollowingAuthor = oldValue;

                                    userBus.post(new UserEvent(Message.FOLLOWING_CHANGED, User.this, routeSection, null));
                                    notifyObservers(Message.FOLLOWING_CHANGED, routeSection);
                                }

                                @Override
                                public void onCompleted() {
                                    UsageEvent.create(UsageEvent.EventAction.follow, UsageEvent.EventCategory.social)
                                            .set(UsageEvent.CommonEventData.section_id, routeSection.getSectionId())
                                            .set(UsageEvent.CommonEventData.partner_id, routeSection.getPartnerId())
                                            .set(UsageEvent.CommonEventData.type, routeSection.getFeedType())
                                            .set(UsageEvent.CommonEventData.nav_from, source)
                                            .submit();
                                }
                            });
                }
                log.info("followSection update status");
                routeSection.getTocSection().isFollowingAuthor = true;

                userBus.post(new UserEvent(Message.FOLLOWING_CHANGED, this, routeSection, null));
                notifyObservers(Message.FOLLOWING_CHANGED, routeSection);
            }
        }

        if (routeSection != null) {
            EventBus.getDefault().post(new SectionFollowStateChangedEvent(routeSection.getSectionId(), routeSection.getTitle(), true));
        }
        // shouldPerformSync becomes addSection's trackUsage and refreshNotification becomes its
        // announceChange. routeSection must not be null here, because addSectionInternal reads its
        // title.
        Section addedSection = addSection(routeSection, shouldPerformSync, refreshNotification, source);
        // With isSyncShouldDelayed the state is committed at once, and follow-state events report
        // the result.
        if (isSyncShouldDelayed) {
            syncSectionFollowState(routeSection.getRemoteId(), true);
        }
        return addedSection;
    }

    public void followSectionAsync(final Section section, final boolean isSyncShouldDelayed, final boolean trackUsage, final boolean announceChange, final String source) {
        // followSection runs on an io thread; both subscriber actions are empty, so errors are
        // dropped.
        rx.Observable.just(section)
                .subscribeOn(Schedulers.io())
                .doOnNext(new Action1<Section>() {
                    @Override
                    public void call(Section section) {
                        log.info("followSectionAsync section=" + section);
                        followSection(section, isSyncShouldDelayed, trackUsage, announceChange, source);
                    }
                })
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                    }
                });
    }

    public boolean moveSection(int newIndexm, int lastModifiedIndex, boolean isFromExternalApp) {
        // Indices from an external app are shifted up by one to skip cover stories, so 0 to 2
        // becomes 1 to 3. Index 0 is refused, which keeps cover stories in its place.
        if (isFromExternalApp) {
            if (newIndexm >= 0) {
                newIndexm++;
            }
            if (lastModifiedIndex >= 0) {
                lastModifiedIndex++;
            }
        }
        if (newIndexm == 0 || lastModifiedIndex == 0) {
            return false;
        }
        final int fromIndex = newIndexm;
        final int toIndex = lastModifiedIndex;
        // The move runs on a background thread, so a true result only means the move was queued.
        FlipboardManager.instance.executeBackground("User:MoveSection", new Runnable() {
            @Override
            public void run() {
                commitStateChange(new StateChanger() {
                    @Override
                    public boolean run() {
                        // Indices that are out of range at run time cancel the move without a
                        // commit.
                        if (fromIndex >= sections.size() || toIndex > sections.size()) {
                            return false;
                        }
                        Section section = sections.remove(fromIndex);
                        // toIndex is clamped to the shortened list, then positions are renumbered
                        // inside this changer through a nested commit.
                        sections.add(Math.min(toIndex, sections.size()), section);
                        updateSectionPositions(sections, true);
                        return true;
                    }
                });
            }
        });
        return true;
    }

    public void sortSections() {
        // sort
        if (sections.size() <= 1) {
            // Lists of 0 or 1 sections are already in order.
            return;
        }
        // The sort works on a copy ordered by pos; Arrays.sort on objects is stable, so equal pos
        // values keep their current order. A new CopyOnWriteArrayList replaces the field, so code
        // still holding the old list keeps the old order.
        Section[] array = new Section[sections.size()];
        sections.toArray(array);
        Arrays.sort(array, new Comparator<Section>() {
            @Override
            public int compare(@NonNull Section s1, @NonNull Section s2) {
                return s1.getPos() - s2.getPos();
            }
        });

        sections = new CopyOnWriteArrayList<>(array);
    }

    public Section followSectionLocally(final Section section, boolean trackUsage, boolean autoSelect, String source) {
        // Follows without the immediate follow-state commit.
        return followSection(section, false, trackUsage, autoSelect, source);
    }

    public void followSectionAsyncLocally(final Section section, boolean trackUsage, boolean announceChange, String source) {
        // Same as followSectionAsync, without the immediate follow-state commit.
        followSectionAsync(section, false, trackUsage, announceChange, source);
    }

    public static void putUserState(User user, UserState stateToPut, long syncNeededTime, boolean addChangeListener) {
        user.putUserStateNoObserver(stateToPut, syncNeededTime, addChangeListener);
    }


    public static Section findSectionInSectionsForUser(User user, String remoteId) {
        return user.findSectionInSections(remoteId);
    }

    public void scheduleStateSync() {
        // Uses a 100 ms delay; scheduleSync repeats this unlocked check under stateLock.
        if (pendingState != null) {
            scheduleSync(100, null);
        }
    }

    public static void putUserStateWithObserver(User user, UserState stateToPut, long syncNeededTime, boolean addChangeListener, Flap.TypedResultObserver<UserState> observer) {
        user.putStateToServer(stateToPut, syncNeededTime, addChangeListener, observer);
    }

    public void syncThenDelete() {
        // Runs on a background thread. A pending state is uploaded without an observer and nothing
        // is deleted; otherwise this user's data is deleted only when this is not the manager's
        // current user.
        flipboardManager.executeBackground("User:oneLastSyncThenDelete", new Runnable() {
            @Override
            public void run() {
                final UserState state = pendingState;
                if (state != null) {
                    User.putUserState(User.this, state, syncNeededTime, false);
                } else if (!uid.equals(flipboardManager.getUser().uid)) {
                    flipboardManager.deleteUserData(User.this);
                }
            }
        });
    }

    public void setProminenceOverrideType(final String value) {
        commitStateChange(new StateChanger() {
            @Override
            public boolean run() {
                // Expects state data to exist whenever userState does.
                if (userState == null) {
                    return false;
                }
                userState.state.data.prominenceOverrideType = value;
                return true;
            }
        });
    }

    public UserState copyUserState() {
        // Makes the copy through the UserState copy constructor.
        return new UserState(userState);
    }

    @Nullable
    public UserStatistics getUserStatistics() {
        return userState != null ? userState.statistics : null;
    }

    public List<String> getSelectedShareServices() {
        if (userState != null) {
            return userState.getSelectedShareServices();
        }
        return null;
    }

    @Override
    public String toString() {
        return Format.format("User[uid=%s: %d sections, %d accounts]", uid, sections.size(), accounts.size());
    }

    public void fetchMissingTocItem() {
        // Starts a fetch for the first section without a TOC item and stops, so each call handles
        // at most one section.
        for (final Section sec : sections) {
            if (sec.getTocItem() == null) {
                sec.fetchNew(true);
                break;
            }
        }
    }

    @Nullable
    public String getFirstConnectedServiceId() {
        ConfigService readLaterService = getFirstConnectedService();
        return readLaterService == null ? null : readLaterService.id;
    }

    public boolean isFirstRunState() {
        // True when there is no valid uid and either no sections or cover stories first: uid "0"
        // with [Cover, A] gives true.
        return !hasValidUid() && (sections.isEmpty() || sections.get(0).isCoverStories());
    }

    public List<Magazine> getContributorMagazines() {
        return contributorMagazines;
    }

    public void updateMagazines(List<Magazine> magazines) {
        // Null lists are ignored here because force is false.
        setMagazines(magazines, false);
    }

    public void setMagazines(List<Magazine> magazines, boolean force) {
        // force lets a caller store null; otherwise a null list is ignored.
        if (force || magazines != null) {
            this.magazines = magazines;
        }
    }

    public void addMagazine(Magazine magazine) {
        // The magazine is prepended; while the list is not loaded the call is ignored and no event
        // is sent.
        if (magazines != null) {
            magazines.add(0, magazine);
            userBus.post(new UserEvent(Message.MAGAZINES_CHANGED, this, null, null));
            notifyObservers(Message.MAGAZINES_CHANGED, null);
        }
    }

    public void fetchMagazines() {
        log.infoFormat("trying to fetch magazines, already fetching %s", pendingMagazineFetches);
        if (!hasUid()) {
            return;
        }
        // compareAndSet(0, 2) lets only one pair of requests run at a time. Each reply or error
        // takes one off, and MAGAZINES_CHANGED is sent by whichever successful reply brings the
        // count to 0.
        if (pendingMagazineFetches.compareAndSet(0, 2)) {
            FlapClient.getNetwork().getUserMagazines(FlipboardManager.instance.getUser().uid)
                    .subscribeOn(Schedulers.io())
                    .subscribe(new ObserverAdapter<MagazineListResult>() {
                        @Override
                        public void onNext(MagazineListResult result) {
                            magazines = result.magazines;
                            // A null owner list becomes a new mutable ArrayList, since addMagazine
                            // and removeMagazine change the list in place.
                            if (magazines == null) {
                                magazines = new ArrayList<Magazine>();
                            }
                            saveMagazines(magazines, false);
                            if (pendingMagazineFetches.decrementAndGet() == 0) {
                                userBus.post(new UserEvent(Message.MAGAZINES_CHANGED, User.this, null, null));
                                // Notify only when all pending magazine fetches are finished
                                notifyObservers(Message.MAGAZINES_CHANGED, User.this.magazines);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            pendingMagazineFetches.decrementAndGet();
                            log.infoFormat("failure fetching magazines: %s", e);
                        }
                    });

            FlapClient.getNetwork().getContributorMagazines(FlipboardManager.instance.getUser().uid)
                    .subscribeOn(Schedulers.io())
                    .subscribe(new ObserverAdapter<MagazineListResult>() {
                        @Override
                        public void onNext(MagazineListResult result) {
                            contributorMagazines = result.magazines;
                            if (contributorMagazines == null) {
                                // A null contributor list becomes an immutable empty list.
                                contributorMagazines = Collections.emptyList();
                            }
                            saveMagazines(contributorMagazines, true);
                            if (pendingMagazineFetches.decrementAndGet() == 0) {
                                userBus.post(new UserEvent(Message.MAGAZINES_CHANGED, User.this, null, null));
                                notifyObservers(Message.MAGAZINES_CHANGED, magazines);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            pendingMagazineFetches.decrementAndGet();
                            log.infoFormat("failure fetching contributor magazines: %s", e);
                        }
                    });
        }
    }

    @Nullable
    public ConfigService getFirstConnectedService() {
        // Needs a state; returns the first read-later service, in the manager's order, that has an
        // account.
        if (userState != null) {
            for (ConfigService service : flipboardManager.getReadLaterServices()) {
                if (getAccountForService(service.id) != null) {
                    return service;
                }
            }
        }
        return null;
    }

    public boolean isCompanyFollowPromptBlacklisted(final String companyName) {
        // Expects state data to exist whenever userState does.
        return hasUserState()
                && userState.state.data.flipboardCompanyFollowPromptBlacklist != null
                && userState.state.data.flipboardCompanyFollowPromptBlacklist.contains(companyName);
    }

    public void updateServices(List<UserService> services, List<UserService> readLater) {
        // The keys kept are the "service:userid" strings of both lists; for example, service a
        // with userid 5 gives "a:5".
        Set<String> currentServices = new HashSet<String>(30);

        if (services != null) {
            for (final UserService service : services) {
                currentServices.add(service.service + ":" + service.userid);
            }
        }

        if (readLater != null) {
            for (final UserService service : readLater) {
                currentServices.add(service.service + ":" + service.userid);
            }
        }

        // find all services we no longer have accounts for
        final List<Account> doomedAccounts = new ArrayList<Account>(accounts.size());

        // Accounts whose map key is missing from that set are removed.
        for (final Map.Entry<String, Account> entry : accounts.entrySet()) {
            if (!currentServices.contains(entry.getKey())) {
                doomedAccounts.add(entry.getValue());
            }
        }

        removeAccounts(doomedAccounts);

        if (services != null) {

            // Every listed service is then stored. addAccount updates known keys and inserts new
            // ones, and read-later accounts are built with the extra true flag.
            for (final UserService service : services) {
                addAccount(new Account(service, this));
            }
        }

        if (readLater != null) {
            for (final UserService service : readLater) {
                addAccount(new Account(service, this, true));
            }
        }
    }

    public void removeAccounts(final List<Account> accountsToRemove) {
        this.flipboardManager.runDatabaseHandler("accounts", true, new DatabaseHandler() {
            @Override
            public void execute() {
                // For each account, the row is deleted by id, the map entry is removed and
                // ACCOUNT_REMOVED is sent.
                for (Account account : accountsToRemove) {
                    log.debugFormat("removing account: %s", account);
                    delete("id = ?", new String[]{String.valueOf(account.getId())});
                    accounts.remove(account.getKey());
                    userBus.post(new UserEvent(Message.ACCOUNT_REMOVED, User.this, null, account));
                    notifyObservers(Message.ACCOUNT_REMOVED, account);
                }
            }
        });
    }

    public boolean hasSections() {
        // True when at least one followed section exists.
        return sections != null && !sections.isEmpty();
    }

    /** Replaces the email of the user's Flipboard account (null clears it) and stores the account. */
    public void setEmail(String email) {
        Account account = getAccountForService("flipboard");
        if (account != null) {
            account.getUserService().email = email;
            account.getMeta().modified = true;
            addAccount(account);
        }
    }

    public final boolean hasNoFlipboardAccount() {
        // Checks only the accounts map for service "flipboard", not the account built by
        // getFlipboardAccount.
        return getAccountForService("flipboard") == null;
    }

    public Map<String, Boolean> getPushNotificationSettings() {
        // Returns null while no state is stored.
        if (userState == null) return null;
        return userState.getPushNotificationSettings();
    }

    public void setPushNotificationSettings(final Map<String, Boolean> value) {
        commitStateChange(new StateChanger() {
            @Override
            public boolean run() {
                // Without a state nothing is committed.
                if (userState == null) {
                    return false;
                }
                userState.setPushNotificationSettings(value);
                return true;
            }
        });
    }

    public String getRateMeReply() {
        // Null-safe at every level of the state.
        if (userState != null && userState.state != null && userState.state.data != null) {
            return userState.state.data.rateMeReply;
        }
        return null;
    }

    public void setRateMeReply(@NonNull final String reply) {
        commitStateChange(new StateChanger() {
            @Override
            public boolean run() {
                // Without state data nothing is committed.
                if (userState != null && userState.state != null && userState.state.data != null) {
                    userState.state.data.rateMeReply = reply;
                    return true;
                }
                return false;
            }
        });
    }

    public boolean commitStateChange(StateChanger changer) {
        // Uses a 5000 ms delay. Each commit cancels the previous timer, so edits made 1 s apart
        // are uploaded once, about 5 s after the last one.
        return commitState(changer, 5000, null);
    }

    public boolean commitState(StateChanger changer, long time, Flap.TypedResultObserver<UserState> observer) {
        final boolean shouldSave;
        synchronized (stateLock) {
            // The changer runs under stateLock before the uid check, and a null changer counts as
            // a change.
            shouldSave = changer == null || changer.run();
            if (!hasValidUid()) {
                return false;
            }
            // While syncing, or when nothing changed, the changer's result is returned without
            // building a snapshot.
            if (syncing || !shouldSave) {
                return shouldSave;
            }
            // The snapshot copies userState and adds every uploadable followed section as a
            // TocSection, in list order.
            pendingState = new UserState(userState);
            syncNeededTime = System.currentTimeMillis();
            for (final Section section : sections) {
                if (!section.isUploadable()) {
                    continue;
                }
                pendingState.addSection(section.asTocSection());
            }
            // When offline, the snapshot stays pending, no new timer is scheduled, nothing is
            // written to the database, and true is returned.
            if (!NetworkManager.instance.canUseNetwork()) {
                return true;
            }
            scheduleSync(time, observer);
        }

        // syncNeeded is stored in seconds, outside the lock, so that loadUserState on a later
        // start finds the unsent change.
        flipboardManager.runDatabaseHandler("userstate", true, new DatabaseHandler() {
            @Override
            public void execute() {
                ContentValues values = new ContentValues();
                values.put("syncNeeded", syncNeededTime / 1000);
                update(values, "uid = ?", new String[]{uid});
            }
        });

        return true;
    }

    public void addTransientSection(Section section) {
        transientSections.add(section);
    }

    public void addEphemeralSection(Section section) {
        ephemeralSections.add(section);
    }

    public void clearEphemeralSections() {
        ephemeralSections.clear();
    }

    public void clearTransientSections() {
        transientSections.clear();
    }

    public void unloadSections() {
        // Transient sections are dropped, then the items of sections that allow it are unloaded on
        // an io thread; any error is dropped.
        clearTransientSections();
        rx.Observable.from(sections)
                .subscribeOn(Schedulers.io())
                .doOnNext(new Action1<Section>() {
                    @Override
                    public void call(Section section) {
                        if (section.allowUnloadItems()) {
                            section.unloadItems();
                        }
                    }
                })
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                    }
                });
    }

    /**
     * Commits the state without delay and posts the result of the follow state sync.
     */
    public final void syncSectionFollowState(final String sectionRemoteId, final boolean follow) {
        // A changer that returns true forces a snapshot, and a delay of 0 schedules the upload at
        // once. When offline, commitState returns before scheduling, so neither event is posted.
        commitState(new StateChanger() {
            @Override
            public boolean run() {
                return true;
            }
        }, 0, new Flap.TypedResultObserver<UserState>() {
            @Override
            public void notifySuccess(UserState userState) {
                EventBus.getDefault().post(new SectionFollowStateSyncedToServerSucceedEvent(sectionRemoteId, follow));
            }

            @Override
            public void notifyFailure(String errorMessage) {
                EventBus.getDefault().post(new SectionFollowStateSyncToServerFailedEvent(sectionRemoteId));
            }
        });
    }

    // Names the screens use for the lookups and states above.

    /** Adds a section, tracking usage and announcing the change. */
    public Section addSection(Section section) {
        return addSection(section, true, true, null);
    }

    /** Follows a section and announces the change. */
    public Section followSection(Section section, boolean isSyncShouldDelayed, boolean shouldPerformSync, String source) {
        return followSection(section, isSyncShouldDelayed, shouldPerformSync, true, source);
    }

    public Account getAccountOrDefault(String serviceName) {
        // Falls back to the account from getFlipboardAccount.
        return getAccountOrFlipboardAccount(serviceName);
    }

    public Account getAccount(String serviceName) {
        return getAccountForService(serviceName);
    }

    public Account findAccount(String serviceName) {
        return getAccountForService(serviceName);
    }

    public Account getService(String serviceName) {
        return getAccountForService(serviceName);
    }

    public boolean hasAccount(String serviceName) {
        return hasAccountForService(serviceName);
    }

    @Nullable
    public Section getSection(String remoteId) {
        // Prefix-tolerant lookup in the order used by findSectionByRemoteId.
        return findSectionWithAuthPrefix(remoteId);
    }

    @Nullable
    public Section getSectionById(String remoteId) {
        return findSectionWithAuthPrefix(remoteId);
    }

    @Nullable
    /** The subscription level of the user's account on the service; null without an account. */
    public String getSubscriptionState(String serviceId) {
        Account account = getAccountForService(serviceId);
        return account == null ? null : account.getSubscriptionLevel();
    }

    /** Counts a visit to the section for the most-read list. */
    public void recordSectionVisit(Section section) {
        SectionRecorder.instance.recordSectionView(section.getRemoteId());
    }

    /** Whether the item is hidden from the user in the section with the remote id (muted author, domain or item). */
    public boolean hasItemInSection(FeedItem item, String remoteId) {
        return isItemMuted(item, remoteId);
    }

    /** The cover stories section, the first of the user's sections. */
    public Section getMainSection() {
        return coverStoriesSection;
    }

    public Section findSectionById(String remoteId) {
        return findSectionWithAuthPrefix(remoteId);
    }

    @Nullable
    public Section findSection(String remoteId) {
        return findSectionWithAuthPrefix(remoteId);
    }

    public Section getSectionById(String remoteId, boolean create) {
        // With create set to true, a transient section is added when none is found.
        return getOrCreateSection(remoteId, create);
    }

    public Section findOrCreateSection(String remoteId, boolean create) {
        return getOrCreateSection(remoteId, create);
    }

    public Magazine getMagazineByRemoteId(String remoteId) {
        // Searches owned magazines before contributor ones.
        return findMagazineByRemoteId(remoteId);
    }

    /** Stores the account (inserted, or updated when its key is known). */
    public void saveAccount(Account account) {
        addAccount(account);
    }

    public void setRateState(@NonNull String reply) {
        setRateMeReply(reply);
    }

    public Magazine getMagazine(String remoteId) {
        return findMagazineByRemoteId(remoteId);
    }

    public Section getCoverSection() {
        return getCoverStoriesSection();
    }

    public ConfigService getReadLaterService() {
        // Returns null while no user state is stored.
        return getFirstConnectedService();
    }

    public String getReadLaterServiceId() {
        return getFirstConnectedServiceId();
    }

    public boolean hasReadLaterService() {
        return getFirstConnectedService() != null;
    }

    public boolean isUserMuted(String authorId) {
        // Matches by author id only.
        return isAuthorMuted(authorId);
    }

    public void muteDomain(String sourceDomain) {
        muteSourceDomain(sourceDomain);
    }

    /** Whether the item is hidden from the user in that section (muted author, domain or item). */
    public boolean shouldHideItem(FeedItem item, String sectionId) {
        return isItemMuted(item, sectionId);
    }

    public List<String> getShareTargetIds() {
        return getSelectedShareServices();
    }

    public void refresh() {
        // Runs as a refresh that is not user-initiated.
        refreshSections(false);
    }

    public boolean isMuted(String authorId) {
        return isAuthorMuted(authorId);
    }

    public void addMutedAuthors(List<UserState.MutedAuthor> mutedAuthors, String hideInSectionId) {
        muteAuthors(mutedAuthors, hideInSectionId);
    }

    public void applyFirstLaunch(ConfigFirstLaunch configFirstLaunch, int addNonPreselected, String source) {
        addFirstRunSections(configFirstLaunch, addNonPreselected, source);
    }

    public UserState getUserState() {
        return userState;
    }

    /** The name of the signed-in account, or null. */
    public String getDisplayName() {
        Account account = getAccountForService("flipboard");
        return account != null ? account.getName() : null;
    }

    public String getUserid() {
        // Returns the raw uid, which may be empty or "0" before the server assigns one.
        return uid;
    }

    public String getUserId() {
        return uid;
    }

    public String getAccountId() {
        return uid;
    }

    public String getUserKey() {
        return uid;
    }

    /** Signed in with an account (not only the device's anonymous uid). */
    public boolean isLoggedIn() {
        return !hasNoFlipboardAccount();
    }

    public boolean isLoggedOut() {
        // True when no account for service "flipboard" is stored; isAnonymous, isGuest and
        // needsLogin below give the same answer.
        return !isLoggedIn();
    }

    public boolean isAnonymous() {
        return !isLoggedIn();
    }

    public boolean isGuest() {
        return !isLoggedIn();
    }

    public boolean needsLogin() {
        return !isLoggedIn();
    }

    /** The server has given this device a uid. */
    public boolean isExistingUser() {
        return hasUid();
    }

    public boolean isUidChecked() {
        // Same as hasUid, and isReady below is too.
        return hasUid();
    }

    public boolean isReady() {
        return hasUid();
    }

    public boolean isFresh() {
        // isFresh and isOnboarded are isFirstRunState and its negation.
        return isFirstRunState();
    }

    public boolean isOnboarded() {
        return !isFirstRunState();
    }

    public boolean hasBuiltToc() {
        // Same as hasSections.
        return hasSections();
    }
}
