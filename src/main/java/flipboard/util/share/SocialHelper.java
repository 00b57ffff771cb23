/*
 * Static helpers behind the app's social actions on feed items and sections: liking, sharing,
 * flipping into magazines, muting, flagging, saving for later and opening sources. Most entry
 * points either act at once or first show an FLAlertDialogFragment. They then call Flap or
 * FlapClient and report back through toasts, usage events and EventBus posts, using
 * runOnMainThread where a network callback touches the UI. The share sheets build on
 * IntentPickerSheetView, mixing system share targets with compose and WeChat entries and ranking
 * them by per-target use counts kept in settingsPrefs. likeItem sets the like state on the primary
 * item before its request and flips it back on failure or relogin. Login-gated flows start
 * ServiceLoginActivity through launchForResult and resume the original action only on RESULT_OK.
 */
package flipboard.util.share;

import android.animation.ArgbEvaluator;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Browser;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.DialogFragment;

import com.bytedance.applog.tracker.Tracker;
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
import flipboard.model.ItemSharedEvent;
import flipboard.model.LikedStateSyncedToServerEvent;
import flipboard.service.Account;
import flipboard.service.FLAdManager;
import flipboard.service.Flap;
import flipboard.service.FlapClient;
import flipboard.service.FlipboardManager;
import flipboard.service.ItemSocialDataManager;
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
import flipboard.util.ActivityUtil;
import flipboard.util.FLTextUtil;
import flipboard.util.FlipboardUtil;
import flipboard.util.Log;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import kotlin.Unit;

