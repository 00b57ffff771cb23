package flipboard.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.app.TaskStackBuilder;

import com.bytedance.applog.tracker.Tracker;

import flipboard.activities.ContentDrawerActivity;
import flipboard.activities.DetailActivity;
import flipboard.activities.FlipboardActivity;
import flipboard.activities.FlipboardAuthenticatorFragment;
import flipboard.activities.LaunchActivity;
import flipboard.activities.MainActivity;
import flipboard.activities.SectionActivity;
import flipboard.activities.ServiceLoginActivity;
import flipboard.activities.TOCActivity;
import flipboard.app.DeepLinkRouter;
import flipboard.app.FlipboardApplication;
import flipboard.cn.R;
import flipboard.cn.UserInterestsTracker;
import flipboard.gui.FLToast;
import flipboard.gui.section.header.ConfirmEmailHeaderView;
import flipboard.io.NetworkManager;
import flipboard.model.ActionURL;
import flipboard.model.LengthenURLResponse;
import flipboard.notifications.NotificationIntentHelper;
import flipboard.remoteservice.RemoteServiceUtil;
import flipboard.toolbox.Format;
import flipboard.toolbox.HttpUtil;
import flipboard.toolbox.JavaUtil;
import flipboard.toolbox.rx.ObserverAdapter;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.util.ActivityUtil;
import flipboard.util.FlipItUtil;
import flipboard.util.Log;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Extends Activity so it can be the target of link intents, but it sets no content view and
 * finishes right after routing in onCreate.
 */
