/*
 * Receives GCM callbacks and turns pushed intents into notifications, with the configured sender
 * ID passed to the GCM base class at construction. onMessage first offers each intent to
 * HelpshiftHelper. Only intents it declines are copied by parseMessage into a NotificationMessage
 * and shown through NotificationIntentHelper. onRegistered hands a non-empty registration id to
 * GCMPushServiceManager for the server and then notifies HelpshiftHelper. The error and unregister
 * callbacks log, and onRecoverableError then defers to the base class.
 */
package flipboard.gcm;

import android.content.Context;
import android.content.Intent;

import com.google.android.gcm.GCMBaseIntentService;

import flipboard.json.JsonSerializationWrapper;
import flipboard.model.NotificationMessage;
import flipboard.model.ActionURL;
import flipboard.notifications.NotificationIntentHelper;
import flipboard.service.FlipboardManager;
import flipboard.util.HelpshiftHelper;
import flipboard.util.Log;

public class FlipboardGCMIntentService
  extends GCMBaseIntentService
{
  public static Log log = Log.getLog("gcm");
  
  public FlipboardGCMIntentService()
  {
    // The sender ID is read from config while the service is being constructed, so
    // FlipboardManager.instance and its config must already exist by then.
    super(FlipboardManager.instance.getConfigSetting().GoogleNotificationSenderID);
  }
  
  /**
   * Absent string extras leave the matching fields null, and the two numeric timestamps fall back
   * to 0 when they are missing or unparsable.
   */
  private static NotificationMessage parseMessage(Intent intent)
  {
    long expireAt = 0L;
    NotificationMessage message = new NotificationMessage();
    message.uid = intent.getStringExtra("uid");
    message.title = intent.getStringExtra("title");
    message.text = intent.getStringExtra("alert");
    // Only the URL comes from the push; the other three ActionURL arguments are empty strings.
    message.actionURL = new ActionURL(intent.getStringExtra("actionURL"), "", "", "");
    message.ignoreUid = intent.getStringExtra("ignoreUid");
    message.smallImage = intent.getStringExtra("smallImage");
    message.contentImage = intent.getStringExtra("largeImage");
    long dateSent;
    try
    {
      dateSent = Long.parseLong(intent.getStringExtra("dateSent"));
    }
    catch (NumberFormatException e)
    {
      Log.main.error("%-e", new Object[] { e });
      dateSent = 0L;
    }
    message.dateSent = dateSent;
    message.usage_event_type = intent.getStringExtra("usage_event_type");
    message.flab_cell_id = intent.getStringExtra("flab_cell_id");
    message.flab_experiment_id = intent.getStringExtra("flab_experiment_id");
    message.pinnedItemId = intent.getStringExtra("pinnedItemId");
    // On the same failure expireAt simply keeps its initial 0.
    try
    {
      expireAt = Long.parseLong(intent.getStringExtra("expireAt"));
    }
    catch (NumberFormatException e)
    {
      Log.main.error("%-e", new Object[] { e });
    }
    message.expireAt = expireAt;
    String groupJson = intent.getStringExtra("group");
    // A missing "group" extra, or JSON that parses to null, leaves message.group as
    // NotificationMessage sets it.
    if (groupJson != null)
    {
      NotificationMessage.Group group = JsonSerializationWrapper.readFromString(groupJson, NotificationMessage.Group.class);
      if (group != null) {
        message.group = group;
      }
    }
    return message;
  }
  
  @Override
  public final void onError(String errorId)
  {
    log.warning("Received error: " + errorId);
  }
  
  @Override
  protected final void onMessage(Context context, Intent intent)
  {
    // When Helpshift claims the push, no Flipboard notification is parsed or shown.
    if (!HelpshiftHelper.handlePushMessage(this, intent))
    {
      NotificationMessage message = parseMessage(intent);
      log.info("Received message (uid=%s): %s [%s]", message.uid, message, message.actionURL);
      NotificationIntentHelper.displayNotification(context, message, true, true);
    }
  }
  
  @Override
  protected final boolean onRecoverableError(Context context, String errorId)
  {
    log.warning("Received recoverable error: " + errorId);
    return super.onRecoverableError(context, errorId);
  }
  
  @Override
  protected final void onRegistered(String registrationId)
  {
    log.info("Device registered: %s", new Object[] { registrationId });
    // A null or empty id is only logged: nothing goes to the server and Helpshift is not told.
    if ((registrationId != null) && (registrationId.length() > 0))
    {
      GCMPushServiceManager manager = GCMPushServiceManager.getInstance();
      // getInstance returns null when the push manager is not the GCM one; the server step is then
      // skipped, but Helpshift is still notified.
      if (manager != null) {
        manager.registerOnServer(registrationId, FlipboardManager.instance.user);
      }
      HelpshiftHelper.onPushRegistered(this);
    }
  }
  
  @Override
  protected final void onUnregistered(String registrationId)
  {
    log.info("Device unregistered: %s", new Object[] { registrationId });
  }
}
