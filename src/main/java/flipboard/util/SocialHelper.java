/*
 * Static helpers that run the social actions on feed items: liking, sharing through a bottom-sheet
 * picker or the flip UI, email invites, composing posts, read-later saves, magazine edits, muting
 * and flagging, and follow prompts. Most flows show an FLAlertDialogFragment and continue inside
 * its listener. Login-gated flows launch ServiceLoginActivity with launchForResult and resume only
 * on RESULT_OK. Liking runs toggleLike, then confirmFacebookImplicitShare, then sendLikeRequest;
 * the liked state is set before the server call and reverted if it fails. Share-use counters in
 * the manager's shared preferences, keyed by getShareUsageKey, order the picker, and per-service
 * counters feed shouldShowFollowPrompt.
 */
package flipboard.util;

import android.animation.ArgbEvaluator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.core.content.FileProvider;
import androidx.core.content.res.ResourcesCompat;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.flipboard.bottomsheet.BottomSheetLayout;
import com.flipboard.bottomsheet.OnSheetDismissedListener;
import com.flipboard.bottomsheet.ViewTransformer;
import com.flipboard.bottomsheet.commons.IntentPickerSheetView;

import flipboard.FlavorModule;
import flipboard.activities.ComposeActivity;
import flipboard.activities.FLPreferenceFragment;
import flipboard.activities.FeedActivity;
import flipboard.activities.FlipboardActivity;
import flipboard.activities.LoginActivity;
import flipboard.activities.ReadLaterActivity;
import flipboard.activities.ServiceLoginActivity;
import flipboard.activities.ShareActivity;
import flipboard.app.FlipboardApplication;
import flipboard.app.flipping.FlippingBitmap;
import flipboard.app.flipping.ViewScreenshotCreator;
import flipboard.cn.R;
import flipboard.cn.UserInterestsTracker;
import flipboard.gui.FLPopoverWindow;
import flipboard.gui.FLToast;
import flipboard.gui.FlipUIController;
import flipboard.gui.SocialFormatter;
import flipboard.gui.UrlDrawable;
import flipboard.gui.dialog.FLAlertDialogFragment;
import flipboard.gui.dialog.FLDialogAdapter;
import flipboard.gui.section.ItemDisplayUtil;
import flipboard.gui.section.ItemHidden;
import flipboard.io.NetworkManager;
import flipboard.model.AdNativeImpressionValues;
import flipboard.model.ConfigService;
import flipboard.model.FeedItem;
import flipboard.model.FeedSectionLink;
import flipboard.model.ItemSharedEvent;
import flipboard.model.LikedStateSyncedToServerEvent;
import flipboard.model.UserState;
import flipboard.service.Account;
import flipboard.service.FLAdManager;
import flipboard.service.Flap;
import flipboard.service.FlapClient;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.ServiceReloginObserver;
import flipboard.service.StoreKit;
import flipboard.service.User;
import flipboard.service.WeChatServiceManager;
import flipboard.settings.Facebook;
import flipboard.settings.Settings;
import flipboard.sharepackages.SharePackageHelper;
import flipboard.toolbox.AndroidUtil;
import flipboard.toolbox.Format;
import flipboard.toolbox.JavaUtil;
import flipboard.toolbox.rx.ObserverAdapter;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.usage.UsageHelper;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import rx.schedulers.Schedulers;

/**
 * A bunch of social-graph-related methods
 */
public class SocialHelper {
    /**
     * Logger for this class. The magazine edit callbacks further down log through ShareHelper.log
     * instead.
     */
    public static final Log log = Log.getLog("SocialHelper");
    /**
     * Read once when the class loads. Methods here use both this field and
     * FlipboardManager.instance directly.
     */
    public static final FlipboardManager flipboardManager = FlipboardManager.instance;

    /**
     * Orders picker entries. If either entry has a recorded use, the entry with the higher count
     * comes first, for example 3 uses beats 0. If neither has been used, compose entries (those
     * whose class is ComposeActivity) go first in China builds and last otherwise. Two unused
     * entries of the same kind fall back to label order. The raw Comparator is cast at compare
     * time, so it only accepts ActivityInfo objects.
     */
    private static final Comparator<IntentPickerSheetView.ActivityInfo> activityComparator = new Comparator() {
        private int compareActivities(@NonNull IntentPickerSheetView.ActivityInfo infoA, @NonNull IntentPickerSheetView.ActivityInfo infoB) {

            // Counts come from getShareUsageKey keys and default to 0 for entries that have never
            // been picked. The int is widened to long only for the comparison.
            long aUseCount = FlipboardManager.instance.sharedPreferences.getInt(SocialHelper.getShareUsageKey(infoA), 0);
            long bUseCount = FlipboardManager.instance.sharedPreferences.getInt(SocialHelper.getShareUsageKey(infoB), 0);
            boolean aIsFlipboard = infoA.componentName.getClassName().equals(ComposeActivity.class.getName());
            boolean bIsFlipboard = infoB.componentName.getClassName().equals(ComposeActivity.class.getName());

            // Equal non-zero counts, such as 2 and 2, return 0 here and never reach the label
            // tie-break. The sheet's sort then decides their relative order.
            if (aUseCount > 0 || bUseCount > 0) {
                // once either activity has been used, the more often used one comes first
                return aUseCount > bUseCount ? -1 : (aUseCount < bUseCount ? 1 : 0);
            } else if (aIsFlipboard && !bIsFlipboard) {
                // compose options come first in China builds and last otherwise
                return FlipboardManager.isChinaBuild ? -1 : 1;
            } else if (!aIsFlipboard && bIsFlipboard) {
                return FlipboardManager.isChinaBuild ? 1 : -1;
            }

            // Reached only when both counts are zero and both entries are compose entries, or
            // neither is.
            return infoA.label.compareTo(infoB.label);
        }

        @Override
        public int compare(@NonNull Object objA, @NonNull Object objB) {
            // Both arguments must be IntentPickerSheetView.ActivityInfo, or this cast throws
            // ClassCastException.
            return compareActivities((IntentPickerSheetView.ActivityInfo) objA, (IntentPickerSheetView.ActivityInfo) objB);
        }
    };

    /**
     * Entry point for the like button. The direction is the inverse of the primary item's current
     * liked flag. Offline, or unliking on a service that cannot unlike, writes the current state
     * back and tells the user. With no account for the service, an unlike is only applied locally,
     * while a like asks the user to log in first. With an account, the flow continues to
     * confirmFacebookImplicitShare and then to the server request.
     */
    public static void toggleLike(final FeedItem item, final FlipboardActivity activity, final Section section) {
        FeedItem primaryItem = item.getPrimaryItem();
        // For example, an item already liked gives liking == false, so the action is an unlike.
        final boolean liking = !primaryItem.isLiked();
        final FeedItem finalContentWithUserInfo = primaryItem;
        // The config comes from socialServiceName() of the primary item. It decides both the
        // account lookup and whether unliking is supported.
        final ConfigService config = flipboardManager.getConfigService(primaryItem.socialServiceName());

        if (liking) {
            // Interest tracking uses the outer item and runs before any connectivity or login
            // check. It is recorded even if the like never reaches the server.
            UserInterestsTracker.INSTANCE.onItemLiked(item);
        }

        if (!NetworkManager.instance.isConnected()) {
            // Since liking is the inverse of the current flag, !liking is the state the item had
            // before the tap. This keeps it unchanged.
            primaryItem.setLiked(!liking);
            FLToast.showError(activity, activity.getResources().getString(R.string.network_not_available));
        } else if (!liking && !primaryItem.canUnlike(config)) {
            FLAlertDialogFragment dialog = new FLAlertDialogFragment();
            dialog.setTitleRes(R.string.unlike_error_title);
            dialog.setMessage(Format.format(activity.getString(R.string.unlike_error_unsupported_format), config.getName()));
            dialog.setPositiveButton(R.string.ok_button);
            dialog.show(activity.getSupportFragmentManager(), "error_like");
            primaryItem.setLiked(!liking);
        } else {
            // Login is needed when the user has no account stored under the config's id.
            boolean needsLogin = flipboardManager.getUser().getAccount(config.id) == null;
            if (needsLogin) {
                if (!liking) {
                    // Without an account, an unlike only clears the local flag. No request is
                    // sent.
                    primaryItem.setLiked(false);
                } else {
                    FLAlertDialogFragment dialog = new FLAlertDialogFragment();
                    dialog.setTitleRes(R.string.login_alert_title);
                    dialog.setMessage(SocialFormatter.getLoginAlertLikeMessage(activity, config));
                    dialog.setNegativeButton(R.string.cancel_button);
                    dialog.setPositiveButton(R.string.ok_button);
                    // Snapshot used by the dialog and activity-result callbacks below.
                    final boolean finalLiking = liking;
                    dialog.setListener(new FLDialogAdapter() {
                        @Override
                        public void onNegativeClicked(DialogFragment dialog) {
                            // Declining the login, dismissing the dialog, or a failed login each
                            // write back the pre-tap state through the primary item.
                            finalContentWithUserInfo.setLiked(!finalLiking);
                        }

                        @Override
                        public void onPositiveClicked(DialogFragment dialog) {
                            // The "flipboard" service opens LoginActivity without a result
                            // listener, so the like is not resumed after that login finishes.
                            if (config.id.equals("flipboard")) {
                                activity.startActivity(new Intent(activity, LoginActivity.class));
                                return;
                            }
                            Intent i = new Intent(activity, ServiceLoginActivity.class);
                            i.putExtra("service", config.id);
                            i.putExtra("viewSectionAfterSuccess", false);
                            i.putExtra("extra_usage_login_opened_from", "usageSocialLoginOriginSocialAction");
                            // Request code 201. On RESULT_OK the original item and direction
                            // continue into the implicit-share check. Any other result restores
                            // the pre-tap state.
                            activity.launchForResult(i, 201, new FlipboardActivity.ActivityResultListener() {
                                @Override
                                public void onResult(int requestCode, int resultCode, Intent data) {
                                    if (resultCode == Activity.RESULT_OK) {
                                        confirmFacebookImplicitShare(config, item, finalLiking, activity, section);
                                    } else {
                                        finalContentWithUserInfo.setLiked(!finalLiking);
                                    }
                                }
                            });
                        }

                        @Override
                        public void onCancel(DialogFragment dialog) {
                            finalContentWithUserInfo.setLiked(!finalLiking);
                        }
                    });
                    // The tag "login" is also used by the other login prompts in this class.
                    dialog.show(activity.getSupportFragmentManager(), "login");
                }
            } else {
                confirmFacebookImplicitShare(config, item, liking, activity, section);
            }
        }
    }

