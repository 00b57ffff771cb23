/*
 * Web detail page for flipmag content that exposes a JavaScript bridge named flWebviewBridge.
 * Through it, page script can follow, unfollow and open sections, share the item to WeChat or
 * Weibo, and ask which of these apps are installed. While the view is attached to a window, it
 * observes the user and calls back into the page script when a section is added or removed. The
 * source URL is picked from the item's flipmag RSS URLs, according to a CDN-log flag, the item's
 * transpiled flag and whether it has a flit id. Section requests resolve an id against the user's
 * sections and fall back to the item's openable section link.
 */
package flipboard.gui.item;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import flipboard.FlavorModule;
import flipboard.activities.DetailActivity;
import flipboard.model.FeedItem;
import flipboard.model.FeedSectionLink;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.User;
import flipboard.service.WeChatServiceManager;
import flipboard.toolbox.Observer;
import flipboard.util.ActivityUtil;
import flipboard.util.FlipboardUtil;
import flipboard.util.PackageObserver;
import flipboard.util.share.SocialHelper;

import java.util.Set;

import org.json.JSONArray;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class FlipmagChinaWebDetailView extends WebDetailView {
    public FlipmagChinaWebDetailView(DetailActivity context, FeedItem item) {
        super(context, item);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration here is paired with removal on detach, so the user keeps no reference to
        // this view after it leaves the window.
        FlipboardManager.instance.getUser().addObserver(userObserver);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        FlipboardManager.instance.getUser().removeObserver(userObserver);
    }

    /**
     * The page is told only that some section was followed or unfollowed. The argument is always
     * 0, whichever section changed, and other user messages are ignored.
     */
    public Observer<User, User.Message, Object> userObserver = new Observer<User, User.Message, Object>() {
        @Override
        public void onChanged(User object, User.Message message, Object value) {
            if (message == User.Message.SECTION_ADDED) {
                getWebView().loadUrl("javascript:flOnSectionFollowed(0)");
            } else if (message == User.Message.SECTION_REMOVED) {
                getWebView().loadUrl("javascript:flOnSectionUnfollowed(0)");
            }
        }

    };

    /**
     * The private constructor means instances come only from setupWebView. The one-argument
     * overloads fill in "flipmag_detail" as the usage type. Bridge calls from page script arrive
     * on a WebView background thread, not on the main thread.
     */
    public class FLWebViewBridge {
        private FLWebViewBridge() {
        }

        @JavascriptInterface
        public void followSection(String remoteId) {
            followSection(remoteId, "flipmag_detail");
        }

        @JavascriptInterface
        public void followSection(String remoteId, String usageType) {
            setSectionFollowed(true, remoteId, usageType);
        }

        @JavascriptInterface
        public void unfollowSection(String remoteId) {
            unfollowSection(remoteId,  "flipmag_detail");
        }

        @JavascriptInterface
        public void unfollowSection(String remoteId, String usageType) {
            setSectionFollowed(false, remoteId, usageType);
        }

        @JavascriptInterface
        public void openSection(String sectionId) {
            openSection(sectionId, "flipmag_detail");
        }

        @JavascriptInterface
        public void openSection(final String sectionId, final String usageType) {
            // Open the section on the main thread
            Observable.just(sectionId).subscribeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<String>() {
                @Override
                public void call(String remoteId) {
                    // If no section can be resolved, the request is silently dropped.
                    Section section = findSection(remoteId);
                    if (section != null) {
                        ActivityUtil.INSTANCE.openSection(getContext(), section, usageType);
                    }
                }
            });
        }

        @JavascriptInterface
        public void onSocialMediaItemClick(String usageType) {
            onSocialMediaItemClick(usageType,  "flipmag_detail");
        }

        @JavascriptInterface
        public void onSocialMediaItemClick(String usageType, String from) {
            // The usage type selects the share target, and unknown values do nothing. For Weibo, a
            // plain-text send intent with the title and sharing URL is aimed at the Weibo package.
            // A failed start, such as when no activity handles it, is printed and swallowed.
            if ("weibo".equals(usageType)) {
                Intent share = new Intent(android.content.Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, item.getTitle() + " " + item.getSharingURL("") + " @NewsDaily ");
                share.setPackage(PackageObserver.instance.getWeiboPackage());
                try {
                    getContext().startActivity(share);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else if ("wechat_session".equals(usageType)) {
                WeChatServiceManager weChatServiceManager = FlavorModule.getWeChatServiceManager(getContext());
                Context context = getContext();
                // WeChat sharing happens only when the hosting context is a DetailActivity.
                // Session and timeline shares differ only in the flag passed.
                if (context instanceof DetailActivity) {
                    SocialHelper.shareToWeChatDefault(weChatServiceManager, (DetailActivity) context,
                            ((DetailActivity) context).getOriginSection(), item, WeChatServiceManager.flagSession, from);
                }
            } else if ("wechat_timeline".equals(usageType)) {
                WeChatServiceManager weChatServiceManager = FlavorModule.getWeChatServiceManager(getContext());
                Context context = getContext();
                if (context instanceof DetailActivity) {
                    SocialHelper.shareToWeChatDefault(weChatServiceManager, (DetailActivity) context,
                            ((DetailActivity) context).getOriginSection(), item, WeChatServiceManager.flagTimeline, from);
                }
            }
        }

        @JavascriptInterface
        public String getAvailableSocialMedia() {
            PackageObserver packageObserver = PackageObserver.instance;
            Set<String> packageSet = packageObserver.getInstalledPackages();
            JSONArray array = new JSONArray();
            if (packageSet.contains(packageObserver.getWechatPackage())) {
                array.put("wechat_session");
                array.put("wechat_timeline");
            }
            if (packageSet.contains(packageObserver.getWeiboPackage())) {
                array.put("weibo");
            }
            return array.toString();
        }
    }

    @Override
    public String resolveSourceUrl(FeedItem item) {
        // The CDN-log flag is checked before the transpiled flag. Either way, an empty flit id
        // falls back to the plain flipmag RSS URL, so a transpiled item with flitId "" gets
        // getFlipmagRssURL().
        if (FlipboardUtil.isCdnLogEnabled()) {
            return !TextUtils.isEmpty(item.flitId) ? item.getFlipmagRssNewTestURL(item.flitId) : item.getFlipmagRssURL();
        } else if (item.flitTranspiled) {
            return !TextUtils.isEmpty(item.flitId) ? item.getFlipmagRssNewURL(item.flitId) : item.getFlipmagRssURL();
        } else {
            return item.getFlipmagRssURL();
        }
    }

    @Override
    public void setupWebView(FeedItem item) {
        super.setupWebView(item);
        // The bridge is added after the base setup, under the name that page script calls.
        getWebView().addJavascriptInterface(new FLWebViewBridge(), "flWebviewBridge");
    }

    public final Section findSection(String remoteId) {
        // The fallback does not look at remoteId: when the user has no matching section, it builds
        // a section from the item's own openable link, or returns null if there is none.
        Section section = FlipboardManager.instance.getUser().findSectionById(remoteId);
        if (section == null) {
            FeedSectionLink link = item.getOpenableSectionLink();
            if (link != null) {
                section = new Section(link);
            }
        }
        return section;
    }

    public final void setSectionFollowed(boolean follow, String remoteId, String usageType) {
        Section section = findSection(remoteId);
        if (section != null) {
            // Following and unfollowing go through different user calls, each given the usage type
            // from the page.
            if (follow) {
                FlipboardManager.instance.getUser().followSectionAsyncLocally(section, true, true, usageType);
            } else {
                FlipboardManager.instance.getUser().unfollowSection(section, true, usageType);
            }
        }
    }
}