public class FlipboardUrlHandler extends Activity {
    /**
     * Used by the section, add-section and email-campaign branches; other branches log through
     * Log.log or Log.main.
     */
    public static Log logger = Log.getLog("urlhandler");
    /**
     * Returns true if url was handled.
     *
     */
    public static boolean handleUrl(Context context, Uri uri, String source, @Nullable Intent intent) {
        // The user may be null here; it is only used for a debug line, with the uid cut down by
        // Log.shorten.
        User user = FlipboardManager.instance.getUser();
        if (user != null) {
            Log.log(Log.Level.DEBUG, "Handle url, app user id is %s, url is %s", Log.shorten(5, user.uid), uri);
        }

        // Intent actions are checked before the URI, so these system requests work even with no
        // data URI; each match returns true at once.
        if (intent != null) {
            // search request coming from Google
            if ("com.google.android.gms.actions.SEARCH_ACTION".equals(intent.getAction())) {
                // On first launch search is not opened: a toast asks the user to log in and the
                // launch screen is started instead.
                if (!FlipboardManager.instance.isFirstLaunch()) {
                    String keyword = intent.getStringExtra("query");
                    ActivityUtil.INSTANCE.openSearch((FlipboardUrlHandler) context, keyword);
                } else {
                    //先Toast提示，然后启动登陆页面。
                    Toast.makeText(context, Format.format(context.getString(R.string.login_alert_generic_action_msg), context.getString(R.string.flipboard_app_title)), Toast.LENGTH_SHORT).show();

                    Intent intentLaunchActivity = new Intent(context, LaunchActivity.class);
                    // CLEAR_TOP with SINGLE_TOP brings back an existing LaunchActivity in the task
                    // rather than stacking a new copy on top.
                    intentLaunchActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intentLaunchActivity.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    context.startActivity(intentLaunchActivity);
                }
                return true;
            }

            if (Intent.ACTION_MANAGE_NETWORK_USAGE.equals(intent.getAction())) {
                // ACTION_MANAGE_NETWORK_USAGE is the intent the system sends from its data usage
                // settings; it opens settings page 0 with the "pref_reduce_data" key.
                ActivityUtil.INSTANCE.openSettings(context, 0, "pref_reduce_data");
                return true;
            }
            // ACTION_MAIN with the notification-preferences category comes from the system's app
            // notification settings and opens settings page 1.
            if (Intent.ACTION_MAIN.equals(intent.getAction()) && intent.hasCategory(android.app.Notification.INTENT_CATEGORY_NOTIFICATION_PREFERENCES)) {
                ActivityUtil.INSTANCE.openSettings(context, 1);
                return true;
            }

            // check for action_url object from notification extras
            ActionURL notificationActionUrl = (ActionURL) intent.getSerializableExtra("extra_action_url");
            // Only an ActionURL whose isValid() passes is routed, tagged "push_notification" and
            // given an empty extras Bundle; otherwise the URI checks below still run.
            if (notificationActionUrl != null && notificationActionUrl.isValid()) {
                Bundle extras = new Bundle();
                DeepLinkRouter.instance.route(notificationActionUrl, "push_notification", extras);
                return true;
            }
        }

        // A null URI, or one with a null or empty host, has no routable target, so the app is
        // simply launched.
        if (uri == null || uri.getHost() == null || uri.getHost().length() == 0) {
            // no uri, just launch
            Intent intentLaunchActivity = LaunchActivity.createIntent(context);
            // NEW_TASK is needed because context may not be an Activity, and starting an activity
            // from a non-Activity context requires it.
            intentLaunchActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // A non-blank confirmedEmailAddress query value is copied onto the launch intent; a
            // blank or missing one leaves hasConfirmedEmail false.
            boolean hasConfirmedEmail = false;
            if (uri != null) {
                String address = uri.getQueryParameter("confirmedEmailAddress");
                if (!JavaUtil.isBlank(address)) {
                    intentLaunchActivity.putExtra("confirmedEmailAddress", address);
                    hasConfirmedEmail = true;
                }
            }

            context.startActivity(intentLaunchActivity);
            // The no-link hook runs only when no confirmed email was passed and context is an
            // Activity, and it is deferred through FlipboardManager.instance.post instead of being
            // called inline.
            if (!hasConfirmedEmail && context instanceof Activity) {
                final Activity activity = (Activity) context;
                FlipboardManager.instance.post(new Runnable() {
                    @Override
                    public void run() {
                        ActivityUtil.INSTANCE.onLaunchWithoutLink(activity);
                    }
                });
            }
            return true;
        } else if (uri.getScheme().equals("flipboardcn") && uri.getHost() != null && uri.getHost().equals("open")) {
            ActionURL action = new ActionURL(uri.toString(), "", "", "");
            DeepLinkRouter.instance.route(action, "browser", null);
            return true;
        } else if (uri.getScheme().equals("sstream") && uri.getHost() != null && uri.getHost().equals("storyitem")) {
            Log.log(Log.Level.DEBUG, "Handle url from sstream/fliplib: %s", uri.toString());

            String itemid = uri.getLastPathSegment();
            String sectionId = uri.getQueryParameter("source");
            final String sectionIdForUsage = sectionId;
            String itemSectionId = uri.getQueryParameter("item_section_id");
            if (itemSectionId != null) {
                sectionId = itemSectionId;
            }

            // A fresh user takes the uid, udid and tuuid from the URI, and the ids are saved right
            // after the switch; getUser() is called again below, so later lookups use the switched
            // user.
            if (FlipboardManager.instance.getUser().isFresh()) {
                String uid = uri.getQueryParameter("uid");
                String udid = uri.getQueryParameter("udid");
                String tuuid = uri.getQueryParameter("tuuid");

                FlipboardManager.instance.switchUser("sstream", uid, udid, tuuid);
                FlipboardManager.instance.saveUserIds();
                Log.log(Log.Level.DEBUG, "app user is fresh. Obtain userid from uri [userid: %s]", uid);
            }
            // A missing item section is created on the fly, with service "weibo" in the China
            // edition and "twitter" otherwise, and "private" true only for the exact string
            // "true".
            if (FlipboardManager.instance.getUser().getSection(sectionId) == null) {
                String sectionName = uri.getQueryParameter("title");
                String sectionServiceName = FlipboardManager.isChinaEdition ? "weibo" : "twitter";
                Section section = new Section(sectionId, sectionName, sectionServiceName,
                        uri.getQueryParameter("imageURL"), "true".equals(uri.getQueryParameter("private")));
                FlipboardManager.instance.getUser().addSection(section);
            }
            // The item intent is marked to fetch new content and flagged as launched from sstream
            // and from a Flipboard activity.
            final Intent intent1 = ActivityUtil.INSTANCE.createItemIntent(context, itemid, sectionId, false, false, source);
            intent1.putExtra("section_fetch_new", true);
            intent1.putExtra("launched_by_sstream", true);
            intent1.putExtra("launched_by_flipboard_activity", true);

            // This runs only when item_section_id gave a different section than "source". The
            // title falls back from section_title to title to the content guide string; for
            // example, with only title=News, both the button title and section title become
            // "News".
            if (sectionId != null && !sectionId.equals(sectionIdForUsage)) {
                intent1.putExtra("extra_origin_section_id", sectionIdForUsage);
                String titleStr = uri.getQueryParameter("section_title");
                String buttonTitle = uri.getQueryParameter("title");
                if (buttonTitle != null) {
                    intent1.putExtra("extra_flipboard_button_title", buttonTitle);
                }
                if (titleStr == null) {
                    if (buttonTitle != null) {
                        titleStr = buttonTitle;
                    } else {
                        titleStr = context.getString(R.string.content_guide_title);
                    }
                }
                // The origin section is added under service "flipboard" only if the user does not
                // have it yet, so repeated links do not add duplicates.
                if (FlipboardManager.instance.getUser().getSection(sectionIdForUsage) == null) {
                    Section section = new Section(sectionIdForUsage, titleStr, "flipboard",
                            uri.getQueryParameter("imageURL"), "true".equals(uri.getQueryParameter("private")));
                    FlipboardManager.instance.getUser().addSection(section);
                }
            }

            context.startActivity(intent1);
            return true;
        } else if (uri.getHost() != null && uri.getHost().endsWith("flipboard.com")) {
            if (uri.getPath().startsWith(context.getString(R.string.email_campaign_path_prefix))) {
                if (uri.getQueryParameter("section_url") != null) {
                    String url = uri.getQueryParameter("section_url");
                    logger.debug("section_url: %s", url);
                    String utm_medium = uri.getQueryParameter("utm_medium");
                    String part = uri.getQueryParameter("part");
                    String position = uri.getQueryParameter("position");
                    String subPart = uri.getQueryParameter("sub_part");
                    // target_id joins part, position and sub_part with slashes: part=top,
                    // position=3, sub_part=a gives "top/3/a"; with only position=3 it gives "/3".
                    StringBuffer buffer = new StringBuffer();
                    if (part != null) {
                        buffer.append(part);
                    }
                    if (position != null) {
                        buffer.append("/");
                        buffer.append(position);
                    }
                    if (subPart != null) {
                        buffer.append("/");
                        buffer.append(subPart);
                    }
                    UsageEvent.create(UsageEvent.EventAction.click, UsageEvent.EventCategory.email, UsageEvent.ProductType.notification)
                            .set(UsageEvent.CommonEventData.type, utm_medium)
                            .set(UsageEvent.CommonEventData.target_id, buffer.toString())
                            .set(UsageEvent.CommonEventData.url, url)
                            .set(UsageEvent.CommonEventData.method, "app").submit();
                    if (url.startsWith("flipboard://")) {
                        uri = Uri.parse(url);
                        return handleUrl(context, uri, source, intent);
                    }
                }
            } else {
                // Other flipboard.com links are URL-encoded whole and opened as a section whose id
                // is "resolve/flipboard/url/" plus the encoded URL.
                String urlStr = uri.toString();
                urlStr = HttpUtil.urlEncodeUtf8(urlStr);
                String urlstring = "resolve/flipboard/url/" + urlStr;
                final Intent intent1 = ActivityUtil.INSTANCE.getSectionIntent(context, urlstring, source);
                context.startActivity(intent1);
                return true;
            }
        }
        // flip.it is matched case-insensitively. Lengthening is asynchronous, so true is returned
        // before the real target is known.
        if (uri != null && uri.getHost() != null && uri.getHost().equalsIgnoreCase("flip.it")) {
            String urlstring = uri.toString();
            handleFlipItUrl(context, urlstring, source, intent);
            return true;
        } else {
            // Any remaining URI must use the flipboard scheme (any case); its host is the action
            // name passed to handleFlipboardScheme.
            String scheme = uri.getScheme();
            if (!"flipboard".equalsIgnoreCase(scheme)) {
                Log.main.warning("not a flipboard:// scheme; %s", uri);
                return false;
            }
            final String action = uri.getHost();
            return handleFlipboardScheme(action, context, uri, source, intent);
        }
    }