    /**
     * Asks one time whether likes should also be posted to the user's "facebook" account, then
     * sends the like. The question appears only when all of these hold: no answer is stored yet,
     * the primary item's service is "flipboard", the user has a Flipboard account, a "facebook"
     * account is linked, and the section is a public magazine. Both buttons store the answer and
     * then send the request. In every other case the request goes out at once.
     */
    static void confirmFacebookImplicitShare(final ConfigService config, final FeedItem item, final boolean like, final FlipboardActivity activity, final Section section) {
        User user = FlipboardManager.instance.getUser();
        final Account account = user.getAccount("facebook");
        final SharedPreferences prefs = Settings.getPrefsFor(Facebook.class);
        FeedItem primaryItem = item.getPrimaryItem();
        // The stored key's presence, not its value, suppresses the dialog. A stored false
        // therefore also stops it from being asked again.
        if (!prefs.contains("implicit_share_facebook") && primaryItem != null && "flipboard".equals(primaryItem.service) && !user.hasNoFlipboardAccount() && account != null && section.getMagazineVisibilty() == Section.MagazineVisibility.publicMagazine) {
            FLAlertDialogFragment dialog = new FLAlertDialogFragment();
            dialog.setTitleRes(R.string.facebook_open_graph_alert_title);
            dialog.setMessageRes(R.string.facebook_open_graph_alert_message);
            dialog.setPositiveButton(R.string.yes_button);
            dialog.setNegativeButton(R.string.no_button);
            dialog.setListener(new FLDialogAdapter() {
                @Override
                public void onPositiveClicked(DialogFragment dialog) {
                    setImplicitShare(true);
                }

                @Override
                public void onNegativeClicked(DialogFragment dialog) {
                    setImplicitShare(false);
                }

                void setImplicitShare(boolean implicit) {
                    // The static flag is updated together with the preference, because
                    // sendLikeRequest reads the flag and not the preference.
                    Facebook.implicit_share_facebook = implicit;
                    prefs.edit().putBoolean("implicit_share_facebook", implicit).apply();
                    // The like request is sent only after the choice is saved, so that request
                    // already carries the new implicit-share setting.
                    sendLikeRequest(config, item, like, activity, section);
                }
            });
            dialog.show(activity.getSupportFragmentManager(), "implicit_share_facebook");
        } else {
            sendLikeRequest(config, item, like, activity, section);
        }
    }

    /**
     * Sends the like or unlike to the server. It first shows an optimistic confirmation toast,
     * when the service has a past-tense like title. Two observers are then chained: likeObserver
     * receives the server result, updates state, and forwards it through a weak reference to o,
     * which logs the result and shows the error toast. The liked flag is set before the call and
     * reverted on failure or relogin.
     */
    static void sendLikeRequest(final ConfigService config, final FeedItem item, final boolean like, final FlipboardActivity activity, final Section section) {
        final String likedTitle = config.pastTenseLikeAlertTitle();
        if (like && likedTitle != null) {
            // Score is added only for likes on services that define a past-tense like title.
            // Unlikes never add score.
            StoreKit.instance.addScore(FlipboardManager.instance.getAppConfig().ScoreItemLike);
            // show the like confirmation toast
            FlipboardManager.instance.postOnMainThread(new Runnable() {
                @Override
                public void run() {
                    FLToast toast = activity.getToast();
                    toast.showWithIcon(0, likedTitle);
                    View anchor = activity.getContentView();
                    if (anchor != null) {
                        // The toast is placed a sixth of the content view's height below the top.
                        // For example, a 1200 px tall view gives a 200 px offset. The default
                        // gravity is kept if there is no content view.
                        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, anchor.getHeight() / 6);
                    }

                }
            });
        }

        // Reports the outcome of the like request to the user
        final WeakReference<FlipboardActivity> activityRef = new WeakReference<FlipboardActivity>(activity);
        // o only logs outcomes and shows the failure toast. For that toast it reads the activity
        // through activityRef, so nothing is shown once the activity has been collected.
        final ServiceReloginObserver o = new ServiceReloginObserver() {

            @Override
            public void notifySuccess(Map<String, Object> obj) {
                onSuccessMap(obj);
            }

            public void onSuccessMap(Map<String, Object> obj) {
                // The format gives "successful like" or "successful unlike".
                log.info("successful %slike, obj: %s", like ? "" : "un", obj);
            }

            @Override
            public void notifyFailure(String errorMessage) {
                log.warning("failed to %slike item: %s", like ? "" : "un", errorMessage);
                FlipboardActivity current = activityRef.get();
                if (current != null) {
                    FLToast.showError(current, SocialFormatter.getLikeErrorTitle(current, config, like));
                }
            }

            @Nullable
            @Override
            public FlipboardActivity getActivity() {
                // Returns the captured activity itself, not activityRef.get() as likeObserver
                // does.
                return activity;
            }
        };

        // likeObserver keeps the reporting observer reachable for as long as the request runs, and
        // reaches it through observerRef.
        final WeakReference<ServiceReloginObserver> observerRef = new WeakReference<>(o);
        // The liked flag is set on the primary item, the same object that toggleLike inspected.
        // The request is also made for it.
        final FeedItem primaryItem = item.getPrimaryItem();
        // Optimistic update before the network call. notifyFailure and showRelogin both set it
        // back to !like.
        primaryItem.setLiked(like);

