/*
 * Static helpers shared across the app: choosing icons from a service's configured style, moving
 * image URLs to a country-specific CDN host, making links in HTML text open inside the app,
 * shrinking and caching images for sharing, resolving file paths from content URIs, showing small
 * dialogs, walking and logging view trees, broadcasting login state to other packages, and posting
 * an item into a magazine. Most helpers read shared singletons such as FlipboardManager.instance
 * and FlipboardApplication.instance instead of taking them as arguments. Shared images take one
 * path: compressImageFile or getImagePathFromUri calls saveShareImage, which writes through
 * saveBitmapAsJpeg and then copyExifAttributes. Every shared image goes to the same cache file, so
 * each call overwrites the one before.
 */
package flipboard.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationManagerCompat;

import com.bytedance.applog.tracker.Tracker;

import flipboard.activities.FlipboardActivity;
import flipboard.app.ActivityLifecycleMonitor;
import flipboard.app.FlipboardApplication;
import flipboard.app.flipping.FlippingContainer;
import flipboard.cn.R;
import flipboard.gui.FLChameleonImageView;
import flipboard.gui.FLPopoverWindow;
import flipboard.gui.FLTextIntf;
import flipboard.gui.FLToast;
import flipboard.gui.HomeFeedTuningMenu;
import flipboard.gui.dialog.FLAlertDialog;
import flipboard.io.NetworkManager;
import flipboard.model.ConfigService;
import flipboard.model.ConfigSetting;
import flipboard.model.CustomTotalSetting;
import flipboard.model.FeedItem;
import flipboard.model.FlapObjectResult;
import flipboard.model.Image;
import flipboard.model.Magazine;
import flipboard.model.flapresponse.FlipboardBaseResponse;
import flipboard.service.Flap;
import flipboard.service.FlapClient;
import flipboard.service.FlapException;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.toolbox.AndroidUtil;
import flipboard.toolbox.Format;
import flipboard.toolbox.JavaUtil;
import flipboard.toolbox.rx.BindTransformer;
import flipboard.toolbox.rx.ObserverAdapter;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.usage.UsageHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.HttpUrl;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Flipboard-specific static utility functions.
 */
public class FlipboardUtil {

    // Packages that receive the sync-user broadcast.
    public static final String[] apiLibPackages = new String[] {
            "sstream.app",
            "com.sec.android.magazinewidget",
            "com.samsung.android.internal.headlines",
            "com.samsung.android.app.headlines",
            "com.samsung.android.internal.providers.news",
            "flipboard.boxer.debug",
            "flipboard.boxer.internal",
            "flipboard.boxer.app" };

    /**
     * Three package names, each also listed in apiLibPackages; syncUserChange broadcasts only to
     * apiLibPackages.
     */
    public static final String[] boxerPackages = new String[] {
            "flipboard.boxer.app",
            "flipboard.boxer.internal",
            "flipboard.boxer.debug" };

    /**
     * Keeps an item when the current user has no section with the item's remoteid, or has one that
     * is not followed. Order is kept, the input list is not changed, and an empty input gives a
     * new empty list. The current user must already be loaded, because getUser() is dereferenced
     * for every item.
     */
    public static List<FeedItem> filterUnfollowedItems(List<FeedItem> unfilteredItems) {
        List<FeedItem> filteredItems = new ArrayList<>();
        for (FeedItem item : unfilteredItems) {
            // Looks the item up by remoteid, so a feed item stands for a section the user could
            // follow.
            Section section = FlipboardManager.instance.getUser().getSectionById(item.remoteid);
            if (section == null || !section.isFollowed()) {
                filteredItems.add(item);
            }
        }
        return filteredItems;
    }

    /**
     * Returns the matched part of the first account name of type com.google that contains an email
     * address. find() searches inside the name, so extra text around the address is dropped. When
     * no account matches, or the lookup throws anything at all (logged here), the result is null.
     */
    public static String getGoogleAccountEmail(Context context) {
        try {
            Pattern emailPattern = Patterns.EMAIL_ADDRESS;
            AccountManager accountManager = AccountManager.get(context);
            Account[] accounts = accountManager.getAccountsByType("com.google");
            for (Account account : accounts) {
                String possibleEmail = account.name;
                Matcher m = emailPattern.matcher(possibleEmail);
                if (m.find()) {
                    return m.group();
                }
            }
        } catch (Throwable e) {
            Log.main.error(e);
        }
        return null;
    }

    // like button - for action bar
    public static int getActionBarLikeIcon(ConfigService service, boolean isEnabled) {
        // A missing style means thumbsUp. Any unknown style returns 0 rather than a drawable, so
        // callers must handle 0. For example, heart with isEnabled true gives actionbar_hearted,
        // and with false gives actionbar_like_heart.
        String style =  service.likeIconStyle;
        if (style == null) {
            style = "thumbsUp";
        }
        switch (style) {
            case "thumbsUp":
                return isEnabled ? R.drawable.actionbar_liked : R.drawable.actionbar_like_like;
            case "heart":
                return isEnabled ? R.drawable.actionbar_hearted : R.drawable.actionbar_like_heart;
            case "star":
                return isEnabled ? R.drawable.actionbar_starred : R.drawable.actionbar_like_star;
            case "plusOne":
                return isEnabled ? R.drawable.actionbar_plussed : R.drawable.actionbar_like_plus;
            default:
                return 0;
        }
    }

    // like button - for social bar
    public static int getSocialLikeIcon(ConfigService service) {
        // Same style mapping as the action bar version, except that an unknown style falls back to
        // the star drawable instead of 0.
        String style =  service.likeIconStyle;
        if (style == null) {
            style = "thumbsUp";
        }
        switch (style) {
            case "thumbsUp":
                return R.drawable.social_like;
            case "heart":
                return R.drawable.social_heart;
            case "star":
                return R.drawable.social_star;
            case "plusOne":
                return R.drawable.social_plus;
            default:
                return R.drawable.social_star;
        }
    }

    // comment icon
    public static int getActionBarCommentIcon(ConfigService service) {
        // The literal is compared against the id, so a null id simply takes the comment icon. Only
        // the twitter service gets the reply icon.
        if ("twitter".equals(service.id)) {
            return R.drawable.actionbar_reply;
        } else {
            return R.drawable.actionbar_comment;
        }
    }

