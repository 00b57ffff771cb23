package flipboard.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;

import com.flipboard.bottomsheet.BottomSheetLayout;
import com.flipboard.bottomsheet.OnSheetDismissedListener;

import flipboard.app.flipping.FlippingBitmap;
import flipboard.cn.R;
import flipboard.gui.BottomView;
import flipboard.gui.BottomViewReportType;
import flipboard.gui.FLToast;
import flipboard.gui.FeedTuningView;
import flipboard.gui.ViewItemType;
import flipboard.gui.actionbar.FLToolbar;
import flipboard.gui.dialog.FLAlertDialogFragment;
import flipboard.gui.dialog.FLDialogAdapter;
import flipboard.gui.section.ItemHidden;
import flipboard.model.ConfigService;
import flipboard.model.FeedItem;
import flipboard.remoteservice.RemoteServiceUtil;
import flipboard.service.Account;
import flipboard.service.FeedItemShelter;
import flipboard.service.Flap;
import flipboard.service.FlipboardManager;
import flipboard.service.FlipboardUrlHandler;
import flipboard.service.ItemUtil;
import flipboard.service.Section;
import flipboard.service.User;
import flipboard.toolbox.Format;
import flipboard.toolbox.Observer;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.usage.FlipboardUsageManager;
import flipboard.util.FlipboardUtil;
import flipboard.util.Log;
import flipboard.util.MeterView;
import flipboard.util.MeteringHelper;
import flipboard.util.share.SocialHelper;

import java.util.ArrayList;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Base for activities that show a section's items. It observes its section from onCreate until
 * onDestroy.
 */
public abstract class FeedActivity extends FlipboardActivity implements Observer<Section, Section.Message, Object> {
    public FeedItem currentItem;
    public String currentItemId;
    public final Log log = Log.getLog("activities");
    public Section section;
    public boolean observerRegistered;

    public FlippingBitmap getFlippingBitmap() {
        return null;
    }

    public void onItemSelected(FeedItem feedItem) {
    }

    @Override
    public void onChanged(Section section, Section.Message message, Object obj) {
    }

    // Hooks for the screens of a section: an item loaded, an item of the section or an item
    // changed, the subsections were dropped.
    public void onFeedItemLoaded(FeedItem item) {
    }

    public void onSectionUpdated(FeedItem item, Section section) {
    }

    public void onFeedItemUpdated(FeedItem item) {
    }

    public void resetSubsections() {
    }

    /** The view that shows the section's pages; none here. */
    public View getSectionView() {
        return null;
    }

    /**
     * Adds item actions to the toolbar. An item with no id gets no menu entries and no click
     * listener.
     */
    public static void populateToolbarMenu(FLToolbar toolbar, FeedItem feedItem, Section section, FlipboardActivity flipboardActivity) {
        String readLaterLabel;
        Menu menu = toolbar.getMenu();
        if (feedItem.id == null) {
            return;
        }
        ConfigService firstConnectedService = FlipboardManager.instance.getUser().getFirstConnectedService();
        // Read later is offered only for shareable links when the config enables it. The label
        // names the first connected service when that service has a display name.
        if (feedItem.canShareLink && FlipboardManager.instance.getConfigSetting().READ_LATER_ENABLED) {
            if (firstConnectedService != null && firstConnectedService.displayName() != null) {
                readLaterLabel = Format.format(flipboardActivity.getString(R.string.save_to_service_format), firstConnectedService.displayName());
            } else {
                readLaterLabel = flipboardActivity.getString(R.string.read_later);
            }
            menu.add(0, R.id.menu_item_read_later, 0, readLaterLabel);
        }
        menu.add(0, R.id.menu_item_view_on_web, 0, R.string.view_on_web_popover);
        menu.add(0, R.id.menu_item_flag_inappropriate, 0, "举报");
        menu.add(0, R.id.menu_item_flag_tuning, 0, "不喜欢");
        // Mark unread is offered only for items already read that allow both read and unread.
        if (feedItem.canRead && feedItem.canUnread && feedItem.isRead) {
            menu.add(0, R.id.menu_item_mark_unread, 0, R.string.mark_unread_title);
        }
        toolbar.inflateDebugMenu();
        // The listener keeps the service captured here, so read later uses the service seen when
        // the menu was built.
        toolbar.addMenuItemClickListener(new ToolbarMenuClickListener(flipboardActivity, firstConnectedService, section, feedItem));
    }

