package flipboard.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

import flipboard.model.FeedItem;
import rx.Observable;
import rx.subjects.PublishSubject;

/**
 * Sign-in and sharing through Weibo. Sharing hands the text to the Weibo app; sign-in waits for
 * the authorization result that the Weibo app returns to the calling activity.
 */
public class WeiboServiceManager {
    public static final String WEIBO_PACKAGE = "com.sina.weibo";
    /** Request code of the authorization activity result. */
    public static final int REQUEST_CODE_SSO_AUTH = 32973;

    public static final WeiboServiceManager instance = new WeiboServiceManager();

    public static WeiboServiceManager getInstance() {
        return instance;
    }

    private Context context;
    /** The pending authorization, if any; cleared when the sign-in screen goes away. */
    public PublishSubject<Oauth2AccessToken> ssoHandler;

    public void setContext(Context context) {
        this.context = context;
    }

    public void setActivity(Activity activity) {
        setContext(activity);
    }

    public void setupSdk(Context context) {
        setContext(context);
    }

    public void init(Context context) {
        setContext(context);
    }

    public void initialize(Context context) {
        setContext(context);
    }

    public void prepare(Context context) {
        setContext(context);
    }

    /** Starts Weibo's authorization; the token arrives once the result is handed to onActivityResult. */
    public Observable<Oauth2AccessToken> authorize(Activity activity) {
        setContext(activity);
        ssoHandler = PublishSubject.create();
        Intent intent = new Intent("com.sina.weibo.remotessoservice");
        intent.setPackage(WEIBO_PACKAGE);
        try {
            activity.startActivityForResult(intent, REQUEST_CODE_SSO_AUTH);
        } catch (Exception e) {
            ssoHandler = null;
            return Observable.error(e);
        }
        return ssoHandler;
    }

    public Observable<Oauth2AccessToken> authorize2(Activity activity) {
        return authorize(activity);
    }

    public Observable<Oauth2AccessToken> login(Activity activity) {
        return authorize(activity);
    }

    public boolean canHandleResult(int requestCode, int resultCode) {
        return requestCode == REQUEST_CODE_SSO_AUTH && ssoHandler != null;
    }

    public boolean canHandleResult(int resultCode) {
        return ssoHandler != null;
    }

    public boolean isSsoResultOk(int requestCode, int resultCode) {
        return canHandleResult(requestCode, resultCode) && resultCode == Activity.RESULT_OK;
    }

    /** Reads the token from Weibo's result and completes the pending authorization. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        PublishSubject<Oauth2AccessToken> handler = ssoHandler;
        if (handler == null) {
            return;
        }
        ssoHandler = null;
        if (resultCode == Activity.RESULT_OK && data != null && data.getExtras() != null) {
            Oauth2AccessToken token = Oauth2AccessToken.parseAccessToken(data.getExtras());
            if (token != null && token.isSessionValid()) {
                handler.onNext(token);
                handler.onCompleted();
                return;
            }
        }
        handler.onError(new FlapException("Weibo authorization failed"));
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        onActivityResult(requestCode, resultCode, data);
    }

    public void onAuthorizeResult(int requestCode, int resultCode, Intent data) {
        onActivityResult(requestCode, resultCode, data);
    }

    public void release() {
        ssoHandler = null;
        context = null;
    }

    public void clearSsoHandler() {
        ssoHandler = null;
    }

    /** The token in the form the Flap server's SSO login takes: access token and user id. */
    public String toSSOToken(Oauth2AccessToken token) {
        return token.getToken() + ":" + token.getUid();
    }

    public String getAuthToken(Oauth2AccessToken token) {
        return toSSOToken(token);
    }

    public String formatAccessToken(Oauth2AccessToken token) {
        return toSSOToken(token);
    }

    /** Hands a text and link to the Weibo app's share screen. */
    public void shareText(String title, String url, boolean newTask) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.setPackage(WEIBO_PACKAGE);
        intent.putExtra(Intent.EXTRA_TEXT, (title != null ? title + " " : "") + (url != null ? url : ""));
        if (newTask || !(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            // Weibo is not installed
        }
    }

    public void shareItem(FeedItem item, boolean newTask) {
        shareText(item.getTitle(), item.getSharingURL(item.getItemActivityId()), newTask);
    }

    public void share(FeedItem item, boolean newTask) {
        shareItem(item, newTask);
    }
}
