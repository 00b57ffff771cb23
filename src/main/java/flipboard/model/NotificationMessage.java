/*
 * Holds the contents of a push notification, serialized through the JSON base class, with a nested
 * Group that names the actor and the kind of event. getContentText and getContentTitle turn the
 * payload into display strings. A group type of shared or followed replaces the body with a
 * localized sentence naming the actor. An empty title falls back to a resource string. getTestData
 * builds a fixed sample and logs its JSON form, and Actor.isMuted reads the current user from the
 * manager singleton, so that user must be loaded first.
 */
package flipboard.model;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import flipboard.cn.R;
import flipboard.json.JsonSerializable;
import flipboard.json.JsonSerializationWrapper;
import flipboard.service.FlipboardManager;
import flipboard.util.Log;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Arrays;

/**
 * Object that stores the contents of a flipboard notification message.
 */
public class NotificationMessage extends JsonSerializable {

    public long expireAt;
    public String title;
    public String text;
    public String contentImage;
    public String smallImage;
    @Nullable
    public String serviceMsgId;
    public long dateSent;
    public String pinnedItemId;
    public boolean isShortDL = false;
    public String uid;
    public String ignoreUid;

    public String usage_event_type;

    public ActionURL actionURL;

    public String flab_experiment_id;
    public String flab_cell_id;

    @NonNull
    public Group group = new Group();

    public static class Group {
        public Actor actor;

        @Retention(RetentionPolicy.SOURCE)
        public @interface GroupType {}

        public String type;

        public static final String GROUP_TYPE_SHARED = "sharedWithYou";

        public static final String GROUP_TYPE_FOLLOWED = "followedYou";

        public static class Actor {

            public String name;
            public long uid;
            public String image;

            /**
             * The mute lookup uses the decimal string of uid, e.g. uid 42 is checked as "42".
             */
            public boolean isMuted() {
                return FlipboardManager.instance.getUser().isUserMuted(String.valueOf(uid));
            }
        }
    }

    /**
     * @return test data for notification
     */
    public static NotificationMessage getTestData() {
        NotificationMessage message = new NotificationMessage();
        message.title = "Title";
        message.text = "Text";
        message.contentImage = "http://cdn.example/ReadingMatters.jpg";
        message.actionURL = new ActionURL("flipboardcn://open/section?remoteid=flipboard%2Fcurator%252Fmagazine%252FD-STXSVESU27e1wtzbXZNA%253Am%253A8000014357", "", "", "");
        message.ignoreUid = "true";
        Log.main.info("getTestData=" + JsonSerializationWrapper.toJsonString(message));
        return message;
    }

    public boolean isOfKnownType() {
        // Only the two GROUP_TYPE constants count; null or any other type returns false, and
        // getContentText then returns the plain text field instead.
        return Arrays.asList(Group.GROUP_TYPE_FOLLOWED, Group.GROUP_TYPE_SHARED).contains(group.type);
    }

    public String getContentText(Context context) {
        // For a known type, group.actor must be non-null, or reading actor.name throws; the
        // default branch cannot be reached because isOfKnownType already limits type to the two
        // cases.
        if (isOfKnownType()) {
            switch (group.type) {
                case Group.GROUP_TYPE_SHARED:
                    return context.getString(R.string.notification_title_shared, group.actor.name);
                case Group.GROUP_TYPE_FOLLOWED:
                    return context.getString(R.string.notification_title_followed, group.actor.name);
                default:
                    return null;
            }
        } else {
            return text;
        }
    }

    /**
     * get notification title, if title is empty, use value from string resource
     * in beta version, it append beta to notification title
     */
    public String getContentTitle(Context context) {
        String result;
        if (TextUtils.isEmpty(this.title)) {
            result = context.getString(R.string.flipboard_app_title);
        } else {
            result = title;
        }
        // Appends " beta" whenever the manager's trackRunnables flag is set, e.g. title "News"
        // becomes "News beta"; the resource fallback gets the same suffix.
        return FlipboardManager.instance.trackRunnables ? result + " beta" : result;
    }
}
