/*
 * Signs users in, links services to accounts and creates Flipboard accounts through
 * FlipboardManager, reporting each outcome to a LoginResultListener on the main thread.
 * signInWithService sends a token to either the SSO connect or the SSO login call, and on a
 * successful UserInfo it logs that user in before reporting success. createFlipboardAccount and
 * loginWithSwitcharoo pass observers to FlipboardManager that turn its messages into the same
 * listener calls. After a successful token sign-in or account creation, a task on the shared timer
 * registers the user's sections with RegularUserFlow.
 */
package flipboard.util;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import flipboard.model.UserInfo;
import flipboard.service.Flap;
import flipboard.service.FlipboardManager;
import flipboard.service.RegularUserFlow;
import flipboard.toolbox.Observer;

import java.util.TimerTask;

public class AccountHelper {

	/**
	 * Receives the result of a sign-in, link or account creation; notifyLoginSucceeded and
	 * notifyLoginFailed deliver both calls on the main thread.
	 */
	public interface LoginResultListener {
		/**
		 * @param method   {@link flipboard.util.AccountHelper.SignInMethod} used to sign in or sign up
		 * @param hasToc   True if the user already has a table of contents
		 */
		void onLoginSucceeded(SignInMethod method, boolean hasToc);

		/**
		 * @param loginErrorMessage   Login Error message
		 */
		void onLoginFailed(@Nullable String loginErrorMessage);
	}

	/**
	 * Run on the main thread when loginService reports a SWITCHAROO message; the listener gets no
	 * call for that message.
	 */
	public interface SwitcharooHandler {
		void handle();
	}

	/**
	 * parseSignInMethod returns every value except flipboard and publisher; flipboard is set
	 * directly by the sign-in paths in this class.
	 */
	public enum SignInMethod {
		flipboard, facebook, facebookaccountkit, google, samsung, twitter, wechat, weibo, qzone, mobile, publisher
	}

	/**
	 * Reuses the token path: the user id is passed as the service name and the credential as the
	 * token, so a null or empty credential fails at once with a null message.
	 */
	public static void signInWithPassword(String userid, @Nullable String credential, boolean bindAccount, @NonNull final LoginResultListener listener) {
		signInWithService(userid, credential, null, bindAccount, listener);
	}

	public static void signInWithService(String service, @Nullable String accessToken, String accessTokenSecret, final boolean bindAccount, @NonNull final LoginResultListener listener) {
		// No request is sent without a token; the listener gets a failure with a null message.
		if (TextUtils.isEmpty(accessToken)) {
			notifyLoginFailed(listener, null);
			return;
		}

		Flap.TypedResultObserver<UserInfo> typedResultObserver = new Flap.TypedResultObserver<UserInfo>() {
			@Override
			public void notifySuccess(final UserInfo userInfo) {
				// A response counts as success only when it is non-null and its success flag is
				// set; otherwise its errormessage, or null, is passed to the listener.
				if (userInfo != null && userInfo.success) {
					FlipboardManager.instance.loginWithUserInfo(userInfo, new Observer<FlipboardManager, FlipboardManager.LoginMessage, Object>() {
						@Override
						public void onChanged(FlipboardManager flipboardManager, FlipboardManager.LoginMessage msg, Object arg) {
							// Only a linking sign-in marks the first launch as complete.
							if (bindAccount) {
								FlipboardManager.instance.completeFirstLaunch();
							}

							// A name that parseSignInMethod does not list, such as the user id of a
							// password sign-in, is reported as a flipboard sign-in.
							SignInMethod method;
							try {
								method = parseSignInMethod(service);
							} catch (IllegalArgumentException e) {
								method = SignInMethod.flipboard;
							}
							// hasToc comes from the SSO response, and msg is never checked, so any
							// message that loginWithUserInfo delivers here is reported as a
							// success.
							notifyLoginSucceeded(listener, method, userInfo.hasToc);
							TimerTask task = new TimerTask() {
								@Override
								public void run() {
									RegularUserFlow.instance.registerUserSections();
								}
							};
							// Runs section registration on the shared timer's thread after 1 ms
							// instead of inside this login callback.
							FlipboardManager.instance.sharedTimer.schedule(task, 1);
						}
					});
				} else {
					notifyLoginFailed(listener, (userInfo == null ? null : userInfo.errormessage));
				}
			}

			@Override
			public void notifyFailure(String errorMessage) {
				notifyLoginFailed(listener, errorMessage);
			}
		};

		// bindAccount chooses the call, and both calls share the same result observer.
		if (bindAccount) {
			FlipboardManager.instance.connectWithSsoToken(service, accessToken, null, typedResultObserver);
		} else {
			FlipboardManager.instance.loginWithSsoToken(service, accessToken, null, typedResultObserver);
		}
	}