    @Override
    public String getSectionRemoteId() {
        Section section = this.section;
        return section != null ? section.getRemoteId() : super.getSectionRemoteId();
    }

    /**
     * Request code 1 is the read-later login opened by ReadLaterLoginDialogListener. The pending item is
     * cleared whatever the result and is saved only on RESULT_OK.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == 1) {
            FeedItem feedItem = this.readLaterItem;
            this.readLaterItem = null;
            if (resultCode == RESULT_OK && feedItem != null) {
                SocialHelper.saveToReadLater(this.section, feedItem, this);
            }
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onCreate(Bundle bundle) {
        String itemId;
        super.onCreate(bundle);
        // If super.onCreate has already finished the activity, nothing else runs.
        if (isFinishing()) {
            return;
        }
        Intent intent = getIntent();
        String sectionId = intent.getStringExtra("sid");
        // Lookup order is the user's sections by auth-prefixed id, then the remote service, then a
        // new transient section added to the user. A non-null sid therefore always yields a
        // section.
        if (sectionId != null) {
            Section userSection = this.flipboardManager.getUser().findSectionWithAuthPrefix(sectionId);
            this.section = userSection;
            if (userSection == null) {
                this.section = RemoteServiceUtil.getSectionByRemoteId(sectionId);
            }
            if (this.section == null) {
                this.section = new Section(sectionId, null, "flipboard", null, false);
                FlipboardManager.instance.getUser().addTransientSection(this.section);
            }
        }
        // Only reached without a sid. The activity finishes only when the intent has no extras
        // beyond sid. Otherwise it stays open with a null section and registers no observer.
        if (this.section == null) {
            if (intent.getExtras() == null || (intent.hasExtra("sid") && intent.getExtras().size() == 1) || (!intent.hasExtra("sid") && intent.getExtras().size() == 0)) {
                Log.main.error("section not found: %s, %s", sectionId, intent);
                FlipboardUsageManager.submitPerformanceCount(UsageEvent.EventAction.unwanted, "FeedActivity_section_null", 1);
                finish();
            }
            return;
        }
        // The item is looked up in the section first, then in FeedItemShelter, and the result is
        // unwrapped.
        if ((itemId = intent.getStringExtra("extra_current_item")) != null) {
            this.currentItemId = itemId;
            this.currentItem = this.section.findItemById(itemId);
            if (this.currentItem == null) {
                this.currentItem = FeedItemShelter.INSTANCE.get(itemId);
            }
            this.currentItem = ItemUtil.unwrapActivity(this.currentItem);
        }
        // This flag is set only here, so onDestroy removes the observer only when it was actually
        // added.
        this.observerRegistered = true;
        this.section.addObserver(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Section section = this.section;
        if (section != null && this.observerRegistered) {
            section.removeObserver(this);
        }
        // The shelter entry for the current item is kept for the cover stories section and removed
        // for every other section.
        if (section != null && !section.getSectionId().equals("auth/flipboard/coverstories")) {
            FeedItemShelter.INSTANCE.remove(this.currentItem);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The section can still be null here when onCreate returned early.
        FlipboardManager.instance.markItemsRead(this.section, null);
    }

    public void onMeteringLogoClicked(View view) {
        // Metering data is reset only when trackRunnables is set. The view's tag is passed as the
        // service name.
        if (FlipboardManager.instance.trackRunnables) {
            log.verbose("All metering data cleared");
            MeteringHelper.resetMetering(this, (String) view.getTag());
            finish();
        }
    }

    /**
     * subscribe picks subscribing over sign-in. A subscribe attempt tries the service's subscribe web link
     * first. ServiceLoginActivity opens when there is no link or the URL handler declines it, and
     * this activity then finishes. The view's tag must be a MeterView.
     */
    public final void startServiceLogin(View view, boolean subscribe) {
        MeterView meterView = (MeterView) view.getTag();
        String service = meterView.getService();
        ConfigService configService;
        boolean handled = false;
        if (subscribe && (configService = FlipboardManager.instance.getConfigService(service)) != null && !TextUtils.isEmpty(configService.subscribeWebLink)) {
            handled = FlipboardUrlHandler.handleUrl(this, Uri.parse(configService.subscribeWebLink), meterView.getViewType().toString(), null);
        }
        if (!handled) {
            Intent intent = new Intent(this, ServiceLoginActivity.class);
            intent.putExtra("service", service);
            putNavigationSource(view, intent);
            if (subscribe) {
                intent.putExtra("subscribe", true);
                setMeterExitPath(view, MeteringHelper.ExitPath.subscribe);
            } else {
                setMeterExitPath(view, MeteringHelper.ExitPath.signIn);
            }
            intent.putExtra("extra_usage_login_opened_from", meterView.getViewType().toString());
            startActivity(intent);
            finish();
        }
    }

