package flipboard.gcm;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gcm.GCMRegistrar;

import flipboard.io.NetworkManager;
import flipboard.model.ConfigSetting;
import flipboard.model.FlapObjectResult;
import flipboard.service.FlapClient;
import flipboard.service.FlipboardManager;
import flipboard.service.PushServiceManager;
import flipboard.service.User;
import flipboard.toolbox.AndroidUtil;
import flipboard.toolbox.rx.ObserverAdapter;
import flipboard.util.Log;

import rx.schedulers.Schedulers;

/**
 * Keeps the device's GCM registration in step with the signed-in user on the server.
 */
public class GCMPushServiceManager
  extends PushServiceManager
{
  private String registrationId;
  
  protected GCMPushServiceManager()
  {
    super(null);
  }
  
  /**
   * The base's context, for the registration callbacks in this package.
   */
  final Context getContext()
  {
    return context;
  }
  
  /**
   * Returns null unless the app-wide push manager is this GCM type.
   */
  static GCMPushServiceManager getInstance()
  {
    PushServiceManager localPushServiceManager = FlipboardManager.instance.pushServiceManager;
    GCMPushServiceManager localGCMPushServiceManager;
    if ((localPushServiceManager != null) && ((localPushServiceManager instanceof GCMPushServiceManager)))
    {
      localGCMPushServiceManager = (GCMPushServiceManager)localPushServiceManager;
    }
    else
    {
      log.notice("GCMPushServiceManager not available");
      localGCMPushServiceManager = null;
    }
    return localGCMPushServiceManager;
  }
  
  /**
   * Caches the id after the first non-empty lookup; an empty result is looked up again on the next
   * call.
   */
  private String getRegistrationId()
  {
    if (TextUtils.isEmpty(this.registrationId)) {
      this.registrationId = GCMRegistrar.getRegistrationId(context);
    }
    return this.registrationId;
  }
  
  /**
   * Returns true only if both the device check and the manifest check pass.
   */
  private boolean checkGcmSupport()
  {
    boolean bool = false;
    try
    {
      GCMRegistrar.checkDevice(context);
    }
    catch (UnsupportedOperationException localUnsupportedOperationException)
    {
      return bool;
    }
    try
    {
      GCMRegistrar.checkManifest(context);
      bool = true;
    }
    // manifest is not set up for GCM
    catch (IllegalStateException localIllegalStateException) {}
    return bool;
  }
  
  final void registerOnServer(String paramString, User paramUser)
  {
    if (isRegistrationAllowed(paramUser))
    {
      ConfigSetting localConfigSetting = FlipboardManager.instance.getConfigSetting();
      // The config interval is in seconds and is converted to milliseconds, so 3600 gives
      // 3,600,000.
      if (localConfigSetting.NotificationIdRefreshOnServerInterval > 0L) {
        GCMRegistrar.setRegisterOnServerLifespan(context, localConfigSetting.NotificationIdRefreshOnServerInterval * 1000L);
      } else {
        // one week
        GCMRegistrar.setRegisterOnServerLifespan(context, 604800000L);
      }
      // The server call runs on a background scheduler; the result is handled in
      // RegisterTokenObserver.
      FlapClient.getApi().registerNotificationToken(paramString).subscribeOn(Schedulers.io()).compose(NetworkManager.instance.trackBackgroundRequest("register gcm token"))
        .subscribe(new RegisterTokenObserver(this, paramString, paramUser));
    }
  }
  
  private void unregisterOnServer(String paramString, User paramUser)
  {
    // The local server flag is cleared before the request, so it stays cleared even if the request
    // fails.
    GCMRegistrar.setRegisteredOnServer(context, false);
    if (isRegistrationAllowed(paramUser)) {
      FlapClient.getApi().unregisterNotificationToken(paramString).subscribeOn(Schedulers.io())
        .subscribe(new UnregisterTokenObserver(this, paramUser, paramString));
    }
  }
  
  public final boolean isRegistered(Context paramContext)
  {
    return GCMRegistrar.isRegisteredOnServer(paramContext);
  }
  
  public final void onRegistrationError(String paramString) {}
  
  @Override
  public final void reportClick(String messageId) {}
  
  /**
   * GCM binds the device by its registration id, not by an alias.
   */
  @Override
  public final boolean isAliasEnabled()
  {
    return false;
  }
  
  @Override
  public final void syncUser(User paramUser)
  {
    String str = getRegistrationId();
    if (isRegistrationAllowed(paramUser))
    {
      // With an existing id, the new user is registered on the server directly without asking GCM
      // again.
      if (!TextUtils.isEmpty(str))
      {
        log.info("switching registration id on server to new user [%s]: %s", new Object[] { paramUser, str });
        registerOnServer(str, paramUser);
      }
      else
      {
        ConfigSetting localConfigSetting = FlipboardManager.instance.getConfigSetting();
        if (isRegistrationAllowed(paramUser))
        {
          try
          {
            GCMRegistrar.checkDevice(context);
          }
          catch (UnsupportedOperationException localUnsupportedOperationException)
          {
            Log.main.error("%-e", new Object[] { localUnsupportedOperationException });
            return;
          }
          try
          {
            GCMRegistrar.checkManifest(context);
          }
          catch (IllegalStateException localIllegalStateException)
          {
            Log.main.error("%-e", new Object[] { localIllegalStateException });
            return;
          }
          // Without the receive permission no registration is attempted; the warning is the only
          // result.
          if (!AndroidUtil.hasPermission(context, "com.google.android.c2dm.permission.RECEIVE"))
          {
            Log.main.warning("GCM not supported. Device does not have GCM receive permission");
          }
          else if (TextUtils.isEmpty(str))
          {
            log.info("registering");
            GCMRegistrar.register(context, new String[] { localConfigSetting.GoogleNotificationSenderID });
          }
          else
          {
            log.debug("already registered %s", new Object[] { str });
            // An id from an earlier run may never have reached the server, so that step is
            // finished here.
            if (!GCMRegistrar.isRegisteredOnServer(context))
            {
              log.debug("finish registering on server: %s", new Object[] { paramUser });
              registerOnServer(str, paramUser);
            }
          }
        }
      }
    }
    else if ((!FlipboardManager.instance.keepPushRegistration) && (!TextUtils.isEmpty(str)))
    {
      if (checkGcmSupport())
      {
        log.debug("unregistering: %s", new Object[] { str });
        GCMRegistrar.unregister(context);
      }
      // The server is told only when the local flag says it knew about this id.
      if (GCMRegistrar.isRegisteredOnServer(context)) {
        unregisterOnServer(str, paramUser);
      }
    }
  }
  
  @Override
  public final void removeUser(User paramUser)
  {
    String str = getRegistrationId();
    // Logout removes the id from the server but leaves the device's GCM registration in place.
    if ((isRegistrationAllowed(paramUser)) && (!TextUtils.isEmpty(str)))
    {
      log.info("switching registration id on server from old user [%s]: %s", new Object[] { paramUser, str });
      unregisterOnServer(str, paramUser);
    }
  }

  /**
   * Result handler for registering a token on the server.
   */
  static class RegisterTokenObserver
    extends ObserverAdapter<FlapObjectResult>
  {
    final GCMPushServiceManager manager;
    final String registrationId;
    final User user;

    RegisterTokenObserver(GCMPushServiceManager paramGCMPushServiceManager, String paramString, User paramUser)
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

  /**
   * Result handler for removing a token from the server; it only logs, because the local flag was
   * already cleared.
   */
  static class UnregisterTokenObserver
    extends ObserverAdapter<FlapObjectResult>
  {
    final GCMPushServiceManager manager;
    final User user;
    final String registrationId;

    UnregisterTokenObserver(GCMPushServiceManager paramGCMPushServiceManager, User paramUser, String paramString)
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
}
