/*
 * Turns the outcome of an account login request into LoginMessage notifications for a waiting
 * observer. Maintenance and error responses are reported at once as failures with a localized
 * message, except error code 2100, which yields SWITCHAROO. A successful response builds a User
 * from the returned info, installs it on the manager, fetches magazines and starts a sync. Only
 * when that sync reports success or failure does SyncFinishedObserver report SUCCEEDED and
 * announce the login to sections observers.
 */
package flipboard.service;

import android.content.res.Resources;

import flipboard.cn.R;
import flipboard.io.NetworkManager;
import flipboard.model.UserInfo;
import flipboard.toolbox.Observer;

class LoginAccountObserver extends Flap.AccountRequestObserver {
    public final FlipboardManager manager;
    public final Observer observer;

    public LoginAccountObserver(FlipboardManager manager, Observer observer) {
        this.manager = manager;
        this.observer = observer;
    }

    @Override
    public void onMaintenance() {
        String msg = manager.appContext.getResources().getString(R.string.under_construction_msg);
        observer.onChanged(manager, FlipboardManager.LoginMessage.FAILED, msg);
    }

    @Override
    public void onError(int errorCode, String url) {
        Resources res = manager.appContext.getResources();

        // Codes 1102 and 1107 share one unauthorized message; 2100 sends no message text.
        switch (errorCode) {
            case 1102:
            case 1107:
                observer.onChanged(manager, FlipboardManager.LoginMessage.FAILED,
                        res.getString(R.string.generic_unauthorized_err_msg));
                break;
            case 2100:
                observer.onChanged(manager, FlipboardManager.LoginMessage.SWITCHAROO, null);
                break;
            default:
                String errorMessage;
                // Any other code gets a try-again-later message, or an offline-specific one when
                // the network cannot be used.
                if (NetworkManager.instance.canUseNetwork()) {
                    errorMessage = res.getString(R.string.please_try_again_later);
                } else {
                    errorMessage = res.getString(R.string.fl_account_login_failed_offline_message);
                }

                observer.onChanged(manager, FlipboardManager.LoginMessage.FAILED, errorMessage);
                break;
        }
    }

    @Override
    public void notifySuccess(UserInfo userInfo) {
        // The numeric user id becomes the String id passed to the User constructor.
        String userid = String.valueOf(userInfo.userid);

        User flapUser = new User(userid);
        flapUser.updateServices(userInfo.myServices, userInfo.myReadLaterServices);
        flapUser.updateMagazines(userInfo.magazines);

        manager.setUser(flapUser);
        flapUser.fetchMagazines();

        // login is reported as succeeded once the first sync has finished, whatever its outcome
        flapUser.syncWithServer(new SyncFinishedObserver(this));
    }

    static class SyncFinishedObserver implements Observer<User, User.Message, Object> {
        public final LoginAccountObserver parent;

        public SyncFinishedObserver(LoginAccountObserver parent) {
            this.parent = parent;
        }

        @Override
        public void onChanged(User user, User.Message message, Object obj) {
            // Other sync messages are ignored, so the login stays pending until the sync ends.
            if (message == User.Message.SYNC_FAILED || message == User.Message.SYNC_SUCCEEDED) {
                parent.observer.onChanged(parent.manager, FlipboardManager.LoginMessage.SUCCEEDED, null);
                parent.manager.sectionsObservable.notifyObservers(FlipboardManager.SectionsAndAccountMessage.FLIPBOARD_ACCOUNT_LOGGED_IN, null);
            }
        }
    }
}
