/*
 * Drives the flip sheet: it builds a FlipUIView, listens to its magazine grid and turns a
 * selection into a compose request sent through FlapClient. A selection arrives through
 * onMagazineSelected (anonymous users get an account prompt instead) or
 * onCreateNewMagazineSelected. When the item is a local image, both paths first run uploadImage,
 * store the returned URL in sourceUrl, clear needsImageUpload and call themselves again. flip then
 * either creates a dummy magazine through createMagazineAndFlip or calls flipIntoMagazine
 * directly, which builds the target list and hands it to postFlip. sourceUrl and needsImageUpload
 * are the mutable state these paths share.
 */
package flipboard.gui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bytedance.applog.tracker.Tracker;

import flipboard.activities.FlipboardActivity;
import flipboard.app.FlipboardApplication;
import flipboard.cn.R;
import flipboard.gui.section.component.MagazineGridComponent;
import flipboard.io.NetworkManager;
import flipboard.json.JsonSerializationWrapper;
import flipboard.model.AdNativeImpressionValues;
import flipboard.model.FeedItem;
import flipboard.model.FlapObjectResult;
import flipboard.model.Magazine;
import flipboard.model.MentionLink;
import flipboard.service.FLAdManager;
import flipboard.service.Flap;
import flipboard.service.FlapClient;
import flipboard.service.FlapException;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.toolbox.JavaUtil;
import flipboard.toolbox.rx.BindTransformer;
import flipboard.toolbox.rx.ObserverAdapter;
import flipboard.util.ActivityUtil;
import flipboard.util.ImageToUpload;
import flipboard.util.share.ShareHelper;
import flipboard.util.share.SocialHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * A wrapper around business logic of page flipping to handle:
 * - magazine selection
 * - image upload, if needed
 * - flip execution
 */
public class FlipUIController implements MagazineGridComponent.OnMagazineSelectedListener {

    public interface OnFlipFinishedListener {
        void onFlipFinished();
    }

    public interface OnBeganEditingCaptionListener {
        void onBeganEditingCaption();
    }

    public final Section section;
    public final FeedItem feedItem;
    public final String title;
    public final FlipUIView flipUIView;
    public final FlipboardActivity activity;
    /**
     * Called by flip once the flip is started, and by the create-magazine result callback after a
     * successful flip into the new magazine.
     */
    public OnFlipFinishedListener flipFinishedListener;
    /**
     * Starts as the item's source URL and is replaced with the uploaded image's URL once
     * uploadImage succeeds.
     */
    public String sourceUrl;
    public boolean needsImageUpload;
    /**
     * May stay null; both commentary listeners check it before calling.
     */
    public OnBeganEditingCaptionListener beganEditingCaptionListener;