    /**
     * A tag that is not a MeterView is ignored here, unlike the unchecked cast in
     * startServiceLogin.
     */
    public final void setMeterExitPath(View view, MeteringHelper.ExitPath exitPath) {
        Object tag = view.getTag();
        if (tag instanceof MeterView) {
            ((MeterView) tag).setExitPath(exitPath);
        }
    }

    public final void putNavigationSource(View view, Intent intent) {
        Object tag = view.getTag();
        if (tag instanceof MeterView) {
            intent.putExtra("extra_nav_from", ((MeterView) tag).getViewType().toString());
        }
    }

    public void onSignInServiceClicked(View view) {
        startServiceLogin(view, false);
    }

    public void onSubscribeServiceClicked(View view) {
        startServiceLogin(view, true);
    }

    /**
     * Click handler for the menu built by populateToolbarMenu. Unknown ids, and a report that cannot
     * be shown, return false.
     */
    static class ToolbarMenuClickListener implements Toolbar.OnMenuItemClickListener {
        public final FlipboardActivity activity;
        public final FeedItem item;
        public final ConfigService service;
        public final Section itemSection;

        public ToolbarMenuClickListener(FlipboardActivity flipboardActivity, ConfigService configService, Section section, FeedItem feedItem) {
            this.activity = flipboardActivity;
            this.service = configService;
            this.itemSection = section;
            this.item = feedItem;
        }

        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            int itemId = menuItem.getItemId();
            if (itemId == R.id.menu_item_read_later) {
                // Cleared first so an item left from an earlier prompt is not saved after a later
                // login.
                this.activity.readLaterItem = null;
                ConfigService configService = this.service;
                // With no connected service, or one without an id, the user is asked to log in first.
                // Saving then happens in the login result.
                if ((configService != null ? configService.id : null) == null) {
                    FLAlertDialogFragment dialog = new FLAlertDialogFragment();
                    dialog.setTitleRes(R.string.login_alert_title);
                    dialog.setMessageRes(R.string.login_alert_read_later_msg_format);
                    dialog.setNegativeTextRes(R.string.cancel_button);
                    dialog.setPositiveTextRes(R.string.login_button);
                    dialog.setResponse(new ReadLaterLoginDialogListener(this));
                    dialog.show(this.activity.getSupportFragmentManager(), "read_later");
                } else {
                    SocialHelper.saveToReadLater(this.itemSection, this.item, this.activity);
                }
            } else if (itemId == R.id.menu_item_view_on_web) {
                String sectionId = null;
                // Nothing opens without a sourceURL. When urls is non-empty, its first entry is
                // preferred over sourceURL.
                if (this.item.sourceURL != null) {
                    String url = (this.item.urls == null || this.item.urls.isEmpty()) ? this.item.sourceURL : this.item.urls.get(0);
                    // An account holding cookies for the item's content service sends the URL to the
                    // in-app detail view, together with the section id when a section is present. Any
                    // other case uses an external VIEW intent.
                    if (this.item.contentService != null) {
                        Account accountForService = FlipboardManager.instance.getUser().getAccountForService(this.item.contentService);
                        if (accountForService != null && accountForService.getCookies() != null) {
                            Section section = this.itemSection;
                            if (section != null) {
                                sectionId = section.getSectionId();
                            }
                            FlipboardUtil.openDetailUrlFrom(this.activity, url, sectionId);
                            return true;
                        }
                    }
                    Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                    // Names the calling application to the browser, which lets it reuse the window it
                    // opened for this app.
                    intent.putExtra("com.android.browser.application_id", "flipboard");
                    this.activity.startActivity(intent);
                }
            } else if (itemId == R.id.menu_item_flag_inappropriate) {
                // The report sheet is built only while the activity can show UI. Otherwise the click
                // is left unhandled.
                if (this.activity != null && this.activity.isSafeToShow()) {
                    FlipboardActivity flipboardActivity = this.activity;
                    FeedItem feedItem = this.item;
                    Section section = this.itemSection;
                    // Reporting runs when a report type is picked in the sheet, not on the menu click
                    // itself.
                    Function1<BottomViewReportType, Unit> onReportClick = bottomViewReportType -> flagItemInappropriate(flipboardActivity, feedItem, section, bottomViewReportType);
                    BottomView bottomView = new BottomView(flipboardActivity, ViewItemType.REPORT, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, Boolean.FALSE, null, onReportClick, null, null);
                    this.activity.bottomSheetLayout.showWithSheetView(bottomView);
                    return true;
                }
                return false;
            } else if (itemId != R.id.menu_item_mark_unread) {
                if (itemId == R.id.menu_item_flag_tuning) {
                    final FeedTuningView feedTuningView = new FeedTuningView("优化你的内容", this.activity);
                    feedTuningView.setFeedItem(this.item);
                    feedTuningView.setDismissAction(new Runnable() {
                        @Override
                        public void run() {
                            ToolbarMenuClickListener.this.activity.bottomSheetLayout.dismissSheet();
                        }
                    });
                    UsageEvent.create(UsageEvent.EventAction.enter, UsageEvent.EventCategory.item_manage).submit();
                    this.activity.bottomSheetLayout.showWithSheetView(feedTuningView, null, new OnSheetDismissedListener() {
                        @Override
                        public void onDismissed(BottomSheetLayout bottomSheetLayout) {
                            // Tuning is confirmed from the sheet-dismissed callback, not when the view
                            // is built.
                            feedTuningView.confirmTuning();
                        }
                    });
                } else {
                    return false;
                }
            } else {
                // The item is marked unread locally and the section flagged changed before the server
                // call. A failure is only logged, and the local state is not rolled back.
                User user = FlipboardManager.instance.getUser();
                ArrayList items = new ArrayList();
                this.item.isRead = false;
                // Needs a non-null section, unlike the view-on-web branch.
                this.itemSection.setChanged(true);
                items.add(this.item);
                FlipboardManager.instance.getFlap().markItemsUnread(user, this.itemSection.getSectionId(), items, new Flap.TypedResultObserver<Map<String, Object>>() {
                    @Override
                    public void notifySuccess(Map<String, Object> map) {
                        Log.main.info("successfully mark unread item %s ", ToolbarMenuClickListener.this.item.id);
                    }

                    @Override
                    public void notifyFailure(String errorMessage) {
                        Log.main.warning("failed to mark unread %s ", ToolbarMenuClickListener.this.item.id);
                    }
                });
            }
            return true;
        }

