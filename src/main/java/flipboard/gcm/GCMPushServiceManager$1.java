package flipboard.gcm;

import com.google.android.gcm.GCMRegistrar;

import flipboard.model.FlapObjectResult;
import flipboard.service.PushServiceManager;
import flipboard.service.User;
import flipboard.toolbox.rx.ObserverAdapter;
import flipboard.util.Log;

/**
 * Result handler for registering a token on the server.
 */
class GCMPushServiceManager$1
  extends ObserverAdapter<FlapObjectResult>
{
  final GCMPushServiceManager manager;
  final String registrationId;
  final User user;
  
  GCMPushServiceManager$1(GCMPushServiceManager paramGCMPushServiceManager, String paramString, User paramUser)
  {
    manager = paramGCMPushServiceManager;
    registrationId = paramString;
    user = paramUser;
  }
  
  @Override
  public void onCompleted()
  {
    // The flag is set only if the id is still current; an id replaced while the request ran is not
    // marked.
    if (registrationId.equals(GCMRegistrar.getRegistrationId(manager.getContext())))
    {
      PushServiceManager.log.info("Device registered on server: %s, %s", new Object[] { user, registrationId });
      GCMRegistrar.setRegisteredOnServer(manager.getContext(), true);
    }
  }
  
  @Override
  public void onError(Throwable paramThrowable)
  {
    Log.main.error("registerNotification failed: %s", new Object[] { paramThrowable });
    // On failure the current id is dropped from GCM so that a later registration starts over.
    if (registrationId.equals(GCMRegistrar.getRegistrationId(manager.getContext()))) {
      GCMRegistrar.unregister(manager.getContext());
    }
  }
}