    public FlipUIController(@NonNull FlipboardActivity activity, @Nullable Section section, @NonNull FeedItem feedItem, @Nullable String commentary, String title,
                            @NonNull OnFlipFinishedListener flipFinishedListener) {
        this.flipUIView = new FlipUIView(activity);
        this.activity = activity;
        this.section = section;
        this.feedItem = feedItem;
        this.title = title;
        // The caption field starts with any commentary passed in, so a null commentary leaves it
        // empty.
        flipUIView.commentary.setText(commentary);
        flipUIView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        this.flipFinishedListener = flipFinishedListener;
        sourceUrl = feedItem.getSourceURL();
        needsImageUpload = feedItem.isImage() &&
                !URLUtil.isNetworkUrl(sourceUrl);
        // Routes grid taps to onMagazineSelected and onCreateNewMagazineSelected on this
        // controller.
        flipUIView.gridComponent.setSelectionListener(this);

        flipUIView.commentary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(@NonNull View view) {
                // Reports the click to the applog Tracker before the listener runs.
                Tracker.onClick(view);
                if (beganEditingCaptionListener != null) {
                    beganEditingCaptionListener.onBeganEditingCaption();
                }
            }
        });

        flipUIView.commentary.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Tracker.onFocusChange(v, hasFocus);
                // Both a click and gaining focus signal the start of editing, so one edit can
                // notify the listener more than once.
                if (beganEditingCaptionListener != null && hasFocus) {
                    beganEditingCaptionListener.onBeganEditingCaption();
                }
            }
        });
    }

    public void flipIntoMagazine(final Magazine magazine) {
        // Mentions and the stripped text are read before any network work, so later edits to the
        // field do not change this flip.
        final List<MentionLink> mentions = flipUIView.commentary.getMentions();
        final String commentary = flipUIView.commentary.getStrippedText();

        List<String> serviceList = new ArrayList<String>();
        // Social targets are added only when the caption has text: an empty caption with the
        // Twitter toggle on still flips only into the magazine.
        if (flipUIView.commentary.length() > 0) {
            if (flipUIView.twitterShareToggle.isChecked()) {
                serviceList.add("twitter");
            }
            if (flipUIView.facebookShareToggle.isChecked()) {
                serviceList.add("facebook");
            }
        }

        AdNativeImpressionValues adMetricValues = feedItem.getAdMetricValues();
        if (adMetricValues != null) {
            // Items carrying ad metric values log their flip metric at once, whatever the outcome
            // of the compose.
            FLAdManager.logMetricNow(adMetricValues.flip);
        }
        // flip
        final String sectionId = section == null ? null : section.getSectionId();
        List<String> targetsList = new ArrayList<String>();
        // The magazine target always comes first, followed by any services, e.g. [magazineTarget,
        // "twitter", "facebook"].
        targetsList.add(magazine.magazineTarget);
        targetsList.addAll(serviceList);
        postFlip(commentary, magazine, sourceUrl, sectionId, targetsList, mentions);
        // The success toast is shown as soon as the request is started; a later failure shows its
        // own toast from postFlip.
        FLToast.showSuccessToast(activity, String.format(activity.getString(R.string.flipped_into_format), magazine.title));
    }

    /**
     * Static, so it needs no controller: it sends the compose request on the io scheduler, turns
     * an unsuccessful result into an error and reports errors on the main thread.
     */
    public static void postFlip(final String commentary, final Magazine magazine, final String sourceUrl, final String sectionId, List<String> targetsList, List<MentionLink> mentions) {
        FlapClient.getNetwork().compose(commentary, magazine.service, sourceUrl, sectionId, targetsList, mentions)
                .subscribeOn(Schedulers.io())
                .map(new Func1<FlapObjectResult<String>, String>() {
                    @Override
                    public String call(FlapObjectResult<String> stringFlapObjectResult) {
                        // A result with success false is thrown as an exception so that it reaches
                        // onError below instead of onNext.
                        if (stringFlapObjectResult.success) {
                            FlipboardManager manager = FlipboardManager.instance;
                            // The user's local copy of the target magazine, if any, is found by
                            // the magazine's remoteid.
                            Section magazineSection = manager.getUser().findSectionById(magazine.remoteid);
                            if (magazineSection != null) {
                                // do a sync of magazine section.
                                magazineSection.lastUpdateTime = 0;
                            }
                            return stringFlapObjectResult.result;
                        } else {
                            throw new RuntimeException("Flap returned false");
                        }
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ObserverAdapter<String>() {
                    @Override
                    public void onError(Throwable e) {
                        // The application context is used, so the failure toast does not depend on
                        // any activity.
                        Context context = FlipboardApplication.instance;
                        // The message is chosen when the error arrives: offline if the network
                        // cannot be used then, generic otherwise.
                        String error = !NetworkManager.instance.canUseNetwork() ?
                                context.getString(R.string.flip_error_offline) :
                                context.getString(R.string.flip_error_generic);
                        new FLToast(context).showFailure(error);
                    }
                });
    }

    public void flip(final Magazine magazine) {
        if (needsImageUpload) {
            // The upload subscription is tied to flipUIView and to the activity lifecycle through
            // the two compose steps.
            uploadImage(sourceUrl).compose(BindTransformer.<String>bindView(flipUIView)).compose(activity.getLifecycleBinder().<String>bindToLifecycle()).subscribe(new ObserverAdapter<String>() {
                @Override
                public void onNext(String newSourceUrl) {
                    FlipUIController.this.sourceUrl = newSourceUrl;
                    needsImageUpload = false;
                    // needsImageUpload is now false, so this second call takes the flip branch
                    // with the uploaded URL.
                    flip(magazine);
                }

                @Override
                public void onError(Throwable e) {
                    // A failed upload or a denied permission ends here: nothing is flipped and the
                    // finish listener is not called.
                    FLToast.showFailureToast(activity, activity.getResources().getString(R.string.flip_error_generic));
                }
            });
        } else {
            // A dummy magazine must first be created on the server before anything can be flipped
            // into it.
            if (magazine.isDummyMagazine) {
                createMagazineAndFlip(magazine);
            } else {
                this.flipIntoMagazine(magazine);
            }
            // The finish callback is posted right after the flip or the creation is started; it
            // does not wait for the network result.
            FlipboardManager.instance.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    flipFinishedListener.onFlipFinished();
                }
            });
        }
    }

    @Override
    public void onCreateNewMagazineSelected() {
        // Same upload-then-retry pattern as flip, so the create-magazine screen receives a network
        // URL for the image.
        if (needsImageUpload) {
            uploadImage(sourceUrl)
                    .compose(BindTransformer.<String>bindView(flipUIView))
                    .compose(activity.getLifecycleBinder().<String>bindToLifecycle())
                    .subscribe(new ObserverAdapter<String>() {
                        @Override
                        public void onNext(String newSourceUrl) {
                            FlipUIController.this.sourceUrl = newSourceUrl;
                            needsImageUpload = false;
                            onCreateNewMagazineSelected();
                        }

                        @Override
                        public void onError(Throwable e) {
                            FLToast.showFailureToast(activity, activity.getResources().getString(R.string.flip_error_generic));
                        }
                    });
        } else {
            String imageJson = null;
            String image = null;
            // Exactly one of imageJson and image is non-null: the item's image object as JSON when
            // it has one, otherwise the source URL.
            if (feedItem.getImage() != null) {
                imageJson = JsonSerializationWrapper.toJsonString(feedItem.getImage());
            } else {
                image = sourceUrl;
            }
            ActivityUtil.INSTANCE.openCreateMagazine(activity, title, false, imageJson, image, 2732, new FlipboardActivity.ActivityResultListener() {
                @Override
                public void onResult(int requestCode, int resultCode, Intent data) {
                    // A cancelled result, missing data, or no magazine matching the returned id
                    // flips nothing and leaves the finish listener uncalled.
                    if (resultCode == Activity.RESULT_OK && data != null) {
                        List<Magazine> magazines = FlipboardManager.instance.getUser().getMagazines();
                        for (Magazine magazine : magazines) {
                            // Matches the new magazine by its remoteid against the id the
                            // create-magazine screen returned, and stops at the first match.
                            if (magazine.remoteid.equals(data.getStringExtra("extra_created_magazine_id"))) {
                                FlipUIController.this.flipIntoMagazine(magazine);
                                flipFinishedListener.onFlipFinished();
                                return;
                            }
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onMagazineSelected(Magazine selected) {
        // Anonymous users cannot flip; they are shown the create-account dialog and no flip is
        // made.
        if (FlipboardManager.instance.getUser().isAnonymous()) {
            SocialHelper.showCreateAccountDialog(activity, false, false, "magazine_create");
        } else {
            flip(selected);
        }
    }

    /**
     * The host attaches this view; the constructor gave it MATCH_PARENT FrameLayout params.
     */
    public View getView() {
        return flipUIView;
    }

    public void setOnBeganEditingCaptionListener(OnBeganEditingCaptionListener listener) {
        this.beganEditingCaptionListener = listener;
    }

    /**
     * Asks FlipboardManager to create a magazine with the dummy's title and visibility, then flips
     * into the created magazine on success.
     */
    public final void createMagazineAndFlip(final Magazine magazine) {
        final FlipboardManager manager = FlipboardManager.instance;
        Flap.TypedResultObserver<Map<String, Object>> resultObserver = new Flap.TypedResultObserver<Map<String, Object>>() {
            @Override
            public void notifySuccess(Map<String, Object> result) {
                // The created magazine is read from the "magazine" entry of the response; when
                // that entry is missing or cannot be parsed, nothing is flipped and no toast is
                // shown.
                Map<String, Object> magazineMap = JavaUtil.getMap(result, "magazine");
                if (magazineMap != null) {
                    // Round-trips the map through JSON to get a typed Magazine.
                    final Magazine createdMagazine = JsonSerializationWrapper.readFromString(JsonSerializationWrapper.toJsonString(magazineMap), Magazine.class);
                    if (createdMagazine != null) {
                        // Added to the user before flipping, so the user's magazine list already
                        // holds it.
                        manager.getUser().addMagazine(createdMagazine);
                        manager.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                flipIntoMagazine(createdMagazine);
                            }
                        });
                    }
                }
            }

            @Override
            public void notifyFailure(String errorMessage) {
                manager.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        String errorMessage;
                        // The toast text is chosen here on the main thread: offline when the
                        // network cannot be used, generic otherwise.
                        if (!NetworkManager.instance.canUseNetwork()) {
                            errorMessage = activity.getString(R.string.flip_error_offline);
                        } else {
                            errorMessage = activity.getString(R.string.flip_error_generic);
                        }
                        activity.getToast().showFailure(errorMessage);
                    }
                });
            }
        };
        Map<?, ?> link = magazine.link;
        String linkString = null;
        if (link != null) {
            linkString = JsonSerializationWrapper.toJsonString(link);
        }
        // The magazine link map is sent as its JSON form, or null when absent.
        manager.createMagazine(manager.getUser(), magazine.title, null, magazine.magazineVisibility, null, linkString, resultObserver);
    }

    /**
     * Emits the network URL of the uploaded image: it requests storage read permission, copies the
     * image to a local file, refreshes the account tokens, then uploads through FlapClient.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public final Observable<String> uploadImage(final String url) {
        return activity.requestPermission("android.permission.READ_EXTERNAL_STORAGE")
                .flatMap(new Func1<Boolean, Observable<ImageToUpload>>() {
                    @Override
                    public Observable<ImageToUpload> call(Boolean granted) {
                        // A denied permission falls through to the throw below; inside flatMap
                        // that becomes an onError for the subscriber.
                        if (granted) {
                            return Observable.create(new Observable.OnSubscribe<ImageToUpload>() {
                                @Override
                                public void call(final Subscriber<? super ImageToUpload> subscriber) {
                                    // Resolves the URL to a local file path for upload; it runs on
                                    // whatever thread subscribes.
                                    final String filePath = ShareHelper.loadImageForShare(activity, url);
                                    final FlipboardManager manager = FlipboardManager.instance;
                                    subscriber.onStart();
                                    // The "result" string of the token refresh is sent with the
                                    // file path; a refresh failure arrives as a FlapException in
                                    // onError.
                                    manager.refreshAccountTokens(new Flap.TypedResultObserver<Map<String, Object>>() {
                                        @Override
                                        public void notifySuccess(Map<String, Object> result) {
                                            subscriber.onNext(new ImageToUpload(JavaUtil.getString(result, "result", null), filePath));
                                        }

                                        @Override
                                        public void notifyFailure(String errorMessage) {
                                            subscriber.onError(new FlapException(errorMessage));
                                        }
                                    });
                                }
                            });
                        }
                        throw new RuntimeException("User denied permission!");
                    }
                })
                .flatMap(new Func1<ImageToUpload, Observable<String>>() {
                    @Override
                    public Observable<String> call(ImageToUpload imageToUpload) {
                        // Turns each ImageToUpload into the upload request, whose emitted string
                        // becomes the new sourceUrl in flip or onCreateNewMagazineSelected.
                        return FlapClient.uploadImage(imageToUpload);
                    }
                });
    }
}
