/*
 * Runs a Facebook login through the Facebook SDK from a fragment with no view, then sends the
 * resulting access token to the Flipboard server to connect the Facebook service account.
 * Arguments read in onCreateView pick the mode. startLogin first asks for read permissions and,
 * when all permissions are wanted, asks again for publish permissions; onSuccess picks the next
 * step from the permissions the token actually holds. signInWithToken sends the token through
 * Flap, and the observer from createLoginObserver adds the service account and then finishes the
 * host activity or leaves it open.
 */
package flipboard.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.internal.FragmentWrapper;
import com.facebook.login.LoginClient;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import flipboard.cn.R;
import flipboard.gui.dialog.FLDialogAdapter;
import flipboard.model.UserInfo;
import flipboard.service.DialogHandler;
import flipboard.service.Flap;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.ServiceReloginObserver;
import flipboard.toolbox.JavaUtil;
import flipboard.toolbox.Observer;
import flipboard.util.ActivityUtil;
import flipboard.util.Log;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class FacebookAuthenticateFragment extends Fragment implements FacebookCallback {
    public static final Log log = Log.getLog("servicelogin");

    /**
     * Sets what a successful sign-in is for; RELOGIN_TO_FACEBOOK_SERVICE also overrides several
     * argument flags in onCreateView.
     */
    public enum FragmentAction {
        ADD_TO_EXISTING_ACCOUNT,
        RELOGIN_TO_FACEBOOK_SERVICE;
    }

    /**
     * Maintain a reference to the Flipboard manager so we can interact with the Facebook account API with it
     */
    public final FlipboardManager flipboardManager = FlipboardManager.instance;

    /**
     * Read and publish permissions to request, taken from the app configuration
     */
    private final List<String> readPermissions = JavaUtil.asList(flipboardManager.getAppConfig().FacebookSingleSignOnReadPermissions.split(","));
    /**
     * Both lists are built by splitting the configured string on commas with no trimming, so each
     * entry must match a granted permission name exactly for the containsAll checks in onSuccess.
     */
    private final List<String> publishPermissions = JavaUtil.asList(flipboardManager.getAppConfig().FacebookSingleSignOnPublishPermissions.split(","));

    /**
     * Set from the arguments; when true, onCreateView starts the login at once.
     */
    private boolean openNewSessionOnCreate;
    private boolean requestingPublishPermissions;
    /**
     * Recorded by onSuccess from the latest token; once true, the next startLogin call asks for
     * publish rather than read permissions.
     */
    private boolean hasReadPermissions;
    /**
     * When true, a token holding only read permissions triggers a second login for publish
     * permissions instead of a sign-in.
     */
    private boolean getAllPermissions;

    public String errorMessage;
    FragmentAction fragmentAction;

    private CallbackManager callbackManager;

    boolean startSectionAfterSuccess;
    boolean finishOnComplete;
    private boolean relogin;


    /**
     * True from signInWithToken until the server observer answers; while it is set, onSuccess
     * ignores further Facebook results, so a sign-in already running is not started a second time.
     */
    AtomicBoolean loginInProgress = new AtomicBoolean();

    Section section;

    /**
     * Set from outside; in the shown code it is only called from onSuccess in relogin mode.
     */
    public ServiceReloginObserver reloginObserver = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        LoginManager.getInstance();
        /**
         * A callback manager that handles callbacks for the Facebook library.
         */
        callbackManager = CallbackManager.Factory.create();

        /**
         * Register our object to receive callbacks from the library
         */
        LoginManager.getInstance().registerCallback(callbackManager, this);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Defaults apply per key only when arguments exist; without arguments every flag keeps
        // false and errorMessage stays null.
        if (getArguments() != null) {
            fragmentAction = (FragmentAction) getArguments().getSerializable("fragmentAction");
            startSectionAfterSuccess = getArguments().getBoolean("startSectionAfterSuccess", true);
            finishOnComplete = getArguments().getBoolean("finishActivityOnComplete", true);
            openNewSessionOnCreate = getArguments().getBoolean("openNewSessionOnCreate", false);
            getAllPermissions = getArguments().getBoolean("getAllPermissions", false);
            requestingPublishPermissions = getArguments().getBoolean("requestingPublishPermissions", false);
            errorMessage = getArguments().getString("errorMessage");
            if (errorMessage == null) {
                errorMessage = "";
            }
        }
        // Relogin forces a fresh two-step login that neither opens a section nor finishes the
        // activity, and sets relogin so onSuccess can tell this case apart.
        if (fragmentAction == FragmentAction.RELOGIN_TO_FACEBOOK_SERVICE) {
            getAllPermissions = true;
            openNewSessionOnCreate = true;
            finishOnComplete = false;
            startSectionAfterSuccess = false;
            relogin = true;
        }

        if (openNewSessionOnCreate) {
            startLogin();
        }
        // No view is returned; the fragment only owns the login flow and receives its results.
        return null;
    }

    private void startLogin() {
        // On the first call hasReadPermissions is normally false, so read permissions are
        // requested; after onSuccess sees them granted, a second call takes this branch for
        // publish permissions.
        if (requestingPublishPermissions || hasReadPermissions) {
            LoginManager manager = LoginManager.getInstance();
            Collection<String> permissions = publishPermissions;
            FragmentWrapper wrapper = new FragmentWrapper(this);
            // Only publish permissions may be part of a publish request
            if (permissions != null) {
                for (String permission : permissions) {
                    if (!LoginManager.isPublishPermission(permission)) {
                        // A configured read permission in the publish list stops the request here
                        // with a FacebookException before any login screen opens.
                        throw new FacebookException(String.format("Cannot pass a read permission (%s) to a request for publish authorization",
                                permission));
                    }
                }
            }
            LoginClient.Request request = manager.createLoginRequest(permissions);
            // The login is started through this fragment, so its result comes back to this
            // fragment's onActivityResult.
            manager.startLogin(new LoginManager.FragmentStartActivityDelegate(wrapper), request);
        } else {
            LoginManager manager = LoginManager.getInstance();
            List<String> permissions = readPermissions;
            FragmentWrapper wrapper = new FragmentWrapper(this);
            LoginManager.validateReadPermissions(permissions);
            LoginClient.Request request = manager.createLoginRequest(permissions);
            manager.startLogin(new LoginManager.FragmentStartActivityDelegate(wrapper), request);
        }
    }

    @Override
    public final void onSuccess(Object result) {
        // Example with getAllPermissions true: a first token with the read list but not the
        // publish list makes startLogin run again for publish, and a second token with both lists
        // leads to signInWithToken. With getAllPermissions false, every token that is not ignored
        // is sent to the server, whatever its permissions.
        LoginResult loginResult = (LoginResult) result;
        // A null result, a missing token or a server sign-in already running ends here with no
        // change to the UI.
        if (loginInProgress.get() || loginResult == null || loginResult.accessToken == null) {
            return;
        }
        hasReadPermissions = loginResult.accessToken.permissions.containsAll(readPermissions);
        boolean hasPublishPermissions = loginResult.accessToken.permissions.containsAll(publishPermissions);
        if (hasReadPermissions) {
            if (hasPublishPermissions) {
                if (relogin && fragmentAction == FragmentAction.RELOGIN_TO_FACEBOOK_SERVICE) {
                    if (reloginObserver != null) {
                        reloginObserver.notifyFailure(errorMessage);
                    }
                } else {
                    log.info("FacebookAuthenticateFragment - Both permissions set, attempting to connect with Flipboard services");
                    signInWithToken(loginResult.accessToken.token);
                }
            } else {
                // In relogin mode this clears relogin after the read step, so the later token with
                // both permission lists takes the sign-in branch instead.
                relogin = false;
                // This is what happens after the Read permissions are first set in `onCreateView`
                if (getAllPermissions) {
                    log.info("FacebookAuthenticateFragment - Closing Read Permission session and starting Publish Permission session");

                    startLogin();
                } else {
                    log.info("FacebookAuthenticateFragment - Read permissions are set, this is all we need right now");

                    signInWithToken(loginResult.accessToken.token);
                }
            }
        } else if (!getAllPermissions) {
            signInWithToken(loginResult.accessToken.token);
        }
    }

    @Override
    public final void onCancel() {
        // Only the add-to-account mode closes the activity on cancel; relogin leaves it open.
        if (fragmentAction == FragmentAction.ADD_TO_EXISTING_ACCOUNT) {
            finishActivity();
        }
    }

    @Override
    public final void onError() {
        // Errors close the host only when it is a ServiceLoginActivity.
        if (getActivity() instanceof ServiceLoginActivity) {
            finishActivity();
        }
    }

    private void finishActivity() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    private void signInWithToken(String facebookToken) {
        // Set before the server call so that Facebook results arriving in the meantime are dropped
        // in onSuccess.
        loginInProgress.set(true);
        DialogHandler.showSignInProgress((FlipboardActivity) getActivity(), "facebook", "native", "FlipSSOWithToken Cancelled");
        switch (fragmentAction) {
            case ADD_TO_EXISTING_ACCOUNT:
                flipboardManager.getFlap().connectWithSsoToken("facebook", facebookToken, null, createLoginObserver());
                break;
            case RELOGIN_TO_FACEBOOK_SERVICE:
                flipboardManager.getFlap().connectWithSsoToken("facebook", facebookToken, null, createLoginObserver());
                break;
            default:
                break;
        }
    }

    private Flap.TypedResultObserver<UserInfo> createLoginObserver() {
        return new Flap.TypedResultObserver() {
            @Override
            public final void notifySuccess(final Object result) {
                // Cleared first, whatever the server answered, so a later Facebook result can
                // start another sign-in.
                loginInProgress.set(false);
                final UserInfo r = (UserInfo) result;
                if (r.success) {
                    final FacebookAuthenticateFragment fragment = FacebookAuthenticateFragment.this;
                    final Activity activity = fragment.getActivity();
                    // When the fragment is detached, the answer is dropped after the flag is
                    // cleared, and no account is added.
                    if (activity == null) {
                        return;
                    }

                    activity.setResult(Activity.RESULT_OK);

                    // Refresh the existing Facebook sections
                    for(Section section : flipboardManager.user.sections) {
                        if (section.getContentService().equals("facebook")) {
                            section.fetchNew(true);
                        }
                    }

                    // The Observer receives FlipboardManager as the sender and the Section to
                    // open, possibly null, as the message.
                    fragment.flipboardManager.addServiceAccount("facebook", r, "social_login", new Observer() {
                        @Override
                        public void onChanged(Object sender,
                                                     Object message,
                                                     Object extra) {
                            final FlipboardManager manager = (FlipboardManager) sender;
                            final Section section = (Section) message;
                            // Moved onto the UI thread through manager.runOnUiThread because the
                            // activity and dialog calls below must run there.
                            manager.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    final FlipboardActivity activity1 = (FlipboardActivity) fragment.getActivity();
                                    if (activity1 == null || !activity1.isActive()) {
                                        return;
                                    }
                                    if (section != null) {
                                        fragment.section = section;
                                        // When tryShowLimitedAccessAlert returns false,
                                        // completeSignIn runs at once; otherwise it runs when that
                                        // alert is dismissed.
                                        if (!manager.tryShowLimitedAccessAlert(activity1, "facebook", false, new FLDialogAdapter() {
                                            @Override
                                            public final void onDismiss(DialogFragment dialog) {
                                                completeSignIn(activity1);
                                            }
                                        })) {
                                            completeSignIn(activity1);
                                        }
                                    } else {
                                        // we're trying to sign in, but somehow don't have any sections.  just cancel this activity.
                                        if (fragment.finishOnComplete) {
                                            activity1.finish();
                                        }
                                    }
                                }
                            });
                        }

                        // Opens the stored section when asked to, then either finishes the
                        // activity or, in modes that keep it open such as relogin, only dismisses
                        // the "loading" dialog.
                        void completeSignIn(FlipboardActivity activity1) {
                            if (fragment.startSectionAfterSuccess) {
                                ActivityUtil.INSTANCE.openSection(activity1, fragment.section, "serviceSignIn");
                            }
                            if (fragment.finishOnComplete) {
                                activity1.finish();
                            } else {
                                DialogHandler.dismissDialog(activity1, "loading");
                            }
                        }
                    });
                } else {
                    // A response with success false shows the server's error message, or the
                    // generic login message when the server sent none.
                    FlipboardActivity activity = (FlipboardActivity) getActivity();
                    if (activity == null || !activity.isActive()) {
                        return;
                    }

                    DialogHandler.dismissDialog(activity, "loading");
                    String errormessage = r.errormessage;
                    if (errormessage == null) {
                        errormessage = activity.getString(R.string.generic_login_err_msg);
                    }
                    DialogHandler.showErrorDialog(activity, null, errormessage, false);
                }
            }

            @Override
            public final void notifyFailure(String errorId) {
                loginInProgress.set(false);
                DialogHandler.dismissDialog((FlipboardActivity) getActivity(), "loading");
                // Error id "418" gets its own dialog; every other id gets the generic login title
                // and message.
                if (errorId.equals("418")) {
                    DialogHandler.showError418Dialog((FlipboardActivity) getActivity());
                } else {
                    FlipboardActivity activity = (FlipboardActivity) getActivity();
                    if (activity == null || !activity.isActive()) {
                        return;
                    }

                    String errorMessage = activity.getString(R.string.generic_login_err_msg);
                    String errorTitle = activity.getString(R.string.generic_login_err_title);
                    DialogHandler.showErrorDialog(activity, errorTitle, errorMessage, true);
                }
            }
        };
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passing the result on lets the SDK read the login result and call onSuccess, onCancel or
        // onError on this fragment.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }
}