    public static void handleFlipItUrl(final Context context, String urlstring, final String source, final Intent intent) {
        // The short URL is lengthened on the io scheduler and tracked as a background request, and
        // results are delivered on the main thread so the toast and activity start run there.
        FlapClient.lengthenUrl(urlstring).subscribeOn(Schedulers.io()).compose(NetworkManager.instance.trackBackgroundRequest("lengthen url")).observeOn(AndroidSchedulers.mainThread()).subscribe(new ObserverAdapter<LengthenURLResponse>() {
            @Override
            public void onNext(LengthenURLResponse lengthenURLResponse) {
                if (FlipItUtil.isValidLengthenResponse(lengthenURLResponse)) {
                    LengthenURLResponse.Result result = lengthenURLResponse.result;
                    FlipItUtil.openLengthenedUrl(context, result, source, intent);
                } else {
                    // An invalid response takes the same path as a network failure, so the user
                    // sees one error toast either way.
                    onError(new FlapException());
                }
            }

            @Override
            public void onError(Throwable e) {
                FLToast toast = new FLToast(context);
                toast.setText(R.string.compose_url_shorten_error);
                toast.show();
            }
        });
    }

    // returns true if handled, false if not.
    public static boolean handleFlipboardScheme(String action, Context context, Uri uri, String source, @Nullable Intent intent) {
        // Starts true; only cases that cannot act set it to false, so a case that does nothing
        // (such as a disabled gift flow) still counts as handled.
        boolean handledURL = true;

        switch (action.toLowerCase()) {
            case "showsection": {
                logger.info("Launching section from flipboard:// link: " + uri);
                Log.log(Log.Level.DEBUG, "Handle url open section from flipboard:// link: %s", uri);

                // The section id is the path without its leading slash: "/abc" gives "abc", while
                // a path of "/" or "" is rejected as bad.
                String sectionPath = uri.getPath();
                if (sectionPath.length() <= 1) {
                    // missing section id in path
                    Log.main.warning("Bad flipboard URI: uri=%s", uri);
                    return false;
                }
                final String backURLString = uri.getQueryParameter("back");
                String sectionId = sectionPath.substring(1, sectionPath.length());
                Section section = FlipboardManager.instance.getUser().getSection(sectionId);
                // A section the user lacks is created and added, with the title taken from the
                // intent's section_title extra first and the URI's title parameter second.
                if (section == null) {
                    String title = null;
                    if (intent != null) {
                        title = intent.getStringExtra("section_title");
                    }

                    if (title == null) {
                        title = uri.getQueryParameter("title");
                    }
                    section = new Section(sectionId, title, "flipboard",
                            uri.getQueryParameter("imageURL"), "true".equals(uri.getQueryParameter("private")));
                    FlipboardManager.instance.getUser().addSection(section);
                }

                Intent intent1;
                // Cover stories open the main screen's first tab, unless the app is set to open
                // them as a normal section.
                if (section.isCoverStories() && !FlipboardApplication.instance.opensCoverStoriesAsSection()) {
                    intent1 = new Intent(context, MainActivity.class);
                    intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent1.putExtra("key_start_tab", 0);
                } else {
                    intent1 = ActivityUtil.INSTANCE.getSectionIntent(context, section.getRemoteId(), source);
                }

                String apiPartner = null;
                if (intent != null) {
                    // This is assigned whenever an intent exists, so a missing extra clears any
                    // earlier pinned id on a cached section; a pinned item starts the section in a
                    // fresh task.
                    section.pinnedItemId = intent.getStringExtra("extra_pinned_item_id");
                    if (section.pinnedItemId != null) {
                        intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }

                    apiPartner = intent.getStringExtra("apiPartner");
                    int apiVersion = intent.getIntExtra("apiVersion", 0);

                    // The Samsung flag is set for apiPartner "samsung" with apiVersion 2, or, when
                    // there is no partner, when the section id contains "sstreamitem".
                    if (apiPartner != null) {
                        if (apiPartner.equalsIgnoreCase("samsung") && apiVersion == 2) {
                            intent1.putExtra("extra_launched_from_samsung", true);
                        }
                    } else {
                        if (sectionId.contains("sstreamitem")) {
                            intent1.putExtra("extra_launched_from_samsung", true);
                        }
                    }
                    Log.log(Log.Level.DEBUG, "Handle url [apiVersion: %s] [apiPartner: %s]", apiVersion, apiPartner);
                }
                // With no apiPartner, whether because there was no intent or no extra,
                // from=samsung_my_magazine also sets the Samsung flag.
                if (apiPartner == null) {
                    String fromString = uri.getQueryParameter("from");
                    if (fromString != null && fromString.equals("samsung_my_magazine")) {
                        intent1.putExtra("extra_launched_from_samsung", true);
                    }
                }

                // With a back parameter, TaskStackBuilder puts the back section under the target,
                // so pressing back from the target shows that section.
                if (backURLString != null) {
                    final Intent backIntent = ActivityUtil.INSTANCE.getSectionIntent(context, backURLString, "single_item_back");
                    TaskStackBuilder.create(context)
                            .addNextIntent(backIntent)
                            .addNextIntent(intent1)
                            .startActivities();
                } else {
                    context.startActivity(intent1);
                }

                // While still in first launch mode, the smartlink message flag is written with
                // commit(), a synchronous write, so it is stored before the handler finishes.
                if (FlipboardManager.instance.isFirstLaunch()) {
                    Log.log(Log.Level.DEBUG, "Handle url: opened section but still in first launch mode");
                    // keep in mind we're still in first launch mode, re-display alert
                    FlipboardManager.instance.prefs.edit().putBoolean("show_firstlaunch_smartlink_message", true).commit();
                }
                break;
            }

            case "showprofile":
                // First launch sends the user to the first-run flow, reordered to the front if it
                // is already running; otherwise the favorites screen opens, which needs an
                // Activity context.
                if (FlipboardManager.instance.isFirstLaunch()) {
                    Intent profileIntent = ActivityUtil.INSTANCE.createFirstRunIntent(context);
                    profileIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    context.startActivity(profileIntent);
                } else {
                    ActivityUtil.INSTANCE.openFavoritesDefault((Activity) context);
                }
                break;

            case "showverifyemail":
                // The confirm-prompt delay is cleared before favorites opens, so the email
                // confirmation header can appear at once.
                ConfirmEmailHeaderView.bypassConfirmPromptDelay();
                ActivityUtil.INSTANCE.openFavoritesDefault((Activity) context);
                break;

            case "showhomefeed":
                ActivityUtil.INSTANCE.openApp(context, source);
                break;

            case "showfriendfinder":
                // Opens find-people for the current user's uid, tagged "app_link".
                ActivityUtil.INSTANCE.openFindPeople(context, FlipboardManager.instance.getUser().uid, "app_link");
                break;
            case "showsignup":
                // Past first launch, guests are sent to login tagged "push_notification", and
                // signed-in users go to the main page.
                if (FlipboardManager.instance.isFirstLaunch()) {
                    Intent profileIntent = ActivityUtil.INSTANCE.createFirstRunIntent(context);
                    profileIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    context.startActivity(profileIntent);
                } else {
                    if (FlipboardManager.instance.getUser().isGuest()) {
                        ActivityUtil.INSTANCE.startLogin(context, "push_notification");
                    } else {
                        ActivityUtil.INSTANCE.openMainPage(context);
                    }
                }
                break;
            case "showsearch":
                // Search needs an Activity; from any other context the link is reported as not
                // handled.
                if (context instanceof Activity) {
                    final String term = uri.getQueryParameter("term");
                    ActivityUtil.INSTANCE.openSearch((Activity) context, term);
                } else {
                    handledURL = false;
                }
                break;

            case "openurl": {
                // The url parameter is handed to whichever app takes ACTION_VIEW for it.
                final String urlstring = uri.getQueryParameter("url");
                final Intent intent2 = new Intent(Intent.ACTION_VIEW, Uri.parse(urlstring));
                context.startActivity(intent2);
                break;
            }

            case "showlibraryitem":
                String category = uri.getQueryParameter("category");
                String locale = uri.getQueryParameter("locale");
                String contentType = uri.getQueryParameter("contentType");
                String targetId = uri.getQueryParameter("itemId");
                // Whether the link counts as handled depends on RemoteServiceUtil's result.
                handledURL = RemoteServiceUtil.openLibraryItem(context, category, locale, contentType, targetId);
                break;

            case "showsignin":
                String service = uri.getQueryParameter("service");
                // The service parameter is required. For ?service=x&subscribe=TRUE, subscribe is
                // true (case-insensitive) and "from" defaults to "usageSocialLoginOriginUrl".
                if (service == null) {
                    handledURL = false;
                    Log.main.warning("No service launching sign in activity: uri=%s", uri);
                } else {
                    boolean subscribe = "true".equalsIgnoreCase(uri.getQueryParameter("subscribe"));
                    Intent intent2 = new Intent(context, ServiceLoginActivity.class);
                    intent2.putExtra("service", service);
                    String from = uri.getQueryParameter("from");
                    if (from == null) {
                        from = "usageSocialLoginOriginUrl";
                    }
                    intent2.putExtra("extra_usage_login_opened_from", from);
                    // The subscribe extra is only added when true, so its absence means false.
                    if (subscribe) intent2.putExtra("subscribe", subscribe);

                    // A nytimes login started from end-of-article HTML inside a DetailActivity
                    // closes that detail screen before the login screen opens.
                    if ("nytimes".equalsIgnoreCase(service)
                            && "flipmagEndOfArticleHTML".equalsIgnoreCase(uri.getQueryParameter("from"))
                            && context instanceof DetailActivity) {
                        Activity detailActivity = (Activity) context;
                        detailActivity.finish();
                    }

                    String token = uri.getQueryParameter("token");
                    if (token != null) {
                        intent2.putExtra("extra_query_parameter_token", token);
                    }

                    context.startActivity(intent2);
                }
                break;

            case "addsection":
                logger.info("Add section from flipboard:// link: " + uri);
                String path = uri.getPath();
                // The section id is taken from the path as in showsection. The section is followed
                // only if the user lacks it, with "from" defaulting to "app_link", but the toast
                // appears whenever context is a FlipboardActivity, even if the section was already
                // there.
                if (path.length() <= 1) {
                    // missing section id in path
                    handledURL = false;
                    Log.main.warning("Bad flipboard URI: uri=%s", uri);
                } else {
                    String sectionId = path.substring(1, path.length());
                    if (FlipboardManager.instance.getUser().getSection(sectionId) == null) {
                        Section section = new Section(sectionId, uri.getQueryParameter("title"), "flipboard",
                                uri.getQueryParameter("imageURL"), "true".equals(uri.getQueryParameter("private")));
                        String from = uri.getQueryParameter("from");
                        if (from == null) {
                            from = "app_link";
                        }
                        FlipboardManager.instance.getUser().followSection(section, true, true, from);
                    }
                    if (context instanceof FlipboardActivity) {
                        FLToast.showMessage((FlipboardActivity) context, context.getResources().getString(R.string.following_title));
                    }
                }
                break;

            case "authorize":
                // When authorization code capture is off, the link is not handled.
                if (FlipboardAuthenticatorFragment.isAuthorizationCodeCaptureEnabled()) {
                    ActivityUtil.INSTANCE.openAuthorizeWebLogin(context, uri, "app_link");
                } else {
                    handledURL = false;
                }
                break;

            case "showgiftpicker":
                if (FlipboardManager.instance.isFirstLaunch()) {
                    Intent profileIntent = ActivityUtil.INSTANCE.createFirstRunIntent(context);
                    profileIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    context.startActivity(profileIntent);
                } else {
                    // With the gift send flow disabled in config, nothing opens, yet the link
                    // still counts as handled.
                    if (FlipboardManager.instance.getConfig().EnableGiftOfFlipboardSendFlow) {
                        ActivityUtil.INSTANCE.openMainPage(context);
                        ActivityUtil.INSTANCE.openGiftPicker(context, source);
                    }
                }
                break;

            case "shownotificationsettings":
                // Opens settings page 0 and then page 1, in that order.
                ActivityUtil.INSTANCE.openSettings(context, 0);
                ActivityUtil.INSTANCE.openSettings(context, 1);
                break;

            case "showtopicpicker":
                if (FlipboardManager.instance.isFirstLaunch()) {
                    Intent profileIntent = ActivityUtil.INSTANCE.createFirstRunIntent(context);
                    profileIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    context.startActivity(profileIntent);
                } else {
                    ActivityUtil.INSTANCE.openMainPage(context);
                    // Past first launch the main page always opens; the topic picker opens on top
                    // only when FlipboardManager.instance allows it.
                    if (FlipboardManager.instance.shouldShowTopicPicker()) {
                        ActivityUtil.INSTANCE.openInAppPicker(context, true, "app_link");
                    }
                }
                break;

            case "showconnectsocial":
                // Both table-of-contents cases need an Activity context; this one opens index 3,
                // and showtoc opens index 0.
                ActivityUtil.INSTANCE.openTableOfContents((Activity) context, 3);
                break;

            case "showtoc":
                ActivityUtil.INSTANCE.openTableOfContents((Activity) context, 0);
                break;

            case "showcontentguide":
                // In editions that use search as the content guide, search opens with no term.
                // Otherwise an open TOC or section screen jumps to selectionPath directly, and any
                // other context relaunches the app with it.
                if (FlipboardApplication.instance.showsSearchForContentGuide()) {
                    ActivityUtil.INSTANCE.openSearch((Activity) context, null);
                } else {
                    String selection_path = uri.getQueryParameter("selectionPath");
                    if ((context instanceof TOCActivity) || (context instanceof SectionActivity)) {
                        ContentDrawerActivity.openSelectionPath((Activity) context, selection_path);
                    } else {
                        launchWithSelectionPath(context, selection_path);
                    }
                }
                break;

            default:
                // must be an unknown uri, just report is not handled
                handledURL = false;
        }
        return handledURL;
    }

