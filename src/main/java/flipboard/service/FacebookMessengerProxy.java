/*
 * Sits between Facebook Messenger and the app for the Messenger reply flow. When launched with
 * Messenger's PICK intent and thread category, onCreate either reopens shared content by
 * lengthening the short URL in the metadata, or starts LaunchActivity. It then records itself as
 * activeInstance. shareToMessenger uses that instance to render an item image, attach a short URL,
 * send it to Messenger and finish. The activity also closes when the app is backgrounded or
 * resumed a second time, and onDestroy resets the statics.
 */
package flipboard.service;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.facebook.messenger.MessengerUtils;
import com.facebook.messenger.ShareToMessengerParams;
import com.facebook.messenger.ShareToMessengerParamsBuilder;

import flipboard.activities.FlipboardActivity;
import flipboard.activities.LaunchActivity;
import flipboard.gui.FLToast;
import flipboard.json.JsonSerializationWrapper;
import flipboard.model.FeedItem;
import flipboard.model.LengthenURLResponse;
import flipboard.sharepackages.SharePackage;
import flipboard.sharepackages.SharePackageHelper;
import flipboard.toolbox.AppStateHelper;
import flipboard.toolbox.Observer;
import flipboard.toolbox.rx.ObserverAdapter;
import flipboard.util.FlipItUtil;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class FacebookMessengerProxy extends FlipboardActivity implements Observer {
    /**
     * True while a Messenger-launched instance exists. Set in onCreate and reset in onDestroy.
     */
    public static boolean launchedFromMessenger;
    /**
     * Set only for Messenger launches, so shareToMessenger does nothing when the proxy was opened
     * another way or is already destroyed.
     */
    private static FacebookMessengerProxy activeInstance;
    /**
     * Counts onResume calls so a return to this screen can be detected.
     */
    private int resumeCount;

    @Override
    public final void onChanged(Object source, Object message, Object data) {
        // Any app-state message other than BACKGROUNDED is ignored.
        if ((AppStateHelper.Message) message == AppStateHelper.Message.BACKGROUNDED) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if ("android.intent.action.PICK".equals(intent.getAction()) && intent.hasCategory("com.facebook.orca.category.PLATFORM_THREAD_20150314")) {
            launchedFromMessenger = true;
            // Messenger returns the JSON metadata that shareToMessenger wrote, and it is parsed
            // back into a SharePackage.
            SharePackage sp = JsonSerializationWrapper.readFromString(MessengerUtils.getMessengerThreadParamsForIntent(intent).metadata, SharePackage.class);
            if (sp != null && sp.sourceURL != null) {
                // The URL is lengthened on an io thread and the result is handled on the main
                // thread. There it opens the target with fb_messenger as the source.
                FlapClient.lengthenUrl(sp.shortURL).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new ObserverAdapter() {
                    @Override
                    public final void onNext(Object obj) {
                        LengthenURLResponse response = (LengthenURLResponse) obj;
                        if (FlipItUtil.isValidLengthenResponse(response)) {
                            LengthenURLResponse.Result result = response.result;

                            FlipItUtil.openLengthenedUrl(FacebookMessengerProxy.this, result, "fb_messenger", null);
                        } else {
                            // An invalid response takes the same onError path, so the user sees
                            // the toast and the proxy closes.
                            onError(new FlapException());
                        }
                    }

                    @Override
                    public final void onError(Throwable th) {
                        FLToast toast = new FLToast(FacebookMessengerProxy.this);
                        toast.setText(flipboard.cn.R.string.compose_url_shorten_error);
                        toast.show();
                        FacebookMessengerProxy.this.finish();
                    }
                });
            } else {
                // Without usable metadata, the launch screen is started. CLEAR_TOP removes
                // activities above it if it is already running.
                Intent launchIntent = LaunchActivity.createIntent(this);
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(launchIntent);
            }
            // Recorded here so a later shareToMessenger call can reach this activity.
            activeInstance = this;
        }
        // The observer is added for every launch, Messenger or not, and removed in onDestroy.
        AppStateHelper.getInstance().addObserver(this);
    }

    public static void shareToMessenger(Section section, final FeedItem item) {
        final FacebookMessengerProxy activity = activeInstance;
        if (activity != null) {
            // Steps: render the image, wrap it with the item id and source URL, fill in the short
            // URL, share, then finish the proxy. doOnTerminate makes the finish happen on both
            // completion and error.
            SharePackageHelper.renderPackageImage(activity, section, item, false).map(new Func1() {
                public final Object call(Object obj) {
                    Uri uri = (Uri) obj;
                    SharePackage sp = new SharePackage();
                    sp.imageUri = uri;
                    sp.id = item.getIdString();
                    sp.sourceURL = item.getSourceURL();
                    return sp;
                }
            }).flatMap(SharePackageHelper.sourceUrlAsShortUrlForItem(activity, section, item)).doOnNext(new Action1() {
                public final void call(Object obj) {
                    SharePackage sp = (SharePackage) obj;
                    // The image is shared as image/jpeg. The whole package goes into the metadata
                    // so a reply can reopen it in onCreate.
                    ShareToMessengerParamsBuilder builder = ShareToMessengerParams.newBuilder(sp.imageUri, "image/jpeg");
                    builder.metaData = JsonSerializationWrapper.toJsonString(sp);
                    ShareToMessengerParams params = builder.build();
                    MessengerUtils.shareToMessenger(activity, params);
                }
            }).doOnTerminate(new Action0() {
                public final void call() {
                    activity.finish();
                }
            })
                .subscribe(new ObserverAdapter());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumeCount = resumeCount + 1;
        // The first resume is the normal start and a count of 2 finishes the activity. For
        // example, resume, pause, resume closes it.
        if (resumeCount > 1) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppStateHelper.getInstance().removeObserver(this);
        // Resetting the statics stops later shareToMessenger calls from using a destroyed
        // activity.
        launchedFromMessenger = false;
        activeInstance = null;
    }

    @Override
    public final String getActivityName() {
        return "FacebookMessengerProxy";
    }
}