        ServiceReloginObserver likeObserver = new ServiceReloginObserver() {
            private final ServiceReloginObserver reportingObserver = o;

            @Override
            public void notifySuccess(Map<String, Object> obj) {
                onSuccessMap(obj);
            }

            public void onSuccessMap(Map<String, Object> obj) {
                // The usage event is built from the outer item and its service, not from the
                // primary item.
                UsageHelper.createItemEvent(UsageEvent.EventCategory.item, UsageEvent.EventAction.like, section, item, item.service).submit();
                AdNativeImpressionValues adMetricValues = item.getAdMetricValues();
                // The ad like metric is logged only for likes on items that carry ad metric
                // values.
                if (like && adMetricValues != null) {
                    FLAdManager.logMetricNow(adMetricValues.like);
                }
                ServiceReloginObserver observer = observerRef.get();
                if (observer != null) {
                    observer.notifySuccess(obj);
                    // The section is marked changed and saved on a background runner, off the
                    // callback thread. This happens only while the reporting observer is still
                    // reachable.
                    section.setChanged(true);
                    FlipboardManager.instance.runInBackground("FeedItem:notifySuccess", new Runnable() {
                        @Override
                        public void run() {
                            section.saveChanges();
                        }
                    });
                }
                // Posted on every success, whether or not the reporting observer is still alive,
                // so listeners learn that the server state now matches.
                EventBus.getDefault().post(new LikedStateSyncedToServerEvent(like, primaryItem));
            }

            @Override
            public void notifyFailure(String errorMessage) {
                // A failure restores the state from before the request and then lets o show the
                // error.
                primaryItem.setLiked(!like);
                ServiceReloginObserver observer = observerRef.get();
                if (observer != null) {
                    observer.notifyFailure(errorMessage);
                }
            }

            @Override
            public void showRelogin(String errorMessage, String serviceID) {
                // A relogin request is treated like a failure for the liked flag, then forwarded
                // so o can handle the relogin.
                primaryItem.setLiked(!like);
                ServiceReloginObserver observer = observerRef.get();
                if (observer != null) {
                    observer.showRelogin(errorMessage, serviceID);
                }
            }

            @Nullable
            @Override
            public FlipboardActivity getActivity() {
                // Returns null once the activity is gone.
                return activityRef.get();
            }
        };
        User user = FlipboardManager.instance.getUser();
        Account account = user.getAccount("facebook");
        Bundle data = null;
        // The same conditions as the implicit-share dialog, but read from the static flag. For
        // example, with the flag true and a public magazine, data becomes a one-entry bundle with
        // implicitShare = "facebook". Otherwise null is sent.
        if (Facebook.implicit_share_facebook && primaryItem.service.equals("flipboard") && !user.hasNoFlipboardAccount() && account != null
                && section.getMagazineVisibilty() == Section.MagazineVisibility.publicMagazine) {
            data = new Bundle(1);
            data.putString("implicitShare", "facebook");
        }
        // The user, direction, section, primary item, optional bundle and chained observer all go
        // to Flap in one call.
        FlipboardManager.instance.getFlap().likeOrUnlikeItem(user, like, section, primaryItem, data, likeObserver);
    }

    /**
     * Writes a JPEG copy of the bitmap into the cache folder "share_images", named with the
     * current millisecond time. It returns a content Uri from FileProvider that other apps can
     * read. It returns null when the bitmap is null or no cache file can be created. Bitmaps wider
     * than 600 px are scaled down first.
     */
    public static Uri saveBitmapForShare(FlipboardActivity activity, Bitmap bitmap) {
        if (bitmap != null) {
            File imageFile = AndroidUtil.getCacheFile(activity, "share_images", System.currentTimeMillis() + ".jpg");
            if (imageFile != null) {
                if (bitmap.getWidth() > 600) {
                    // Multiplying before dividing keeps integer precision. For example, 1200x900
                    // becomes 600x450, and 1000x333 becomes 600x199 after truncation. Only the
                    // scaled copy is recycled; the caller's bitmap is left alone.
                    Bitmap bm = Bitmap.createScaledBitmap(bitmap, 600, bitmap.getHeight() * 600 / bitmap.getWidth(), true);
                    FlipboardUtil.saveBitmapAsJpeg(bm, imageFile);
                    bm.recycle();
                } else {
                    FlipboardUtil.saveBitmapAsJpeg(bitmap, imageFile);
                }
                // The authority must match a FileProvider declared for the app, or getUriForFile
                // throws.
                return FileProvider.getUriForFile(activity, FlipboardManager.fileProviderAuthority, imageFile);
            }
        }
        return null;
    }

    /**
     * Same 600 px cap as saveBitmapForShare, but the file comes from AndroidUtil.getFile with the
     * caller's name. The result is a plain file Uri rather than a content Uri.
     */
    public static Uri saveBitmapToFile(Context context, String fileName, Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }

        File imageFile = AndroidUtil.getFile(context, fileName);

        if (imageFile != null) {
            if (bitmap.getWidth() > 600) {
                Bitmap bm = Bitmap.createScaledBitmap(bitmap, 600, bitmap.getHeight() * 600 / bitmap.getWidth(), true);
                FlipboardUtil.saveBitmapAsJpeg(bm, imageFile);
                bm.recycle();
            } else {
                FlipboardUtil.saveBitmapAsJpeg(bitmap, imageFile);
            }
            // A file Uri, suitable for in-app use, unlike the FileProvider Uri from
            // saveBitmapForShare.
            return Uri.fromFile(imageFile);
        }
        return null;
    }

    /**
     * Takes the activity's screenshot, scales it to at most 600 px wide, saves it for sharing, and
     * sends an invite email with it attached. When no screenshot exists, the email is sent without
     * an attachment.
     */
    public static void shareEmailWithScreenshot(FlipboardActivity activity, String targetEmail, String emailOwner, String emailService, String targetName) {
        FlippingBitmap currentBitmap = activity.getScreenshot();
        Uri shareImageUri = null;
        if (currentBitmap != null) {
            Bitmap shareBitmap;
            if (currentBitmap.getWidth() > 600) {
                Matrix matrix = new Matrix();
                // Uniform scale from width alone, keeping the aspect ratio. For example, a 1080 px
                // wide screenshot gets factor 600/1080 ≈ 0.556 on both axes.
                matrix.setScale(600.0f / currentBitmap.getWidth(), 600.0f / currentBitmap.getWidth());
                shareBitmap = currentBitmap.getTransformedBitmap(matrix);
            } else {
                // A null matrix asks for an untransformed copy.
                shareBitmap = currentBitmap.getTransformedBitmap(null);
            }
            shareImageUri = SocialHelper.saveBitmapForShare(activity, shareBitmap);
            // The screenshot is recycled after the copy is saved, so currentBitmap must not be
            // used after this line.
            ViewScreenshotCreator.recycle(currentBitmap);
        }
        shareInviteEmail(activity, targetEmail, emailOwner, emailService, targetName, shareImageUri);
    }

    /**
     * Fills the subject, body and footer format strings and then sends the email. emailService and
     * targetName are passed twice because the body format uses each value in two places.
     */
    public static void shareInviteEmail(FlipboardActivity activity, String targetEmail, String emailOwner, String emailService, String targetName, Uri imageUri) {
        final String subject = Format.format(activity.getString(R.string.email_invite_to_contrubute_subject_format), targetEmail, emailOwner);
        String offerLink = "http://link.example/now";
        final String footer = Format.format(activity.getString(R.string.email_body_footer_format), offerLink);
        String body = Format.format(activity.getString(R.string.email_invite_to_contrubute_body_format), targetEmail, emailOwner, emailService, emailService, targetName, targetName);
        // Three HTML line breaks separate body and footer. sendEmailIntent turns them into real
        // breaks with Html.fromHtml.
        final String finalBody = Format.format("%s<BR/><BR/><BR/>%s", body, footer);
        sendEmailIntent(activity, subject, finalBody, imageUri);
    }

    /**
     * The MIME type message/rfc822 narrows the chooser to mail handlers. Subject, attachment and
     * body are each added only when non-null. The body is treated as HTML, so callers pass markup,
     * not plain text.
     */
    public static void sendEmailIntent(FlipboardActivity activity, String subject, String body, Uri imageUri) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.addFlags(524288);
        intent.setType("message/rfc822");
        if (subject != null) {
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        }
        if (imageUri != null) {
            intent.putExtra(Intent.EXTRA_STREAM, imageUri);
        }
        if (body != null) {
            // Html.fromHtml returns a Spanned, so EXTRA_TEXT carries styled text built from the
            // HTML body.
            intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(body));
        }
        activity.startActivity(Intent.createChooser(intent, activity.getResources().getString(R.string.social_invite_message)));
    }

    /**
     * Same as showShareSheet with no extras bundle.
     */
    public static void shareItem(FlipboardActivity activity, FeedItem item, Section section, String navFrom, @Nullable IntentPickerSheetView.OnIntentPickedListener listener) {
        showShareSheet(activity, item, section, navFrom, listener, null);
    }

    /**
     * Shows the share picker in the activity's bottom sheet. It logs a tap_share event and builds
     * a text/plain send intent. The system targets for that intent are mixed with entries added
     * here: two WeChat scenes in China builds, and a compose entry for each logged-in service that
     * can compose. System targets whose package is in clashingAOSPApps are filtered out, and all
     * entries are sorted with activityComparator. A background swap stays in place until the sheet
     * is hidden.
     */
    public static void showShareSheet(final FlipboardActivity activity, final FeedItem item, final Section section, final String navFrom, @Nullable final IntentPickerSheetView.OnIntentPickedListener listener, @Nullable Bundle extras) {
        // An inactive or null activity makes this a silent no-op. A null item only prints a stack
        // trace.
        if (activity != null && activity.isActive()) {
            if (item != null) {
                UsageEvent usage = UsageHelper.createItemEvent(item.isSection() ? UsageEvent.EventCategory.section : UsageEvent.EventCategory.item, UsageEvent.EventAction.tap_share, section, item, null);
                usage.set(UsageEvent.CommonEventData.nav_from, navFrom);
                usage.submit();

                UserInterestsTracker.INSTANCE.onItemShared(item);
                // A mutable list, because the WeChat and weibo branches below add package names to
                // it after it is created.
                final List<String> clashingAOSPApps = new ArrayList<>(Arrays.asList("flipboard.app", "flipboard.internal", "flipboard.internal.debug",
                        "flipboard.cn", "flipboard.cn.lite", "flipboard.cn.lite.debug", "flipboard.cn.internal", "flipboard.cn.internal.debug",
                        "com.android.bluetooth", "com.android.nfc"));

                List<ConfigService> servicesList = flipboardManager.getLoggedInServices();
                int count = servicesList.size();
                // The two extra slots hold the WeChat friends and moments entries that China
                // builds may add.
                List<IntentPickerSheetView.ActivityInfo> appList = new ArrayList<>(FlipboardManager.isChinaBuild ? count + 2 : count);

                // Initialize WeChat service manager
                final WeChatServiceManager wechatServiceManager;
                if (FlipboardManager.isChinaBuild) {
                    wechatServiceManager = FlavorModule.getWeChatServiceManager(activity);
                    // Both the manager and an installed WeChat are required. If either is missing,
                    // no WeChat entries are added.
                    boolean isWXAppInstalled = wechatServiceManager != null && wechatServiceManager.isWeChatInstalled();

                    if (isWXAppInstalled) {
                        // WeChat friends
                        IntentPickerSheetView.ActivityInfo info = new IntentPickerSheetView.ActivityInfo(
                                ResourcesCompat.getDrawable(activity.getResources(), R.drawable.actionsheet_wechat, null),
                                activity.getString(R.string.wechat_friends), activity, ComposeActivity.class);
                        // Both WeChat entries target ComposeActivity, like the account entries.
                        // The tag is the only thing the pick handler can use to tell them apart.
                        info.tag = WeChatServiceManager.SCENE_SESSION;
                        appList.add(info);

                        // WeChat moments
                        info = new IntentPickerSheetView.ActivityInfo(
                                ResourcesCompat.getDrawable(activity.getResources(), R.drawable.actionsheet_pengyouquan, null),
                                activity.getString(R.string.wechat_moments), activity, ComposeActivity.class);
                        info.tag = WeChatServiceManager.SCENE_TIMELINE;
                        appList.add(info);
                        // Once the two WeChat scenes are offered, WeChat's own system share target
                        // is hidden so it does not appear a third time.
                        clashingAOSPApps.add("com.tencent.mm");
                    }
                } else {
                    wechatServiceManager = null;
                }

                // Get default share intent
                final Intent shareIntent = new Intent(Intent.ACTION_SEND);
                // The same intent is used to query installed targets and as the base that
                // getConcreteIntent turns into the launched intent.
                shareIntent.setType("text/plain");
                shareIntent.addFlags(524288);

                final WeChatServiceManager weChatManager = wechatServiceManager;
                // Runs when the user picks an entry. It posts ItemSharedEvent for items with an
                // id, adds share score, and records usage for future sorting. It then sends the
                // pick to WeChat, to ComposeActivity for an account, or to SharePackageHelper for
                // system apps. The caller's listener runs last, just before the sheet is
                // dismissed.
                final IntentPickerSheetView view = new IntentPickerSheetView(activity, shareIntent, R.string.share_button, new IntentPickerSheetView.OnIntentPickedListener() {
                    @Override
                    public void onIntentPicked(final IntentPickerSheetView.ActivityInfo activityInfo) {
                        if (FLTextUtil.isNotEmpty(item.id)) {
                            EventBus.getDefault().post(new ItemSharedEvent());
                        }
                        StoreKit.instance.addScore(FlipboardManager.instance.getAppConfig().ScoreItemShare);
                        // Counted before dispatch, so the next sheet already reflects this pick
                        // even if the share itself later fails.
                        SocialHelper.recordShareUsage(activityInfo);
                        // ComposeActivity entries are the mixins built here. Any tag that is not a
                        // WeChat scene is cast to Account, so no other mixin may use
                        // ComposeActivity with a different tag.
                        if (activityInfo.componentName.getClassName().equals(ComposeActivity.class.getName())) {
                            if (WeChatServiceManager.SCENE_SESSION.equals(activityInfo.tag)) {
                                SocialHelper.shareToWeChat(weChatManager, activity, section, item, WeChatServiceManager.SCENE_SESSION.intValue(), navFrom);
                            } else if (WeChatServiceManager.SCENE_TIMELINE.equals(activityInfo.tag)) {
                                SocialHelper.shareToWeChat(weChatManager, activity, section, item, WeChatServiceManager.SCENE_TIMELINE.intValue(), navFrom);
                            } else {
                                SocialHelper.composeToAccount((Account) activityInfo.tag, activity, item, section, navFrom);
                            }
                        } else {
                            // System targets need a sharing URL. Without one, the user sees the
                            // share error and a stack trace is printed, but no intent is launched.
                            if (!TextUtils.isEmpty(item.getSharingURL(null))) {
                                Intent intent = activityInfo.getConcreteIntent(shareIntent);
                                // The share runs as an observable, observed on the main thread
                                // without a progress indicator. Only errors are handled, by
                                // showing the share error toast.
                                SharePackageHelper.shareItem(activity, section, item, intent, navFrom)
                                        .compose(activity.transformerBuilder().observeOnMain(true).showProgress(false).build())
                                        .subscribe(new ObserverAdapter<Object>() {
                                    @Override
                                    public void onError(Throwable error) {
                                        FLToast.showError(activity, activity.getString(R.string.share_error_title));
                                    }
                                });
                            } else {
                                FLToast.showError(activity, activity.getString(R.string.share_error_title));
                                new RuntimeException("Url is null when trying to share - Not a crash").printStackTrace();
                            }
                        }
                        // The caller's listener runs after the share has been dispatched, not
                        // instead of it.
                        if (listener != null) {
                            listener.onIntentPicked(activityInfo);
                        }
                        activity.bottomSheetLayout.dismissSheet();
                    }
                });

                // Installed activities that accept a text/plain send. Used below to skip services
                // whose own app is present.
                List<ResolveInfo> availablePackages = activity.getPackageManager().queryIntentActivities(shareIntent, 0);

                // For each logged-in service, weibo hides its system app and always falls through
                // to the compose entry. Any other service whose share app is installed is skipped,
                // leaving its system entry visible. The rest get a compose entry when an account
                // exists and the service can compose.
                for (ConfigService service : servicesList) {
                    if ("weibo".equalsIgnoreCase(service.id)) {
                        clashingAOSPApps.add("com.sina.weibo");
                    } else if (hasShareAppInstalled(service, availablePackages)) {
                        continue;
                    }
                    final Account account = flipboardManager.getUser().getAccount(service.id);
                    if (account != null && service.canCompose) {
                        // The icon and display name come from the config of the account's own
                        // service.
                        ConfigService accountService = flipboardManager.getConfigService(account.getService());
                        IntentPickerSheetView.ActivityInfo info = new IntentPickerSheetView.ActivityInfo(
                                new UrlDrawable(accountService.getIcon()), accountService.displayName(), activity, ComposeActivity.class);
                        info.tag = account;
                        appList.add(info);
                    }
                }

                // The filter checks the package of each entry's component against
                // clashingAOSPApps. That list may have grown after the sheet view was created.
                view.setFilter(new IntentPickerSheetView.Filter() {
                    @Override
                    public boolean include(IntentPickerSheetView.ActivityInfo info) {
                        String packageName = info.componentName.getPackageName();
                        return !clashingAOSPApps.contains(packageName);
                    }
                });

                // Mixins are the entries built above. The sort order comes from
                // activityComparator.
                view.setMixins(appList);
                view.setSortMethod(activityComparator);
                view.setLayoutParams(new FrameLayout.LayoutParams(FlipboardApplication.instance.isTablet() ? ViewGroup.LayoutParams.WRAP_CONTENT : ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                // The sheet first peeks at half of the bottom sheet layout's current height.
                activity.bottomSheetLayout.setPeekSheetTranslation(activity.bottomSheetLayout.getHeight() / 2);
                activity.bottomSheetLayout.showWithSheetView(view);

                // dim the background
                final Drawable background = activity.getContentView().getBackground();
                // A light color stands in for the content background while the sheet is open. The
                // original drawable is kept in background.
                final Drawable newBackground = new ColorDrawable(activity.getResources().getColor(R.color.background_light));
                activity.getContentView().setBackgroundDrawable(newBackground);

                // When the sheet reaches HIDDEN, the original background is restored and the
                // listener removes itself, so each sheet restores the background exactly one time.
                activity.bottomSheetLayout.addOnSheetStateChangeListener(new BottomSheetLayout.OnSheetStateChangeListener() {
                    @Override
                    public void onSheetStateChanged(BottomSheetLayout.State state) {
                        if (state == BottomSheetLayout.State.HIDDEN) {
                            activity.getContentView().setBackgroundDrawable(background);
                            activity.bottomSheetLayout.removeOnSheetStateChangeListener(this);
                        }
                    }
                });
            } else {
                new IllegalArgumentException("Caught: item is null when trying to share using intent").printStackTrace();
            }
        }
    }

    /**
     * True when any installed text/plain send target belongs to a package in the service's
     * androidShareAppPackageName list. A null or empty list gives false. For example, a list
     * holding "a.b" and a resolved target from package "a.b" returns true at the first match.
     */
    private static boolean hasShareAppInstalled(@NonNull ConfigService service, @NonNull List<ResolveInfo> availablePackages) {
        List<String> packageNames = service.androidShareAppPackageName;
        if (packageNames == null || packageNames.size() == 0) {
            return false;
        }
        for (ResolveInfo packageInfo : availablePackages) {
            String packageName = packageInfo.activityInfo.packageName;
            if (packageName != null && packageNames.contains(packageName)) {
                log.info("User has app with package name %s", packageName);
                return true;
            }
        }
        return false;
    }

    /**
     * Account mixins are counted per account id, so two accounts on one service rank separately.
     * Every other entry is counted by component class name. The two WeChat entries have
     * non-Account tags and the ComposeActivity class, so they share one counter.
     */
    static String getShareUsageKey(IntentPickerSheetView.ActivityInfo info) {
        if (info.tag instanceof Account) {
            Account account = (Account) info.tag;
            return "times_used_compose_" + account.getAccountId();
        } else {
            return "times_used_" + info.componentName.getClassName();
        }
    }

    /**
     * Read, add one, write back with apply. For example, a stored 2 becomes 3. A missing key
     * starts from 0 and becomes 1.
     */
    static void recordShareUsage(IntentPickerSheetView.ActivityInfo info) {
        String key = getShareUsageKey(info);
        int existingCount = FlipboardManager.instance.sharedPreferences.getInt(key, 0);
        FlipboardManager.instance.sharedPreferences.edit().putInt(key, existingCount + 1).apply();
    }

    /**
     * Shares to WeChat in the given scene. The bundle is built as for compose, with the section's
     * image for section items and the item's image otherwise. For the usage scope, SCENE_SESSION
     * gives "wechat_session" and SCENE_TIMELINE gives "wechat_timeline". Any other value leaves
     * "wechat".
     */
    public static void shareToWeChat(@NonNull WeChatServiceManager manager, @NonNull final FlipboardActivity activity, @NonNull final Section section, @NonNull final FeedItem item, int weChatFormat, @NonNull String navFrom) {
        String imageUrl = item.isSection() ? section.getSharingImageUrl() : item.getSharingImageUrl();
        Bundle data = createShareBundle(item, section, navFrom);
        // createShareBundle always writes the link key, even with a null value, so for posts this
        // replaces the source link with the sharing URL.
        if (item.isPost() && data.containsKey("flipboard.extra.reference.link")) {
            // posts are shared with their sharing URL instead of the source link
            data.putString("flipboard.extra.reference.link", item.getSharingURL(null));
        }
        // Section items are logged in the section category and everything else in item.
        UsageEvent.EventCategory category = item.isSection() ? UsageEvent.EventCategory.section : UsageEvent.EventCategory.item;
        String scope = "wechat";
        if (weChatFormat == WeChatServiceManager.SCENE_SESSION.intValue()) {
            scope += "_session";
        } else if (weChatFormat == WeChatServiceManager.SCENE_TIMELINE.intValue()) {
            scope += "_timeline";
        }
        UsageHelper.createItemEvent(category, UsageEvent.EventAction.share, section, item, scope).submit();
        // The bundle, image URL and scene go to the manager, which performs the actual WeChat
        // share.
        manager.share(data, imageUrl, weChatFormat);
    }

    /**
     * Does the bookkeeping that showShareSheet and its pick handler do for a share: tap_share
     * usage, interest tracking, ItemSharedEvent for items with an id, and share score. It is for
     * shares that do not go through the sheet.
     */
    public static void logItemShare(FeedItem item, Section section, String serviceName, String navFrom) {
        UsageEvent description = UsageHelper.createItemEvent(item.isSection() ? UsageEvent.EventCategory.section : UsageEvent.EventCategory.item, UsageEvent.EventAction.tap_share, section, item, null);
        description.set(UsageEvent.CommonEventData.nav_from, navFrom);
        description.submit();
        UserInterestsTracker.INSTANCE.onItemShared(item);
        if (FLTextUtil.isNotEmpty(item.id)) {
            EventBus.getDefault().post(new ItemSharedEvent());
        }
        StoreKit.instance.addScore(FlipboardManager.instance.getAppConfig().ScoreItemShare);
    }

    /**
     * Opens ComposeActivity with five reference fields copied from createShareBundle. When the
     * no-attribution preference is on, the reference extra is null because the bundle lacks it.
     */
    public static void composePost(FeedItem item, FlipboardActivity activity, Section section, String navFrom) {
        Bundle data = createShareBundle(item, section, navFrom);
        Intent intent = new Intent(activity, ComposeActivity.class);
        intent.putExtra("flipboard.extra.reference", data.getString("flipboard.extra.reference"));
        intent.putExtra("flipboard.extra.reference.author", data.getString("flipboard.extra.reference.author"));
        intent.putExtra("flipboard.extra.reference.link", data.getString("flipboard.extra.reference.link"));
        intent.putExtra("flipboard.extra.reference.service", data.getString("flipboard.extra.reference.service"));
        intent.putExtra("flipboard.extra.reference.title", data.getString("flipboard.extra.reference.title"));
        if (section != null) {
            intent.putExtra("extra_section_id", section.getRemoteId());
        }
        activity.startActivity(intent);
    }

    /**
     * Collects the item details that compose and WeChat shares need, under fixed extra keys. The
     * reference id is left out when enable_flip_no_attrib is set. Title and excerpt come from the
     * section for section items, and from the item's own title and stripped excerpt otherwise. The
     * link and nav-from keys are always written, even when their values are null.
     */
    public static Bundle createShareBundle(FeedItem item, Section section, String navFrom) {
        Bundle data = new Bundle();

        // Defaults to false, so attribution is included unless the preference was explicitly
        // turned on.
        boolean enableFlipNoAttrib = FlipboardManager.instance.sharedPreferences.getBoolean("enable_flip_no_attrib", false);
        FeedItem flipContent = item;
        if (!enableFlipNoAttrib) {
            data.putString("flipboard.extra.reference", flipContent.id);
        }
        data.putString("flipboard.extra.reference.type", flipContent.type);
        data.putString("flipboard.extra.reference.item.partner.id", flipContent.getPartnerID());
        if (section != null) {
            data.putString("extra_section_id", section.getRemoteId());
        }
        data.putString("extra_current_item", flipContent.getIdString());
        // For section items the section must be non-null, since its sharing title and excerpt are
        // read here without a check.
        if (flipContent.isSection()) {
            if (section.getSharingTitle() != null) {
                data.putString("flipboard.extra.reference.title", section.getSharingTitle());
            }
            data.putString("flipboard.extra.reference.excerpt", section.getSharingExcerpt());
        } else {
            if (flipContent.title != null) {
                data.putString("flipboard.extra.reference.title", flipContent.title);
            }
            if (flipContent.getStrippedExcerptText() != null) {
                data.putString("flipboard.extra.reference.excerpt", flipContent.getStrippedExcerptText());
            }
        }
        // Written even when getSourceURL() is null. shareToWeChat relies on this key always being
        // present.
        data.putString("flipboard.extra.reference.link", flipContent.getSourceURL());
        if (flipContent.service != null) {
            data.putString("flipboard.extra.reference.service", flipContent.service);
        }
        data.putString("extra_nav_from", navFrom);
        return data;
    }

    /**
     * Opens the article detail with the fixed false flag and no extra data.
     */
    public static void openItemDetail(FeedItem item, Section section, FlipboardActivity activity, String navFrom) {
        ActivityUtil.INSTANCE.openArticleDetail(activity, item, section, false, navFrom, null);
    }

    /**
     * Primary items without a detail section link open a new Section built from the item and its
     * primary item. Items with a link open that link.
     */
    public static void openDetailForItem(FeedItem item, FlipboardActivity activity, String navFrom) {
        FeedItem itemWithContent = item.getPrimaryItem();
        if (itemWithContent.getDetailSectionLink() == null) {
            ActivityUtil.INSTANCE.openSection(activity, new Section(item, itemWithContent), navFrom);
        } else {
            ActivityUtil.INSTANCE.openSectionLink((Context) activity, itemWithContent.getDetailSectionLink(), navFrom);
        }
    }

    /**
     * With the bottom sheet enabled, the flip UI opens and animates the activity's content view.
     * Otherwise ShareActivity is started with the primary item's source URL and "detail" as the
     * origin.
     */
    public static void shareItemFromView(FlipboardActivity activity, View view, Section section, FeedItem item, String navFrom) {
        if (activity.isBottomSheetEnabled()) {
            SocialHelper.showFlipShareUi(activity, activity.getContentView(), section, item, navFrom);
        } else {
            Intent share = new Intent(activity, ShareActivity.class);
            share.putExtra(Intent.EXTRA_TEXT, item.getPrimaryItem().getSourceURL());
            share.putExtra("flipboard.extra.navigating.from", "detail");
            activity.startActivity(share);
        }
    }

    /**
     * The flip UI is available unless magazines are disabled for the user.
     */
    public static boolean isFlipUiAvailable() {
        return !FlipboardManager.instance.isMagazineDisabled();
    }

    /**
     * Opens the flip (add to magazine) UI in the bottom sheet. It needs flip support and a source
     * URL on the item, and otherwise shows a generic flip error. When a view is given, the view
     * slides and scales into the top two-thirds of the screen as the sheet rises. Its siblings
     * fade out and the sheet's background tints toward the item's dominant color, and a dismiss
     * listener undoes each of these changes.
     */
    public static void showFlipShareUi(final FlipboardActivity activity, final View view, final Section section, final FeedItem item, String navFrom) {
        if (isFlipUiAvailable() && item.getSourceURL() != null) {
            UsageHelper.createFlipEvent(navFrom).submit();
            final FlipUIController controller = new FlipUIController(activity, section, item, null, navFrom, new FlipUIController.OnFlipFinishedListener() {
                @Override
                public void onFlipFinished() {
                    activity.bottomSheetLayout.dismissSheet();
                }
            });
            controller.setOnBeganEditingCaptionListener(new FlipUIController.OnBeganEditingCaptionListener() {
                @Override
                public void onBeganEditingCaption() {
                    activity.bottomSheetLayout.expandSheet();
                }
            });

            // dim the background behind the share UI
            Drawable previousBackground = null;
            if (view != null) {
                previousBackground = view.getBackground();
                view.setBackgroundDrawable(new ColorDrawable(activity.getResources().getColor(R.color.background_light)));
            }
            final Drawable background = previousBackground;

            activity.bottomSheetLayout.addOnSheetStateChangeListener(new BottomSheetLayout.OnSheetStateChangeListener() {
                @Override
                public void onSheetStateChanged(BottomSheetLayout.State state) {
                    // The keyboard is hidden whenever the sheet is not fully expanded, because the
                    // caption field is only edited while expanded.
                    if (state != BottomSheetLayout.State.EXPANDED) {
                        AndroidUtil.hideSoftKeyboard(activity);
                    }
                    // On HIDDEN the listener removes itself and puts back the previous background,
                    // clearing it for a view that had none.
                    if (state == BottomSheetLayout.State.HIDDEN) {
                        activity.bottomSheetLayout.removeOnSheetStateChangeListener(this);
                        if (view != null) {
                            view.setBackgroundDrawable(background);
                        }
                    }
                }
            });

            // The animation needs a concrete view to move. With no view, the sheet opens without a
            // transformer.
            if (view != null) {
                // move and scale the view into the space above the sheet while it opens
                final List<View> ignoreViews;
                // The container margin insets the target area on every side.
                float margin = activity.getResources().getDimension(R.dimen.container_margin);
                // The target area is two-thirds of the content height, using integer math first,
                // minus top and bottom margins, and the full width minus side margins. For
                // example, content 1000x1500 with a 20 px margin gives 960x960.
                final float transitionActualHeight = activity.getContentView().getHeight() * 2 / 3 - margin * 2;
                final float transitionActualWidth = activity.getContentView().getWidth() - margin * 2;

                // The scale uses whichever axis overflows proportionally more. A 1000x500 view in
                // a 960x960 area has ratios 1.04 and 0.52, so width decides and the scale is
                // 960/1000 = 0.96. A view that is already smaller is never enlarged.
                boolean fitHorizontally = ((float) view.getWidth()) / transitionActualWidth > ((float) view.getHeight()) / transitionActualHeight;
                final float transformScale;
                if (fitHorizontally) {
                    transformScale = view.getWidth() < transitionActualWidth ? 1.0f : transitionActualWidth / view.getWidth();
                } else {
                    transformScale = view.getHeight() < transitionActualHeight ? 1.0f : transitionActualHeight / view.getHeight();
                }
                // The translation moves the view's centre, in content view coordinates, to the
                // centre of the target area. For example, a view at (0, 800) sized 1000x500 has
                // centre (500, 1050). With target centre (500, 500), it moves by (0, -550).
                int[] reloc = AndroidUtil.getLocationRelativeTo(view, activity.getContentView(), null);
                final float originalCenterX = reloc[0] + view.getWidth() / 2f;
                final float originalCenterY = reloc[1] + view.getHeight() / 2f;
                final float toCenterX = margin + transitionActualWidth / 2;
                final float toCenterY = margin + transitionActualHeight / 2;
                final float translationX = toCenterX - originalCenterX;
                final float translationY = toCenterY - originalCenterY;

                final int color;
                // The backdrop uses the first dominant image color blended with 30% translucent
                // black. It falls back to black when there is no image or no colors.
                if (item.hasImage()) {
                    int[] colors = item.getImage().getDominantColors();
                    color = colors.length > 0 ? AndroidUtil.blendColors(activity.getResources().getColor(R.color.translucent_black_30), colors[0]) : activity.getResources().getColor(R.color.black);
                } else {
                    color = activity.getResources().getColor(R.color.black);
                }

                // When a child view is animated, its siblings along the path to the content view
                // are faded, and clipping is turned off on that path so the scaled view can draw
                // outside its parents.
                if (activity.getContentView() != view) {
                    ignoreViews = AndroidUtil.getSiblingViews(view, activity.getContentView());
                    AndroidUtil.setClipChildrenOnPath(view, activity.getContentView(), false);
                } else {
                    ignoreViews = new ArrayList<>();
                }

                final ArgbEvaluator argbEvaluator = new ArgbEvaluator();

                // Hardware layers for the faded siblings are used only when the app config asks
                // for them. The dismiss listener resets them to none.
                if (FlipboardManager.instance.getAppConfig().UseLayersToHideViewsInFlipUi) {
                    for (View v : ignoreViews) {
                        v.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                    }
                }

                // No peek offset, so the sheet opens straight away and not from a half-height
                // peek.
                activity.bottomSheetLayout.setPeekSheetTranslation(0);
                // On dismiss, this restores clipping, layer type and full alpha on the siblings
                // and clears the sheet background color. It then removes itself, so it runs one
                // time for each opening.
                activity.bottomSheetLayout.addOnSheetDismissedListener(new OnSheetDismissedListener() {
                    @Override
                    public void onDismissed(BottomSheetLayout bottomSheetLayout) {
                        if (activity.getContentView() != view) {
                            AndroidUtil.setClipChildrenOnPath(view, activity.getContentView(), true);
                        }
                        for (View v : ignoreViews) {
                            v.setLayerType(View.LAYER_TYPE_NONE, null);
                            v.setAlpha(1f);
                        }
                        bottomSheetLayout.setBackgroundColor(0);
                        bottomSheetLayout.removeOnSheetDismissedListener(this);
                    }
                });

                // The transformer ties the view's animation to the sheet's drag position, so
                // dragging the sheet back runs the animation in reverse.
                activity.bottomSheetLayout.showWithSheetView(controller.getView(), new ViewTransformer() {
                    @Override
                    public void transformView(float translatedHeight, float downXValue, float downYValue, BottomSheetLayout parent, View sheet) {
                        // Fraction is the sheet's travel over downYValue, capped at 1. For
                        // example, 300 of 600 gives 0.5: half the translation, scale 1 − 0.04 ×
                        // 0.5 = 0.98, siblings at alpha 0.5, and the backdrop halfway from
                        // transparent to the target color.
                        float fraction = Math.min(translatedHeight / downYValue, 1.0f);
                        view.setTranslationX(fraction * translationX);
                        view.setTranslationY(fraction * translationY);
                        view.setScaleX(1 - (1 - transformScale) * fraction);
                        view.setScaleY(1 - (1 - transformScale) * fraction);

                        for (View v : ignoreViews) {
                            v.setAlpha(1 - fraction);
                        }
                        parent.setBackgroundColor((Integer) argbEvaluator.evaluate(fraction, 0, color));
                    }

                    @Override
                    public float getDimAlpha(float currentTranslation, float downXValue, float downYValue, BottomSheetLayout parent, View sheet) {
                        // Dimming starts only once the sheet passes downYValue and grows linearly
                        // to 0.5 at full parent height. For example, parent 1600, downY 600 and
                        // current 1100 give 0.5 × 500 / 1000 = 0.25.
                        return 0.5f * Math.max(currentTranslation - downYValue, 0) / (parent.getHeight() - downYValue);
                    }
                });

            } else {
                // Without a view there is no animation and no backdrop tint; the flip UI simply
                // opens in the sheet.
                activity.bottomSheetLayout.setPeekSheetTranslation(0);
                activity.bottomSheetLayout.showWithSheetView(controller.getView());
            }
        } else {
            // Shown when magazines are disabled or the item has no source URL.
            activity.getToast().showErrorMessage(activity.getString(R.string.flip_error_generic));
        }
    }

    /**
     * The positive button opens the update-account page when showAccountPage is set, and otherwise
     * the login page with returnToURL. The negative button finishes the activity only when finish
     * is true. A back-press dismissal does neither.
     */
    public static void showCreateAccountDialog(final FlipboardActivity activity, final boolean finish, final boolean showAccountPage, final String returnToURL) {
        FLAlertDialogFragment alertDialog = new FLAlertDialogFragment();
        alertDialog.setTitleRes(R.string.fl_account_create_button_title);
        alertDialog.setMessageRes(R.string.edu_create_an_account_body);
        alertDialog.setNegativeButton(R.string.cancel_button);
        alertDialog.setPositiveButton(R.string.fl_account_create_button_title);
        alertDialog.setListener(new FLDialogAdapter() {
            @Override
            public void onPositiveClicked(DialogFragment dialog) {
                if (showAccountPage) {
                    //Account page
                    ActivityUtil.INSTANCE.openUpdateAccount(activity);
                } else {
                    //Login/create account page
                    ActivityUtil.INSTANCE.openLogin(activity, returnToURL);
                }
            }

            @Override
            public void onNegativeClicked(DialogFragment dialog) {
                if (finish) {
                    activity.finish();
                }
            }
        });

        alertDialog.show(activity.getSupportFragmentManager(), "login");
    }

    /**
     * When confirmed, the item is hidden locally and ItemHidden is posted on the user's message
     * bus so visible lists drop it. The flag is then sent with reason "inappropriate". onFlagged
     * runs right away and does not wait for the server, whose result is only logged.
     */
    public static void showFlagInappropriateDialog(FlipboardActivity activity, final Section section, final FeedItem item, @Nullable final View.OnClickListener onFlagged) {
        final FLAlertDialogFragment flagDialog = new FLAlertDialogFragment();
        flagDialog.setTitleRes(R.string.flag_inappropriate_confirm_title);
        flagDialog.setMessageRes(R.string.flag_inappropriate_confirm_message);
        flagDialog.setNegativeButton(R.string.cancel_button);
        flagDialog.setPositiveButton(R.string.flag_inappropriate);
        flagDialog.setListener(new FLDialogAdapter() {
            @Override
            public void onPositiveClicked(DialogFragment dialog) {
                User currentUser = flipboardManager.getUser();
                // The item is hidden before the network call, so it disappears even if flagging
                // fails.
                FlipboardManager.instance.getUser().hideItem(item, R.string.hidden_item_text_marked_inappropriate);
                FlipboardManager.instance.getUser().messageBus.post(new ItemHidden(item, R.string.hidden_item_text_marked_inappropriate));

                // Report inappropriate
                flipboardManager.getFlap().flagItem(currentUser, section, item, null, "inappropriate", "", new Flap.TypedResultObserver<Map<String, Object>>() {
                    @Override
                    public void notifySuccess(Map<String, Object> obj) {
                        handleSuccess(obj);
                    }

                    public void handleSuccess(Map<String, Object> object) {
                        log.info("successfully flagged item %s ", item.id);
                    }

                    @Override
                    public void notifyFailure(String errorMessage) {
                        Log.main.warning("failed to flag %s ", item.id);
                    }
                });

                if (onFlagged != null) {
                    // onFlagged receives a null view, so listeners must not use their argument.
                    onFlagged.onClick(null);
                }
            }
        });
        flagDialog.show(activity.getSupportFragmentManager(), "flag");
    }

    /**
     * Does nothing without a sourceURL. The first entry of urls is preferred over sourceURL. If
     * the user's account for contentService has cookies, the URL opens inside the app, so it can
     * use that session. Otherwise it goes to an external ACTION_VIEW handler.
     */
    public static void openSourceUrl(FlipboardActivity activity, FeedItem item) {
        if (item != null && item.sourceURL != null) {
            String urlToOpen;

            // A non-empty urls list wins even though sourceURL was the value checked above.
            if (item.urls != null && !item.urls.isEmpty()) {
                urlToOpen = item.urls.get(0);
            } else {
                urlToOpen = item.sourceURL;
            }

            if (item.contentService != null) {
                Account account = flipboardManager.getUser().getAccount(item.contentService);
                if (account != null) {
                    if (account.getCookies() != null) {
                        ActivityUtil.INSTANCE.openDetailUrl(activity, urlToOpen, item.sectionID, null);
                        return;
                    }
                }
            }

            // Uri.parse accepts any string and does not check that it is a well-formed web
            // address.
            Uri uri = Uri.parse(urlToOpen);
            Intent i = new Intent(Intent.ACTION_VIEW, uri);
            // The browser application id extra lets a browser group links opened with the same id
            // into one window.
            i.putExtra("com.android.browser.application_id", "flipboard");
            activity.startActivity(i);
        }
    }

    /**
     * readLaterItem is cleared first, so an item from an earlier attempt cannot be carried into
     * this one.
     */
    public static void readLater(final FlipboardActivity activity, final FeedItem item, final Section section) {
        activity.readLaterItem = null;
        // A configured read-later service means the item is saved immediately and no dialog is
        // shown.
        if (SocialHelper.flipboardManager.getUser().getReadLaterServiceId() != null) {
            //There is a Read Later account. Save this direct to that service.
            saveForReadLater(section, item, activity);
        } else {
            //There is no Read Later account.
            //Inform the user they will be made to login and then have to tap again to perform their desired action.
            FLAlertDialogFragment dialog = new FLAlertDialogFragment();
            dialog.setTitleRes(R.string.login_alert_title);
            dialog.setMessageRes(R.string.login_alert_read_later_msg_format);
            dialog.setNegativeButton(R.string.cancel_button);
            dialog.setPositiveButton(R.string.login_button);

            // On confirm, the item is kept on the activity, and ReadLaterActivity is started with
            // request code 1 and told to finish once login succeeds.
            dialog.setListener(new FLDialogAdapter() {
                @Override
                public void onPositiveClicked(DialogFragment dialog) {
                    activity.readLaterItem = item;
                    Intent intent = new Intent(activity, ReadLaterActivity.class).putExtra("finishOnSuccessfulLogin", true);
                    activity.startActivityForResult(intent, 1);

                }
            });
            dialog.show(activity.getSupportFragmentManager(), "read_later");
        }
    }

    /**
     * Asks the server to add the item to the magazine, whose result is only logged. The section is
     * updated locally at once without waiting for the response. In a FeedActivity, the item is
     * then selected on the main thread.
     */
    public static void promoteToCover(final FlipboardActivity activity, final FeedItem item, final Section section) {
        ShareHelper.addItemToMagazine(section, item, new Flap.TypedResultObserver<Map<String, Object>>() {
            @Override
            public void notifySuccess(Map<String, Object> obj) {
                handleSuccess(obj);
            }

            public void handleSuccess(Map<String, Object> object) {
                ShareHelper.log.debug("item has been successfully promoted to cover - %s", object);
            }

            @Override
            public void notifyFailure(String errorMessage) {
                ShareHelper.log.debug("promoting to cover has failed %s", errorMessage);
            }
        });

        // The local promotion happens whether or not the server request later succeeds.
        section.promoteItemToCover(item);
        // Only FeedActivity exposes onItemSelected. Other activities just see the section change.
        if (activity instanceof FeedActivity) {
            flipboardManager.postOnMainThread(new Runnable() {
                @Override
                public void run() {
                    ((FeedActivity) activity).onItemSelected(item);
                }
            });
        }
    }

    /**
     * Nothing changes locally until the server confirms. Success posts ItemHidden on the main
     * thread, and failure shows a delete-failed toast there.
     */
    public static void removeFromMagazine(final FlipboardActivity activity, final FeedItem item, final Section section) {
        ShareHelper.removeItemFromMagazine(section, item, new Flap.TypedResultObserver<Map<String, Object>>() {
            @Override
            public void notifySuccess(Map<String, Object> obj) {
                handleSuccess(obj);
            }

            public void handleSuccess(Map<String, Object> object) {
                ShareHelper.log.debug("item succesfully removed from magazine: %s", object);
                // Server callbacks may arrive off the main thread, so the bus post is moved onto
                // it.
                FlipboardManager.instance.postOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        FlipboardManager.instance.getUser().messageBus.post(new ItemHidden(item, R.string.hidden_item_text_removed));
                    }
                });
            }

            @Override
            public void notifyFailure(String errorMessage) {
                ShareHelper.log.debug("failure removing item from magazine: %s", errorMessage);
                flipboardManager.postOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.getToast().showWithIcon(0, activity.getResources().getString(R.string.flip_error_delete_failed));
                    }
                });
            }
        });
    }

    /**
     * Starts ComposeActivity for one account with the full share bundle, the account's service as
     * both selected account and post service, and the section id. Request code 2 lets the activity
     * recognise the result.
     */
    public static void composeToAccount(Account account, final FlipboardActivity activity, FeedItem item, Section section, String navFrom) {
        Bundle data = createShareBundle(item, section, navFrom);
        Intent intent = new Intent(activity, ComposeActivity.class);
        // Guards only the selected-account extra. The post service extra below reads account
        // unconditionally, so account must be non-null.
        if (account != null) {
            intent.putExtra("flipboard.extra.selectedAccount", account.getService());
        }
        // The whole share bundle is copied as extras, so ComposeActivity gets every key
        // createShareBundle wrote.
        intent.putExtras(data);
        intent.putExtra("flipboard.extra.post.service.id", account.getService());
        if (section != null) {
            intent.putExtra("extra_section_id", section.getRemoteId());
        }
        activity.startActivityForResult(intent, 2);
    }

    /**
     * Shares the item on its own service. Offline shows an error. An active activity without an
     * account for the primary item's service gets a login prompt and shows the choices after a
     * successful login. Otherwise the choices appear at once. An inactive activity does nothing.
     */
    public static void shareToService(final FlipboardActivity activity, final Section section, final FeedItem item, final String navFrom) {
        if (!NetworkManager.instance.isConnected()) {
            FLToast.showError(activity, activity.getResources().getString(R.string.network_not_available));
        } else if (activity != null && activity.isActive()) {
            final FeedItem primaryItem = item.getPrimaryItem();
            // Looked up by the primary item's service field, where toggleLike uses
            // socialServiceName().
            final ConfigService config = flipboardManager.getConfigService(primaryItem.service);
            final boolean needsLogin = flipboardManager.getUser().getAccount(config.id) == null;

            if (needsLogin) {
                FLAlertDialogFragment dialog = new FLAlertDialogFragment();
                dialog.setTitleRes(R.string.login_alert_title);
                dialog.setMessage(SocialFormatter.getLoginAlertShareMessage(activity, config));
                dialog.setNegativeButton(R.string.cancel_button);
                dialog.setPositiveButton(R.string.ok_button);
                dialog.setListener(new FLDialogAdapter() {
                    @Override
                    public void onPositiveClicked(DialogFragment dialog) {
                        Intent i = new Intent(activity, ServiceLoginActivity.class);
                        i.putExtra("service", config.id);
                        i.putExtra("viewSectionAfterSuccess", false);
                        i.putExtra("extra_usage_login_opened_from", "usageSocialLoginOriginSocialAction");
                        // Request code 201, as in toggleLike. A result other than RESULT_OK ends
                        // the flow silently.
                        activity.launchForResult(i, 201, new FlipboardActivity.ActivityResultListener() {
                            @Override
                            public void onResult(int requestCode, int resultCode, Intent data) {
                                if (resultCode == Activity.RESULT_OK) {
                                    showShareChoices(activity, section, primaryItem, navFrom);
                                }
                            }
                        });
                    }
                });
                dialog.show(activity.getSupportFragmentManager(), "login");
            } else {
                showShareChoices(activity, section, primaryItem, navFrom);
            }
        }
    }

    /**
     * Offers up to two actions defined by the service config: a direct server share under the
     * primary share title, and composing a post under the secondary title. A single action runs
     * immediately with a null dialog. Two are offered in a list dialog. If neither title is
     * defined, nothing happens.
     */
    public static void showShareChoices(final FlipboardActivity activity, final Section section, final FeedItem item, final String navFrom) {
        final ConfigService config = flipboardManager.getConfigService(item.service);
        final List<CharSequence> choiceTitles = new ArrayList<>();
        final List<DialogInterface.OnClickListener> choiceActions = new ArrayList<>();

        // Success logs a share usage event. If the service has a past-tense share title, a toast
        // is shown and the item is marked shared on the main thread.
        final Flap.TypedResultObserver<Map<String, Object>> observer = new Flap.TypedResultObserver<Map<String, Object>>() {
            @Override
            public void notifySuccess(Map<String, Object> obj) {
                handleSuccess(obj);
            }

            public void handleSuccess(Map<String, Object> object) {
                log.info("successfully shared %6s", item.id);
                UsageEvent usage = UsageHelper.createItemEvent(item.isSection() ? UsageEvent.EventCategory.section : UsageEvent.EventCategory.item, UsageEvent.EventAction.share, section, item, null);
                usage.set(UsageEvent.CommonEventData.nav_from, navFrom);
                usage.submit();

                // setShared runs inside this check, so on services without a past-tense title the
                // item is never marked shared here.
                final String s = config.pastTenseShareAlertTitle();
                if (s != null) {
                    flipboardManager.postOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            activity.getToast().showMessage(s);
                            item.setShared();
                        }
                    });
                }
            }

            @Override
            public void notifyFailure(String errorMessage) {
                log.warning("failed to share %s: %s", item.id, errorMessage);
                FLToast.showError(activity, SocialFormatter.getShareErrorTitle(activity, config));
            }
        };

        // The order of these adds sets the dialog order: the direct share first, then compose.
        String shareTitle = config.primaryShareButtonTitle();
        if (shareTitle != null) {
            choiceTitles.add(shareTitle);
            choiceActions.add(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(@NonNull DialogInterface dialog, int which) {
                    flipboardManager.getFlap().shareItem(FlipboardManager.instance.getUser(), section, item, observer);
                }
            });
        }

        String postTitle = config.secondaryShareButtonTitle();
        if (postTitle != null) {
            choiceTitles.add(postTitle);
            choiceActions.add(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(@NonNull DialogInterface dialog, int which) {
                    composePost(item, activity, section, navFrom);
                }
            });
        }

        // choiceTitles and choiceActions grow together, so these size checks see the same count.
        if (choiceActions.size() == 1) {
            choiceActions.get(0).onClick(null, 0);
        } else if (choiceTitles.size() > 1) {
            FLAlertDialogFragment dialog = new FLAlertDialogFragment();
            dialog.setItems(choiceTitles.toArray(new CharSequence[choiceTitles.size()]));
            dialog.setListener(new FLDialogAdapter() {
                @Override
                public void onItemClicked(DialogFragment dialog, int index) {
                    choiceActions.get(index).onClick(dialog.getDialog(), index);
                }
            });
            dialog.show(activity.getSupportFragmentManager(), "choose");
        }
    }

    /**
     * Asks the user to log in to the service before some action. After the login activity returns
     * RESULT_OK, the observer learns whether an account now exists for the service. A cancelled
     * dialog or a non-OK result never calls the observer.
     */
    public static void requireLogin(final FlipboardActivity activity, final ConfigService config, final ServiceLoginObserver loginObserver) {
        FLAlertDialogFragment loginDialog = new FLAlertDialogFragment();
        loginDialog.setTitleRes(R.string.login_alert_title);
        loginDialog.setMessage(Format.format(activity.getString(R.string.login_alert_generic_action_msg), config.getName()));
        loginDialog.setNegativeButton(R.string.cancel_button);
        loginDialog.setPositiveButton(R.string.ok_button);
        loginDialog.setListener(new FLDialogAdapter() {
            @Override
            public void onPositiveClicked(DialogFragment dialog) {
                Intent i = new Intent(activity, ServiceLoginActivity.class);
                i.putExtra("service", config.id);
                i.putExtra("viewSectionAfterSuccess", false);
                i.putExtra("extra_usage_login_opened_from", "usageSocialLoginOriginSocialAction");
                // Request code 0. The listener reads the account again instead of trusting the
                // result code alone.
                activity.launchForResult(i, 0, new FlipboardActivity.ActivityResultListener() {
                    @Override
                    public void onResult(int requestCode, int resultCode, Intent data) {
                        if (resultCode == Activity.RESULT_OK) {
                            Account account = flipboardManager.getUser().getAccount(config.id);
                            boolean loggedIn = account != null;
                            loginObserver.onLoginResult(loggedIn, config);
                        }
                    }
                });
            }
        });
        // showDialog here, where some other dialogs in this class use show with the fragment
        // manager.
        loginDialog.showDialog(activity, "login");
    }

    /**
     * Saves the item to the user's read-later service. It does nothing without a configured
     * service or a source URL. Success logs a read_later usage event and shows a saved toast.
     * Failure logs a warning and shows an error toast. Both run on the main thread.
     */
    public static void saveForReadLater(Section section, final FeedItem item, final FlipboardActivity activity) {
        final String serviceId = FlipboardManager.instance.getUser().getReadLaterServiceId();
        // Both conditions are needed: the service decides where to save, and the URL is what gets
        // saved.
        if (serviceId != null && item.sourceURL != null) {

            final ConfigService config = flipboardManager.getConfigService(String.valueOf(serviceId));
            final String serviceName = config.getName();
            // The save uses the current user and the section and item passed in.
            flipboardManager.getFlap().saveItem(FlipboardManager.instance.getUser(), serviceId, section, item, new Flap.TypedResultObserver<Map<String, Object>>() {
                @Override
                public void notifySuccess(Map<String, Object> obj) {
                    handleSuccess(obj);
                }

                public void handleSuccess(Map<String, Object> object) {
                    flipboardManager.postOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            UsageEvent.create(UsageEvent.EventAction.read_later, UsageEvent.EventCategory.general)
                                    .set(UsageEvent.CommonEventData.item_id, item.id)
                                    .set(UsageEvent.CommonEventData.section_id, item.sectionID)
                                    .set(UsageEvent.CommonEventData.url, item.sourceURL)
                                    .set(UsageEvent.CommonEventData.item_partner_id, item.partnerID)
                                    .set(UsageEvent.CommonEventData.item_type, item.type)
                                    .set(UsageEvent.CommonEventData.type, config.id)
                                    .submit();

                            String s = Format.format(activity.getString(R.string.saved_to_read_later_service_format), serviceName);
                            activity.getToast().showWithIcon(0, s);
                        }
                    });
                }

                @Override
                public void notifyFailure(String errorMessage) {
                    log.warning("failed to save item to %s [%s]: %s", serviceId, item.sourceURL, errorMessage);
                    flipboardManager.postOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            String s = Format.format(activity.getString(R.string.read_later_error_title_format), serviceName);
                            activity.getToast().showWithIcon(0, s);
                        }
                    });
                }
            });
        }
    }

    /**
     * Builds the list of actions for an author link: open the author's section if allowed, hide
     * the author (in this section and everywhere in cover stories, otherwise one hide option), and
     * report the author when allowed. Titles and actions are added together, so a tapped index
     * maps to its action.
     */
    public static void showUserOptions(final FlipboardActivity activity, final Section section, final FeedSectionLink sectionLink, FeedItem item, final FLPopoverWindow popover) {
        // Java assertions run only when enabled, so normally a null username passes this line.
        assert sectionLink.username != null;
        // A null item is replaced by one built from the section link, so the hide and report
        // actions always have an item.
        if (item == null) {
            item = new FeedItem(sectionLink);
        }

        final List<CharSequence> choiceTitles = new ArrayList<>();
        final List<DialogInterface.OnClickListener> choiceActions = new ArrayList<>();

        // Offered only when the link can be shown from the current section id.
        if (sectionLink.canShowSection(section.getSectionId())) {
            choiceTitles.add(activity.getResources().getString(R.string.show_section));
            choiceActions.add(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(@NonNull DialogInterface dialog, int which) {
                    if (popover != null) {
                        popover.dismiss();
                    }
                    ActivityUtil.INSTANCE.openSectionLink((Context) activity, sectionLink, "sectionLink");
                }
            });
        }
        // In cover stories two hide options are shown. The first passes the section, so
        // confirmMuteUser mutes within it; the second passes no section, so it mutes everywhere.
        if (section.isCoverStories()) {
            choiceTitles.add(Format.format(activity.getResources().getString(R.string.hide_user_in_section_format), section.getTitle()));
            choiceActions.add(hideUserListener(activity, section, item));
        }

        // The wording changes with context. Cover stories say "everywhere" to contrast with the
        // in-section option above.
        choiceTitles.add(Format.format(activity.getResources().getString(section.isCoverStories() ? R.string.hide_user_everywhere : R.string.hide_user)));
        choiceActions.add(hideUserListener(activity, null, item));

        // Reporting needs the "flipboard" service (any case), an author user id, and an author
        // other than the current user.
        final boolean magazineGoal = (item.service != null && item.service.equalsIgnoreCase("flipboard"));
        final boolean hasAuthorId = item.userid != null;
        final boolean reportActionAvailable = magazineGoal && hasAuthorId && !item.userid.equals(flipboardManager.getUser().uid);

        if (reportActionAvailable) {
            choiceTitles.add(Format.format(activity.getResources().getString(R.string.flag_inappropriate)));
            choiceActions.add(reportAuthorListener(activity, section, item));
        }

        FLAlertDialogFragment dialog = new FLAlertDialogFragment();
        dialog.setItems(choiceTitles.toArray(new CharSequence[choiceTitles.size()]));
        dialog.setListener(new FLDialogAdapter() {
            @Override
            public void onItemClicked(DialogFragment dialog, int index) {
                choiceActions.get(index).onClick(dialog.getDialog(), index);
            }
        });
        dialog.show(activity.getSupportFragmentManager(), "choose");
    }

    /**
     * The hide options pass no onMuted callback, so the caller gets no notice after muting.
     */
    private static DialogInterface.OnClickListener hideUserListener(final FlipboardActivity activity, final Section section, final FeedItem item) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(@NonNull DialogInterface dialog, int which) {
                confirmMuteUser(activity, section, item, null);
            }
        };
    }

    /**
     * Offers muting of the item's source domain when it has one, and otherwise of its author when
     * the primary item has an author link. At most one option is added, so the choice runs
     * directly without a menu.
     */
    public static void showMuteOptions(final FlipboardActivity activity, @Nullable final Section section, final FeedItem item, @Nullable final View.OnClickListener onMuted) {
        final List<String> choiceTitles = new ArrayList<>(2);
        final List<Runnable> choiceActions = new ArrayList<>(2);

        // A domain takes priority. The author option is considered only when sourceDomain is
        // empty.
        if (!JavaUtil.isEmpty(item.sourceDomain)) {
            choiceTitles.add(activity.getString(R.string.show_less_mute_domain));
            choiceActions.add(new Runnable() {
                @Override
                public void run() {
                    confirmMuteDomain(activity, item, onMuted);
                }
            });
        } else {
            // The author must come from the primary item, since that is where the link is read.
            if (item.getPrimaryItem().getAuthorSectionLink() != null) {
                choiceTitles.add(activity.getString(R.string.show_less_mute_user));
                choiceActions.add(new Runnable() {
                    @Override
                    public void run() {
                        confirmMuteUser(activity, section, item.getPrimaryItem(), onMuted);
                    }
                });
            }
        }

        // An empty list shows nothing.
        if (choiceActions.size() == 1) {
            // if there is only one choice, just perform it
            choiceActions.get(0).run();
        } else if (choiceActions.size() > 1) {
            // The multi-choice dialog handles lists with more than one option.
            final FLAlertDialogFragment dialog = new FLAlertDialogFragment();
            dialog.setItems(choiceTitles.toArray(new String[choiceTitles.size()]));
            dialog.setListener(new FLDialogAdapter() {
                @Override
                public void onItemClicked(DialogFragment dialog, int which) {
                    super.onItemClicked(dialog, which);
                    choiceActions.get(which).run();
                }
            });
            dialog.showDialog(activity, "mute_options");
        }
    }

    /**
     * Confirms muting an item's author. Muting is limited to the section only when the section is
     * cover stories. Any other section, or null, mutes everywhere. onMuted runs with a null view
     * after the mute.
     */
    public static void confirmMuteUser(final FlipboardActivity activity, @Nullable final Section section, final FeedItem item, @Nullable final View.OnClickListener onMuted) {
        // A non-null section that is not cover stories still counts as a global mute.
        final boolean inSection = section != null && section.isCoverStories();
        final FLAlertDialogFragment dialog = new FLAlertDialogFragment();
        dialog.setTitleRes(R.string.confirm_mute_user_title);

        String displayName = ItemDisplayUtil.getAuthorName(item);
        ConfigService service = flipboardManager.getConfigService(item.service);

        // The in-section message also names the section. Both messages include the author's
        // display name and the service name.
        if (inSection) {
            dialog.setMessage(Format.format(activity.getResources().getString(R.string.confirm_mute_user_in_section_msg_format), displayName, service.getName(), section.getTitle()));
        } else {
            dialog.setMessage(Format.format(activity.getResources().getString(R.string.confirm_mute_user_everywhere_msg_format), displayName, service.getName()));
        }
        dialog.setNegativeButton(R.string.cancel_button);
        dialog.setPositiveButton(R.string.hide_confirm_button);
        dialog.setListener(new FLDialogAdapter() {
            @Override
            public void onPositiveClicked(DialogFragment dialog) {
                User currentUser = FlipboardManager.instance.getUser();
                if (inSection) {
                    currentUser.muteAuthor(item, section);
                } else {
                    currentUser.muteAuthor(item, (Section) null);
                }

                // Called with a null view, so callbacks must not use their argument.
                if (onMuted != null) {
                    onMuted.onClick(null);
                }
            }
        });
        dialog.showDialog(activity, "mute");
    }

    /**
     * The caller's adapter handles every button. The title is formatted with the screen name.
     */
    public static void confirmBlockUser(FlipboardActivity activity, String twitterScreenName, FLDialogAdapter adapter) {
        FLAlertDialogFragment dialog = new FLAlertDialogFragment();
        dialog.setTitle(activity.getString(R.string.block_user_alert_title, twitterScreenName));
        dialog.setMessage(activity.getResources().getString(R.string.block_user_alert_message));
        dialog.setNegativeButton(R.string.block_user_cancel_button);
        dialog.setPositiveButton(R.string.block_user_confirm_button);
        dialog.setListener(adapter);
        dialog.showDialog(activity, "block");
    }

    /**
     * Confirms muting the item's sourceDomain. On confirm, the domain is muted for the current
     * user and onMuted runs with a null view.
     */
    public static void confirmMuteDomain(final FlipboardActivity activity, final FeedItem item, @Nullable final View.OnClickListener onMuted) {
        final FLAlertDialogFragment dialog = new FLAlertDialogFragment();
        dialog.setTitleRes(R.string.show_less_mute_domain);
        dialog.setMessage(Format.format(activity.getResources().getString(R.string.confirm_mute_user_optional_msg_format), item.sourceDomain));
        dialog.setNegativeButton(R.string.cancel_button);
        dialog.setPositiveButton(R.string.hide_confirm_button);
        dialog.setListener(new FLDialogAdapter() {
            @Override
            public void onPositiveClicked(DialogFragment dialog) {
                User currentUser = FlipboardManager.instance.getUser();
                currentUser.muteDomain(item.sourceDomain);

                if (onMuted != null) {
                    onMuted.onClick(null);
                }
            }
        });

        dialog.showDialog(activity, "mute_source");
    }

    /**
     * Builds the report action. It asks for confirmation, then hides the item locally and sends a
     * "reportUser" flag whose result is only logged. Finally the author is muted everywhere
     * through a MutedAuthor built from the item's fields.
     */
    private static DialogInterface.OnClickListener reportAuthorListener(final FragmentActivity activity, final Section section, final FeedItem item) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(@NonNull DialogInterface dialog, int which) {
                // Only FragmentActivity is needed here, as the only use of the activity is for
                // resources and the fragment manager.
                final FLAlertDialogFragment flagDialog = new FLAlertDialogFragment();
                flagDialog.setTitleRes(R.string.are_you_sure);
                flagDialog.setMessage(activity.getResources().getString(R.string.report_author_alert_message));
                flagDialog.setNegativeButton(R.string.cancel_button);
                flagDialog.setPositiveButton(R.string.flag_inappropriate);

                flagDialog.setListener(new FLDialogAdapter() {
                    @Override
                    public void onPositiveClicked(DialogFragment dialog) {

                        // Report inappropriate
                        FlipboardManager manager = FlipboardManager.instance;
                        final User currentUser = manager.getUser();

                        // Hidden locally before flagging, but unlike showFlagInappropriateDialog,
                        // no ItemHidden event is posted.
                        FlipboardManager.instance.getUser().hideItem(item, R.string.hidden_item_text_marked_inappropriate);
                        manager.getFlap().flagItem(currentUser, section, item, null, "reportUser", "", new Flap.TypedResultObserver<Map<String, Object>>() {
                            @Override
                            public void notifySuccess(Map<String, Object> obj) {
                                handleSuccess(obj);
                            }

                            public void handleSuccess(Map<String, Object> object) {
                                Log.main.info("successfully flagged item %s ", item.id);
                            }

                            @Override
                            public void notifyFailure(String errorMessage) {
                                Log.main.warning("failed to flag %s ", item.id);
                            }
                        });

                        // Username, display name and service are copied from the reported item.
                        UserState.MutedAuthor author = new UserState.MutedAuthor();
                        author.authorUsername = item.authorUsername;
                        author.authorDisplayName = item.authorDisplayName;
                        author.serviceName = item.service;
                        // A null section string means the mute applies everywhere.
                        currentUser.muteAuthors(Collections.singletonList(author), (String) null);
                    }
                });

                flagDialog.show(activity.getSupportFragmentManager(), "");
            }
        };
    }

    /**
     * Counts shares per user and tab key, under the key FLPreferenceFragment builds from both. For
     * example, a stored 4 becomes 5.
     */
    public static void incrementTimesShared(String tabTextKey) {
        String timesSharedKey = FLPreferenceFragment.getFeedShownKey(tabTextKey, FlipboardManager.instance.getUser().uid);
        int timesShared = FlipboardManager.instance.sharedPreferences.getInt(timesSharedKey, 0);
        FlipboardManager.instance.sharedPreferences.edit().putInt(timesSharedKey, timesShared + 1).apply();
    }

    /**
     * Returns 0 when nothing has been recorded for this user and key.
     */
    public static int getTimesShared(String tabTextKey) {
        String timesSharedKey = FLPreferenceFragment.getFeedShownKey(tabTextKey, FlipboardManager.instance.getUser().uid);
        return FlipboardManager.instance.sharedPreferences.getInt(timesSharedKey, 0);
    }

    /**
     * Decides whether to invite the user to follow the company account on a service. It starts
     * true only for a service with an id that has not already been prompted. Unless the action
     * came from discover, it is further limited to a share count of 0, 4 or 9. It also requires a
     * company account id, a service other than "flipboard", and an account on it. For example,
     * count 4 with everything else met gives true, while count 5 gives false.
     */
    public static boolean shouldShowFollowPrompt(ConfigService configService, boolean referrerIsDiscover) {
        String tabTextKey = configService.id;
        boolean showFollowPrompt = false;
        if (tabTextKey != null) {
            showFollowPrompt = true;
            boolean alreadyPrompted = FlipboardManager.instance.getUser().wasFollowFlipboardPrompted(tabTextKey);
            if (alreadyPrompted) {
                showFollowPrompt = false;
            }
        }

        // Discover referrals skip the count rule, so any of them may prompt.
        if (!referrerIsDiscover) {
            int sharedCount = getTimesShared(tabTextKey);
            // Prompts only around the 1st, 5th and 10th recorded share.
            boolean shouldShowPromptOnThisSocialAction = (sharedCount == 0 || sharedCount == 4 || sharedCount == 9);
            showFollowPrompt &= shouldShowPromptOnThisSocialAction;
        }
        // The non-short-circuit & evaluates every operand, so the account lookup runs even when an
        // earlier term is already false.
        return showFollowPrompt & configService.flipboardCompanyAccountUserId != null & (!"flipboard".equals(tabTextKey)) & ((FlipboardManager.instance.getUser().getAccount(tabTextKey) != null));
    }

    /**
     * Asks the user to follow the company account on a service, with text chosen by whether the
     * prompt follows connecting a network and whether the service is "instagram". Follow sends the
     * request on the io scheduler with a no-op observer. Follow, No and dismissal each add a
     * prompt blacklist entry, while "maybe later" records nothing.
     */
    public static void showFollowFlipboardDialog(final FlipboardActivity activity, final ConfigService configService, final boolean fromNetworkConnectAction) {
        final String serviceId = configService.id;
        String message;
        // Connect-flow prompts use generic text. The other prompts name the service through its
        // display name, except "instagram", which has its own strings.
        if (fromNetworkConnectAction) {
            if ("instagram".equals(serviceId)) {
                message = activity.getString(R.string.follow_flipboard_on_instagram_toast);
            } else {
                message = activity.getString(R.string.follow_flipboard_on_network_connection_flow);
            }
        } else {
            if ("instagram".equals(serviceId)) {
                message = activity.getString(R.string.follow_flipboard_on_instagram);
            } else {
                message = String.format(activity.getString(R.string.follow_flipboard_on_network_format), configService.displayName());
            }
        }

        FLAlertDialogFragment dialog = new FLAlertDialogFragment();
        dialog.setMessage(message);
        dialog.setNegativeButton(R.string.no_thanks_button);
        dialog.setNeutralButton(R.string.maybe_later);
        dialog.setPositiveButton(R.string.social_button_follow);

        dialog.setListener(new FLDialogAdapter() {
            @Override
            public void onPositiveClicked(DialogFragment dialog) {
                // Fire-and-forget. The observer ignores results and errors, so no failure reaches
                // the user.
                FlapClient.getClient().followFlipboard(configService.flipboardCompanyAccountUserId, serviceId)
                        .subscribeOn(Schedulers.io()).subscribe(new ObserverAdapter());
                // The entry is recorded right after the follow request starts, without waiting for
                // it to finish.
                markFollowPromptShown();
            }

            @Override
            public void onCancel(DialogFragment dialog) {
                markFollowPromptShown();
            }

            @Override
            public void onNegativeClicked(DialogFragment dialog) {
                markFollowPromptShown();
            }

            // Shared by the three handlers that should stop further prompts for this service id.
            private void markFollowPromptShown() {
                FlipboardManager.instance.getUser().addFollowPromptBlacklistEntry(serviceId);
            }
        });
        dialog.show(activity.getSupportFragmentManager(), "followFlipboardDialog");
    }

    /**
     * Callback for requireLogin. It fires only after the login activity returns RESULT_OK, and
     * success reports whether an account now exists for the service.
     */
    public interface ServiceLoginObserver {
        void onLoginResult(boolean success, ConfigService service);
    }
}