import org.greenrobot.eventbus.EventBus;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class SocialHelper {
    public final static Log log = Log.getLogger("SocialHelper");
    /**
     * Captured once when the class initialises, so it holds whatever FlipboardManager.instance was
     * at that moment; several methods here read FlipboardManager.instance directly instead.
     */
    public final static FlipboardManager flipboardManager = FlipboardManager.instance;

    /**
     * Saves the item's source URL to the user's first connected service. It returns silently when
     * the user has no connected service or the item has no sourceURL, so readLater checks for a
     * service before calling it. Both callbacks reach the activity's toast only after posting to
     * the main thread, and success also submits a read_later usage event whose type is the
     * service's config id.
     */
    public static void saveToReadLater(final Section section, final FeedItem item, final FlipboardActivity activity) {
        final User user = FlipboardManager.instance.getUser();
        final String serviceId = user.getFirstConnectedServiceId();
        if (serviceId == null || item.sourceURL == null) {
            return;
        }
        ConfigService configService = flipboardManager.getConfigService(serviceId);
        final String serviceName = configService.getName();
        flipboardManager.getFlap().saveItem(FlipboardManager.instance.getUser(), serviceId,
                section, item, new Flap.TypedResultObserver<Map<String, Object>>() {
                    @Override
                    public void notifySuccess(Map<String, Object> stringObjectMap) {

                        flipboardManager.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                UsageEvent event = UsageEvent.create(UsageEvent.EventAction.read_later,
                                        UsageEvent.EventCategory.general)
                                        .set(UsageEvent.CommonEventData.item_id, item.id)
                                        .set(UsageEvent.CommonEventData.section_id, item.sectionID)
                                        .set(UsageEvent.CommonEventData.url, item.sourceURL)
                                        .set(UsageEvent.CommonEventData.item_partner_id, item.partnerID)
                                        .set(UsageEvent.CommonEventData.item_type, item.type)
                                        .set(UsageEvent.CommonEventData.type, configService.id);

                                event.submit();
                                final String title = Format.format(activity.getString(R.string.saved_to_read_later_service_format), serviceName);
                                activity.getToast().showMessage(0, title);
                            }
                        });
                    }

                    @Override
                    public void notifyFailure(final String message) {
                        log.critical("failed to save item to %s [%s]: %s", serviceId, item.sourceURL, message);
                        flipboardManager.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                final String title = Format.format(activity.getString(R.string.read_later_error_title_format), serviceName);
                                activity.getToast().showMessage(0, title);
                            }
                        });
                    }
                });
    }

    /**
     * Offers account creation. The positive button opens favourites when openFavorites is set,
     * otherwise the login flow tagged with source. The negative button finishes the calling
     * activity, but only when finishOnCancel is true.
     */
    public static void showCreateAccountDialog(final FlipboardActivity activity, final boolean finishOnCancel, final boolean openFavorites, final String source) {
        FLAlertDialogFragment alertDialogFragment = new FLAlertDialogFragment();
        alertDialogFragment.setTitleRes(R.string.fl_account_create_button_title);
        alertDialogFragment.setMessageRes(R.string.edu_create_an_account_body);
        alertDialogFragment.setNegativeButton(R.string.cancel_button);
        alertDialogFragment.setPositiveButton(R.string.fl_account_create_button_title);
        alertDialogFragment.setListener(new FLDialogAdapter() {
            @Override
            public void onPositiveClicked(DialogFragment dialog) {
                if (openFavorites) {
                    ActivityUtil.INSTANCE.openFavoritesDefault(activity);
                } else {
                    ActivityUtil.INSTANCE.startLogin(activity, source);
                }
            }

            @Override
            public void onNegativeClicked(final DialogFragment dialog) {
                if (finishOnCancel) {
                    activity.finish();
                }
            }
        });
        alertDialogFragment.show(activity.getSupportFragmentManager(), "login");
    }


    /**
     * Asks the user to follow the company account on the given service. connectionFlow selects the
     * wording used right after connecting a network. Instagram gets its own fixed text in both
     * modes, and only the non-connection message for other services is formatted with the
     * service's display name.
     */
    public static void showFollowFlipboardDialog(final FlipboardActivity activity, final ConfigService service, boolean connectionFlow) {
        final String serviceId = service.id;
        String message;

        if (connectionFlow) {
            if ("instagram".equals(serviceId)) {
                message = activity.getString(R.string.follow_flipboard_on_instagram_toast);
            } else {
                message = activity.getString(R.string.follow_flipboard_on_network_connection_flow);
            }
        } else {
            if ("instagram".equals(serviceId)) {
                message = activity.getString(R.string.follow_flipboard_on_instagram);
            } else {
                message = String.format(activity.getString(R.string.follow_flipboard_on_network_format), service.displayName());
            }
        }

        FLAlertDialogFragment alertDialogFragment = new FLAlertDialogFragment();
        alertDialogFragment.setMessage(message);
        alertDialogFragment.setNegativeButton(R.string.no_thanks_button);
        alertDialogFragment.setNeutralButton(R.string.maybe_later);
        alertDialogFragment.setPositiveButton(R.string.social_button_follow);
        alertDialogFragment.setListener(new FLDialogAdapter() {
            @Override
            public void onPositiveClicked(DialogFragment dialog) {
                // The follow request runs on the IO scheduler with an empty ObserverAdapter, so
                // its result and any error are dropped; the blacklist entry is written straight
                // away whatever the outcome.
                FlapClient.getNetwork().followFlipboard(service.flipboardCompanyAccountUserId, serviceId)
                        .subscribeOn(Schedulers.io())
                        .subscribe(new ObserverAdapter<>());
                addToBlacklist();
            }

            @Override
            public void onCancel(DialogFragment dialog) {
                addToBlacklist();
            }

            @Override
            public void onNegativeClicked(final DialogFragment dialog) {
                addToBlacklist();
            }

            // Following, declining or cancelling blacklists the service, so the user is not asked
            // again for it; the neutral button (maybe later) leaves it.
            private void addToBlacklist() {
                User user = FlipboardManager.instance.getUser();
                user.addFollowPromptBlacklistEntry(serviceId);
            }
        });
        alertDialogFragment.show(activity.getSupportFragmentManager(), "followFlipboardDialog");
    }

    /**
     * Lets the user see less content like this item. A non-blank sourceDomain wins, so domain
     * muting is chosen over author muting, and only one of the two is ever added. Author muting
     * needs the primary item to carry an author section link. With a single action the matching
     * confirmation dialog opens at once, skipping the picker.
     */
    public static void showMuteOptions(final FlipboardActivity activity,
                                       @Nullable final Section section, final FeedItem item,
                                       @Nullable final View.OnClickListener listener) {
        List<String> options = new ArrayList<>(2);
        final List<Runnable> actions = new ArrayList<>(2);

        if (!JavaUtil.isBlank(item.sourceDomain)) {
            options.add(activity.getString(R.string.show_less_mute_domain));
            actions.add(new Runnable() {
                @Override
                public void run() {
                    showMuteDomainDialog(activity, item, listener);
                }
            });
        } else if (item.getPrimaryItem().getAuthorSectionLink() != null) {
            options.add(activity.getString(R.string.show_less_mute_user));
            actions.add(new Runnable() {
                @Override
                public void run() {
                    showMuteUserDialog(activity, section, item.getPrimaryItem(), listener);
                }
            });
        }

        if (actions.size() == 1) {
            actions.get(0).run();
        } else {
            // The picker lists options in the same order as the actions list, so the clicked index
            // selects the Runnable directly.
            FLAlertDialogFragment dialog = new FLAlertDialogFragment();
            dialog.setItems(options.toArray(new String[options.size()]));
            dialog.setListener(new FLDialogAdapter() {
                @Override
                public void onItemClicked(DialogFragment dialog, int which) {
                    super.onItemClicked(dialog, which);
                    actions.get(which).run();
                }
            });
            dialog.showDialog(activity, "mute_options");
        }
    }

    /**
     * Confirms muting the item's author. Inside a cover-stories section the mute is scoped to that
     * section and the message names it; anywhere else, including a null section, the mute applies
     * everywhere. The optional listener is called with a null view after the mute, so it must not
     * rely on its argument.
     */
    public static void showMuteUserDialog(final FlipboardActivity activity,
                                          @Nullable final Section section, final FeedItem item, @Nullable final View.OnClickListener listener) {

        final boolean inCoverStories = ((section != null) && section.isCoverStories());

        FLAlertDialogFragment alertDialogFragment = new FLAlertDialogFragment();
        alertDialogFragment.setTitleRes(R.string.confirm_mute_user_title);
        String userName = ItemDisplayUtil.getAuthorName(item);
        // The service config supplies the network name shown in the message next to the author's
        // display name.
        ConfigService configService = flipboardManager.getConfigService(item.service);

        if (inCoverStories) {
            alertDialogFragment.setMessage(Format.format(activity.getResources().getString(R.string.confirm_mute_user_in_section_msg_format), userName, configService.getName(), section.getTitle()));
        } else {
            alertDialogFragment.setMessage(Format.format(activity.getResources().getString(R.string.confirm_mute_user_everywhere_msg_format), userName, configService.getName()));
        }

        alertDialogFragment.setNegativeButton(R.string.cancel_button);
        alertDialogFragment.setPositiveButton(R.string.hide_confirm_button);
        alertDialogFragment.setListener(new FLDialogAdapter() {
            @Override
            public void onPositiveClicked(DialogFragment dialog) {
                User user = FlipboardManager.instance.getUser();
                if (inCoverStories) {
                    user.muteAuthor(item, section);
                } else {
                    user.muteAuthor(item, null);
                }
                if (listener != null) {
                    listener.onClick(null);
                }
            }
        });
        alertDialogFragment.showDialog(activity, "mute");
    }

    /**
     * Confirms muting every item from the item's sourceDomain, then calls the optional listener
     * with a null view, as showMuteUserDialog does.
     */
    public static void showMuteDomainDialog(final FlipboardActivity activity,
                                            final FeedItem item, @Nullable final View.OnClickListener listener) {
        FLAlertDialogFragment alertDialogFragment = new FLAlertDialogFragment();
        alertDialogFragment.setTitleRes(R.string.show_less_mute_domain);
        alertDialogFragment.setMessage(Format.format(
                activity.getResources().getString(R.string.confirm_mute_user_optional_msg_format),
                item.sourceDomain));
        alertDialogFragment.setNegativeButton(R.string.cancel_button);
        alertDialogFragment.setPositiveButton(R.string.hide_confirm_button);
        alertDialogFragment.setListener(new FLDialogAdapter() {
            @Override
            public void onPositiveClicked(DialogFragment dialog) {
                User user = FlipboardManager.instance.getUser();
                user.muteSourceDomain(item.sourceDomain);
                if (listener != null) {
                    listener.onClick(null);
                }
            }
        });
        alertDialogFragment.showDialog(activity, "mute_source");
    }

    /**
     * Callback for showLoginAlert; success reports whether an account for the service exists once
     * login has returned RESULT_OK.
     */
    public interface ServiceLoginObserver {
        void onLoginResult(boolean success, ConfigService configService);
    }

    /**
     * Prompts the user to log in to a service before a social action. OK opens
     * ServiceLoginActivity without viewing the section afterwards and tags the login origin for
     * usage. The observer hears back only on RESULT_OK; backing out of the login screen produces
     * no callback at all.
     */
    public static void showLoginAlert(final FlipboardActivity activity, final ConfigService service, final ServiceLoginObserver observer) {
        FLAlertDialogFragment alertDialogFragment = new FLAlertDialogFragment();
        alertDialogFragment.setTitleRes(R.string.login_alert_title);
        alertDialogFragment.setMessage(Format.format(activity.getString(R.string.login_alert_generic_action_msg), service.getName()));
        alertDialogFragment.setNegativeButton(R.string.cancel_button);
        alertDialogFragment.setPositiveButton(R.string.ok_button);
        alertDialogFragment.setListener(new FLDialogAdapter() {
            @Override
            public void onPositiveClicked(DialogFragment dialog) {
                Intent intent = new Intent(activity, ServiceLoginActivity.class);
                intent.putExtra("service", service.id);
                intent.putExtra("viewSectionAfterSuccess", false);
                intent.putExtra("extra_usage_login_opened_from", "usageSocialLoginOriginSocialAction");

                activity.launchForResult(intent, 0, new FlipboardActivity.ActivityResultListener() {
                    @Override
                    public void onResult(int requestCode, int resultCode, Intent data) {
                        if (resultCode == Activity.RESULT_OK) {
                            final User user = flipboardManager.getUser();
                            Account account = user.getAccountForService(service.id);
                            observer.onLoginResult(account != null, service);
                        }
                    }
                });
            }
        });
        alertDialogFragment.showDialog(activity, "login");
    }

    /**
     * Builds the settingsPrefs key for a share target's use count. Entries tagged with an Account
     * count per account id, so two accounts on one network rank separately; every other entry
     * counts per activity class name. The two WeChat entries carry non-Account tags and the same
     * ComposeActivity class, so they share one counter.
     */
    public static String usageKey(IntentPickerSheetView.ActivityInfo info) {
        return info.tag instanceof Account ? "times_used_compose_" + ((Account) info.tag).getAccountId() : "times_used_" + info.componentName.getClassName();
    }

    /**
     * Returns an integer representing how many times user has shared through a particular service.
     * So 0 means they've never shared, 1 means they've shared once, etc.
     */
    public static int getTimesUsed(String serviceId) {
        // The key combines service and user uid, so each signed-in user keeps separate counts;
        // incrementServiceUsage raises the same counter.
        String key = FLPreferenceFragment.getFeedShownKey(serviceId, FlipboardManager.instance.getUser().uid);
        return FlipboardManager.instance.settingsPrefs.getInt(key, 0);
    }

    /**
     * Adds one to the per-user counter read by getTimesUsed, which canFollowService uses to time
     * the follow prompt. apply() updates the in-memory preferences at once and writes to disk in
     * the background.
     */
    public static void incrementServiceUsage(String serviceId) {
        String key = FLPreferenceFragment.getFeedShownKey(serviceId, FlipboardManager.instance.getUser().uid);
        int shareCount = FlipboardManager.instance.settingsPrefs.getInt(key, 0);
        FlipboardManager.instance.settingsPrefs.edit().putInt(key, shareCount + 1).apply();
    }

    /**
     * Raises the counter under usageKey(info) that usageOrder reads to rank share targets; both
     * share sheets call it on every pick.
     */
    public static void incrementActivityUsage(IntentPickerSheetView.ActivityInfo info) {
        String key = usageKey(info);
        int timesUsed = FlipboardManager.instance.settingsPrefs.getInt(key, 0);
        FlipboardManager.instance.settingsPrefs.edit().putInt(key, timesUsed + 1).apply();
    }

    /**
     * Comparator for both share sheets, reading counts from settingsPrefs on each comparison. Once
     * either side has a nonzero count, counts decide and equal counts compare labels: counts 3 and
     * 1 give -1, so lhs sorts first, while 2 and 2 fall through to label order. Only when both
     * counts are 0 does the compose test apply, and two compose or two non-compose entries then
     * compare labels.
     */
    public static final Comparator<IntentPickerSheetView.ActivityInfo> usageOrder = new Comparator<IntentPickerSheetView.ActivityInfo>() {
        @Override
        public int compare(@NonNull IntentPickerSheetView.ActivityInfo lhs, @NonNull IntentPickerSheetView.ActivityInfo rhs) {
            long lhsTimesUsed = FlipboardManager.instance.settingsPrefs.getInt(usageKey(lhs), 0);
            long rhsTimesUsed = FlipboardManager.instance.settingsPrefs.getInt(usageKey(rhs), 0);
            boolean lhsIsCompose = lhs.componentName.getClassName().equals(ComposeActivity.class.getName());
            boolean rhsIsCompose = rhs.componentName.getClassName().equals(ComposeActivity.class.getName());

            if (lhsTimesUsed > 0 || rhsTimesUsed > 0) {
                // Prefer most-used option
                if (lhsTimesUsed != rhsTimesUsed) {
                    return lhsTimesUsed < rhsTimesUsed ? 1 : -1;
                }
                return lhs.label.compareTo(rhs.label);
            } else if (lhsIsCompose && !rhsIsCompose) {
                // The China build lists compose options first, other builds list them last
                return FlipboardManager.isChinaBuild ? -1 : 1;
            } else if (!lhsIsCompose && rhsIsCompose) {
                return FlipboardManager.isChinaBuild ? 1 : -1;
            } else {
                return lhs.label.compareTo(rhs.label);
            }
        }
    };

    /**
     * Sharing and flipping are allowed only while magazines are not disabled; showFlipShare checks
     * this before building its UI.
     */
    public static boolean canShare() {
        return !FlipboardManager.instance.isMagazineDisabled();
    }

    /**
     * Decides whether to offer the follow prompt for a service. The service needs an id and must
     * not be on the user's blacklist. Unless showInSettingsForced is set, the share counter must
     * also read 0, 4 or 9. The service further needs a company account id, must not be the
     * "flipboard" service, and the user must hold an account on it. Example: counter 4 with every
     * other test passing gives true; counter 5 gives false.
     */
    public static boolean canFollowService(ConfigService service, boolean showInSettingsForced) {
        String serviceId = service.id;
        boolean showFollowDialog = (serviceId != null)
                && !flipboardManager.getUser().isCompanyFollowPromptBlacklisted(serviceId);
        if (!showInSettingsForced) {
            int timesUsedCount = getTimesUsed(serviceId);
            showFollowDialog = showFollowDialog &&
                    //whether it's 1st, 5th, or 10th time
                    (timesUsedCount == 0 || timesUsedCount == 4 || timesUsedCount == 9);
        }
        boolean showFollowDialogToo = showFollowDialog
                && service.flipboardCompanyAccountUserId != null
                && !"flipboard".equals(serviceId)
                && flipboardManager.getUser().getAccountForService(serviceId) != null;
        return showFollowDialogToo;
    }


    /**
     * Opens ComposeActivity prefilled from buildShareBundle, with the account's service stored as
     * both the selected account and the post service. It starts with request code 2, the same code
     * composeWithAccountFields uses, so results from either path look alike to the activity.
     */
    public static void composeWithAccount(Account account, FlipboardActivity activity, FeedItem item, Section section, String usageNavFrom) {
        Bundle bundle = buildShareBundle(item, section, usageNavFrom);
        Intent intent = new Intent(activity, ComposeActivity.class);
        if (account != null) {
            intent.putExtra("flipboard.extra.selectedAccount", account.getService());
        }
        intent.putExtras(bundle);
        intent.putExtra("flipboard.extra.post.service.id", account.getService());
        if (section != null) {
            intent.putExtra("extra_section_id", section.getRemoteId());
        }
        activity.startActivityForResult(intent, 2);
    }

    /**
     * Counterpart of composeWithAccount whose prefill comes from loose strings rather than a
     * FeedItem, so no reference id, reference type or section id reaches the composer.
     */
    public static void composeWithAccountFields(Account account, FlipboardActivity activity, String title, String excerpt, String imageUrl, String link, String usageNavFrom) {
        Bundle bundle = buildShareBundleFromStrings(title, excerpt, imageUrl, link, usageNavFrom);
        Intent intent = new Intent(activity, ComposeActivity.class);
        if (account != null) {
            intent.putExtra("flipboard.extra.selectedAccount", account.getService());
        }
        intent.putExtras(bundle);
        intent.putExtra("flipboard.extra.post.service.id", account.getService());
        activity.startActivityForResult(intent, 2);
    }

    /**
     * Collects the extras that compose and WeChat sharing read about an item. The reference id is
     * left out while the "enable_flip_no_attrib" preference is on. Section items take title and
     * excerpt from the section's sharing fields, so they need a section; other items use their own
     * title and stripped excerpt, each added only when non-null. The link is the item's sharing
     * URL for its own id, which shareToWeChat may replace.
     */
    public static Bundle buildShareBundle(FeedItem item, Section section, String usageNavFrom) {
        Bundle bundle = new Bundle();
        if (!FlipboardManager.instance.settingsPrefs.getBoolean("enable_flip_no_attrib", false)) {
            bundle.putString("flipboard.extra.reference", item.id);
        }
        bundle.putString("flipboard.extra.reference.type", item.type);
        bundle.putString("flipboard.extra.reference.item.partner.id", item.getPartnerID());
        if (section != null) {
            bundle.putString("extra_section_id", section.getRemoteId());
        }
        bundle.putString("extra_current_item", item.getIdString());
        if (item.isSection()) {
            if (section.getSharingTitle() != null) {
                bundle.putString("flipboard.extra.reference.title", section.getSharingTitle());
            }
            bundle.putString("flipboard.extra.reference.excerpt", section.getSharingExcerpt());
        } else {
            if (item.title != null) {
                bundle.putString("flipboard.extra.reference.title", item.title);
            }
            if (item.getStrippedExcerptText() != null) {
                bundle.putString("flipboard.extra.reference.excerpt", item.getStrippedExcerptText());
            }
        }
        bundle.putString("flipboard.extra.reference.link", item.getSharingURL(item.id));
        if (item.service != null) {
            bundle.putString("flipboard.extra.reference.service", item.service);
        }
        bundle.putString("extra_nav_from", usageNavFrom);
        return bundle;
    }

    /**
     * String-only counterpart of buildShareBundle. Title, excerpt and link are added only when
     * non-empty, so readers see a missing key rather than an empty value; the nav-from value is
     * always put, even when null.
     */
    public static Bundle buildShareBundleFromStrings(String title, String excerpt, String imageUrl, String link, String usageNavFrom) {
        Bundle bundle = new Bundle();
        if (!TextUtils.isEmpty(title)) {
            bundle.putString("flipboard.extra.reference.title", title);
        }
        if (!TextUtils.isEmpty(excerpt)) {
            bundle.putString("flipboard.extra.reference.excerpt", excerpt);
        }
        if (!TextUtils.isEmpty(link)) {
            bundle.putString("flipboard.extra.reference.link", link);
        }
        bundle.putString("extra_nav_from", usageNavFrom);
        return bundle;
    }

    /**
     * Sends a like or unlike for the item's primary item. A like also awards score and shows a
     * fixed toast, but only for services whose pastTenseLikeAlertTitle is non-null. When the
     * Facebook implicit-share setting is on, the item is a "flipboard" item in a public magazine,
     * and the user has both a full account and a Facebook account, the request also asks the
     * server to share the like to Facebook.
     */
    public static void likeItem(final ConfigService service, final FeedItem item, final boolean like,
                                final FlipboardActivity activity, final Section section, final String usageNavFrom) {
        String msgParam = service.pastTenseLikeAlertTitle();
        if (like && msgParam != null) {
            // award user with some score for liking
            StoreKit.instance.addScore(FlipboardManager.instance.getConfigSetting().ScoreItemLike);
            FlipboardManager.instance.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    FLToast toast = activity.getToast();
                    toast.showMessage(0, "已在示例应用上点赞");

                    View view = activity.getContentView();
                    if (view != null) {
                        // Positioning is applied after showMessage and only when a content view
                        // exists, putting the toast a sixth of the content height below the top;
                        // e.g. a 1800 px view gives a 300 px offset.
                        toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP, 0, view.getHeight() / 6);
                    }
                }
            });
        }
        // The weak activity reference keeps the pending network callback from holding the
        // activity alive; the like observer keeps the error observer alive.
        final WeakReference<FlipboardActivity> activityRef = new WeakReference<FlipboardActivity>(activity);
        final ServiceReloginObserver errorObserver = new ServiceReloginObserver() {
            @Override
            public FlipboardActivity getActivity() {
                return activity;
            }

            @Override
            public void notifySuccess(Map<String, Object> map) {
                log.debug("successful %slike, obj: %s", like ? "" : "un", map);
            }

            @Override
            public void notifyFailure(final String errorMessage) {
                log.warning("failed to %slike item: %s", like ? "" : "un", errorMessage);

                FlipboardActivity theActivity = activityRef.get();

                if (theActivity != null) {
                    FLToast.showFailureToast(theActivity, SocialFormatter.getLikeErrorTitle(theActivity, service, like));
                }
            }
        };
        final WeakReference<ServiceReloginObserver> observerRef = new WeakReference<>(errorObserver);

        final FeedItem primaryItem = item.getPrimaryItem();
        // Set before the request so the new state shows while it runs; notifyFailure and
        // showRelogin flip it back to !like.
        primaryItem.setLiked(like);
        final ServiceReloginObserver likeObserver = new ServiceReloginObserver() {
            private final ServiceReloginObserver heldErrorObserver = errorObserver;

            @Override
            public void notifySuccess(Map<String, Object> map) {
                // Only likes are reported as usage events; a successful unlike just reaches the
                // debug log through the error observer.
                if (like) {
                    UsageEvent event = UsageHelper.createItemEvent(UsageEvent.EventCategory.item,
                            UsageEvent.EventAction.like, section, item, item.service);
                    event.set(UsageEvent.CommonEventData.nav_from, usageNavFrom);
                    event.submit();
                }

                // Ad items report their like metric right away, only for likes and only when the
                // item carries ad metric values.
                final AdNativeImpressionValues adMetricValues = item.getAdMetricValues();
                if (like && adMetricValues != null) {
                    FLAdManager.logMetricNow(adMetricValues.like);
                }

                // The like observer holds the error observer, so the section change is marked
                // and saved.
                ServiceReloginObserver errorObserver = observerRef.get();
                if (errorObserver != null) {
                    errorObserver.notifySuccess(map);
                    // The section is flagged changed first, then saved off the main thread under
                    // the task name FeedItem:notifySuccess.
                    section.setChanged(true);
                    FlipboardManager.instance.executeBackground("FeedItem:notifySuccess", new Runnable() {
                        @Override
                        public void run() {
                            section.saveChanges();
                        }
                    });
                }

                // Posted on every success, like or unlike, carrying the final state and the
                // primary item for subscribers.
                EventBus.getDefault().post(new LikedStateSyncedToServerEvent(like, primaryItem));
            }

            @Override
            public void showRelogin(String title, String message) {
                // Undoes the optimistic state before forwarding the relogin prompt to the error
                // observer.
                primaryItem.setLiked(!like);
                ServiceReloginObserver errorObserver = observerRef.get();
                if (errorObserver != null) {
                    errorObserver.showRelogin(title, message);
                }
            }

            @Override
            public void notifyFailure(String errorMessage) {
                primaryItem.setLiked(!like);
                ServiceReloginObserver errorObserver = observerRef.get();
                if (errorObserver != null) {
                    errorObserver.notifyFailure(errorMessage);
                }
            }

            @Nullable
            @Override
            public FlipboardActivity getActivity() {
                // Resolved through the weak reference, so this returns null once the activity has
                // been collected; the error observer's own getActivity returns the captured
                // activity instead.
                return activityRef.get();
            }
        };

        User user = FlipboardManager.instance.getUser();
        Account facebookAccount = user.getAccountForService("facebook");
        Bundle implicitShareBundle = null;

        // Every condition must hold: implicit share on, primary item from the "flipboard" service,
        // a full user account plus a Facebook account, and a public-magazine section. Otherwise
        // the bundle stays null and the request carries no extra.
        if (Facebook.implicit_share_facebook
                && primaryItem.service.equals("flipboard")
                && !user.hasNoFlipboardAccount()
                && facebookAccount != null
                && section.getMagazineVisibilty() == Section.MagazineVisibility.publicMagazine) {
            implicitShareBundle = new Bundle(1);
            implicitShareBundle.putString("implicitShare", "facebook");
        }

        // The request gets likeObserver only; errorObserver is reached through it.
        FlipboardManager.instance.getFlap().likeOrUnlikeItem(user, like, section, primaryItem, implicitShareBundle, likeObserver);
    }

    /**
     * Flags the item as inappropriate. On confirm the item is hidden locally and an ItemHidden
     * event is posted before the server call, so it disappears from view even if flagging fails;
     * the server result is only logged. The optional listener is then called with a null view.
     */
    public static void showFlagDialog(final FlipboardActivity activity, final Section section, final FeedItem item, @Nullable final View.OnClickListener listener) {
        FLAlertDialogFragment alertDialogFragment = new FLAlertDialogFragment();
        alertDialogFragment.setTitleRes(R.string.flag_inappropriate_confirm_title);
        alertDialogFragment.setMessageRes(R.string.flag_inappropriate_confirm_message);
        alertDialogFragment.setNegativeButton(R.string.cancel_button);
        alertDialogFragment.setPositiveButton(R.string.flag_inappropriate);
        alertDialogFragment.setListener(new FLDialogAdapter() {
            @Override
            public void onPositiveClicked(final DialogFragment dialog) {
                final User user = flipboardManager.getUser();
                FlipboardManager.instance.getUser().hideItem(item, R.string.hidden_item_text_marked_inappropriate);
                FlipboardManager.instance.getUser().messageBus.post(new ItemHidden(item, R.string.hidden_item_text_marked_inappropriate));
                flipboardManager.getFlap().flagItem(user, section, item, null, "inappropriate", "", new Flap.TypedResultObserver<Map<String, Object>>() {
                    @Override
                    public void notifySuccess(Map<String, Object> stringObjectMap) {
                        log.info("successfully flagged item %s ", item.id);
                    }

                    @Override
                    public void notifyFailure(String errorMessage) {
                        Log.main.error("failed to flag %s ", item.id);
                    }
                });
                if (listener != null) {
                    listener.onClick(null);
                }
            }
        });
        alertDialogFragment.show(activity.getSupportFragmentManager(), "flag");
    }


    /**
     * Shares an item or section to WeChat. Section items use the section's sharing image; other
     * items use their sharing image, falling back to the plain item image when it is empty. For
     * post items whose bundle carries a link, the link is rebuilt from overrideItemId. A share
     * usage event is submitted before the request, with via taken from intendedResource: session
     * and timeline get their own names, anything else plain wechat.
     */
    public static void shareToWeChat(@NonNull WeChatServiceManager wechatServiceManager,
                                     @NonNull FlipboardActivity activity, @NonNull Section section,
                                     @NonNull FeedItem item, int intendedResource,
                                     @NonNull String usageNavFrom, String overrideItemId) {
        String imageUrl;
        if (item.isSection()) {
            imageUrl = section.getSharingImageUrl();
        } else {
            imageUrl = item.getSharingImageUrl();
            if (TextUtils.isEmpty(imageUrl)) {
                imageUrl = item.getImageUrl();
            }
        }
        Bundle bundle = buildShareBundle(item, section, usageNavFrom);
        if (item.isPost() && bundle.containsKey("flipboard.extra.reference.link")) {
            bundle.putString("flipboard.extra.reference.link", item.getSharingURL(overrideItemId));
        }
        UsageEvent.EventCategory target = item.isSection() ? UsageEvent.EventCategory.section : UsageEvent.EventCategory.item;
        String via;
        if (intendedResource == WeChatServiceManager.flagSession) {
            via = "wechat_session";
        } else if (intendedResource == WeChatServiceManager.flagTimeline) {
            via = "wechat_timeline";
        } else {
            via = "wechat";
        }
        UsageEvent usageEvent = UsageHelper.createItemEvent(target, UsageEvent.EventAction.share, section, item, via);
        usageEvent.submit();
        wechatServiceManager.sendRequest(bundle, imageUrl, intendedResource);
    }


    /**
     * Text-only WeChat share for content that is not a FeedItem. Every key is put even when null
     * or empty, the bundle goes to sendResponse rather than the sendRequest used by shareToWeChat,
     * and no usage event is submitted here.
     */
    public static void shareTextToWeChat(@NonNull WeChatServiceManager wechatServiceManager, String title,
                                         String excerpt,
                                         String imageUrl, String link,
                                         int intendedResource, String usageNavFrom) {
        Bundle bundle = new Bundle();
        bundle.putString("flipboard.extra.reference.title", title);
        bundle.putString("flipboard.extra.reference.excerpt", excerpt);
        bundle.putString("flipboard.extra.reference.link", link);
        bundle.putString("extra_nav_from", usageNavFrom);
        wechatServiceManager.sendResponse(bundle, imageUrl, intendedResource);
    }

    public static void shareFromDetail(final FlipboardActivity activity, final View view, final Section section,
                                       final FeedItem item, final String usageNavFrom) {
        // With the bottom sheet enabled the flip UI opens against the activity's share target
        // view; otherwise ShareActivity receives the primary item's source URL as plain text.
        if (activity.isBottomSheetEnabled()) {
            showFlipShare(activity, activity.getShareTargetView(), section, item, usageNavFrom);
        } else {
            Intent intent = new Intent(activity, ShareActivity.class);
            intent.putExtra(Intent.EXTRA_TEXT, item.getPrimaryItem().getSourceURL());
            intent.putExtra("flipboard.extra.navigating.from", "detail");
            activity.startActivity(intent);
        }
    }

    /**
     * Tells whether a service's own share app is among the activities that resolve the share
     * intent. It returns true at the first resolved package found in androidShareAppPackageName; a
     * null or empty list, or no match, gives false. Both share sheets use it to drop a service's
     * compose entry when its app already appears in the list.
     */
    public static boolean hasInstalledShareApp(@NonNull ConfigService configService, @NonNull List<ResolveInfo> resolveInfos) {
        List<String> packageNames = configService.androidShareAppPackageName;
        if (packageNames != null && packageNames.size() != 0) {
            for (ResolveInfo resolveInfo : resolveInfos) {
                String packageName = resolveInfo.activityInfo.packageName;
                if (packageName != null) {
                    if (packageNames.contains(packageName)) {
                        log.info("User has app with package name %s", packageName);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Builds and shows the item share sheet. Entries come from three sources: apps that resolve a
     * text/plain ACTION_SEND, WeChat friends and moments entries on China builds, and a
     * ComposeActivity entry per logged-in service that can compose. Picking an entry records the
     * share, routes it to the right target, notifies pickerSheetListener and dismisses the sheet.
     */
    public static void showItemShareSheet(final FlipboardActivity activity, final FeedItem item, final Section section, final String usageNavFrom,
                                          @Nullable final IntentPickerSheetView.OnIntentPickedListener pickerSheetListener, final String overrideSubject, @Nullable final Bundle bundle,
                                          final String overrideItemId) {
        // Nothing is shown for an inactive activity, and a null item prints a stack trace and
        // returns instead of throwing.
        if (activity == null || !activity.isActive()) {
            return;
        }
        if (item == null) {
            new IllegalArgumentException("Caught: item is null when trying to share using intent").printStackTrace();
            return;
        }

        UserInterestsTracker.INSTANCE.onItemShared(item);

        // Packages hidden from the sheet: every build of this app, so it is never offered as its
        // own share target, plus Bluetooth and NFC.
        final List<String> inAppPackages = Arrays.asList(
                "flipboard.app",
                "flipboard.internal",
                "flipboard.internal.debug",
                "flipboard.cn",
                "flipboard.cn.lite",
                "flipboard.cn.lite.debug",
                "flipboard.cn.internal",
                "flipboard.cn.internal.debug",
                "com.android.bluetooth",
                "com.android.nfc"
        );

        // A mutable copy, because WeChat and Weibo packages are appended below; the filter closes
        // over this same list, so those later additions still apply.
        final List<String> filteredPackages = new ArrayList(inAppPackages);
        final List<ConfigService> loggedInServices = flipboardManager.getLoggedInServices();

        // Capacity hint of one slot per logged-in service plus the two WeChat entries on China
        // builds; e.g. three services on a China build give 5.
        int initialListSize = loggedInServices.size();
        if (FlipboardManager.isChinaBuild) {
            initialListSize += 2;
        }
        List<IntentPickerSheetView.ActivityInfo> mixins = new ArrayList<>(initialListSize);

        WeChatServiceManager wechatServiceManager = null;
        if (FlipboardManager.isChinaBuild) {

            wechatServiceManager = FlavorModule.getWeChatServiceManager(activity);
            // Both WeChat entries point at ComposeActivity and differ only by their tag,
            // flagSession or flagTimeline; the WeChat app itself is then filtered out so it is not
            // listed twice.
            if (wechatServiceManager != null && wechatServiceManager.isAvailable()) {
                Drawable secondTitleDrawable = ResourcesCompat.getDrawable(activity.getResources(), R.drawable.actionsheet_wechat, null);
                String secondTitle = activity.getString(R.string.wechat_friends);
                IntentPickerSheetView.ActivityInfo activityInfo = new IntentPickerSheetView.ActivityInfo(secondTitleDrawable, secondTitle, activity, ComposeActivity.class);
                activityInfo.tag = WeChatServiceManager.flagSession;
                mixins.add(activityInfo);
                Drawable pengyouquanDrawable = ResourcesCompat.getDrawable(activity.getResources(), R.drawable.actionsheet_pengyouquan, null);
                String pengyouquan = activity.getString(R.string.wechat_moments);
                IntentPickerSheetView.ActivityInfo pengyouquanActivityInfo = new IntentPickerSheetView.ActivityInfo(pengyouquanDrawable, pengyouquan, activity, ComposeActivity.class);
                pengyouquanActivityInfo.tag = WeChatServiceManager.flagTimeline;
                mixins.add(pengyouquanActivityInfo);
                filteredPackages.add("com.tencent.mm");
            }
        }
        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // The same intent is queried for resolving apps and serves as the template for
        // getConcreteIntent when a system target is picked.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        // Final copy for the anonymous listener; it is null when WeChat is unavailable, and then
        // no WeChat entry exists to pick.
        final WeChatServiceManager weChatServiceManager = wechatServiceManager;

        final IntentPickerSheetView.OnIntentPickedListener flipboardListener = new IntentPickerSheetView.OnIntentPickedListener() {
            @Override
            public void onIntentPicked(IntentPickerSheetView.ActivityInfo activityInfo) {
                // Publish score and usage because an item was shared
                String itemId = overrideItemId;
                // An empty override falls back to the item's own id, so the empty override from
                // showShareSheet still counts the share against the item.
                if (TextUtils.isEmpty(itemId)) {
                    itemId = item.id;
                }
                if (FLTextUtil.isNotEmpty(itemId)) {
                    // The share count is raised by one, and only once that is persisted is an
                    // ItemSharedEvent posted on the main thread; errors are printed and otherwise
                    // ignored.
                    ItemSocialDataManager.instance.persistWhenShareChanged(itemId, 1)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Action1<Unit>() {
                                @Override
                                public void call(Unit unit) {
                                    postItemSharedEvent(unit);
                                }
                            }, new Action1<Throwable>() {
                                @Override
                                public void call(Throwable throwable) {
                                    throwable.printStackTrace();
                                }
                            });
                }
                StoreKit.instance.addScore(FlipboardManager.instance.getConfigSetting().ScoreItemShare);

                incrementActivityUsage(activityInfo);

                // ComposeActivity entries are either WeChat, told apart by the flagSession or
                // flagTimeline tag, or an account compose entry whose tag is the Account.
                if (activityInfo.componentName.getClassName().equals(ComposeActivity.class.getName())) {
                    if (WeChatServiceManager.flagSession.equals(activityInfo.tag)) {
                        shareToWeChat(weChatServiceManager, activity, section, item, WeChatServiceManager.flagSession, usageNavFrom, overrideItemId);
                    } else if (WeChatServiceManager.flagTimeline.equals(activityInfo.tag)) {
                        shareToWeChat(weChatServiceManager, activity, section, item, WeChatServiceManager.flagTimeline, usageNavFrom, overrideItemId);
                    } else {
                        composeWithAccount((Account) activityInfo.tag, activity, item, section, usageNavFrom);
                    }
                } else {

                    // System targets need a sharing URL; with none the user gets a share error
                    // toast and a stack trace is printed, yet the sheet is still dismissed below.
                    final String sharingURL = item.getSharingURL(overrideItemId);
                    if (!TextUtils.isEmpty(sharingURL)) {
                        Intent modifiedIntent = activityInfo.getConcreteIntent(intent);
                        // SharePackageHelper prepares the share on the concrete intent behind a
                        // non-cancellable progress indicator; only errors are handled, with a
                        // failure toast.
                        SharePackageHelper
                                .shareItem(activity, section, item, modifiedIntent, usageNavFrom)
                                .compose(activity.progressBuilder().setShowProgress(true).setCancelable(false).build())
                                .subscribe(new ObserverAdapter<Object>() {
                                    @Override
                                    public void onError(Throwable e) {
                                        FLToast.showFailureToast(activity, activity.getString(R.string.share_error_title));
                                    }
                                });


                    } else {
                        FLToast.showFailureToast(activity, activity.getString(R.string.share_error_title));
                        new RuntimeException("Url is null when trying to share - Not a crash").printStackTrace();
                    }
                }
                if (pickerSheetListener != null) {
                    pickerSheetListener.onIntentPicked(activityInfo);
                }
                // Runs for every pick, failed shares included, after the caller's listener has
                // been told.
                activity.bottomSheetLayout.dismissSheet();
            }
        };
        IntentPickerSheetView intentPickerSheetView = new IntentPickerSheetView(activity, intent, R.string.share_button, flipboardListener);
        // Resolved apps for the share intent, used here only to test whether each service's own
        // app is installed.
        final List<ResolveInfo> resolveInfoList = activity.getPackageManager().queryIntentActivities(intent, 0);

        // Weibo never skips: its app is hidden from the system list and its compose entry is kept
        // instead. Any other service whose app resolves the intent skips its compose entry,
        // leaving the app as its only entry.
        for (ConfigService configService : loggedInServices) {
            if (("weibo").equalsIgnoreCase(configService.id)) {
                filteredPackages.add("com.sina.weibo");
            } else if (hasInstalledShareApp(configService, resolveInfoList)) {
                continue;
            }
            Account account = flipboardManager.getUser().getAccountForService(configService.id);
            // The entry's icon, loaded from a URL, and its label come from the account's service
            // config; the Account stored as tag is what composeWithAccount and usageKey read.
            if (account != null && configService.canCompose) {
                ConfigService accountService = flipboardManager.getConfigService(account.getService());
                String iconUrl = accountService.getIcon();
                UrlDrawable urlDrawable = new UrlDrawable(iconUrl);
                String service = accountService.displayName();
                IntentPickerSheetView.ActivityInfo activityInfo = new IntentPickerSheetView.ActivityInfo(urlDrawable, service, activity, ComposeActivity.class);
                activityInfo.tag = account;
                mixins.add(activityInfo);
            }
        }

        // Hides any entry whose package name is in filteredPackages, judged by package name alone.
        intentPickerSheetView.setFilter(new IntentPickerSheetView.Filter() {
            @Override
            public boolean include(IntentPickerSheetView.ActivityInfo activityInfo) {
                final ComponentName componentName = activityInfo.componentName;
                return !filteredPackages.contains(componentName.getPackageName());
            }
        });
        intentPickerSheetView.setMixins(mixins);
        // usageOrder ranks entries by pick counts kept per usageKey.
        intentPickerSheetView.setSortMethod(usageOrder);

        // With orientation locked the sheet wraps its content width instead of spanning the
        // screen.
        int width = FlipboardApplication.instance.isOrientationLocked() ? ViewGroup.LayoutParams.WRAP_CONTENT : ViewGroup.LayoutParams.MATCH_PARENT;
        intentPickerSheetView.setLayoutParams(new FrameLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));

        // The sheet peeks at half the layout height when first shown.
        activity.bottomSheetLayout.setPeekSheetTranslation(activity.bottomSheetLayout.getHeight() / 2);
        activity.bottomSheetLayout.showWithSheetView(intentPickerSheetView);

        // Cover the content view while the sheet is shown and restore its background once hidden
        final Drawable background = activity.getContentView().getBackground();
        int coverColor = activity.getResources().getColor(R.color.background_light);
        ColorDrawable colorDrawable = new ColorDrawable(coverColor);
        activity.getContentView().setBackgroundDrawable(colorDrawable);

        activity.bottomSheetLayout.addOnSheetStateChangeListener(new BottomSheetLayout.OnSheetStateChangeListener() {
            @Override
            public void onSheetStateChanged(BottomSheetLayout.State state) {
                // The listener removes itself on HIDDEN so repeated shows do not pile up listeners
                // that restore an old saved background.
                if (state == BottomSheetLayout.State.HIDDEN) {
                    activity.getContentView().setBackgroundDrawable(background);
                    activity.bottomSheetLayout.removeOnSheetStateChangeListener(this);
                }
            }
        });
    }

    /**
     * Share sheet for raw title, excerpt, image and link values instead of a FeedItem. Building,
     * filtering, sorting and display match showItemShareSheet. The pick handler differs: WeChat
     * picks go through shareTextToWeChat, compose picks through composeWithAccountFields, and
     * system targets need a non-empty link and use SharePackageHelper.shareUrl.
     */
    public static void showShareSheetWithText(final FlipboardActivity activity, final String title, final String excerpt, final String imageUrl, final String link, final String usageNavFrom,
                                              @Nullable final IntentPickerSheetView.OnIntentPickedListener pickerSheetListener, final String overrideSubject, @Nullable final Bundle bundle) {
        if (activity == null || !activity.isActive()) {
            return;
        }

        final List<String> inAppPackages = Arrays.asList(
                "flipboard.app",
                "flipboard.internal",
                "flipboard.internal.debug",
                "flipboard.cn",
                "flipboard.cn.lite",
                "flipboard.cn.lite.debug",
                "flipboard.cn.internal",
                "flipboard.cn.internal.debug",
                "com.android.bluetooth",
                "com.android.nfc"
        );
        final List<String> filteredPackages = new ArrayList(inAppPackages);
        final List<ConfigService> loggedInServices = FlipboardManager.instance.getLoggedInServices();

        int initialListSize = loggedInServices.size();
        if (FlipboardManager.isChinaBuild) {
            initialListSize += 2;
        }
        List<IntentPickerSheetView.ActivityInfo> mixins = new ArrayList<>(initialListSize);

        WeChatServiceManager wechatServiceManager = null;
        if (FlipboardManager.isChinaBuild) {
            wechatServiceManager = FlavorModule.getWeChatServiceManager(activity);
            if (wechatServiceManager != null && wechatServiceManager.isAvailable()) {
                Drawable secondTitleDrawable = ResourcesCompat.getDrawable(activity.getResources(), R.drawable.actionsheet_wechat, null);
                String secondTitle = activity.getString(R.string.wechat_friends);
                IntentPickerSheetView.ActivityInfo activityInfo = new IntentPickerSheetView.ActivityInfo(secondTitleDrawable, secondTitle, activity, ComposeActivity.class);
                activityInfo.tag = WeChatServiceManager.flagSession;
                mixins.add(activityInfo);
                Drawable pengyouquanDrawable = ResourcesCompat.getDrawable(activity.getResources(), R.drawable.actionsheet_pengyouquan, null);
                String pengyouquan = activity.getString(R.string.wechat_moments);
                IntentPickerSheetView.ActivityInfo pengyouquanActivityInfo = new IntentPickerSheetView.ActivityInfo(pengyouquanDrawable, pengyouquan, activity, ComposeActivity.class);
                pengyouquanActivityInfo.tag = WeChatServiceManager.flagTimeline;
                mixins.add(pengyouquanActivityInfo);
                filteredPackages.add("com.tencent.mm");
            }
        }
        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);

        final WeChatServiceManager weChatServiceManager = wechatServiceManager;
        // Unlike the item sheet, a pick here records no interest tracking and no persisted share
        // count; only score and target usage are updated.
        final IntentPickerSheetView.OnIntentPickedListener flipboardListener = new IntentPickerSheetView.OnIntentPickedListener() {
            @Override
            public void onIntentPicked(IntentPickerSheetView.ActivityInfo activityInfo) {
                // Publish score and usage because an item was shared
                StoreKit.instance.addScore(FlipboardManager.instance.getConfigSetting().ScoreItemShare);
                incrementActivityUsage(activityInfo);
                if (activityInfo.componentName.getClassName().equals(ComposeActivity.class.getName())) {
                    if (WeChatServiceManager.flagSession.equals(activityInfo.tag)) {
                        shareTextToWeChat(weChatServiceManager, title, excerpt, imageUrl, link, WeChatServiceManager.flagSession, usageNavFrom);
                    } else if (WeChatServiceManager.flagTimeline.equals(activityInfo.tag)) {
                        shareTextToWeChat(weChatServiceManager, title, excerpt, imageUrl, link, WeChatServiceManager.flagTimeline, usageNavFrom);
                    } else {
                        composeWithAccountFields((Account) activityInfo.tag, activity, title, excerpt, imageUrl, link, usageNavFrom);
                    }
                } else {

                    final String sharingURL = link;
                    if (!TextUtils.isEmpty(sharingURL)) {
                        Intent modifiedIntent = activityInfo.getConcreteIntent(intent);
                        SharePackageHelper
                                .shareUrl(activity, title, excerpt, imageUrl, link, modifiedIntent, usageNavFrom)
                                .compose(activity.progressBuilder().setShowProgress(true).setCancelable(false).build())
                                .subscribe(new ObserverAdapter<Object>() {
                                    @Override
                                    public void onError(Throwable e) {
                                        FLToast.showFailureToast(activity, activity.getString(R.string.share_error_title));
                                    }
                                });
                    } else {
                        FLToast.showFailureToast(activity, activity.getString(R.string.share_error_title));
                        new RuntimeException("Url is null when trying to share - Not a crash").printStackTrace();
                    }
                }
                if (pickerSheetListener != null) {
                    pickerSheetListener.onIntentPicked(activityInfo);
                }
                activity.bottomSheetLayout.dismissSheet();
            }
        };
        IntentPickerSheetView intentPickerSheetView = new IntentPickerSheetView(activity, intent, R.string.share_button, flipboardListener);

        final List<ResolveInfo> resolveInfoList = activity.getPackageManager().queryIntentActivities(intent, 0);
        // Same rule as the item sheet: Weibo keeps its compose entry while its app is hidden, and
        // other services with an installed app lose theirs.
        for (ConfigService configService : loggedInServices) {
            if (("weibo").equalsIgnoreCase(configService.id)) {
                filteredPackages.add("com.sina.weibo");
            } else if (hasInstalledShareApp(configService, resolveInfoList)) {
                continue;
            }
            Account account = FlipboardManager.instance.getUser().getAccountForService(configService.id);
            if (account != null && configService.canCompose) {
                ConfigService accountService = FlipboardManager.instance.getConfigService(account.getService());
                String iconUrl = accountService.getIcon();
                UrlDrawable urlDrawable = new UrlDrawable(iconUrl);
                String service = accountService.displayName();
                IntentPickerSheetView.ActivityInfo activityInfo = new IntentPickerSheetView.ActivityInfo(urlDrawable, service, activity, ComposeActivity.class);
                activityInfo.tag = account;
                mixins.add(activityInfo);
            }
        }
        intentPickerSheetView.setFilter(new IntentPickerSheetView.Filter() {
            @Override
            public boolean include(IntentPickerSheetView.ActivityInfo activityInfo) {
                final ComponentName componentName = activityInfo.componentName;
                return !filteredPackages.contains(componentName.getPackageName());
            }
        });
        intentPickerSheetView.setMixins(mixins);
        intentPickerSheetView.setSortMethod(usageOrder);
        int width = FlipboardApplication.instance.isOrientationLocked() ? ViewGroup.LayoutParams.WRAP_CONTENT : ViewGroup.LayoutParams.MATCH_PARENT;
        intentPickerSheetView.setLayoutParams(new FrameLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
        activity.bottomSheetLayout.setPeekSheetTranslation(activity.bottomSheetLayout.getHeight() / 2);
        activity.bottomSheetLayout.showWithSheetView(intentPickerSheetView);
        final Drawable background = activity.getContentView().getBackground();
        int coverColor = activity.getResources().getColor(R.color.background_light);
        ColorDrawable colorDrawable = new ColorDrawable(coverColor);
        activity.getContentView().setBackgroundDrawable(colorDrawable);
        activity.bottomSheetLayout.addOnSheetStateChangeListener(new BottomSheetLayout.OnSheetStateChangeListener() {
            @Override
            public void onSheetStateChanged(BottomSheetLayout.State state) {
                if (state == BottomSheetLayout.State.HIDDEN) {
                    activity.getContentView().setBackgroundDrawable(background);
                    activity.bottomSheetLayout.removeOnSheetStateChangeListener(this);
                }
            }
        });
    }


    /**
     * Opens the flip-to-magazine UI in the bottom sheet, animating targetView into the sheet's
     * upper area. It needs sharing enabled and a source URL, else a generic flip error toast
     * appears. A flip usage event is submitted first; finishing the flip dismisses the sheet and
     * starting a caption edit expands it. With no targetView the sheet opens without animation or
     * scrim.
     */
    public static void showFlipShare(final FlipboardActivity activity, View targetView, final Section section, final FeedItem item, final String usageNavFrom) {
        if (canShare() && item.getSourceURL() != null) {
            UsageEvent usageEvent = UsageHelper.createFlipEvent(usageNavFrom);
            usageEvent.submit();

            FlipUIController flipUIController = new FlipUIController(activity, section, item, null, usageNavFrom,
                    new FlipUIController.OnFlipFinishedListener() {
                        @Override
                        public void onFlipFinished() {
                            activity.bottomSheetLayout.dismissSheet();
                        }
                    });

            flipUIController.setOnBeganEditingCaptionListener(new FlipUIController.OnBeganEditingCaptionListener() {
                @Override
                public void onBeganEditingCaption() {
                    activity.bottomSheetLayout.expandSheet();
                }
            });

            //Animation
            final Drawable savedScrimDrawable;
            if (targetView != null) {
                savedScrimDrawable = targetView.getBackground();
                targetView.setBackgroundDrawable(new ColorDrawable(activity.getResources().getColor(R.color.background_light)));
            } else {
                savedScrimDrawable = null;
            }

            // Hides the keyboard whenever the sheet leaves the expanded state, for example after
            // caption editing. On HIDDEN the listener unregisters itself and puts back the saved
            // background, clearing it for a view that had none.
            activity.bottomSheetLayout.addOnSheetStateChangeListener(new BottomSheetLayout.OnSheetStateChangeListener() {
                @Override
                public void onSheetStateChanged(BottomSheetLayout.State state) {
                    if (state != BottomSheetLayout.State.EXPANDED) {
                        AndroidUtil.hideSoftKeyboard(activity);
                    }

                    if (state == BottomSheetLayout.State.HIDDEN) {
                        activity.bottomSheetLayout.removeOnSheetStateChangeListener(this);
                        if (targetView != null) {
                            targetView.setBackgroundDrawable(savedScrimDrawable);
                        }
                    }
                }
            });

            if (targetView != null) {
                final float padding = activity.getResources().getDimension(R.dimen.container_margin);
                // Fits the target inside two thirds of the content view, less padding on each
                // side. Example: content 1080x1920 with padding 16 gives bottomSheetHeight 1280
                // from integer division, targetHeight 1248 and targetWidth 1048.
                float bottomSheetHeight = (activity.getContentView().getHeight() * 2) / 3;
                float targetHeight = bottomSheetHeight - padding * 2;
                float targetWidth = activity.getContentView().getWidth() - padding * 2;
                float scaleX = (float) targetView.getWidth() / targetWidth;
                float scaleY = (float) targetView.getHeight() / targetHeight;
                final float scale;
                // The tighter axis decides, and a view already smaller on that axis keeps scale 1,
                // so it is never enlarged. Example: a 1000x1500 target gives scaleX about 0.95 and
                // scaleY about 1.20, so height rules and scale is 1248 / 1500 = 0.832.
                if (scaleX > scaleY) {
                    scale = (targetView.getWidth() < targetWidth) ? 1 : targetWidth / targetView.getWidth();
                } else {
                    scale = (targetView.getHeight() < targetHeight) ? 1 : targetHeight / targetView.getHeight();
                }
                // Centre of the target in content-view coordinates; the translation moves it to
                // the centre of the padded box. Example: a 1000x1500 target at (40, 200) has
                // centre (540, 950), giving translateX 16 + 524 - 540 = 0 and translateY 16 + 624
                // - 950 = -310.
                int[] targetLocation = AndroidUtil.getLocationInAncestor(targetView, activity.getContentView(), null);
                float targetCenterX = targetLocation[0] + (targetView.getWidth() / 2f);
                float targetCenterY = targetLocation[1] + (targetView.getHeight() / 2f);
                final float translateX = padding + (targetWidth / 2f) - targetCenterX;
                final float translateY = padding + (targetHeight / 2f) - targetCenterY;
                final int finalScrimColor;
                // The final scrim blends the translucent_black_30 colour with the image's first
                // dominant colour; items with no image or no dominant colours get plain black.
                if (item.hasImage()) {
                    int[] colors = item.getImage().getDominantColors();
                    if (colors.length > 0) {
                        finalScrimColor = AndroidUtil.blendColors(activity.getResources()
                                .getColor(R.color.translucent_black_30), colors[0]);
                    } else {
                        finalScrimColor = activity.getResources().getColor(R.color.black);
                    }
                } else {
                    finalScrimColor = activity.getResources().getColor(R.color.black);
                }

                //Hide views
                final List<View> hiddenViews;
                // When the target is not the content view itself, the other views are collected
                // and hidden; dismissal makes them visible again and resets their alpha and layer
                // type.
                if (activity.getContentView() != targetView) {
                    hiddenViews = AndroidUtil.getOtherViews(targetView, activity.getContentView());
                    AndroidUtil.setOtherViewsVisible(targetView, activity.getContentView(), false);
                } else {
                    hiddenViews = new ArrayList<>();
                }

                final ArgbEvaluator argbEvaluator = new ArgbEvaluator();
                // Under this config setting the hidden views sit on hardware layers while their
                // alpha animates; dismissal returns them to LAYER_TYPE_NONE.
                if (FlipboardManager.instance.getConfigSetting().UseLayersToHideViewsInFlipUi) {
                    for (View v : hiddenViews) {
                        v.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                    }
                }

                // Zero peek translation, unlike the half-height peek of the share sheets.
                activity.bottomSheetLayout.setPeekSheetTranslation(0);
                // One-shot listener: restores visibility, alpha and layer type, clears the sheet
                // background and unregisters itself.
                activity.bottomSheetLayout.addOnSheetDismissedListener(new OnSheetDismissedListener() {
                    @Override
                    public void onDismissed(BottomSheetLayout bottomSheet) {
                        if (activity.getContentView() != targetView) {
                            AndroidUtil.setOtherViewsVisible(targetView, activity.getContentView(), true);
                        }
                        for (View v : hiddenViews) {
                            v.setLayerType(View.LAYER_TYPE_NONE, null);
                            v.setAlpha(1f);
                        }
                        bottomSheet.setBackgroundColor(Color.TRANSPARENT);
                        bottomSheet.removeOnSheetDismissedListener(this);
                    }
                });

                activity.bottomSheetLayout.showWithSheetView(flipUIController.getView(), new ViewTransformer() {
                    @Override
                    public void transformView(float expandedProgress, float collapsedProgress, float sheetStableThreshold, BottomSheetLayout bottomSheet, View sheet) {
                        // progress rises from 0 to 1 as the sheet reaches its stable threshold,
                        // then holds at 1. Example: threshold 600 and expandedProgress 300 give
                        // 0.5, so with scale 0.832 the target scales to 1 - 0.168 * 0.5 = 0.916,
                        // other views sit at half alpha and the scrim is halfway from transparent
                        // to finalScrimColor.
                        float progress = Math.min(expandedProgress / sheetStableThreshold, 1);

                        targetView.setTranslationX(translateX * progress);
                        targetView.setTranslationY(translateY * progress);
                        targetView.setScaleX(1.0f - (1.0f - scale) * progress);
                        targetView.setScaleY(1.0f - (1.0f - scale) * progress);

                        for (View v : hiddenViews) {
                            v.setAlpha(1.0f - progress);
                        }

                        bottomSheet.setBackgroundColor((Integer) argbEvaluator.evaluate(progress, Color.TRANSPARENT, finalScrimColor));
                    }

                    @Override
                    public float getDimAlpha(float expandedProgress, float collapsedProgress, float sheetStableThreshold, BottomSheetLayout bottomSheet, View sheet) {
                        // Dimming starts only past the stable threshold and reaches 0.5 at full
                        // height. Example: height 1920, threshold 600 and expandedProgress 1260
                        // give 660 / 1320 = 0.5, hence alpha 0.25.
                        float progress = Math.max(expandedProgress - sheetStableThreshold, 0) / (bottomSheet.getHeight() - sheetStableThreshold);
                        return progress * 0.5f;
                    }
                });
            } else {
                activity.bottomSheetLayout.setPeekSheetTranslation(0);
                activity.bottomSheetLayout.showWithSheetView(flipUIController.getView());
            }
        } else {
            activity.getToast().showFailure(activity.getString(R.string.flip_error_generic));
        }
    }

    /**
     * Emails an invite with a screenshot of the activity attached when one exists. A screenshot
     * wider than 600 px is scaled down through a Matrix, saved as a shareable JPEG, then recycled;
     * without one the email goes out with no attachment. The name, title, subject and body
     * arguments fill sendEmailInvite's name, magazine title, description and link slots in that
     * order.
     */
    public static void shareScreenshotByEmail(FlipboardActivity activity,
                                              String name, String title, String subject, String body) {

        FlippingBitmap fb = activity.getScreenshot();
        Uri screenshotUri = null;
        if (fb != null) {
            Bitmap bmp;
            if (fb.getWidth() > 600) {
                Matrix m = new Matrix();
                // Uniform scale by width keeps the aspect ratio; e.g. a 1200x800 screenshot
                // becomes 600x400.
                m.setScale(600f / fb.getWidth(), 600f / fb.getWidth());
                bmp = fb.getTransformedBitmap(m);
            } else {
                bmp = fb.getTransformedBitmap(null);
            }

            screenshotUri = saveBitmapForShare(activity, bmp);
            ViewScreenshotCreator.recycle(fb);
        }

        sendEmailInvite(activity, name, title, subject, body, screenshotUri);
    }

    /**
     * Builds the subject from the name and magazine title, and a body of the formatted invite
     * message plus a click-here footer separated by three HTML line breaks, which sendEmail turns
     * into styled text.
     */
    public static void sendEmailInvite(FlipboardActivity activity,
                                       String twitterName, String magazineTitle, String magazineDescription, String magazineLink,
                                       Uri screenshot) {
        String subject = Format.format(activity.getString(R.string.email_invite_to_contrubute_subject_format), twitterName, magazineTitle);

        String clickHere = Format.format(activity.getString(R.string.email_body_footer_format), "http://shortlink.example/now");
        String message = Format.format(activity.getString(R.string.email_invite_to_contrubute_body_format), twitterName, magazineTitle, magazineDescription, magazineDescription, magazineLink, magazineLink);
        String body = Format.format("%s<BR/><BR/><BR/>%s", message, clickHere);
        sendEmail(activity, subject, body, screenshot);
    }

    /**
     * Shares an item straight to its own service through Flap, or opens the composer, depending on
     * which share buttons the service config defines. One defined button runs its action at once
     * with a null dialog, two show a picker, none does nothing. On success a share usage event is
     * submitted and, when the service has a past-tense title, a success toast shows and the item
     * is marked shared on the main thread.
     */
    public static void shareItemToService(final FlipboardActivity activity, final Section section,
                                          final FeedItem item, final String usageNavFrom) {
        final ConfigService service = flipboardManager.getConfigService(item.service);
        List<String> choiceTitles = new ArrayList<>();
        final List<DialogInterface.OnClickListener> choiceFuncs = new ArrayList<>();

        final Flap.TypedResultObserver<Map<String, Object>> observer = new Flap.TypedResultObserver<Map<String, Object>>() {
            @Override
            public void notifySuccess(Map<String, Object> stringObjectMap) {
                log.info("successfully shared %6s", item.id);
                UsageEvent usageEvent = UsageHelper.createItemEvent(item.isSection() ? UsageEvent.EventCategory.section : UsageEvent.EventCategory.item,
                        UsageEvent.EventAction.share, section, item, null);
                usageEvent.set(UsageEvent.CommonEventData.nav_from, usageNavFrom);
                usageEvent.submit();
                final String title = service.pastTenseShareAlertTitle();
                if (title != null) {
                    flipboardManager.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            activity.getToast().showSuccess(title);
                            item.setShared();
                        }
                    });
                }
            }

            @Override
            public void notifyFailure(String errorMessage) {
                log.warning("failed to share %s: %s", item.id, errorMessage);
                FLToast.showFailureToast(activity, SocialFormatter.getShareErrorTitle(activity, service));
            }
        };

        String button = service.primaryShareButtonTitle();
        if (button != null) {
            choiceTitles.add(button);
            choiceFuncs.add(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(@NonNull DialogInterface dialog, int which) {
                    Tracker.onClick(dialog, which);
                    flipboardManager.getFlap().shareItem(FlipboardManager.instance.getUser(), section, item, observer);
                }
            });
        }
        button = service.secondaryShareButtonTitle();
        if (button != null) {
            choiceTitles.add(button);
            choiceFuncs.add(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(@NonNull DialogInterface dialog, int which) {
                    Tracker.onClick(dialog, which);
                    startComposeActivity(item, activity, section, usageNavFrom);
                }
            });
        }
        // Indexes in choiceFuncs line up with choiceTitles, so the picker's index selects the
        // action.
        if (choiceFuncs.size() == 1) {
            choiceFuncs.get(0).onClick(null, 0);
        } else if (choiceTitles.size() > 1) {
            FLAlertDialogFragment alert = new FLAlertDialogFragment();
            alert.setItems(choiceTitles.toArray(new CharSequence[choiceTitles.size()]));
            alert.setListener(new FLDialogAdapter() {
                @Override
                public void onItemClicked(DialogFragment dialog, int which) {
                    choiceFuncs.get(which).onClick(dialog.getDialog(), which);
                }
            });
            alert.show(activity.getSupportFragmentManager(), "choose");
        }
    }

    /**
     * Opens ComposeActivity with a subset of buildShareBundle's values copied as separate extras,
     * plus the section id; keys absent from the bundle arrive as null extras.
     */
    public static void startComposeActivity(final FeedItem item, final FlipboardActivity activity,
                                            final Section section, final String usageNavFrom) {
        Bundle bundle = buildShareBundle(item, section, usageNavFrom);
        final Intent intent = new Intent(activity, ComposeActivity.class);
        intent.putExtra("flipboard.extra.reference", bundle.getString("flipboard.extra.reference"));
        intent.putExtra("flipboard.extra.reference.author", bundle.getString("flipboard.extra.reference.author"));
        intent.putExtra("flipboard.extra.reference.link", bundle.getString("flipboard.extra.reference.link"));
        intent.putExtra("flipboard.extra.reference.service", bundle.getString("flipboard.extra.reference.service"));
        intent.putExtra("flipboard.extra.reference.title", bundle.getString("flipboard.extra.reference.title"));
        if (section != null) {
            intent.putExtra("extra_section_id", section.getRemoteId());
        }
        activity.startActivity(intent);
    }

    /**
     * Default entry: no subject, no bundle and an empty override id, which the pick handler
     * replaces with the item's id when counting the share.
     */
    public static void showShareSheet(FlipboardActivity activity, FeedItem item, Section section, String usageNavFrom, @Nullable IntentPickerSheetView.OnIntentPickedListener listener) {
        showItemShareSheet(activity, item, section, usageNavFrom, listener, "", null, "");
    }

    /**
     * Same as showShareSheet but passes a subject and an override id through to the sheet.
     */
    public static void showShareSheetWithTitle(FlipboardActivity activity, FeedItem item, Section section, String usageNavFrom, String subject, @Nullable IntentPickerSheetView.OnIntentPickedListener listener, String overrideItemId) {
        showItemShareSheet(activity, item, section, usageNavFrom, listener, subject, null, overrideItemId);
    }

    /**
     * WeChat share with the item's own id as override, so post links are rebuilt from that id.
     */
    public static void shareToWeChatDefault(@NonNull WeChatServiceManager wechatServiceManager,
                                            @NonNull FlipboardActivity activity, @NonNull Section section,
                                            @NonNull FeedItem item, int intendedResource,
                                            @NonNull String usageNavFrom) {
        shareToWeChat(wechatServiceManager, activity, section, item, intendedResource, usageNavFrom, item.id);
    }

    /**
     * Notifies EventBus subscribers that a share was recorded; the Unit is only the completion
     * signal from persistWhenShareChanged.
     */
    public static void postItemSharedEvent(Unit unit) {
        EventBus.getDefault().post(new ItemSharedEvent());
    }

    /**
     * Removes the item from the magazine on the server. The ItemHidden event that hides it locally
     * is posted only after success, on the main thread; failure shows a delete error toast
     * instead.
     */
    public static void removeFromMagazine(final FlipboardActivity activity, final FeedItem item, final Section section) {
        ShareHelper.removeItemFromMagazine(section, item, new Flap.TypedResultObserver<Map<String, Object>>() {
            @Override
            public void notifySuccess(Map<String, Object> result) {
                ShareHelper.log.verbose("item succesfully removed from magazine: %s", result);
                FlipboardManager.instance.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        FlipboardManager.instance.getUser().messageBus.post(new ItemHidden(item, R.string.hidden_item_text_removed));
                    }
                });
            }

            @Override
            public void notifyFailure(String errorMessage) {
                ShareHelper.log.verbose("failure removing item from magazine: %s", errorMessage);
                flipboardManager.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.getToast().showMessage(0, activity.getResources().getString(R.string.flip_error_delete_failed));
                    }
                });
            }
        });
    }

    /**
     * Promotes the item to the magazine cover. The server request and the local section update
     * start together, so the local cover changes even if the server call fails, which is only
     * logged. When the activity is a FeedActivity, the item is also selected there on the main
     * thread.
     */
    public static void promoteToCover(final FlipboardActivity activity, final FeedItem item, final Section section) {
        ShareHelper.addItemToMagazine(section, item, new Flap.TypedResultObserver<Map<String, Object>>() {
            @Override
            public void notifySuccess(Map<String, Object> stringObjectMap) {
                ShareHelper.log.verbose("item has been successfully promoted to cover - %s", stringObjectMap);
            }

            @Override
            public void notifyFailure(String errorMessage) {
                ShareHelper.log.verbose("promoting to cover has failed %s", errorMessage);
            }
        });

        section.promoteItemToCover(item);

        if (activity instanceof FeedActivity) {
            flipboardManager.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    ((FeedActivity) activity).onItemSelected(item);
                }
            });
        }
    }

    /**
     * Saves the item for later, or asks the user to log in when no service is connected. The
     * pending item is cleared on entry and set only when the user accepts the prompt, so
     * activity.readLaterItem holds the item of the latest accepted prompt. ReadLaterActivity
     * starts with request code 1 and finishOnSuccessfulLogin set.
     */
    public static void readLater(final FlipboardActivity activity, final FeedItem item, final Section section) {
        activity.readLaterItem = null;
        // check if the user has a connected service
        if (flipboardManager.getUser().getFirstConnectedServiceId() != null) {
            saveToReadLater(section, item, activity);
        } else {
            FLAlertDialogFragment alertDialogFragment = new FLAlertDialogFragment();
            alertDialogFragment.setTitleRes(R.string.login_alert_title);
            alertDialogFragment.setMessageRes(R.string.login_alert_read_later_msg_format);
            alertDialogFragment.setNegativeButton(R.string.cancel_button);
            alertDialogFragment.setPositiveButton(R.string.login_button);
            alertDialogFragment.setListener(new FLDialogAdapter() {
                @Override
                public void onPositiveClicked(DialogFragment dialog) {
                    activity.readLaterItem = item;

                    // start read later activity
                    Intent intent = new Intent(activity, ReadLaterActivity.class).putExtra("finishOnSuccessfulLogin", true);
                    activity.startActivityForResult(intent, 1);
                }
            });
            alertDialogFragment.show(activity.getSupportFragmentManager(), "read_later");
        }
    }

    /**
     * Shares the primary item to its service after checking the network and the activity. Without
     * an account a login prompt appears, and the share resumes only when ServiceLoginActivity,
     * started with request code 201, returns RESULT_OK.
     */
    public static void shareWithLoginCheck(final FlipboardActivity activity, final Section section,
                                           final FeedItem item, final String usageNavFrom) {
        if (!NetworkManager.instance.canUseNetwork()) {
            FLToast.showFailureToast(activity, activity.getResources().getString(R.string.network_not_available));
            return;
        }
        if (activity == null || !activity.isActive()) {
            return;
        }
        final FeedItem primaryItem = item.getPrimaryItem();
        final ConfigService service = flipboardManager.getConfigService(primaryItem.service);
        // Any account for the primary item's service counts as logged in here.
        if (flipboardManager.getUser().getAccountForService(service.id) != null) {
            shareItemToService(activity, section, primaryItem, usageNavFrom);
        } else {
            FLAlertDialogFragment alertDialogFragment = new FLAlertDialogFragment();
            alertDialogFragment.setTitleRes(R.string.login_alert_title);
            alertDialogFragment.setMessage(SocialFormatter.getLoginAlertShareMessage(activity, service));
            alertDialogFragment.setNegativeButton(R.string.cancel_button);
            alertDialogFragment.setPositiveButton(R.string.ok_button);
            alertDialogFragment.setListener(new FLDialogAdapter() {
                @Override
                public void onPositiveClicked(DialogFragment dialog) {
                    Intent intent = new Intent(activity, ServiceLoginActivity.class);
                    intent.putExtra("service", service.id);
                    intent.putExtra("viewSectionAfterSuccess", false);
                    intent.putExtra("extra_usage_login_opened_from", "usageSocialLoginOriginSocialAction");

                    activity.launchForResult(intent, 201, new FlipboardActivity.ActivityResultListener() {
                        @Override
                        public void onResult(int requestCode, int resultCode, Intent data) {
                            if (resultCode == Activity.RESULT_OK) {
                                shareItemToService(activity, section, primaryItem, usageNavFrom);
                            }
                        }
                    });
                }
            });
            alertDialogFragment.show(activity.getSupportFragmentManager(), "login");
        }
    }

    /**
     * Gate before likeItem that asks once whether likes should also be shared to Facebook. The
     * prompt appears only while the "implicit_share_facebook" preference is unset and the same
     * item, account and public-magazine conditions as likeItem's implicit share hold. Either
     * answer is saved to both the static setting and the preferences, so the prompt does not
     * return, and the like then proceeds.
     */
    public static void likeItemWithPrompt(final ConfigService service, final FeedItem item, final boolean like,
                                          final FlipboardActivity activity, final Section section, final String usageNavFrom) {
        User user = FlipboardManager.instance.getUser();
        Account facebookAccount = user.getAccountForService("facebook");
        final SharedPreferences prefs = Settings.getPrefsFor(Facebook.class);
        final FeedItem primaryItem = item.getPrimaryItem();
        if (!prefs.contains("implicit_share_facebook")
                && primaryItem != null
                && "flipboard".equals(primaryItem.service)
                && !user.hasNoFlipboardAccount()
                && facebookAccount != null
                && section.getMagazineVisibilty() == Section.MagazineVisibility.publicMagazine) {
            FLAlertDialogFragment alertDialogFragment = new FLAlertDialogFragment();
            alertDialogFragment.setTitleRes(R.string.facebook_open_graph_alert_title);
            alertDialogFragment.setMessageRes(R.string.facebook_open_graph_alert_message);
            alertDialogFragment.setPositiveButton(R.string.yes_button);
            alertDialogFragment.setNegativeButton(R.string.no_button);
            alertDialogFragment.setListener(new FLDialogAdapter() {

                private void setImplicitShare(boolean value) {
                    Facebook.implicit_share_facebook = value;
                    prefs.edit().putBoolean("implicit_share_facebook", value).apply();
                    likeItem(service, item, like, activity, section, usageNavFrom);
                }

                @Override
                public void onPositiveClicked(DialogFragment dialog) {
                    setImplicitShare(true);
                }

                @Override
                public void onNegativeClicked(final DialogFragment dialog) {
                    setImplicitShare(false);
                }
            });
            alertDialogFragment.show(activity.getSupportFragmentManager(), "implicit_share_facebook");
        } else {
            likeItem(service, item, like, activity, section, usageNavFrom);
        }
    }

    /**
     * Flips the like state of the primary item, handling offline use, services that cannot unlike
     * and missing accounts before calling likeItemWithPrompt. like is the negation of the current
     * state, so setLiked(!like) puts back the state the item had on entry. Only a like is reported
     * to UserInterestsTracker, and that happens even when the action then stops for lack of
     * network.
     */
    public static void toggleLike(FeedItem item, final FlipboardActivity activity,
                                  final Section section, final String usageNavFrom) {
        final FeedItem primaryItem = item.getPrimaryItem();

        final boolean like = !primaryItem.isLiked();
        final ConfigService service = flipboardManager.getConfigService(primaryItem.socialServiceName());

        if (like) {
            UserInterestsTracker.INSTANCE.onItemLiked(item);
        }

        if (!NetworkManager.instance.canUseNetwork()) {
            // Revert the like
            primaryItem.setLiked(!like);
            FLToast.showFailureToast(activity, activity.getResources().getString(R.string.network_not_available));
            return;
        }
        // alert users about unliking an item the service cannot unlike
        if (!like && !primaryItem.canUnlike(service)) {
            FLAlertDialogFragment alertDialogFragment = new FLAlertDialogFragment();
            alertDialogFragment.setTitleRes(R.string.unlike_error_title);
            alertDialogFragment.setMessage(Format.format(activity.getString(R.string.unlike_error_unsupported_format), service.getName()));
            alertDialogFragment.setPositiveButton(R.string.ok_button);
            alertDialogFragment.show(activity.getSupportFragmentManager(), "error_like");

            // revert like
            primaryItem.setLiked(!like);
            return;
        }

        User user = flipboardManager.getUser();
        Account account = user.getAccountOrDefault(service.id);

        // Unliking without an account just clears the flag locally; liking needs a login first.
        if (account == null) {
            if (!like) {
                primaryItem.setLiked(false);
                return;
            }
            FLAlertDialogFragment alertDialogFragment = new FLAlertDialogFragment();
            alertDialogFragment.setTitleRes(R.string.login_alert_title);
            alertDialogFragment.setMessage(SocialFormatter.getLoginAlertLikeMessage(activity, service));
            alertDialogFragment.setNegativeButton(R.string.cancel_button);
            alertDialogFragment.setPositiveButton(R.string.ok_button);
            alertDialogFragment.setListener(new FLDialogAdapter() {
                @Override
                public void onPositiveClicked(DialogFragment dialog) {
                    // The "flipboard" service opens LoginActivity with no result callback, so the
                    // like is not retried from here; other services retry through
                    // likeItemWithPrompt once login returns RESULT_OK.
                    if (service.id.equals("flipboard")) {
                        Intent intent = new Intent(activity, LoginActivity.class);
                        activity.startActivity(intent);
                    } else {
                        Intent intent = new Intent(activity, ServiceLoginActivity.class);
                        intent.putExtra("service", service.id);
                        intent.putExtra("viewSectionAfterSuccess", false);
                        intent.putExtra("extra_usage_login_opened_from", "usageSocialLoginOriginSocialAction");

                        activity.launchForResult(intent, 201, new FlipboardActivity.ActivityResultListener() {
                            @Override
                            public void onResult(int requestCode, int resultCode, Intent data) {
                                if (resultCode == Activity.RESULT_OK) {
                                    likeItemWithPrompt(service, item, like, activity, section, usageNavFrom);
                                } else {
                                    // revert like
                                    primaryItem.setLiked(!like);
                                }
                            }
                        });
                    }
                }

                @Override
                public void onCancel(DialogFragment dialog) {
                    // revert like
                    primaryItem.setLiked(!like);
                }

                @Override
                public void onNegativeClicked(final DialogFragment dialog) {
                    // revert like
                    primaryItem.setLiked(!like);
                }
            });
            alertDialogFragment.show(activity.getSupportFragmentManager(), "login");
        } else {
            likeItemWithPrompt(service, item, like, activity, section, usageNavFrom);
        }

    }

    /**
     * Opens the item's detail: a section built from the item and its primary item when no detail
     * section link exists, otherwise the linked section.
     */
    public static void openItemDetail(FeedItem item, FlipboardActivity activity, String usageNavFrom) {
        Section detailSection;
        final FeedItem primaryItem = item.getPrimaryItem();
        if (primaryItem.getDetailSectionLink() == null) {
            detailSection = new Section(item, primaryItem);
            ActivityUtil.INSTANCE.openSection(activity, detailSection, usageNavFrom);
        } else {
            ActivityUtil.INSTANCE.openSectionLink(activity, primaryItem.getDetailSectionLink(), usageNavFrom);
        }
    }

    public static void openItemInSection(FeedItem item, Section section, FlipboardActivity activity, String usageNavFrom) {
        ActivityUtil.INSTANCE.openArticleCommentsNoTag(activity, section, item, usageNavFrom);
    }

    /**
     * Opens the item's original page, taking the first entry of urls over sourceURL when present.
     * If the content service account holds cookies the page opens in the in-app detail view;
     * otherwise an ACTION_VIEW intent goes to an external app, with Browser.EXTRA_APPLICATION_ID
     * letting a browser reuse the window it opened for this id.
     */
    public static void viewItemSource(FlipboardActivity activity, FeedItem item) {
        if (item == null || item.sourceURL == null) {
            return;
        }

        String url = (item.urls == null || item.urls.isEmpty()) ? item.sourceURL : item.urls.get(0);

        // Open in the internal browser if the content service account is available
        if (item.contentService != null) {
            Account account = flipboardManager.getUser().getAccountForService(item.contentService);
            if (account != null && account.getCookies() != null) {
                ActivityUtil.INSTANCE.openDetailUrl(activity, url, item.sectionID, null);
                return;
            }
        }

        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.putExtra(Browser.EXTRA_APPLICATION_ID, "flipboard");
        activity.startActivity(intent);
    }

    /**
     * Saves the bitmap, scaled down to at most 600px wide, and returns a content Uri for it.
     */
    public static Uri saveBitmapForShare(FlipboardActivity activity, Bitmap source) {
        if (source == null) {
            return null;
        }

        // The file name is the current time in milliseconds, so saves in different milliseconds
        // never share a file; a null cache file gives a null Uri.
        File imageFile = AndroidUtil.getCacheFile(activity, "share_images", System.currentTimeMillis() + ".jpg");
        if (imageFile != null) {
            // Height scales with the width ratio in integer math; e.g. 1200x900 becomes 600x450,
            // and 1000x333 becomes 600x199 after truncation.
            if (source.getWidth() > 600) {
                Bitmap resized = Bitmap.createScaledBitmap(
                        source, 600, 600 * source.getHeight() / source.getWidth(), true);
                FlipboardUtil.saveBitmapAsJpeg(resized, imageFile);
                // Only the scaled copy made here is recycled; the caller's source bitmap is left
                // alone.
                resized.recycle();
            } else {
                FlipboardUtil.saveBitmapAsJpeg(source, imageFile);
            }

            // A FileProvider content Uri lets the receiving app read a file kept in this app's
            // private cache.
            return FileProvider.getUriForFile(activity, FlipboardManager.fileProviderAuthority, imageFile);
        }

        return null;
    }

    /**
     * Same scaling as saveBitmapForShare, but writes to the named file from AndroidUtil.getFile
     * and returns a file Uri instead of a content Uri.
     */
    public static Uri saveBitmapToUri(Context context, String fileName, Bitmap source) {
        if (source == null) {
            return null;
        }

        File imageFile = AndroidUtil.getFile(context, fileName);
        if (imageFile == null) {
            return null;
        }
        if (source.getWidth() > 600) {
            Bitmap resized = Bitmap.createScaledBitmap(
                    source, 600, 600 * source.getHeight() / source.getWidth(), true);
            FlipboardUtil.saveBitmapAsJpeg(resized, imageFile);
            resized.recycle();
        } else {
            FlipboardUtil.saveBitmapAsJpeg(source, imageFile);
        }

        return Uri.fromFile(imageFile);
    }

    /**
     * Opens a chooser for an email with optional subject, attachment and body. The message/rfc822
     * type asks for apps that handle email, and the body is parsed as HTML so the line breaks from
     * sendEmailInvite render.
     */
    public static void sendEmail(final FlipboardActivity activity, String subject, String message, Uri stream) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        intent.setType("message/rfc822");
        if (subject != null) {
            intent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
        }
        if (stream != null) {
            intent.putExtra(Intent.EXTRA_STREAM, stream);
        }
        if (message != null) {
            CharSequence html = Html.fromHtml(message);
            intent.putExtra(android.content.Intent.EXTRA_TEXT, html);
        }
        activity.startActivity(Intent.createChooser(intent, activity.getResources().getString(R.string.social_invite_message)));
    }

    /**
     * Does the share bookkeeping of the item sheet's pick handler without showing a sheet:
     * interest tracking, the persisted share count followed by its ItemSharedEvent, and the share
     * score; target usage counts are not touched.
     */
    public static void recordItemShare(FeedItem item, Section section, String targetService,
                                       String usageNavFrom, String overrideItemId) {
        UserInterestsTracker.INSTANCE.onItemShared(item);
        String itemId = overrideItemId;
        if (TextUtils.isEmpty(itemId)) {
            itemId = item.id;
        }
        if (FLTextUtil.isNotEmpty(itemId)) {
            ItemSocialDataManager.instance.persistWhenShareChanged(itemId, 1)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(unit -> postItemSharedEvent(unit), Throwable::printStackTrace);
        }
        StoreKit.instance.addScore(FlipboardManager.instance.getConfigSetting().ScoreItemShare);
    }

}