    public static int getSocialCommentIcon(ConfigService service) {
        if ("twitter".equals(service.id)) {
            return R.drawable.social_reply;
        } else {
            return R.drawable.social_comment;
        }
    }

    // flip icon - for social bar
    public static int getSocialFlipIcon() {
        return R.drawable.social_flip;
    }

    // share icon - for social bar
    public static int getSocialShareIcon(ConfigService service) {
        // A null style means retweet, and any style other than reblog also gives the retweet icon.
        String style =  service.shareIconStyle;
        if (style == null) {
            style = "retweet";
        }
        if ("reblog".equals(style)) {
            return R.drawable.social_reblog;
        } else {
            return R.drawable.social_retweet;
        }
    }

    // share button - for action bar
    public static int getActionBarShareIcon(ConfigService service) {
        // Unlike the social bar version, a style that is neither reblog nor retweet returns 0,
        // meaning no icon.
        String style =  service.shareIconStyle;
        if (style == null) {
            style = "retweet";
        }
        if (style.equals("reblog")) {
            return R.drawable.actionbar_reblog;
        } else if (style.equals("retweet")) {
            return R.drawable.actionbar_retweet;
        } else {
            return 0;
        }
    }

    /**
     * Checks that a password consists of only alphanumeric characters, and contains a lowercase
     * letter, an uppercase letter, and a digit.
     *
     * @return true if and only if the password is strong enough.
     */
    public static boolean isStrongPassword(String password) {
        boolean digitFound = false;
        boolean lowercaseFound = false;
        boolean uppercaseFound = false;

        // The else-if chain puts each character in at most one class. Characters in none of the
        // classes are ignored here and rejected by the final regex.
        for (int i = 0; i < password.length(); i++) {
            if (Character.isDigit(password.charAt(i))) {
                digitFound = true;
            } else if (Character.isLowerCase(password.charAt(i))) {
                lowercaseFound = true;
            } else if (Character.isUpperCase(password.charAt(i))) {
                uppercaseFound = true;
            }
        }

        // The regex also rejects the empty string, since + needs at least one character. Examples:
        // "abC1" passes; "abc1" fails with no uppercase letter; "Ab1!" fails the regex on the '!'.
        // A null password throws when length() is called.
        return digitFound && lowercaseFound && uppercaseFound && password.matches("^[a-zA-Z0-9]+$");
    }

    public static boolean isWeixinHostOrBlank(String url) {
        // Null or empty input counts as blank and returns true.
        if (TextUtils.isEmpty(url)) {
            return true;
        }
        // HttpUrl.parse returns null for text that is not an http or https URL, so such input also
        // reaches the final true. For example, "not a url" returns true.
        String host = HttpUrl.parse(url) != null ? HttpUrl.parse(url).host() : null;
        if (host != null) {
            return isWeixinHost(url);
        }
        return true;
    }

    public static boolean isWeixinHost(String url) {
        if (!TextUtils.isEmpty(url)) {
            String host = HttpUrl.parse(url) != null ? HttpUrl.parse(url).host() : null;
            if (host != null) {
                // Compares the host exactly, so a subdomain or any other host gives false. Null,
                // empty or unparseable input also gives false.
                return host.equals("mp.weixin.qq.com");
            }
        }
        return false;
    }

