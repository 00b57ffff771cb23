/*
 * Represents one linked service account. It wraps a UserService holding profile and subscription
 * data, plus a Meta holding share targets and a read-later flag, and it maps to a row of the
 * "accounts" table. Every Meta change goes through postMetaModified, which marks the meta modified
 * and posts META_MODIFIED on userEvents. The subscription made in the constructor debounces these
 * events by one second, then saves the account through the event's user on an io thread and clears
 * the flag. Static helpers map "nytimes" and "ft" to string resource ids for access alerts.
 */
package flipboard.service;

import flipboard.app.FlipboardApplication;
import flipboard.cn.R;
import flipboard.json.JsonSerializable;
import flipboard.json.JsonSerializationWrapper;
import flipboard.model.ContentDrawerListItem;
import flipboard.model.UserService;
import flipboard.toolbox.Format;
import flipboard.toolbox.JavaUtil;
import flipboard.toolbox.rx.RxBus;
import flipboard.util.Log;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class Account implements DatabaseRow, ContentDrawerListItem {
    /**
     * Carries the META_MODIFIED events that postMetaModified posts and the constructor's debounced
     * subscription consumes.
     */
    public final RxBus<User.UserEvent, User.Message> userEvents = new RxBus<>();
    public UserService userService;
    public int rowId;
    /**
     * Starts as an empty Meta so setters can write before anything is loaded; the cursor
     * constructor may replace it with stored JSON.
     */
    public Meta meta = new Meta();

    public Account(UserService userService, User user) {
        this.userService = userService;
        // Debouncing collapses a burst of meta changes into one save: events less than 1000 ms
        // apart produce a single saveAccount call after the last one, on an io thread. The save
        // uses the user carried in the event, so the user argument here plays no part.
        userEvents.events(User.Message.META_MODIFIED)
                .debounce(1000, TimeUnit.MILLISECONDS)
                .observeOn(Schedulers.io())
                .subscribe(new Action1<User.UserEvent>() {
                    @Override
                    public void call(User.UserEvent event) {
                        event.user.saveAccount(Account.this);
                        meta.modified = false;
                    }
                });
    }

    public Account(UserService userService, User user, boolean isReadLaterService) {
        this(userService, user);
        setReadLaterService(isReadLaterService);
    }

    /**
     * Rebuilds an account from a stored row; the descriptor blob decides both how the service is
     * read and which metadata format is parsed.
     */
    public Account(DatabaseHandler cursor, User user) {
        // The cast selects the two-argument constructor, so the debounced save subscription is set
        // up before any field is filled.
        this((UserService) null, user);
        rowId = cursor.getInt("id");
        byte[] descriptor = cursor.getBlob("descriptor");
        boolean hasDescriptor = descriptor != null;
        if (hasDescriptor) {
            userService = JsonSerializationWrapper.readFromBytes(descriptor, UserService.class);
        }
        // Falls back to the separate columns when there is no descriptor or reading it yields
        // null.
        if (userService == null) {
            userService = new UserService();
            userService.service = cursor.getString("service");
            userService.userid = cursor.getString("serviceId");
            userService.name = cursor.getString("name");
            userService.screenname = cursor.getString("screenName");
            userService.email = cursor.getString("email");
            userService.setProfileImage(cursor.getString("image"));
            userService.profileURL = cursor.getString("profile");
            userService.gender = cursor.getInt("gender");
            userService.dob = cursor.getString("birthday");
            userService.mobile = cursor.getString("mobile");
        }
        byte[] metaDataBytes = cursor.getBlob("metaData");
        if (hasDescriptor) {
            // A null metaData column leaves the empty Meta created with the field.
            if (metaDataBytes != null) {
                meta = JsonSerializationWrapper.readFromBytes(metaDataBytes, Meta.class);
            }
        } else {
            // Rows without a descriptor keep their metadata in the MetaData format
            MetaData metaData = new MetaData(this);
            metaData.setMetadataBytes(metaDataBytes);
            meta.isReadLaterService = metaData.getBoolean("isReadLaterService");
            meta.selectedShareTargets = metaData.getMap("selectedShareTargets");
            // Marks the converted metadata modified, so when a user is present the debounced
            // subscription saves this account once more.
            postMetaModified();
        }
    }

    /**
     * Only "nytimes" and "ft" count; comparing against the literal makes a null service return
     * false.
     */
    public static boolean isSupportedService(String service) {
        return ("nytimes".equals(service) || "ft".equals(service));
    }

    /**
     * Returns 0, meaning no resource, for any other service; for "ft" this is the free-user
     * message, while getStandardLimitedAccessMessage gives the standard-user one.
     */
    public static int getLimitedAccessMessage(String service) {
        if ("nytimes".equals(service))
            return R.string.nyt_limited_access_alert_message;
        if ("ft".equals(service))
            return R.string.ft_login_free_user_limited_access_alert_message;
        return 0;
    }

    public static int getSubscriptionAlertTitle(String service) {
        if ("nytimes".equals(service))
            return R.string.subscription_required_alert_title;
        if ("ft".equals(service))
            return R.string.upgrade_alert_title;
        return 0; //no localized title set for other accounts
    }

    public static int getStandardLimitedAccessMessage(String service) {
        if ("nytimes".equals(service))
            return R.string.nyt_limited_access_alert_message;
        if ("ft".equals(service))
            return R.string.ft_login_standard_user_limited_access_alert_message;
        return 0; //no localized message set for other accounts
    }

    /**
     * The premium flag matters only for "ft"; "nytimes" always gets the upgrade title.
     */
    public static int getLimitedAccessAlertTitle(String service, boolean isPremiumUser) {
        if ("nytimes".equals(service))
            return R.string.upgrade_alert_title;
        if ("ft".equals(service)) {
            if (isPremiumUser)
                return R.string.upgrade_alert_title;
            else
                return R.string.ft_login_standard_user_limited_access_alert_title;
        }
        return 0; //no localized title set for other accounts
    }

    @Override
    public String getName() {
        return userService.name;
    }

    @Override
    public void setTitle(String title) {
        // Always throws, since an account's title comes from its service name.
        throw new RuntimeException("Cannot set title on an account!");
    }

    public String getScreenName() {
        return userService.screenname;
    }

    public void saveSelectedShareTargets(Map<String, Object> targets) {
        Log.main.d("saving selected targets for %s - %s", getService(), targets);
        // Replacing the targets marks the meta modified, so the new map is persisted after the
        // debounce.
        meta.selectedShareTargets = targets;
        postMetaModified();
    }

    @Override
    public String getDescription() {
        return userService.screenname;
    }

    @Override
    public String getIcon() {
        return userService.getProfileImage();
    }

    public String getProfileImageUrl() {
        return userService.getProfileImage();
    }

    @Override
    public String getService() {
        return userService.service;
    }

    public String getUserId() {
        return userService.userid;
    }

    public void setReadLaterService(boolean isReadLaterService) {
        // Posts only on a real change, so repeated calls with the same value schedule no save; in
        // the three-argument constructor, true posts and false does not, as the flag starts false.
        if (meta.isReadLaterService != isReadLaterService) {
            meta.isReadLaterService = isReadLaterService;
            postMetaModified();
        }
    }

    public String getSubscriptionLevel() {
        return userService.subscriptionLevel;
    }

    public String getSubscriptionLevelDisplayName() {
        return userService.subscriptionLevelDisplayName;
    }

    public String getEmail() {
        return userService.email;
    }

    public String getDob() {
        return userService.dob;
    }

    public int getGender() {
        return userService.gender;
    }

    public String getMobile() {
        return userService.mobile;
    }

    /** The phone number just bound to this account (kept in its user service, read by getMobile). */
    public void setPhoneNumber(String phoneNumber) {
        userService.mobile = phoneNumber;
    }

    /** The push notification settings of the user this account belongs to (kept in the user's state). */
    public flipboard.settings.NotificationSettings getNotificationSettings() {
        // Reads from the current user held by FlipboardManager, not from this account, and builds
        // a new settings object on each call.
        return new flipboard.settings.NotificationSettings(FlipboardManager.instance.getUser().getPushNotificationSettings());
    }

    public void setNotificationSettings(flipboard.settings.NotificationSettings settings) {
        FlipboardManager.instance.getUser().setPushNotificationSettings(settings.values);
    }

    public Map<String, Object> getSelectedShareTargets() {
        return meta.selectedShareTargets;
    }

    public List<UserService.Cookie> getCookies() {
        return userService.cookies;
    }

    public boolean matchesAccount(String service, String userid) {
        // A null service or userid never matches; both must equal the wrapped service's values
        // exactly.
        return service != null && userid != null && service.equals(userService.service) && userid.equals(userService.userid);
    }

    public boolean isReadLater() {
        return meta.isReadLaterService;
    }

    public boolean isPremium() {
        return "premium".equals(userService.subscriptionLevel);
    }

    public boolean hasAnySubscription() {
        // A null level also returns true, because only "none" gives false.
        return !"none".equals(userService.subscriptionLevel);
    }

    public boolean hasNytSubscription() {
        // Same test as hasAnySubscription.
        return !"none".equals(userService.subscriptionLevel);
    }

    public boolean hasFullAccess() {
        // The accepted level depends on whether orientation is unlocked: "smartphone" counts when
        // it is, "tablet" when it is not, and "all" always. For example, level "tablet" with
        // orientation unlocked gives false.
        if (FlipboardApplication.instance.isOrientationUnlocked()) {
            return "all".equals(userService.subscriptionLevel) || "smartphone".equals(userService.subscriptionLevel);
        } else {
            return "all".equals(userService.subscriptionLevel) || "tablet".equals(userService.subscriptionLevel);
        }
    }

    public boolean isSubscribed() {
        // For "nytimes" subscribed means full access, for "ft" premium, and for any other service
        // any non-null level other than "none".
        if ("nytimes".equals(userService.service)) {
            return hasFullAccess();
        } else if ("ft".equals(userService.service)) {
            return isPremium();
        } else {
            return userService.subscriptionLevel != null && !"none".equals(userService.subscriptionLevel);
        }
    }

    public boolean hasActiveSubscription() {
        if ("nytimes".equals(userService.service)) {
            return hasNytSubscription();
        } else if ("ft".equals(userService.service)) {
            return hasAnySubscription();
        }
        // Any service other than "nytimes" or "ft" returns false here, unlike isSubscribed.
        return false;
    }

    /** Accounts are held for signed-in services only. */
    public boolean isLoggedIn() {
        return userService != null;
    }

    /** Set once the login alert for this account has been shown. */
    public boolean shownLoginAlert;

    public boolean hasShownLoginAlert() {
        return shownLoginAlert;
    }

    public UserService getUserService() {
        return userService;
    }

    public void postMetaModified() {
        // The flag is set even without a user, but the event is posted only when a user exists, so
        // without one no save is scheduled and the flag stays true.
        meta.modified = true;
        User user = FlipboardManager.instance.getUser();
        if (user != null) {
            userEvents.post(new User.UserEvent(User.Message.META_MODIFIED, user, null, this));
        }
    }

    public String getServiceKey() {
        // Joins service and user id with a colon, e.g. "ft" and "123" give "ft:123"; a null part
        // appears as "null".
        return userService.service + ":" + userService.userid;
    }

    @Override
    public String toString() {
        return Format.format("Account[%s:%s: %s: meta=%s]", userService.service, userService.userid, userService.screenname,
                meta);
    }

    @Override
    public String getTableName() {
        return "accounts";
    }

    public void setDob(String dob) {
        userService.dob = dob;
    }

    public void setGender(int gender) {
        userService.gender = gender;
    }

    public void setRowId(int rowId) {
        this.rowId = rowId;
    }

    public void setProfileImage(String image) {
        userService.setProfileImage(image);
    }

    public String getProfileUrl() {
        String url = userService.profileURL;
        // Falls back to the profile image when no profile URL is stored.
        if (url == null) {
            url = userService.getProfileImage();
        }
        return url;
    }

    public void setIntroduction(String introduction) {
        userService.introduction = introduction;
    }

    public void setMeta(Meta meta) {
        // Replacing meta posts no modification, so nothing is saved by this call.
        this.meta = meta;
    }

    public void setMobile(String mobile) {
        userService.mobile = mobile;
    }

    public void setName(String name) {
        userService.name = name;
    }

    public void setScreenname(String screenname) {
        userService.screenname = screenname;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof Account) {
            Account otherAccount = (Account) o;
            // Compares the service and the meta only; row ids are ignored, and meta equality
            // leaves out tokens and the modified flag.
            return userService.equals(otherAccount.userService) &&
                    JavaUtil.objectsEqual(meta, otherAccount.meta);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields equals compares, so equal accounts get equal hashes.
        int result = 5;
        result = 41 * result + (userService != null ? userService.hashCode() : 0);
        result = 41 * result + (meta != null ? meta.hashCode() : 0);
        return result;
    }

    @Override
    public int getRowId() {
        return rowId;
    }

    public int getDatabaseId() {
        return rowId;
    }

    public Meta getMeta() {
        return meta;
    }

    @Override
    public int getItemType() {
        return 2;
    }

    // Begin implementing ContentDrawerListItem
    @Override
    public List<ContentDrawerListItem> getChildren() {
        return null;
    }

    @Override
    public String getTitle() {
        return userService.name;
    }

    @Override
    public String getTitleSuffix() {
        return null;
    }

    @Override
    public int getUnreadCount() {
        return 0;
    }

    @Override
    public boolean canEdit() {
        return true;
    }

    @Override
    public boolean isFolder() {
        return false;
    }

    @Override
    public boolean isInvisible() {
        return false;
    }

    @Override
    public boolean isVerified() {
        return false;
    }

    @Override
    public boolean isDisabled() {
        return false;
    }

    @Override
    public void setIsInvisible(boolean isInvisible) {

    }

    @Override
    public boolean hideImageURL() {
        return false;
    }
    // End implementing ContentDrawerListItem

    public static class Meta extends JsonSerializable {
        /**
         * The tokens are carried with the meta but left out of equals and hashCode; modified is
         * transient and only tracks unsaved changes, set by postMetaModified and cleared after the
         * debounced save.
         */
        public Map<String, Object> selectedShareTargets;
        public boolean isReadLaterService;
        public String accessToken;
        public String refreshToken;
        public transient boolean modified;

        @Override
        public boolean equals(Object o) {
            if (o instanceof Meta) {
                Meta otherMeta = (Meta) o;
                // Equality uses only the read-later flag and the share targets.
                return otherMeta.isReadLaterService == isReadLaterService &&
                        JavaUtil.objectsEqual(otherMeta.selectedShareTargets, selectedShareTargets);
            }
            return false;
        }

        @Override
        public int hashCode() {
            // Hashes the same two fields equals compares.
            int result = 7;
            result = 79 * result + (isReadLaterService ? 1 : 0);
            result = 79 * result + (selectedShareTargets != null ? selectedShareTargets.hashCode() : 0);
            return result;
        }
    }

    // Names the screens use for the members above.

    public boolean isCurrentUser(String service, String userid) {
        // Each method below only delegates to the member it wraps.
        return matchesAccount(service, userid);
    }

    public String getUsername() {
        return getScreenName();
    }

    public String getNickname() {
        return getName();
    }

    public String getAvatarUrl() {
        return getProfileImageUrl();
    }

    public String getAvatar() {
        return getProfileImageUrl();
    }

    public String getAccountId() {
        return getUserId();
    }

    /** The account's row id in the accounts table (negative until it is stored). */
    public int getId() {
        return getRowId();
    }

    public void setId(int id) {
        setRowId(id);
    }

    public String getIdentifier() {
        return getUserId();
    }

    public String getServiceUserId() {
        return getUserId();
    }

    public String getKey() {
        return getServiceKey();
    }

    public boolean isEntitled() {
        // Uses hasFullAccess, not isSubscribed, so for "ft" a premium account may still give false
        // here.
        return hasFullAccess();
    }

    public boolean isSubscriber() {
        return isSubscribed();
    }
}
