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

/**
 * Receives GCM callbacks and turns push payloads into NotificationMessage objects for the
 * notification helper.
 */
public class FlipboardGCMIntentService
  extends GCMBaseIntentService
{
  public static Log log = Log.getLog("gcm");
  
  public FlipboardGCMIntentService()
  {
    // The sender id comes from config, so the config must be loaded before this service is
    // constructed.
    super(FlipboardManager.instance.getConfigSetting().GoogleNotificationSenderID);
  }
  
  /**
   * Copies the known string extras; absent extras stay null on the message.
   */
  private static NotificationMessage parseMessage(Intent paramIntent)
  {
    long l = 0L;
    NotificationMessage localNotificationMessage = new NotificationMessage();
    localNotificationMessage.uid = paramIntent.getStringExtra("uid");
    localNotificationMessage.title = paramIntent.getStringExtra("title");
    localNotificationMessage.text = paramIntent.getStringExtra("alert");
    localNotificationMessage.actionURL = new ActionURL(paramIntent.getStringExtra("actionURL"), "", "", "");
    localNotificationMessage.ignoreUid = paramIntent.getStringExtra("ignoreUid");
    localNotificationMessage.smallImage = paramIntent.getStringExtra("smallImage");
    localNotificationMessage.contentImage = paramIntent.getStringExtra("largeImage");
    long l1;
    // A missing or malformed dateSent falls back to 0 rather than dropping the message; a null
    // extra also lands here, because parseLong rejects null with NumberFormatException.
    try
    {
      l1 = Long.parseLong(paramIntent.getStringExtra("dateSent"));
    }
    catch (NumberFormatException localNumberFormatException1)
    {
      Log.main.error("%-e", new Object[] { localNumberFormatException1 });
      l1 = 0L;
    }
    localNotificationMessage.dateSent = l1;
    localNotificationMessage.usage_event_type = paramIntent.getStringExtra("usage_event_type");
    localNotificationMessage.flab_cell_id = paramIntent.getStringExtra("flab_cell_id");
    localNotificationMessage.flab_experiment_id = paramIntent.getStringExtra("flab_experiment_id");
    localNotificationMessage.pinnedItemId = paramIntent.getStringExtra("pinnedItemId");
    // expireAt keeps its default of 0 when parsing fails, the same way dateSent does.
    try
    {
      l = Long.parseLong(paramIntent.getStringExtra("expireAt"));
    }
    catch (NumberFormatException localNumberFormatException2)
    {
      Log.main.error("%-e", new Object[] { localNumberFormatException2 });
    }
    localNotificationMessage.expireAt = l;
    String localObject = paramIntent.getStringExtra("group");
    // The group is kept only when the extra is present and parses as JSON; otherwise the field is
    // left unset.
    if (localObject != null)
    {
      NotificationMessage.Group localGroup = JsonSerializationWrapper.readFromString(localObject, NotificationMessage.Group.class);
      if (localGroup != null) {
        localNotificationMessage.group = localGroup;
      }
    }
    return localNotificationMessage;
  }
  
  @Override
  public final void a(String paramString)
  {
    log.warning("Received error: " + paramString);
  }
  
  @Override
  protected final void onMessage(Context paramContext, Intent paramIntent)
  {
    // Helpshift push messages are consumed there and must not also be shown as app notifications.
    if (!HelpshiftHelper.handlePushMessage(this, paramIntent))
    {
      NotificationMessage localNotificationMessage = parseMessage(paramIntent);
      Object[] arrayOfObject = new Object[3];
      arrayOfObject[0] = localNotificationMessage.uid;
      arrayOfObject[1] = localNotificationMessage;
      arrayOfObject[2] = localNotificationMessage.actionURL;
      log.info("Received message (uid=%s): %s [%s]", arrayOfObject);
      NotificationIntentHelper.displayNotification(paramContext, localNotificationMessage, true, true);
    }
  }
  
  @Override
  protected final boolean onRecoverableError(Context paramContext, String paramString)
  {
    log.warning("Received recoverable error: " + paramString);
    return super.onRecoverableError(paramContext, paramString);
  }
  
  @Override
  protected final void b(String paramString)
  {
    log.info("Device registered: %s", new Object[] { paramString });
    // Only a non-empty registration id is sent to the server; an empty one is logged and ignored.
    if ((paramString != null) && (paramString.length() > 0))
    {
      GCMPushServiceManager localGCMPushServiceManager = GCMPushServiceManager.getInstance();
      // getInstance returns null when the active push manager is not GCM-based, so server
      // registration is skipped then.
      if (localGCMPushServiceManager != null) {
        localGCMPushServiceManager.registerOnServer(paramString, FlipboardManager.instance.user);
      }
      HelpshiftHelper.onPushRegistered(this);
    }
  }
  
  @Override
  protected final void c(String paramString)
  {
    log.info("Device unregistered: %s", new Object[] { paramString });
  }
}