    public static String joinWithSeparator(List list, char separator) {

        // Appends each element's string form followed by the separator; a null element is written
        // as "null".
        StringBuilder csvList = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            csvList = csvList.append(list.get(i)).append(separator);
        }
        // Drops the single trailing separator. For example, [a, b] with ',' gives "a,b", and an
        // empty list gives "".
        String keywordString = list.isEmpty() ? "" : csvList.toString().substring(0, csvList.toString().length() - 1);
        return keywordString;
    }

    /**
     * Returns the input unchanged when it is empty, when the config lacks a CDN host or country
     * table, or when no country entry has a CDN host. Otherwise the configured FlipboardCDNHost is
     * swapped for the country's host. For example, with FlipboardCDNHost A and a country host B,
     * "//A/..." becomes "//B/...".
     */
    public static String replaceCdnHost(String oldImageUrl, boolean isLargeImage) {
        String newImageUrl = oldImageUrl;
        if (TextUtils.isEmpty(oldImageUrl)) {
            return oldImageUrl;
        } else {
            ConfigSetting configSetting = FlipboardManager.instance.getConfigSetting();
            if (configSetting.FlipboardCDNHost != null && configSetting.geoCountryCode != null) {
                ConfigSetting.GeoCountryCode geoCountryCode = null;
                // China builds always use the "cn" entry. Other builds use cachedHost as the key
                // into the country table and do nothing while it is null.
                if (FlipboardManager.isChina) {
                    geoCountryCode = configSetting.geoCountryCode.get("cn");
                } else {
                    String country = FlipboardManager.instance.cachedHost;
                    if (country != null) {
                        geoCountryCode = configSetting.geoCountryCode.get(country);
                    }
                }

                if (geoCountryCode != null && geoCountryCode.FlipboardCDNHost != null) {
                    String geoHost = geoCountryCode.FlipboardCDNHost;
                    // Large images use the separate image CDN host when the country entry defines
                    // one, and otherwise use the general country host.
                    if (isLargeImage && geoCountryCode.FlipboardImageCDNHost != null) {
                        geoHost = geoCountryCode.FlipboardImageCDNHost;
                    }

                    newImageUrl = replaceHostInUrl(newImageUrl, configSetting.FlipboardCDNHost, geoHost);
                }
            }

            // Logs only when the URL actually changed and CDN logging is on.
            if (isCdnLogEnabled() && !oldImageUrl.equals(newImageUrl)) {
                Log.main.debug("ReplaceCDN from " + oldImageUrl + " to " + newImageUrl);
            }

            return newImageUrl;
        }
    }

    public static String replaceHostInUrl(String url, String oldHost, String newHost) {
        // Rewrites both the plain "//host" form and the percent-encoded "%2F%2Fhost" form, so an
        // image URL carried encoded inside another URL's query is moved too.
        url = JavaUtil.replace(url, "//" + oldHost, "//" + newHost);
        url = JavaUtil.replace(url, "%2F%2F" + oldHost, "%2F%2F" + newHost);
        return url;
    }

    public static void setVisibility(flipboard.gui.FLTextIntf view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    public static void replaceWithFlUrlSpan(TextView tv, int start, int end, URLSpan span) {
        // Keeps the same text range and the same URL, and changes only the click behaviour.
        replaceUrlSpan(tv, start, end, span, new FlURLSpan(span.getURL()));
    }

    public static void replaceUrlSpan(TextView tv, int start, int end, URLSpan oldSpan, FlURLSpan flURLSpan) {
        // Builds a new SpannableString from the current text, so spans set by earlier calls are
        // carried over. The old span is removed before the new one is added so that one range
        // never holds two click handlers.
        SpannableString s = new SpannableString(tv.getText());
        s.removeSpan(oldSpan);
        s.setSpan(flURLSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv.setText(s);
    }

    /**
     * Link span whose click opens the URL in the app's own item detail screen instead of URLSpan's
     * default handling.
     */
    public static class FlURLSpan extends URLSpan {
        public FlURLSpan(String url) {
            super(url);
        }

        @Override
        public void onClick(@NonNull View widget) {
            // The intent is built with no section or item, and the link goes in detail_open_url.
            // Request code 101 is also used by openDetailUrl.
            final Intent intent = ActivityUtil.INSTANCE.createItemIntent(widget.getContext(), null, null,
                    true, false, null);
            intent.putExtra("detail_open_url", getURL());
            // The cast fails when the widget's context is not a FlipboardActivity. The catch then
            // uses the activity currently tracked by ActivityLifecycleMonitor, and the click does
            // nothing if there is none.
            try {
                ((FlipboardActivity) widget.getContext()).startActivityForResult(intent, 101);
            } catch (Exception e) {
                e.printStackTrace();
                Activity currentActivity = ActivityLifecycleMonitor.instance.getCurrentActivity();
                if (currentActivity != null) {
                    currentActivity.startActivityForResult(intent, 101);
                }
            }
        }
    }

    // for image share
    public static String compressImageFile(Context context, String sourceImagePath, int targetPixelSize) throws IOException {
        // Returns the source path unchanged when the image already fits the target pixel count.
        // Otherwise it returns the path of a scaled copy in the cache directory.
        String compressedImagePath = sourceImagePath;
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // Decoding with inJustDecodeBounds fills only outWidth and outHeight, without allocating
        // pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(sourceImagePath, options);
        // The ratio is computed in floating point, so a fractional excess still counts.
        // targetPixelSize must be nonzero.
        long sourcePixelSize = options.outWidth * options.outHeight;
        double scale = (double) sourcePixelSize / targetPixelSize;
        if (scale > 1) {
            Bitmap sourceBitmap = BitmapFactory.decodeFile(sourceImagePath);
            // EXIF is read from the original file so that saveShareImage can copy its tags onto
            // the scaled JPEG.
            ExifInterface exifInterface = new ExifInterface(sourceImagePath);
            // scale is a ratio of areas, so each side is divided by its square root. This keeps
            // the aspect ratio and brings the area close to the target. Example: 4000x3000 is
            // 12,000,000 pixels; against a target of 3,000,000, scale is 4 and s is 2, giving
            // 2000x1500.
            double s = Math.sqrt(scale);
            int newWidth = (int) (options.outWidth / s);
            int newHeight = (int) (options.outHeight / s);
            Bitmap compressedBitmap = Bitmap.createScaledBitmap(sourceBitmap, newWidth, newHeight, true);
            // The full-size bitmap is released once scaled; saveShareImage later recycles the
            // scaled one.
            sourceBitmap.recycle();
            compressedImagePath = saveShareImage(context, compressedBitmap, exifInterface);
        }
        return compressedImagePath;
    }

    /**
     * Sets the normal and checked colors to be used for the {@link flipboard.gui.FLChameleonImageView}
     * that indicates if an item has been liked.
     * <p/>
     * This sets the image to be checked if isLiked is true.
     */
    public static void setLikedState(FLChameleonImageView imageView, boolean useWhite, boolean isLiked) {
        // Unchecked is white or grey depending on useWhite; checked is always link blue.
        imageView.setNormalAndCheckedColorResources(useWhite ? R.color.white : R.color.grey_text_attribution, R.color.link_blue);
        imageView.setChecked(isLiked);
    }

    public static void setHtmlTextWithLinks(TextView textView, String html) {
        // The parsed text is shown first, and then its links are swapped one at a time.
        Spanned s = Html.fromHtml(html);
        textView.setText(s);

        // Empty text has no spans to look at, and s.length() - 1 would be negative.
        if (s.length() > 0) {
            URLSpan[] urlSpans = s.getSpans(0, s.length() - 1, URLSpan.class);
            if (urlSpans.length > 0) {
                for (URLSpan urlSpan : urlSpans) {
                    // Positions come from the parsed Spanned s, while each replacement rebuilds
                    // the TextView's current text. This works because both hold the same
                    // characters.
                    replaceWithFlUrlSpan(textView, s.getSpanStart(urlSpan), s.getSpanEnd(urlSpan), urlSpan);
                }

                // The movement method is set only when links exist; without it, taps on the spans
                // would not reach their onClick.
                textView.setMovementMethod(LinkMovementMethod.getInstance());
            }
        }
    }

    /**
     * Shows the feed tuning menu for an item in a popover.
     * @param section the section the item belongs to
     * @param item the item being tuned
     * @param menuAnchorView the view the popover is anchored to
     * @param navFrom where the menu was opened from, for the usage event
     */
    public static void showFeedTuningMenu(@NonNull final Section section, @NonNull final FeedItem item,
            @NonNull final View menuAnchorView, @NonNull final String navFrom) {
        // The popover is created in the activity that hosts the anchor view and points at that
        // anchor.
        final FLPopoverWindow popover = new FLPopoverWindow(AndroidUtil.findActivity(menuAnchorView.getContext()),
                menuAnchorView, R.layout.feed_tuning_menu_scrolling);
        HomeFeedTuningMenu homeFeedTuningMenu = (HomeFeedTuningMenu) popover.getContentRoot().findViewById(R.id.home_feed_tuning_menu);
        // Any tuning change closes the popover, so each open of the menu handles one change.
        homeFeedTuningMenu.setHomeFeedTuningMenuListener(new HomeFeedTuningMenu.HomeFeedTuningMenuListener() {
            @Override
            public void onTuningChanged() {
                popover.dismiss();
            }
        });
        homeFeedTuningMenu.setFeedItem(item, section, navFrom);
        popover.setColors(
                menuAnchorView.getResources().getColor(R.color.white),
                menuAnchorView.getResources().getColor(R.color.white),
                0);
        popover.setArrowSize(
                menuAnchorView.getResources().getDimensionPixelSize(R.dimen.popover_arrow_base),
                menuAnchorView.getResources().getDimensionPixelSize(R.dimen.popover_arrow_height));
        popover.showPopover();
        // The usage event is sent after the popover is shown and is tagged with the same navFrom
        // that the menu received.
        UsageHelper.createItemEvent(UsageEvent.EventCategory.item, UsageEvent.EventAction.open_tuner, section, item, null)
                .set(UsageEvent.CommonEventData.nav_from, navFrom)
                .submit();
    }

    public static void moveViewTo(final View view, Rect from, final int targetWidth, Rect to) {
        // Same as moveViewWithAnimation with no action to run afterwards.
        moveViewWithAnimation(view, from, targetWidth, to, null);
    }

    @SuppressWarnings("ConstantConditions")
    public static void moveViewWithAnimation(final View view, Rect from, final int targetWidth, Rect to, Runnable postAnimationAction) {
        int left = view.getLeft();
        int top = view.getTop();
        // When the view is not already at from's top-left corner, the work goes to an
        // FLAnimation.Move built with the same arguments. The new object is not kept here.
        if (left != from.left || top != from.top) {
            new FLAnimation.Move(view, targetWidth, from, to, postAnimationAction);
        } else {
            // When the view is already at from's corner, it is laid out at from directly and no
            // Move is created. The follow-up action is then posted to the main thread.
            view.layout(from.left, from.top, from.right, from.bottom);
            if (postAnimationAction != null) {
                FlipboardManager.instance.runOnMainThread(postAnimationAction);
            }
        }
    }

    public static boolean isRtlLayoutForNewApi() {
        // Right-to-left applies only for an Arabic locale at API 17 or above, and only while
        // orientation is not locked.
        return isArabicRtl(true) && !FlipboardApplication.instance.isOrientationLocked();
    }

    public static boolean isRtlLayoutForLegacyApi() {
        // Same check as the new API version, but with a lower floor of API 16.
        return isArabicRtl(false) && !FlipboardApplication.instance.isOrientationLocked();
    }

    public static boolean isArabicRtl(boolean newApi) {
        // Matches any language code starting with "ar".
        return Build.VERSION.SDK_INT >= (newApi ? 17 : 16) && Locale.getDefault().getLanguage().startsWith("ar");
    }

    public static boolean isDisabled() {
        return false;
    }

    /** Whether this is a debug build (the older app's build settings). */
    public static boolean isDebug() {
        return flipboard.app.BuildConfig.DEBUG;
    }

    /** The older app is built as the China edition only, never as the briefing client. */
    public static boolean isBriefingBuild() {
        return false;
    }

    public static boolean isDebugBuild() {
        return isDebug();
    }

    public static boolean isDebugMode() {
        return isDebug();
    }

    public static boolean isCdnLogEnabled() {
        // CDN host-swap logging is on only for the fliptester channel.
        return AppPropertiesKt.isFliptester();
    }

    /** Verbose logging is on for the test channel only. */
    public static boolean isLoggingEnabled() {
        return AppPropertiesKt.isFliptester();
    }

    public static boolean shouldShowLauncherIcon() {
        try {
            // When the resource is missing, the icon is shown.
            return FlipboardApplication.instance.getResources().getBoolean(R.bool.show_launcher_icon);
        } catch (Resources.NotFoundException e) {
            return true;
        }
    }

    public static void showNotificationSettingsDialog(final FlipboardActivity activity) {
        FLAlertDialog.Builder builder = new FLAlertDialog.Builder(activity);
        builder.setTitle("开启通知");
        builder.setMessage("再也不错过优质内容推荐和互动消息啦~");
        // The positive button opens the system notification settings for this app. The click is
        // first reported to Tracker.
        builder.setPositiveButton("立即开启", (dialog, which) -> {
            Tracker.onClick(dialog, which);
            try {
                Intent intent = new Intent();
                // API 26 and above use the app notification settings action with the package name.
                // Older versions get only the app_package and app_uid extras on the intent.
                if (Build.VERSION.SDK_INT >= 26) {
                    intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                    intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
                    intent.putExtra("android.intent.extra.CHANNEL_ID", activity.getApplicationInfo().uid);
                } else {
                    intent.putExtra("app_package", activity.getPackageName());
                    intent.putExtra("app_uid", activity.getApplicationInfo().uid);
                }

                // One specific device model is always sent to the app details screen instead.
                if ("MI 6".equals(Build.MODEL)) {
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
                    intent.setData(uri);
                }
                activity.startActivityForResult(intent, 5);
            } catch (Exception e) {
                e.printStackTrace();
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
                intent.setData(uri);
                activity.startActivityForResult(intent, 5);
            }
        });
        builder.setButtonColor(DialogInterface.BUTTON_NEGATIVE, activity.getResources().getColor(R.color.color_999999));
        // The reject button records the click with Tracker and then dismisses the dialog.
        builder.setNegativeButton("残忍拒绝", (dialog, which) -> dismissRejectDialog(dialog, which));
        // Whenever the dialog is dismissed, the current time is stored under
        // key_last_check_notify_setting_time, whichever button was pressed.
        builder.setOnDismissListener(dialog -> saveNotifySettingCheckTime(activity, dialog));
        builder.show();

    }

    public static void checkNotificationsEnabled(FlipboardActivity activity) {
        // The dialog appears only when notifications are off. The current setting is uploaded in
        // every case, including when they are on.
        NotificationManagerCompat manager = NotificationManagerCompat.from(activity);
        boolean isEnabled = manager.areNotificationsEnabled();
        if (!isEnabled) {
            showNotificationSettingsDialog(activity);
        }
        // The enabled state is read again here rather than reusing isEnabled.
        uploadNotificationSetting(new CustomTotalSetting(manager.areNotificationsEnabled()));
    }

    public static void showEditorPickDialog(FlipboardActivity activity) {
        // Information dialog with a single acknowledge button that records the click and then
        // dismisses.
        FLAlertDialog.Builder builder = new FLAlertDialog.Builder(activity);
        builder.setMessage("「选品师」是红板报特别的存在。\n用经验和审美推荐尖货，感知大家真正的需求。\n想成为「选品师」，请添加小助手微信：demo_assistant");
        builder.setPositiveButton("已阅", (dialog, which) -> dismissAlreadyReadDialog(dialog, which));
        builder.show();
    }

    public static void assertUiThread(String msg) {
        // A failed check does not throw. It only prints the stack trace of a new exception, and
        // the caller carries on.
        if (!AndroidUtil.checkUiThread(msg)) {
            new RuntimeException("checkUIThread failed").printStackTrace();
        }
    }

    public static void showOfficialAccountDialog(FlipboardActivity activity) {
        // Information dialog with a single acknowledge button that records the click and then
        // dismisses.
        FLAlertDialog.Builder builder = new FLAlertDialog.Builder(activity);
        builder.setMessage("已认证的官方媒体账号");
        builder.setPositiveButton("知道了", (dialog, which) -> dismissGotItDialog(dialog, which));
        builder.show();
    }

    public static void resetLoadAndDownload() {
        // Flushes both the Load and Download caches together.
        Load.flushCache();
        Download.flushCache();
    }

    public static void showZinerDialog(FlipboardActivity activity) {
        // Information dialog with a single acknowledge button that records the click and then
        // dismisses.
        FLAlertDialog.Builder builder = new FLAlertDialog.Builder(activity);
        builder.setMessage("「Ziner」——红板报智趣生活家。\n收集小馆高光想法，源源不断留下新的美好记录。\n想成为「Ziner」，请添加小助手微信：demo_assistant");
        builder.setPositiveButton("已阅", (dialog, which) -> dismissZinerDialog(dialog, which));
        builder.show();
    }

    public static boolean isClearMsgTranslated() {


        String en = FlipboardApplication.instance.getString(R.string.compose_clear_msg);


        // True when the device language is English, or when the resource differs from the English
        // text, which means a localized string was loaded. For example, a French device that still
        // gets the English string returns false.
        return Locale.getDefault().getLanguage().equals("en")
                || !en.equals("All text and attachments will be removed.");
    }

    public static void copyExifAttributes(ExifInterface sourceExif, ExifInterface destExif, List<String> exifAttributes)
            throws IOException {
        // Only attributes present in the source are written, so tags missing from the source stay
        // untouched in the destination.
        for (String attribute : exifAttributes) {
            String value = sourceExif.getAttribute(attribute);
            if (value != null) {
                destExif.setAttribute(attribute, value);
            }
        }
        // The destination file is written once, after all attributes are set; an IOException from
        // this write goes to the caller.
        destExif.saveAttributes();
    }

    public static void openDetailUrl(Activity contextFrom, String url, boolean isVideo) {
        // Opens the URL in the item detail screen. isVideo is passed on as use_wide_viewport, and
        // request code 101 matches FlURLSpan.
        final Intent intent = ActivityUtil.INSTANCE.createItemIntent(contextFrom, null, null,
                true, false, null);
        intent.putExtra("detail_open_url", url);
        intent.putExtra("use_wide_viewport", isVideo);
        contextFrom.startActivityForResult(intent, 101);
    }

    public static void openDetailUrlFrom(Context contextFrom, String url, String navFrom) {
        // Like openDetailUrl, but it starts without expecting a result, works from any Context,
        // and passes navFrom into the intent.
        final Intent intent = ActivityUtil.INSTANCE.createItemIntent(contextFrom, null, navFrom,
                true, false, null);
        intent.putExtra("detail_open_url", url);
        contextFrom.startActivity(intent);
    }

    public static void openFlipmagArticle(Context contextFrom, String url) {
        // Uses the flipmag_load_article extra instead of detail_open_url, so the detail screen
        // receives the URL under a different key.
        final Intent intent = ActivityUtil.INSTANCE.createItemIntent(contextFrom, null, null,
                true, false, null);
        intent.putExtra("flipmag_load_article", url);
        contextFrom.startActivity(intent);
    }

    @Nullable
    public static String getMagazineTarget(Section section, @Nullable FeedItem item) {
        // Falls back in three steps: the item's target, then the section's TOC section target,
        // then the target of the user's magazine whose remote id is the section's. The result is
        // null when all three are missing, and item may be null.
        String magazineTarget = item != null ? item.magazineTarget : null;
        if (magazineTarget == null && section.getTocSection() != null) {
            magazineTarget = section.getTocSection().magazineTarget;
        }
        if (magazineTarget == null) {
            Magazine magazine = FlipboardManager.instance.getUser().getMagazineByRemoteId(section.getRemoteId());
            if (magazine != null) {
                magazineTarget = magazine.magazineTarget;
            }
        }
        return magazineTarget;
    }

    /**
     * Orders images by original pixel count, largest first; images with equal counts compare as
     * equal.
     */
    private static class SortImageBySize implements Comparator<Image> {
        @Override
        public int compare(Image image1, Image image2) {
            // largest pixel count first
            final int pixelCount1 = image1.original_width * image1.original_height;
            final int pixelCount2 = image2.original_width * image2.original_height;
            if (pixelCount1 > pixelCount2) {
                return -1;
            } else if (pixelCount1 < pixelCount2) {
                return 1;
            } else {
                return 0;
            }
        }
    }

    public static Image getLargestImage(List<Image> images) {
        if (images != null && !images.isEmpty()) {
            // Sorts the caller's list in place, so the list is left in largest-first order. The
            // sort is stable, so among equal sizes the earliest image wins.
            Collections.sort(images, new SortImageBySize());
            return images.get(0);
        } else {
            return null;
        }
    }

    public static <T extends View> void forEachAncestorOfType(View view, Class<T> typeFilter, Callback<T> callback) {
        // Nothing happens unless the starting view is a ViewGroup.
        if (view instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) view;
            // Climbs the parent chain, calls the callback for the nearest ancestor of the wanted
            // type, and stops. The callback therefore runs at most once. The climb also ends at a
            // parent that is not a View, or at a View that is not a ViewGroup.
            while (vg.getParent() instanceof View) {
                View p = (View) vg.getParent();
                if (typeFilter.isInstance(p)) {
                    callback.call((T) p);
                    break;
                } else if (p instanceof ViewGroup) {
                    vg = (ViewGroup) p;
                } else {
                    break;
                }
            }
        }
    }

    public static void forEachDescendant(ViewGroup vg, Callback<View> callback) {
        // Depth-first, each child is reported before its own children. vg itself is never passed
        // to the callback.
        int n = vg.getChildCount();
        for (int i = 0; i < n; ++i) {
            View child = vg.getChildAt(i);
            callback.call(child);
            if (child instanceof ViewGroup) {
                forEachDescendant((ViewGroup) child, callback);
            }
        }
    }

    public static <T extends View> void forEachDescendantOfType(ViewGroup vg, Class<T> typeFilter, Callback<T> callback) {
        int n = vg.getChildCount();
        for (int i = 0; i < n; ++i) {
            View view = vg.getChildAt(i);
            // Only views of the wanted type are reported, but every ViewGroup is descended into,
            // so matches inside non-matching containers are still found.
            if (typeFilter.isInstance(view)) {
                callback.call((T) view);
            }
            if (view instanceof ViewGroup) {
                forEachDescendantOfType((ViewGroup) view, typeFilter, callback);
            }
        }
    }

    public static String getDeclaredFieldValue(Object object, String fieldName) {
        try {
            // getDeclaredField looks only at fields declared on the runtime class itself, so a
            // field inherited from a superclass counts as missing. setAccessible allows private
            // fields to be read.
            Field field = object.getClass().getDeclaredField(fieldName);
            field.setAccessible(true);
            // String.valueOf turns a null field value into "null". A missing or unreadable field
            // instead prints a stack trace and returns "".
            return String.valueOf(field.get(object));
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static void dismissRejectDialog(DialogInterface dialog, int which) {
        // Records the click with Tracker before dismissing. The three dismiss helpers below do the
        // same.
        Tracker.onClick(dialog, which);
        dialog.dismiss();
    }

    public static void saveNotifySettingCheckTime(FlipboardActivity activity, DialogInterface dialog) {
        // Stores the current time in milliseconds whatever the dialog argument is.
        SharePreferencesUtils.putLong(activity, "key_last_check_notify_setting_time", System.currentTimeMillis());
    }

    public static void dismissAlreadyReadDialog(DialogInterface dialog, int which) {
        Tracker.onClick(dialog, which);
        dialog.dismiss();
    }

    public static void dismissGotItDialog(DialogInterface dialog, int which) {
        Tracker.onClick(dialog, which);
        dialog.dismiss();
    }

    public static void dismissZinerDialog(DialogInterface dialog, int which) {
        Tracker.onClick(dialog, which);
        dialog.dismiss();
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
    public static void logViewDetails(View view, int indent) {
        // Builds one log line from the indent spaces, the view's toString, its id, its position,
        // its size with the measured size in brackets, and state flags.
        StringBuilder msg = new StringBuilder();
        for (int i = 0; i < indent; ++i) {
            msg.append(" ");
        }
        msg.append(view.toString());
        msg.append(" ");
        int id = view.getId();
        if (id != View.NO_ID) {
            String idName = null;
            Resources res = view.getResources();
            if (res != null) {
                try {
                    idName = res.getResourceEntryName(id);
                } catch (Resources.NotFoundException e) {
                    // ignore
                }
            }
            // An id with no resource entry name is printed in hex as id(0x...).
            if (idName == null) {
                idName = Format.format("id(0x%x)", id);
            }
            msg.append(idName);
            msg.append(",");
        }

        msg.append(view.getLeft());
        msg.append(",");
        msg.append(view.getTop());
        msg.append(",");
        msg.append(view.getWidth());
        msg.append("x");
        msg.append(view.getHeight());
        msg.append("(");
        msg.append(view.getMeasuredWidth());
        msg.append('x');
        msg.append(view.getMeasuredHeight());
        msg.append(")");
        // Visibility flags: a view that is not VISIBLE gets visibile=false, while a visible view
        // with a hidden ancestor gets shown=false.
        if (view.getVisibility() != View.VISIBLE) {
            msg.append(",visibile=false");
        } else if (!view.isShown()) {
            msg.append(",shown=false");
        }
        if (view.getAlpha() != 1) {
            msg.append(",alpha=");
            msg.append(view.getAlpha());
        }
        if (view.isLayoutRequested()) {
            msg.append(",layout=true");
        }
        if (view.isFocusable()) {
            msg.append(",focusable");
        }
        if (view.isFocused()) {
            msg.append(",focused");
        }
        if (view.isOpaque()) {
            msg.append(",opaque");
        }
        if (view.hasOnClickListeners()) {
            msg.append(",onclick");
        }
        if (view instanceof ViewGroup) {
            int n = ((ViewGroup)view).getChildCount();
            if (n > 0) {
                msg.append(",nchildren=");
                msg.append(n);
            }
        }
        if (view instanceof TextView) {
            msg.append(",size=");
            msg.append(((TextView)view).getTextSize());
            CharSequence text = ((TextView)view).getText();
            if (text != null) {
                // Text longer than 0x40 (64) characters is shortened with JavaUtil.truncate.
                if (text.length() > 0x40) {
                    text = JavaUtil.truncate(text.toString(), 0x40);
                }
                msg.append(",text='");
                msg.append(text);
                msg.append("'");
            } else {
                msg.append(",text=null");
            }
        }
        Log.main.info("%s", msg);
    }

    public static void logTextViewDetails(final FLTextIntf textView, int indent) {
        // The cast requires every FLTextIntf passed in to be a View. The logging itself is done by
        // AndroidUtil.logViewDetails.
        View view = (View) textView;
        AndroidUtil.logViewDetails(view, indent);
    }

    public static void logParentInfo(ViewParent parent, int indent) {
        // Logs the parent's class name, plus layout=true when it has a layout pending.
        StringBuilder msg = new StringBuilder();
        for (int i = 0; i < indent; ++i) {
            msg.append(" ");
        }
        msg.append(parent.getClass().getName());
        if (parent.isLayoutRequested()) {
            msg.append(",layout=true");
        }
        Log.main.info("%s", msg);
    }

    public static void dumpViewTree(View view, boolean showInvisibleViews, int indent) {
        // The view is always logged first; its children are logged two spaces deeper.
        logViewDetails(view, indent);
        if (view instanceof ViewGroup) {
            final ViewGroup group = (ViewGroup) view;
            // Children of a hidden group are skipped, and one verbose line stands in for them,
            // unless showInvisibleViews is set.
            if (showInvisibleViews || isViewVisible(view)) {
                for (int i = 0, n = group.getChildCount(); i < n; ++i) {
                    dumpViewTree(group.getChildAt(i), showInvisibleViews, indent + 2);
                }
            } else {
                int n = group.getChildCount();
                if (n > 0) {
                    Log.main.verbose("%*s...", indent + 2, "", group.getChildCount());
                }
            }
        }
    }

    public static void dumpViewFromRoot(View view, boolean showInvisibleViews) {
        View root = view;
        ViewParent parent;
        // Climbs to the topmost View in the hierarchy.
        while ((parent = root.getParent()) instanceof View) {
            root = (View) parent;
        }
        // When that root still has a parent that is not a View, the parent is logged at indent 0
        // and the tree is shifted to indent 2 beneath it.
        if (root.getParent() != null) {
            logParentInfo(root.getParent(), 0);
            dumpViewTree(root, showInvisibleViews, 2);
        } else {
            dumpViewTree(root, showInvisibleViews, 0);
        }
    }

    public static void uploadNotificationSetting(CustomTotalSetting customTotalSetting) {
        // Sends the request without waiting for it: the response is ignored and failures only
        // print a stack trace.
        FlapClient.updateTotalNotificationSettings2(customTotalSetting)
                .subscribe(new Action1<FlipboardBaseResponse>() {
                    @Override
                    public void call(FlipboardBaseResponse response) {
                        // the response is not used
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });
    }

    public static boolean isViewVisible(View view) {
        // A FlippingContainer reports its own visibility. Other views count as visible when they
        // are VISIBLE with alpha above 0; ancestors are not checked.
        if (view instanceof FlippingContainer) {
            return ((FlippingContainer) view).isVisible();
        }
        return view.getVisibility() == View.VISIBLE && view.getAlpha() > 0;
    }

    public static void saveBitmapAsJpeg(Bitmap bitmap, File fileName) {
        try {
            OutputStream out = new FileOutputStream(fileName);
            try {
                // Writes JPEG at quality 80, and the finally block closes the stream even if
                // compress throws.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            // An IOException is logged and not rethrown, so the caller cannot tell that the write
            // failed.
            Log.main.exception(e);
        }
    }

    @SuppressLint("InlinedApi")
    public static String saveShareImage(Context context, Bitmap shareBitmap, ExifInterface exifInterface) throws IOException {
        // Always writes to share_image.jpg in the cache directory, so each call replaces the
        // previous share image and any earlier returned path now shows the new content.
        File cacheFile = context.getCacheDir();
        StringBuilder cacheFilePath = new StringBuilder(cacheFile.getAbsolutePath());
        // A slash is appended only when the cache path does not already end with one.
        if (cacheFilePath.charAt(cacheFilePath.length() - 1) != '/') {
            cacheFilePath.append("/");
        }
        cacheFilePath.append("share_image.jpg");
        final File imageFile = new File(cacheFilePath.toString());
        // Deleting and then recreating leaves a new empty file in place before the JPEG is
        // written.
        imageFile.delete();
        imageFile.createNewFile();
        saveBitmapAsJpeg(shareBitmap, imageFile);
        // The bitmap passed in is recycled here, so callers must not use it after this call.
        shareBitmap.recycle();

        // EXIF tags are copied only when a source ExifInterface is given; getImagePathFromUri
        // passes null.
        if (exifInterface != null) {
            ExifInterface newExifInterface = new ExifInterface(imageFile.getAbsolutePath());

            List<String> exifFields = new ArrayList<String>();
            exifFields.add(ExifInterface.TAG_APERTURE);
            exifFields.add(ExifInterface.TAG_EXPOSURE_TIME);
            exifFields.add(ExifInterface.TAG_ISO);
            exifFields.add(ExifInterface.TAG_GPS_ALTITUDE);
            exifFields.add(ExifInterface.TAG_GPS_ALTITUDE_REF);
            exifFields.add(ExifInterface.TAG_DATETIME);
            exifFields.add(ExifInterface.TAG_FLASH);
            exifFields.add(ExifInterface.TAG_FOCAL_LENGTH);
            exifFields.add(ExifInterface.TAG_GPS_DATESTAMP);
            exifFields.add(ExifInterface.TAG_GPS_LATITUDE);
            exifFields.add(ExifInterface.TAG_GPS_LATITUDE_REF);
            exifFields.add(ExifInterface.TAG_GPS_LONGITUDE);
            exifFields.add(ExifInterface.TAG_GPS_LONGITUDE_REF);
            exifFields.add(ExifInterface.TAG_GPS_PROCESSING_METHOD);
            exifFields.add(ExifInterface.TAG_GPS_TIMESTAMP);
            exifFields.add(ExifInterface.TAG_IMAGE_LENGTH);
            exifFields.add(ExifInterface.TAG_IMAGE_WIDTH);
            exifFields.add(ExifInterface.TAG_MAKE);
            exifFields.add(ExifInterface.TAG_MODEL);
            exifFields.add(ExifInterface.TAG_ORIENTATION);
            exifFields.add(ExifInterface.TAG_WHITE_BALANCE);

            // Copies the listed tags from the original file onto the newly written JPEG.
            copyExifAttributes(exifInterface, newExifInterface, exifFields);
        }
        return imageFile.getAbsolutePath();
    }

    /**
     * Tries in order: the DATA column from a media query, the URI's own path when the query gives
     * no cursor, and finally decoding the stream into the share cache file. Null input, an empty
     * cursor or an undecodable stream give null. Any other exception is printed, and whatever path
     * was found by then is returned.
     */
    public static String getImagePathFromUri(Uri contentUri, Activity defaultContext) {
        String imagePath = null;
        if (contentUri == null) {
            return null;
        }
        try {
            // URIs from one gallery provider authority are rewritten to a different authority
            // before the query.
            if (contentUri.toString().startsWith("content://com.android.gallery3d.provider")) {
                contentUri = Uri.parse(contentUri.toString().replace("com.android.gallery3d", "com.google.android.gallery3d"));
            }
            String[] filePathColumn = {MediaStore.Images.Media.DATA};
            Cursor cursor = defaultContext.managedQuery(contentUri, filePathColumn, null, null, null);
            if (cursor != null) {
                int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                // The cursor is moved to its first row before the count check, so getString reads
                // that row.
                cursor.moveToFirst();
                if (cursor.getCount() == 0) {
                    return null;
                }
                imagePath = cursor.getString(columnIndex);
            } else {
                imagePath = contentUri.getPath();
            }

            if (imagePath == null) {
                // no file path available, so decode the stream and save it to the cache
                try {
                    // No file path was found, so the image is copied out through the
                    // ContentResolver instead.
                    InputStream inputStream = defaultContext.getContentResolver().openInputStream(contentUri);
                    Bitmap bitmap;
                    try {
                        bitmap = BitmapFactory.decodeStream(inputStream);
                    } finally {
                        if (inputStream != null) {
                            inputStream.close();
                        }
                    }
                    // decodeStream returns null for data it cannot decode; the path then stays
                    // null.
                    if (bitmap != null) {
                        // The stream copy is saved without EXIF, as the share image in the cache
                        // directory.
                        imagePath = saveShareImage(defaultContext, bitmap, null);
                    }
                } catch (IOException e) {
                    Log.main.warning("Error sharing image to somewhere else, %s", e);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return imagePath;
    }

    public static String getFilePathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        // A missing scheme or the file scheme uses the URI's path directly. The content scheme
        // queries the DATA column of the first row. Any other scheme returns null.
        String uriScheme = uri.getScheme();
        String filePath = null;
        if (uriScheme == null) {
            filePath = uri.getPath();
        } else if (ContentResolver.SCHEME_FILE.equals(uriScheme)) {
            filePath = uri.getPath();
        } else if (ContentResolver.SCHEME_CONTENT.equals(uriScheme)) {
            Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    // A provider that lacks the DATA column returns index -1, which leaves
                    // filePath null.
                    if (columnIndex > -1) {
                        filePath = cursor.getString(columnIndex);
                    }
                }
                // The cursor is closed on every path that opened one.
                cursor.close();
            }
        }
        return filePath;
    }

    public static void syncUserChange(String uid, String tuuid, String serviceName, boolean isLogout) {
        String accessToken = FlipboardManager.instance.getAccessToken();
        String refreshToken = FlipboardManager.instance.getRefreshToken();
        boolean hasTokens = refreshToken != null && accessToken != null;
        // Login without both tokens does not broadcast; it only asks Flap for an API token, and
        // only when uid is set and not "0". Logout always broadcasts, even when the token extras
        // are null.
        if (!hasTokens && !isLogout) {
            if (uid != null && !uid.equals("0")) {
                Log.log(Log.Level.DEBUG, "Send request to fetch api accesstoken from flap (uid is %s)", uid);
                FlipboardManager.instance.requestApiToken(new Flap.TypedResultObserver<Map<String, Object>>() {
                    @Override
                    public void notifySuccess(Map<String, Object> result) {
                        Log.log(Log.Level.DEBUG, "Successfully fetched api accesstoken from flap");
                    }

                    @Override
                    public void notifyFailure(String message) {
                        Log.log(Log.Level.ERROR, "Failed to fetch api accesstoken from flap: %s", message);
                    }
                });
            }
        } else {
            // One intent is reused for every package. setPackage is changed on each pass, so each
            // send reaches only one package.
            Intent intent = new Intent("flipboard.app.broadcast.SYNC_USER_CHANGE");
            intent.putExtra("uid", uid);
            intent.putExtra("tuuid", tuuid);
            intent.putExtra("service_name", serviceName);
            // 1 marks a login and 0 marks a logout.
            intent.putExtra("sstream.api.action.id", !isLogout ? 1 : 0);
            // Lets packages in the stopped state receive the broadcast as well.
            intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            intent.putExtra("sstream.api.access.token", accessToken);
            intent.putExtra("sstream.api.refresh.token", refreshToken);
            for (String packageName : apiLibPackages) {
                intent.setPackage(packageName);
                // Receivers must hold the sstream.app.broadcast.SYNC_USER permission to get the
                // broadcast.
                FlipboardApplication.instance.sendBroadcast(intent, "sstream.app.broadcast.SYNC_USER");
                Log.log(Log.Level.DEBUG,
                        "Broadcast sync intent to api lib package %s [userid: %s]  [service: %s]  [logout: %s] [accessToken: %s]  [refreshToken: %s]",
                        packageName, uid, serviceName, isLogout, Log.abbreviate(6, accessToken), Log.abbreviate(6, refreshToken));
            }
        }
    }

    public static void executeTaskOnExecutor(AsyncTask task) {
        // Runs on the app's shared background executor; execute parameters are not passed.
        task.executeOnExecutor(FlipboardManager.backgroundExecutor);
    }

    public static void flipIntoMagazine(final FlipboardActivity activity, final Magazine magazine, String title, String msg) {
        ArrayList<String> tocSectionIds = new ArrayList<>();
        // The post goes into the magazine's target section, on the magazine's service, under its
        // remoteid.
        tocSectionIds.add(magazine.magazineTarget);
        FlapClient.getNetwork().compose(msg, magazine.service, title, magazine.remoteid, tocSectionIds, null)
                .subscribeOn(Schedulers.io()).map(new Func1<FlapObjectResult<String>, String>() {
                    @Override
                    public String call(FlapObjectResult<String> flapSocialComposeMsgResult) {
                        // A reply with success false becomes a FlapException. onNext and
                        // onCompleted are then skipped, and onError shows the offline or generic
                        // message while the activity stays open.
                        if (flapSocialComposeMsgResult.success) {
                            return flapSocialComposeMsgResult.result;
                        }
                        throw new FlapException("Flap returned false");
                    }
                }).compose(BindTransformer.bindActivity(activity)).observeOn(AndroidSchedulers.mainThread())
                .compose(activity.progressDialogBuilder().setMessage(R.string.sending).setCancelable(true).build())
                .subscribe(new ObserverAdapter<String>() {
                    @Override
                    public void onCompleted() {
                        // On completion the activity returns RESULT_OK and closes. The toast
                        // comes from onNext before this.
                        activity.setResult(Activity.RESULT_OK);
                        activity.finish();
                    }

                    @Override
                    public void onNext(String str) {
                        FLToast.showSuccessToast(activity, String.format(activity.getApplicationContext().getString(R.string.flipped_into_format), magazine.title));
                    }

                    @Override
                    public void onError(Throwable e) {
                        String errorMsg;
                        // Errors are reported as offline when the network cannot be used, and as
                        // generic otherwise.
                        if (!NetworkManager.instance.canUseNetwork()) {
                            errorMsg = activity.getString(R.string.flip_error_offline);
                        } else {
                            errorMsg = activity.getString(R.string.flip_error_generic);
                        }
                        activity.getMessageHelper().showError(errorMsg);
                    }
                });
    }
}
