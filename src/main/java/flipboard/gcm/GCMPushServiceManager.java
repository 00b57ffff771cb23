/*
 * Keeps this device's GCM registration in step with the current user, both with GCM and with the
 * Flipboard server. syncUser decides for each user. If registration is allowed, it resends a known
 * id to the server or, with no id yet, asks GCM to register. That result returns through
 * FlipboardGCMIntentService.onRegistered to registerOnServer. If registration is not allowed, it
 * drops the GCM registration and the on-server flag, unless keepPushRegistration is set. Server
 * calls run on the io scheduler and report to the two nested observers, which set or leave
 * GCMRegistrar's on-server flag.
 */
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

public class GCMPushServiceManager
  extends PushServiceManager
{
  /**
   * Cached GCM id; getRegistrationId refills it when empty, and syncUser resets it to null after
   * unregistering from GCM.
   */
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
   * Returns the app-wide push manager only when it is this GCM subclass; otherwise it logs a
   * notice and returns null, so callers must null-check.
   */
  static GCMPushServiceManager getInstance()
  {
    PushServiceManager pushServiceManager = FlipboardManager.instance.pushServiceManager;
    GCMPushServiceManager gcmPushServiceManager;
    if ((pushServiceManager != null) && ((pushServiceManager instanceof GCMPushServiceManager)))
    {
      gcmPushServiceManager = (GCMPushServiceManager)pushServiceManager;
    }
    else
    {
      log.notice("GCMPushServiceManager not available");
      gcmPushServiceManager = null;
    }
    return gcmPushServiceManager;
  }
  
  /**
   * Re-reads from GCMRegistrar whenever the cache is null or empty, so an empty result is queried
   * again on the next call.
   */
  private String getRegistrationId()
  {
    if (TextUtils.isEmpty(this.registrationId)) {
      this.registrationId = GCMRegistrar.getRegistrationId(context);
    }
    return this.registrationId;
  }
  
  /**
   * Returns true only when checkDevice and checkManifest both pass; a device failure returns false
   * at once without checking the manifest.
   */
  private boolean checkGcmSupport()
  {
    boolean supported = false;
    try
    {
      GCMRegistrar.checkDevice(context);
    }
    catch (UnsupportedOperationException e)
    {
      return supported;
    }
    try
    {
      GCMRegistrar.checkManifest(context);
      supported = true;
    }
    // manifest is not set up for GCM
    catch (IllegalStateException e) {}
    return supported;
  }
  
  final void registerOnServer(String regId, User user)
  {
    // For users not allowed to register, nothing is sent and no lifespan is set.
    if (isRegistrationAllowed(user))
    {
      ConfigSetting configSetting = FlipboardManager.instance.getConfigSetting();
      // The config interval is in seconds, e.g. 86400 becomes 86,400,000 ms, one day; zero or less
      // falls back to the fixed week below.
      if (configSetting.NotificationIdRefreshOnServerInterval > 0L) {
        GCMRegistrar.setRegisterOnServerLifespan(context, configSetting.NotificationIdRefreshOnServerInterval * 1000L);
      } else {
        // one week
        GCMRegistrar.setRegisterOnServerLifespan(context, 604800000L);
      }
      // The server call runs on a background scheduler; the result is handled in
      // RegisterTokenObserver.
      FlapClient.getApi().registerNotificationToken(regId).subscribeOn(Schedulers.io()).compose(NetworkManager.instance.trackBackgroundRequest("register gcm token"))
        .subscribe(new RegisterTokenObserver(this, regId, user));
    }
  }
  
  private void unregisterOnServer(String regId, User user)
  {
    // The local on-server flag is cleared before the permission check, so isRegistered turns false
    // even when no server call is made.
    GCMRegistrar.setRegisteredOnServer(context, false);
    if (isRegistrationAllowed(user)) {
      FlapClient.getApi().unregisterNotificationToken(regId).subscribeOn(Schedulers.io())
        .subscribe(new UnregisterTokenObserver(this, user, regId));
    }
  }
  
  /**
   * Reads GCMRegistrar's stored flag, which RegisterTokenObserver sets and unregisterOnServer
   * clears, rather than the cached id.
   */
  public final boolean isRegistered(Context context)
  {
    return GCMRegistrar.isRegisteredOnServer(context);
  }
  
  public final void onRegistrationError(String errorId) {}
  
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
  public final void syncUser(User user)
  {
    // The id is read before the permission check, so the cache is filled for disallowed users too.
    String regId = getRegistrationId();
    if (isRegistrationAllowed(user))
    {
      // A known id is re-sent to the server on every sync, which also renews the lifespan; this is
      // how a new user takes over the device's id.
      if (!TextUtils.isEmpty(regId))
      {
        log.info("switching registration id on server to new user [%s]: %s", new Object[] { user, regId });
        registerOnServer(regId, user);
      }
      else
      {
        ConfigSetting configSetting = FlipboardManager.instance.getConfigSetting();
        if (isRegistrationAllowed(user))
        {
          // A device or manifest failure is logged and ends the sync with nothing registered.
          try
          {
            GCMRegistrar.checkDevice(context);
          }
          catch (UnsupportedOperationException e)
          {
            Log.main.error("%-e", new Object[] { e });
            return;
          }
          try
          {
            GCMRegistrar.checkManifest(context);
          }
          catch (IllegalStateException e)
          {
            Log.main.error("%-e", new Object[] { e });
            return;
          }
          // Without the GCM receive permission the sync only warns and registers nothing.
          if (!AndroidUtil.hasPermission(context, "com.google.android.c2dm.permission.RECEIVE"))
          {
            Log.main.warning("GCM not supported. Device does not have GCM receive permission");
          }
          else if (TextUtils.isEmpty(regId))
          {
            log.info("registering");
            // Registration is asynchronous: the id arrives in
            // FlipboardGCMIntentService.onRegistered, which calls registerOnServer.
            GCMRegistrar.register(context, new String[] { configSetting.GoogleNotificationSenderID });
          }
          else
          {
            log.debug("already registered %s", new Object[] { regId });
            if (!GCMRegistrar.isRegisteredOnServer(context))
            {
              log.debug("finish registering on server: %s", new Object[] { user });
              registerOnServer(regId, user);
            }
          }
        }
      }
    }
    else if ((!FlipboardManager.instance.keepPushRegistration) && (!TextUtils.isEmpty(regId)))
    {
      // The device is unregistered from GCM, and the cache cleared, only when GCM is usable;
      // otherwise the cached id survives.
      if (checkGcmSupport())
      {
        log.debug("unregistering: %s", new Object[] { regId });
        GCMRegistrar.unregister(context);
        this.registrationId = null;
      }
      // unregisterOnServer always clears the on-server flag, but its server request still depends
      // on isRegistrationAllowed for this user.
      if (GCMRegistrar.isRegisteredOnServer(context)) {
        unregisterOnServer(regId, user);
      }
    }
  }
  
  @Override
  public final void removeUser(User user)
  {
    String regId = getRegistrationId();
    // Only the server mapping for this user is removed; the device stays registered with GCM and
    // the cached id is kept.
    if ((isRegistrationAllowed(user)) && (!TextUtils.isEmpty(regId)))
    {
      log.info("switching registration id on server from old user [%s]: %s", new Object[] { user, regId });
      unregisterOnServer(regId, user);
    }
  }

  /**
   * Keeps the id and user of one registration request so the reply can be checked against the id
   * GCM holds when it arrives.
   */
  static class RegisterTokenObserver
    extends ObserverAdapter<FlapObjectResult>
  {
    final GCMPushServiceManager manager;
    final String registrationId;
    final User user;

    RegisterTokenObserver(GCMPushServiceManager manager, String registrationId, User user)
    {
      this.manager = manager;
      this.registrationId = registrationId;
      this.user = user;
    }

    @Override
    public void onCompleted()
    {
      // A reply for an id that GCM has since replaced must not mark the current id as registered
      // on the server.
      if (registrationId.equals(GCMRegistrar.getRegistrationId(manager.getContext())))
      {
        PushServiceManager.log.info("Device registered on server: %s, %s", new Object[] { user, registrationId });
        GCMRegistrar.setRegisteredOnServer(manager.getContext(), true);
      }
    }

    @Override
    public void onError(Throwable e)
    {
      Log.main.error("registerNotification failed: %s", new Object[] { e });
      // On failure the GCM registration is dropped, but only if it is still the id that was sent.
      if (registrationId.equals(GCMRegistrar.getRegistrationId(manager.getContext()))) {
        GCMRegistrar.unregister(manager.getContext());
      }
    }
  }

  /**
   * Handles the server's unregistration reply; it only logs and changes no stored state.
   */
  static class UnregisterTokenObserver
    extends ObserverAdapter<FlapObjectResult>
  {
    final GCMPushServiceManager manager;
    final User user;
    final String registrationId;

    UnregisterTokenObserver(GCMPushServiceManager manager, User user, String registrationId)
    {
      this.manager = manager;
      this.user = user;
      this.registrationId = registrationId;
    }

    @Override
    public void onCompleted()
    {
      PushServiceManager.log.info("Device unregistered on server: %s, %s", new Object[] { user, registrationId });
    }

    @Override
    public void onError(Throwable e)
    {
      Log.main.error("unregisterNotification failed: %s", new Object[] { e });
    }
  }
}
