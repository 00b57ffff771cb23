package flipboard.gcm;

import flipboard.model.FlapObjectResult;
import flipboard.service.PushServiceManager;
import flipboard.service.User;
import flipboard.toolbox.rx.ObserverAdapter;
import flipboard.util.Log;

/**
 * Result handler for removing a token from the server; it only logs, because the local flag was
 * already cleared.
 */
class GCMPushServiceManager$2
  extends ObserverAdapter<FlapObjectResult>
{
  final GCMPushServiceManager manager;
  final User user;
  final String registrationId;
  
  GCMPushServiceManager$2(GCMPushServiceManager paramGCMPushServiceManager, User paramUser, String paramString)
  {
    manager = paramGCMPushServiceManager;
    user = paramUser;
    registrationId = paramString;
  }
  
  @Override
  public void onCompleted()
  {
    PushServiceManager.log.info("Device unregistered on server: %s, %s", new Object[] { user, registrationId });
  }
  
  @Override
  public void onError(Throwable paramThrowable)
  {
    Log.main.error("unregisterNotification failed: %s", new Object[] { paramThrowable });
  }
}
