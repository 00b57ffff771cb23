package flipboard.service;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import flipboard.model.WeChatAccessTokenResponse;
import rx.Observable;
import rx.Subscriber;
import rx.subjects.PublishSubject;

/**
 * Sign-in and sharing through WeChat. The flavour's manager (ChinaWeChatManager) talks to the
 * WeChat SDK; the authorization codes WeChat sends back (WeChatEntryActivity) arrive on
 * tokenRequests and are exchanged here for access tokens.
 */
public abstract class WeChatServiceManager {
    public static final String APP_ID = "YOUR_WECHAT_APP_ID";
    public static final String APP_SECRET = "YOUR_WECHAT_APP_SECRET";

    /** WeChat's scenes: a chat (session) or the moments timeline. */
    public static final int WECHAT_SCENESESSION = 0;
    public static final int WECHAT_SCENETIMELINE = 1;
    public static final Integer SCENE_SESSION = WECHAT_SCENESESSION;
    public static final Integer SCENE_TIMELINE = WECHAT_SCENETIMELINE;
    /** The share-sheet flags of the two scenes. */
    public static final Integer flagSession = WECHAT_SCENESESSION;
    public static final Integer flagTimeline = WECHAT_SCENETIMELINE;

    /** Authorization codes WeChat returned for sign-in, sign-up or account binding. */
    public static final PublishSubject<String> tokenRequests = PublishSubject.create();

    private final Context context;

    public WeChatServiceManager(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    /** True when WeChat is installed and its API can be used. */
    public abstract boolean isAvailable();

    /** Asks WeChat to authorize the app (the code comes back on tokenRequests). */
    public abstract void authorize();

    /** Shares a link (bundle extras) with its image to the given scene. */
    public abstract void sendRequest(Bundle bundle, String imageUrl, int scene);

    /** Shares a text link (bundle extras) with its image to the given scene. */
    public abstract void sendResponse(Bundle bundle, String imageUrl, int scene);

    public abstract void shareViewToSession(View view);

    public abstract void shareViewToTimeline(View view);

    public abstract void shareBitmapToSession(Bitmap bitmap);

    public abstract void shareBitmapToTimeline(Bitmap bitmap);

    public abstract void onDestroy();

    public boolean isWeChatInstalled() {
        return isAvailable();
    }

    public boolean isAppInstalled() {
        return isAvailable();
    }

    public void login() {
        authorize();
    }

    public void requestAuth() {
        authorize();
    }

    /** Shares an item's link bundle to the scene weChatFormat. */
    public void share(Bundle data, String imageUrl, int weChatFormat) {
        sendRequest(data, imageUrl, weChatFormat);
    }

    /** Shares a rendered view (the card with its mini-program code) as an image to the timeline. */
    public void shareImage(View view) {
        shareViewToTimeline(view);
    }

    /** Shares a rendered view (the mini-program card) with its title and link to a chat. */
    public void shareMiniProgram(View view, String title, String url) {
        shareViewToSession(view);
    }

    /** Each authorization code exchanged for an access token (failed exchanges end the stream with an error). */
    public static Observable<WeChatAccessTokenResponse> fetchAccessToken() {
        return tokenRequests.flatMap(code -> Observable.create((Subscriber<? super WeChatAccessTokenResponse> subscriber) ->
                FlipboardManager.instance.getFlap().requestWeChatAccessToken(APP_ID, APP_SECRET, code, new Flap.TypedResultObserver<WeChatAccessTokenResponse>() {
                    @Override
                    public void notifySuccess(WeChatAccessTokenResponse results) {
                        subscriber.onNext(results);
                        subscriber.onCompleted();
                    }

                    @Override
                    public void notifyFailure(String message) {
                        subscriber.onError(new FlapException(message));
                    }
                })));
    }

    public static Observable<WeChatAccessTokenResponse> observeAccessToken() {
        return fetchAccessToken();
    }

    public static Observable<WeChatAccessTokenResponse> loginObservable() {
        return fetchAccessToken();
    }

    public String getAuthToken(WeChatAccessTokenResponse response) {
        return toSSOToken(response);
    }

    /** The token in the form the Flap server's SSO login takes: access token and open id. */
    public static String toSSOToken(WeChatAccessTokenResponse response) {
        return response.access_token + ":" + response.openid;
    }
}