    public static void launchWithSelectionPath(Context context, String selection_path) {
        Intent intent = LaunchActivity.createIntent(context);
        // NEW_TASK with CLEAR_TASK clears the current task before the launch screen opens with the
        // selection path.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("selection_path", selection_path);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The source starts as "email", but every branch below assigns it. Precedence is:
        // notification usage bundle, then sstream scheme, then the "from" parameter, then
        // utm_source=email, and finally "app_link".
        final Intent intent = getIntent();
        Uri uri = intent.getData();
        String source = "email";
        Bundle bundleUsage = intent.getBundleExtra("extra_notification_usage");
        if (bundleUsage != null) {
            // A notification tap adds ScoreOpenPush to StoreKit and builds a display event and a
            // click event.
            StoreKit.instance.addScore(FlipboardManager.instance.getConfig().ScoreOpenPush);
            source = "pushNotification";
            UsageEvent eventDisplay = UsageEvent.create(UsageEvent.EventAction.system_notification, UsageEvent.EventCategory.push_message);
            UsageEvent eventClick = UsageEvent.create(UsageEvent.EventAction.clicked, UsageEvent.EventCategory.push_message);
            eventDisplay.set(UsageEvent.CommonEventData.method, "clicked");
            eventDisplay.set(UsageEvent.CommonEventData.item_type, "clicked");
            // Every key of the usage bundle is copied into both events, so the keys set just above
            // can be overwritten by bundle values with the same names.
            for (String key : bundleUsage.keySet()) {
                eventDisplay.set(key, bundleUsage.get(key));
                eventClick.set(key, bundleUsage.get(key));
            }
            long timeReceived = bundleUsage.getLong("timeReceived", 0);
            // Time from receipt to tap is recorded only when a positive timeReceived was stored,
            // so a missing value of 0 is skipped.
            if (timeReceived > 0) {
                long timeSpent = System.currentTimeMillis() - timeReceived;
                eventDisplay.set(UsageEvent.CommonEventData.time_spent, timeSpent);
                eventClick.set(UsageEvent.CommonEventData.time_spent, timeSpent);
            }
            String msgId = bundleUsage.getString("service_msg_id");
            if (msgId != null) {
                FlipboardManager.instance.getPushManager().reportClick(msgId);
            }
            eventDisplay.submit();
            eventClick.submit();
            UserInterestsTracker.instance.onPushItemClicked();

            FlipboardManager.instance.setLaunchSource("push_notification");

            // The tapped notification is cleared by its id, using -1 when the extra is missing.
            NotificationIntentHelper.clearNotification(this, intent.getIntExtra("extra_notification_id", -1));
        } else if (uri != null && uri.getScheme() != null && uri.getScheme().equals("sstream")) {
            source = "sstream";
        } else if (uri != null && uri.getQueryParameter("from") != null) {
            source = uri.getQueryParameter("from");
        } else if (uri != null && "email".equals(uri.getQueryParameter("utm_source"))) {
            source = "email";
        } else {
            source = "app_link";
            // The launch source is set only here and in the push branch; the sstream, "from" and
            // email branches leave it unchanged.
            FlipboardManager.instance.setLaunchSource(source);
        }

        // The result of handleUrl is ignored, and the activity finishes whether or not the link
        // was handled.
        handleUrl(this, uri, source, intent);
        finish();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Each touch event is passed to the applog Tracker before normal dispatch, and the result
        // of normal dispatch is returned.
        Tracker.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }
}