        private Unit flagItemInappropriate(final FlipboardActivity flipboardActivity, final FeedItem feedItem, final Section section, BottomViewReportType bottomViewReportType) {
            // The item is hidden locally and ItemHidden is posted before the server flag. A failed
            // flag is only logged, and the item stays hidden.
            flipboardActivity.bottomSheetLayout.dismissSheet();
            FlipboardManager flipboardManager = FlipboardManager.instance;
            User user = flipboardManager.getUser();
            FlipboardManager.instance.getUser().hideItem(feedItem, R.string.hidden_item_text_marked_inappropriate);
            FlipboardManager.instance.getUser().messageBus.post(new ItemHidden(feedItem, R.string.hidden_item_text_marked_inappropriate));
            flipboardManager.getFlap().flagItem(user, section, feedItem, null, "inappropriate", bottomViewReportType.getType(), new Flap.TypedResultObserver<Map<String, Object>>() {
                @Override
                public void notifySuccess(Map<String, Object> map) {
                    FLToast.showSuccessToast(flipboardActivity, "举报成功，感谢你的反馈");
                    Log.main.info("successfully flagged item %s ", feedItem.id);
                }

                @Override
                public void notifyFailure(String errorMessage) {
                    Log.main.warning("failed to flag %s ", feedItem.id);
                }
            });
            return null;
        }
    }

    /**
     * Remembers the item and opens ReadLaterActivity with request code 1.
     * FeedActivity.onActivityResult saves the item once the login succeeds.
     */
    static class ReadLaterLoginDialogListener extends FLDialogAdapter {
        public final ToolbarMenuClickListener menuListener;

        public ReadLaterLoginDialogListener(ToolbarMenuClickListener outer) {
            this.menuListener = outer;
        }

        @Override
        public void onPositiveClicked(DialogFragment dialogFragment) {
            this.menuListener.activity.readLaterItem = this.menuListener.item;
            Intent intent = new Intent(this.menuListener.activity, ReadLaterActivity.class).putExtra("finishOnSuccessfulLogin", true);
            this.menuListener.activity.startActivityForResult(intent, 1);
        }
    }
}
