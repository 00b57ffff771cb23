package flipboard.mipush;

import flipboard.model.FlapObjectResult;
import flipboard.service.PushServiceManager;
import flipboard.service.User;
import flipboard.toolbox.rx.ObserverAdapter;
import flipboard.util.Log;

/**
 * Result of registering the alias with the server.
 */
class MiPushServiceManager$1 extends ObserverAdapter<FlapObjectResult> {
    final MiPushServiceManager manager;
    final User user;
    final String service;

    MiPushServiceManager$1(MiPushServiceManager mipushservicemanager, User user, String s) {
        this.manager = mipushservicemanager;
        this.user = user;
        this.service = s;
    }

    @Override
    public void onCompleted() {
        PushServiceManager.log.info("Device registered on server: %s, %s", this.user, this.service);
        // The alias is stored only after the server confirms it.
        this.manager.setAlias(this.service);
    }

    @Override
    public void onError(Throwable throwable) {
        Log.defaultLog.warning("registerNotification failed: %s", throwable);
        // A failed registration clears this user's push state.
        this.manager.setAlias((String) null);
    }
}
