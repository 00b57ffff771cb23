/*
 * Turns an incoming push NotificationMessage into an Android notification, or opens its target at
 * once, while reporting usage events along the way. displayNotification filters the message first
 * and then hands it to showNotification. showNotification maps the message's group type to a
 * notification id, loads the messages already stacked under that id, and appends the new one when
 * it stacks. It then builds a picture, text or inbox style notification and saves the list back.
 * Stacked lists live in a lazily created static disk persister under keys from getPersisterKey,
 * and clearNotification deletes a stored list and cancels the matching notification.
 */
package flipboard.notifications;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import flipboard.abtest.Experiments;
import flipboard.app.FlipboardApplication;
import flipboard.cn.R;
import flipboard.json.FlipboardSerializer;
import flipboard.json.TypeDescriptor;
import flipboard.model.ActionURL;
import flipboard.model.NotificationMessage;
import flipboard.service.FlipboardManager;
import flipboard.service.User;
import flipboard.toolbox.persist.DiskPersister;
import flipboard.toolbox.persist.Persister;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.util.Log;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class NotificationIntentHelper {
    /**
     * Shared by every method here. getPersister creates it on first use, and showNotification
     * saves through this field directly because getPersister has already run earlier in that call.
     */
    public static Persister persister;

    /**
     * Deleting the stored list means the next message for this id starts a new stack of one
     * instead of being appended to messages the user already dismissed.
     */
    public static void clearNotification(Context context, int id) {
        getPersister().remove(getPersisterKey(id));
        FLNotification.cancelNotification(context, id);
    }

    /**
     * Produces one line per message, in list order and with the same length as the list, so an
     * inbox notification shows the oldest stored message first and the newest last.
     */
    public static String[] getContentTexts(Context context, List<NotificationMessage> notificationMessageList) {
        String[] contentTexts = new String[notificationMessageList.size()];
        for (int i = 0; i < notificationMessageList.size(); i++) {
            contentTexts[i] = notificationMessageList.get(i).getContentText(context);
        }
        return contentTexts;
    }

    /**
     * The title depends on the notification id chosen in showNotification (2 for sharedWithYou, 1
     * for followedYou, 5 for unknown types) and on how many messages are stacked. Id 0 and any
     * other id return null. The list is expected to hold at least one message, since callers add
     * the new message before calling this.
     */
    public static String getNotificationTitle(Context context, int id, List<NotificationMessage> notificationMessageList) {
        String notificationTitle = null;
        switch (id) {
            case 2: // shared with you
                switch (notificationMessageList.size()) {
                    case 1:
                        NotificationMessage msg = notificationMessageList.get(0);
                        notificationTitle = msg.getContentText(context);
                        break;
                    case 2:
                        notificationTitle = context.getString(R.string.notification_title_shared_two, notificationMessageList.get(0).group.actor.name, notificationMessageList.get(1).group.actor.name);
                        break;
                    default:
                        // With four stacked shares, the title gets the first actor's name and "3"
                        // as the count of the others.
                        notificationTitle = context.getString(R.string.notification_title_shared_multiple, notificationMessageList.get(0).group.actor.name, String.valueOf(notificationMessageList.size() - 1));
                        break;
                }
                break;
            case 1: // followed you
                switch (notificationMessageList.size()) {
                    case 1:
                        NotificationMessage msg = notificationMessageList.get(0);
                        notificationTitle = msg.getContentText(context);
                        break;
                    case 2:
                        notificationTitle = context.getString(R.string.notification_title_followed_two, notificationMessageList.get(0).group.actor.name, notificationMessageList.get(1).group.actor.name);
                        break;
                    default:
                        // Mirrors the shared case. Followers A, B and C give A's name with "2".
                        notificationTitle = context.getString(R.string.notification_title_followed_multiple, notificationMessageList.get(0).group.actor.name, String.valueOf(notificationMessageList.size() - 1));
                        break;
                }
                break;
            case 5: // generic
                // One unknown-type message uses its own text as the title. Three of them give
                // number_new_notifications with "3".
                notificationTitle = notificationMessageList.size() == 1 ? notificationMessageList.get(0).getContentText(context) :
                        context.getString(R.string.number_new_notifications, String.valueOf(notificationMessageList.size()));
                break;
            default:
                break;
        }
        return notificationTitle;
    }

    /**
     * Created in the application cache directory with FlipboardSerializer, so the stacked lists
     * survive between calls, and later calls reuse the same instance.
     */
    public static Persister getPersister() {
        if (persister == null) {
            persister = new DiskPersister(FlipboardApplication.instance.getCacheDir(), new FlipboardSerializer());
        }
        return persister;
    }

    /**
     * The received event is tracked before any filtering, so a message that is dropped later is
     * reported both as received and as dropped.
     */
    public static void displayNotification(Context context, @NonNull NotificationMessage m, boolean postNotification, boolean reportingAnalytics) {
        if (reportingAnalytics) {
            trackReceivedNotification(m.actionURL, m.usage_event_type, m.getContentTitle(context), m.serviceMsgId);
        }
        // Do not display notifications from muted users
        NotificationMessage.Group.Actor actor = m.group.actor;
        if (actor != null && actor.isMuted()) {
            if (reportingAnalytics) {
                trackDroppedNotification("muted", m.actionURL, m.usage_event_type, m.getContentTitle(context), m.serviceMsgId);
            }
            return;
        }
        User user = FlipboardManager.instance.getUser();
        // An ignoreUid of "true", in any letter case, lets the message through whatever its uid
        // is. Otherwise the uid must equal the signed-in user's uid.
        boolean duplicateMessage = m.ignoreUid != null && m.ignoreUid.equalsIgnoreCase("true");
        // Filter out notification for other users, or that have no text
        if (!TextUtils.isEmpty(m.getContentText(context)) && (duplicateMessage || (m.uid != null && m.uid.equals(user.uid)))) {
            showNotification(context, m, postNotification);
        } else {
            // Empty text is checked first, so a message that has no text and also a wrong uid is
            // reported as "no message".
            String reason = TextUtils.isEmpty(m.getContentText(context)) ? "no message" : "bad uid";
            if (reportingAnalytics) {
                trackDroppedNotification(reason, m.actionURL, m.usage_event_type, m.getContentTitle(context), m.serviceMsgId);
            }
            Log.main.warning("unable to display notification: (uid=%s): %s [%s]", m.uid, m, m.actionURL);
        }
    }

    public static void trackDroppedNotification(String reason, ActionURL url, String type, String title, String serviceMsgId) {
        UsageEvent.create(UsageEvent.EventAction.system_notification, UsageEvent.EventCategory.push_message)
                .set(UsageEvent.CommonEventData.method, "dropped")
                .set(UsageEvent.CommonEventData.item_type, "dropped")
                .set(UsageEvent.CommonEventData.url, url)
                .set(UsageEvent.CommonEventData.type, type)
                .set(UsageEvent.CommonEventData.item_type, reason)
                .set(UsageEvent.CommonEventData.title, title)
                .set(UsageEvent.CommonEventData.service_msg_id, serviceMsgId)
                .submit();
    }

    /**
     * Reported only when a notification groups more than one stacked message, with the stack size
     * as number_items.
     */
    public static void trackDisplayGroup(int numberItems, String type, String title, String serviceMsgId) {
        UsageEvent.create(UsageEvent.EventAction.system_notification, UsageEvent.EventCategory.push_message)
                .set(UsageEvent.CommonEventData.method, "display_group")
                .set(UsageEvent.CommonEventData.item_type, "display_group")
                .set(UsageEvent.CommonEventData.number_items, numberItems)
                .set(UsageEvent.CommonEventData.type, type)
                .set(UsageEvent.CommonEventData.title, title)
                .set(UsageEvent.CommonEventData.service_msg_id, serviceMsgId)
                .submit();
    }

    public static void trackReceivedNotification(ActionURL url, String type, String title, String serviceMsgId) {
        UsageEvent.create(UsageEvent.EventAction.system_notification, UsageEvent.EventCategory.push_message)
                .set(UsageEvent.CommonEventData.method, "received")
                .set(UsageEvent.CommonEventData.item_type, "received")
                .set(UsageEvent.CommonEventData.url, url)
                .set(UsageEvent.CommonEventData.type, type)
                .set(UsageEvent.CommonEventData.title, title)
                .set(UsageEvent.CommonEventData.service_msg_id, serviceMsgId)
                .submit();
    }

    public static void showNotification(Context context, @NonNull NotificationMessage m, boolean postNotification) {
        // The experiment is saved only when both the experiment id and the cell id are present.
        if (m.flab_experiment_id != null && m.flab_cell_id != null) {
            Experiments.saveClientExperiment(m.flab_experiment_id, m.flab_cell_id);
        }

        // These extras go into the notification's constructor. Later branches may add number_items
        // and overwrite the type key with the group type.
        Bundle analyticsExtras = new Bundle();

        //For tracking what the actual value of timeReceived was for this notification.
        analyticsExtras.putLong("timeReceived", System.currentTimeMillis());

        analyticsExtras.putString("title", m.getContentTitle(context));

        if (m.actionURL != null) {
            analyticsExtras.putString(UsageEvent.CommonEventData.url.toString(), String.valueOf(m.actionURL));
        }

        if (!TextUtils.isEmpty(m.usage_event_type)) {
            analyticsExtras.putString(UsageEvent.CommonEventData.type.toString(), m.usage_event_type);
        }

        if (!TextUtils.isEmpty(m.serviceMsgId)) {
            analyticsExtras.putString("service_msg_id", m.serviceMsgId);
        }

        FLNotification notification;
        int notificationId;

        // The id selects both the stacking key and the notification that later messages replace.
        // For example, every followedYou message lands under id 1 and key "notification_1".
        if (m.isOfKnownType()) {
            switch (m.group.type) {
                case "sharedWithYou":
                    notificationId = 2;
                    break;
                case "followedYou":
                    notificationId = 1;
                    break;
                default:
                    notificationId = 0;
                    break;
            }
        } else {
            notificationId = 5;
        }

        List<NotificationMessage> notificationMessageList;
        // The anonymous subclass keeps the generic element type, so the persister can rebuild each
        // stored element as a NotificationMessage.
        Type typeNotificationMessageList = new TypeDescriptor<ArrayList<NotificationMessage>>() {
        }.getType();

        notificationMessageList = (List<NotificationMessage>) getPersister().loadWithType(getPersisterKey(notificationId), typeNotificationMessageList);

        // Nothing is stored for this id on the first message or after clearNotification, so the
        // stack starts empty.
        if (notificationMessageList == null) {
            notificationMessageList = new ArrayList<>();
        }

        // Known types always stack. An actor image is used only while the stack holds a single
        // message. Once there are more, the image stays null and a display_group event records the
        // new size, such as 2 after the second share.
        if (m.isOfKnownType()) {
            notificationMessageList.add(m);
            String contentImage = null;
            if (notificationMessageList.size() == 1) {
                contentImage =  m.group.actor.image;
            } else {
                analyticsExtras.putString(UsageEvent.CommonEventData.type.toString(), m.group.type);
                trackDisplayGroup(notificationMessageList.size(), m.group.type, m.getContentTitle(context), m.serviceMsgId);
            }
            analyticsExtras.putInt(UsageEvent.CommonEventData.number_items.toString(), notificationMessageList.size());

            String notificationTitle = getNotificationTitle(context, notificationId, notificationMessageList);
            String[] contentTexts = getContentTexts(context, notificationMessageList);

            notification = new InboxStyleNotification(
                    notificationId,
                    m.actionURL,
                    contentImage,
                    notificationTitle,
                    contentTexts,
                    analyticsExtras
            );
        } else {
            // An unknown type with a valid action URL stands alone. It is not added to the list,
            // and FLNotification.defaultPriority++ takes the place of the id, so each such message
            // gets a new value and does not replace the previous one. The id 5 list is saved back
            // unchanged.
            if (m.actionURL != null && m.actionURL.isValid()) {
                // Display notification in advanced fashion (image, long text)
                if (!TextUtils.isEmpty(m.contentImage)) {
                    notification = new BigPictureStyleNotification(
                            FLNotification.defaultPriority++,
                            m.getContentTitle(context),
                            m.getContentText(context),
                            m.actionURL,
                            m.contentImage,
                            m.dateSent,
                            m.pinnedItemId,
                            analyticsExtras
                    );
                } else {
                    notification = new BigTextStyleNotification(
                            FLNotification.defaultPriority++,
                            m.getContentTitle(context),
                            m.getContentText(context),
                            m.actionURL,
                            m.smallImage,
                            m.dateSent,
                            m.pinnedItemId,
                            analyticsExtras
                    );
                }

                // Only these standalone notifications can expire. Any positive expireAt wraps the
                // built notification in ExpireNotification.
                if (m.expireAt > 0) {
                    notification = new ExpireNotification(notification, m.expireAt);
                }
            } else {
                // Without a valid action URL, unknown types stack under id 5 like the known ones.
                notificationMessageList.add(m);
                // Display notification in basic inbox fashion
                analyticsExtras.putInt(UsageEvent.CommonEventData.number_items.toString(), notificationMessageList.size());
                // For a single message, getNotificationTitle with id 5 returns the message's own
                // content text, which becomes the body here under its content title.
                if (notificationMessageList.size() == 1) {
                    if (!TextUtils.isEmpty(m.contentImage)) {
                        notification = new BigPictureStyleNotification(
                                notificationId,
                                m.getContentTitle(context),
                                getNotificationTitle(context, notificationId, notificationMessageList),
                                m.actionURL,
                                m.contentImage,
                                m.dateSent,
                                m.pinnedItemId,
                                analyticsExtras
                        );
                    } else {
                        notification = new BigTextStyleNotification(
                                notificationId,
                                m.getContentTitle(context),
                                getNotificationTitle(context, notificationId, notificationMessageList),
                                m.actionURL,
                                m.smallImage,
                                m.dateSent,
                                m.pinnedItemId,
                                analyticsExtras
                        );
                    }
                } else {
                    // With two or more, the title reads like "3 new notifications" for three, and
                    // every stored message becomes one inbox line.
                    String notificationTitle = getNotificationTitle(context, notificationId, notificationMessageList);
                    String[] contentTexts = getContentTexts(context, notificationMessageList);

                    notification = new InboxStyleNotification(
                            notificationId,
                            m.actionURL,
                            notificationTitle,
                            contentTexts,
                            analyticsExtras
                    );

                    analyticsExtras.putString(UsageEvent.CommonEventData.type.toString(), m.group.type);
                    trackDisplayGroup(notificationMessageList.size(), m.group.type, m.getContentTitle(context), m.serviceMsgId);
                }
            }
        }

        // The content intent is built before the branch because the not-posted path launches it
        // directly instead of attaching it.
        Intent contentIntent = notification.createContentIntent(context);

        // When posted, dismissing the notification broadcasts its id to ClearNotificationReceiver.
        // The id is also the request code, so FLAG_CANCEL_CURRENT replaces only an earlier pending
        // intent for the same id. When not posted, the content activity is launched at once, and
        // NEW_TASK is required because the context may not be an activity.
        if (postNotification) {
            Intent clearNotificationIntent = new Intent(context, ClearNotificationReceiver.class);
            clearNotificationIntent.putExtra("extra_clear_id", notification.getNotificationId());
            notification.setDeleteIntent(PendingIntent.getBroadcast(context, notification.getNotificationId(), clearNotificationIntent,
                    PendingIntent.FLAG_CANCEL_CURRENT));

            notification.showNotification(context);
        } else {
            contentIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(contentIntent);
        }
        // The list is saved whether or not the notification was posted, so a message opened
        // directly still counts toward the stack for its id.
        persister.save(getPersisterKey(notificationId), notificationMessageList);
    }

    /**
     * The id 2 gives "notification_2". showNotification and clearNotification must both build keys
     * here so that a clear removes exactly the stack that was shown.
     */
    public static String getPersisterKey(int notificationId) {
        return  "notification_" + notificationId;
    }
}