	/**
	 * "googleplus" maps to google. Any unlisted name, including "flipboard" and "publisher",
	 * throws IllegalArgumentException, and a null name throws NullPointerException from the string
	 * switch.
	 */
	public static SignInMethod parseSignInMethod(String service) {
		switch (service) {
		case "facebook":
			return SignInMethod.facebook;
		case "facebookaccountkit":
			return SignInMethod.facebookaccountkit;
		case "twitter":
			return SignInMethod.twitter;
		case "googleplus":
			return SignInMethod.google;
		case "samsung":
			return SignInMethod.samsung;
		case "wechat":
			return SignInMethod.wechat;
		case "weibo":
			return SignInMethod.weibo;
		case "qzone":
			return SignInMethod.qzone;
		case "mobile":
			return SignInMethod.mobile;
		default:
			throw new IllegalArgumentException("Service " + service + " not supported!");
		}
	}

	/**
	 * Account creation is always reported as a flipboard sign-in; createAccount takes the username
	 * before the email.
	 */
	public static void createFlipboardAccount(String email, String username, String password, final LoginResultListener listener) {
		Observer<FlipboardManager, FlipboardManager.CreateAccountMessage, Object> observer = new Observer<FlipboardManager, FlipboardManager.CreateAccountMessage, Object>() {
			@SuppressWarnings("fallthrough")
			@Override
			public void onChanged(FlipboardManager manager, FlipboardManager.CreateAccountMessage type, Object arg) {
				switch (type) {
				case SUCCEEDED:
					// On SUCCEEDED the arg is a UserInfo that supplies hasToc; on the failure
					// messages the arg is cast to String and used as the error text.
					notifyLoginSucceeded(listener, (SignInMethod.flipboard), ((UserInfo) arg).hasToc);
					TimerTask task = new TimerTask() {
						@Override
						public void run() {
							RegularUserFlow.instance.registerUserSections();
						}
					};
					FlipboardManager.instance.sharedTimer.schedule(task, 1);
					break;

				// Both failure messages share one branch through the stacked case labels.
				case FAILED_WITH_MESSAGE:
				case FAILED:
					notifyLoginFailed(listener, (String) arg);
					break;

				default:
					// nothing to report for other messages
					break;
				}
			}
		};

		FlipboardManager.instance.createAccount(username, email, password, null, "flipboard", observer);
	}

	/**
	 * Password login whose outcome can be diverted by a SWITCHAROO message; bindAccount is passed
	 * straight to loginService.
	 */
	public static void loginWithSwitcharoo(String userId, String password, boolean bindAccount,
	                                       final LoginResultListener listener, @Nullable final SwitcharooHandler switcharooHandler) {
		Observer<FlipboardManager, FlipboardManager.LoginMessage, Object> observer = new Observer<FlipboardManager, FlipboardManager.LoginMessage, Object>() {
			@SuppressWarnings("fallthrough")
			@Override
			public void onChanged(FlipboardManager flipboardManager, FlipboardManager.LoginMessage msg, Object arg) {
				switch (msg) {
				case SUCCEEDED:
					FlipboardManager.instance.completeFirstLaunch();
					// hasToc is always reported as true here instead of being read from a
					// response.
					notifyLoginSucceeded(listener, SignInMethod.flipboard, true);
					break;

				case FAILED:
					notifyLoginFailed(listener, (String) arg);
					break;

				case SWITCHAROO:
					FlipboardManager.instance.runOnMainThread(new Runnable() {
						@Override
						public void run() {
							// With a null handler a SWITCHAROO message has no visible effect.
							if (switcharooHandler != null) {
								switcharooHandler.handle();
							}
						}
					});
					break;

				default:
					break;
				}
			}
		};
		FlipboardManager.instance.loginService(userId, password, bindAccount, observer);
	}

	// Switching back to main thread because UI related job should always be done on the main thread.
	public static void notifyLoginFailed(final LoginResultListener listener, final String message) {
		FlipboardManager.instance.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				listener.onLoginFailed(message);
			}
		});
	}

	// Switching back to main thread because UI related job should always be done on the main thread.
	public static void notifyLoginSucceeded(final LoginResultListener listener, final SignInMethod method, final boolean hasToc) {
		FlipboardManager.instance.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				listener.onLoginSucceeded(method, hasToc);
			}
		});
	}
}
