package flipboard.activities;

import android.content.Intent;
import android.net.Uri;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import com.flipboard.bottomsheet.BottomSheetLayout;
import com.flipboard.bottomsheet.OnSheetDismissedListener;

import flipboard.cn.R;
import flipboard.gui.BottomView;
import flipboard.gui.BottomViewReportType;
import flipboard.gui.FLToast;
import flipboard.gui.FeedTuningView;
import flipboard.gui.ViewItemType;
import flipboard.gui.dialog.FLAlertDialogFragment;
import flipboard.gui.section.ItemHidden;
import flipboard.model.ConfigService;
import flipboard.model.FeedItem;
import flipboard.service.Account;
import flipboard.service.Flap;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.User;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.util.FlipboardUtil;
import flipboard.util.Log;
import flipboard.util.share.SocialHelper;

import java.util.ArrayList;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Click handler for the menu built by populateToolbarMenu. Unknown ids, and a report that cannot
 * be shown, return false.
 */
class FeedActivity$1 implements Toolbar.OnMenuItemClickListener {
    public final FlipboardActivity val$activity;
    public final FeedItem val$item;
    public final ConfigService val$service;
    public final Section val$section;

    public FeedActivity$1(FlipboardActivity flipboardActivity, ConfigService configService, Section section, FeedItem feedItem) {
        this.val$activity = flipboardActivity;
        this.val$service = configService;
        this.val$section = section;
        this.val$item = feedItem;
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        if (itemId == R.id.menu_item_read_later) {
            // Cleared first so an item left from an earlier prompt is not saved after a later
            // login.
            this.val$activity.readLaterItem = null;
            ConfigService configService = this.val$service;
            // With no connected service, or one without an id, the user is asked to log in first.
            // Saving then happens in the login result.
            if ((configService != null ? configService.id : null) == null) {
                FLAlertDialogFragment fLAlertDialogFragment = new FLAlertDialogFragment();
                fLAlertDialogFragment.setTitleRes(R.string.login_alert_title);
                fLAlertDialogFragment.setMessageRes(R.string.login_alert_read_later_msg_format);
                fLAlertDialogFragment.setNegativeTextRes(R.string.cancel_button);
                fLAlertDialogFragment.setPositiveTextRes(R.string.login_button);
                fLAlertDialogFragment.setResponse(new FeedActivity$1$1(this));
                fLAlertDialogFragment.show(this.val$activity.getSupportFragmentManager(), "read_later");
            } else {
                SocialHelper.saveToReadLater(this.val$section, this.val$item, this.val$activity);
            }
        } else if (itemId == R.id.menu_item_view_on_web) {
            String str = null;
            // Nothing opens without a sourceURL. When urls is non-empty, its first entry is
            // preferred over sourceURL.
            if (this.val$item.sourceURL != null) {
                String str2 = (this.val$item.urls == null || this.val$item.urls.isEmpty()) ? this.val$item.sourceURL : this.val$item.urls.get(0);
                // An account holding cookies for the item's content service sends the URL to the
                // in-app detail view, together with the section id when a section is present. Any
                // other case uses an external VIEW intent.
                if (this.val$item.contentService != null) {
                    Account accountForService = FlipboardManager.instance.getUser().getAccountForService(this.val$item.contentService);
                    if (accountForService != null && accountForService.getCookies() != null) {
                        Section section = this.val$section;
                        if (section != null) {
                            str = section.getSectionId();
                        }
                        FlipboardUtil.openDetailUrlFrom(this.val$activity, str2, str);
                        return true;
                    }
                }
                Uri parse = Uri.parse(str2);
                Intent intent = new Intent("android.intent.action.VIEW", parse);
                // Names the calling application to the browser, which lets it reuse the window it
                // opened for this app.
                intent.putExtra("com.android.browser.application_id", "flipboard");
                this.val$activity.startActivity(intent);
            }
        } else if (itemId == R.id.menu_item_flag_inappropriate) {
            // The report sheet is built only while the activity can show UI. Otherwise the click
            // is left unhandled.
            if (this.val$activity != null && this.val$activity.isSafeToShow()) {
                FlipboardActivity flipboardActivity = this.val$activity;
                FlipboardActivity flipboardActivity2 = this.val$activity;
                ViewItemType viewItemType = ViewItemType.REPORT;
                FeedItem feedItem = this.val$item;
                Section section2 = this.val$section;
                // Reporting runs when a report type is picked in the sheet, not on the menu click
                // itself.
                Function1<BottomViewReportType, Unit> function1 = bottomViewReportType -> flagItemInappropriate(flipboardActivity2, feedItem, section2, bottomViewReportType);
                BottomView bottomView = new BottomView(flipboardActivity, viewItemType, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, Boolean.FALSE, null, function1, null, null);
                this.val$activity.bottomSheetLayout.showWithSheetView(bottomView);
                return true;
            }
            return false;
        } else if (itemId != R.id.menu_item_mark_unread) {
            if (itemId == R.id.menu_item_flag_tuning) {
                final FeedTuningView feedTuningView = new FeedTuningView("优化你的内容", this.val$activity);
                feedTuningView.setFeedItem(this.val$item);
                feedTuningView.setDismissAction(new Runnable() {
                    @Override
                    public void run() {
                        FeedActivity$1.this.val$activity.bottomSheetLayout.dismissSheet();
                    }
                });
                this.val$activity.bottomSheetLayout.addOnSheetDismissedListener(new OnSheetDismissedListener() {
                    @Override
                    public void onDismissed(BottomSheetLayout bottomSheetLayout) {
                        // Tuning is confirmed from the sheet-dismissed callback, not when the view
                        // is built.
                        feedTuningView.confirmTuning();
                    }
                });
                UsageEvent.create(UsageEvent.EventAction.enter, UsageEvent.EventCategory.item_manage).submit();
                this.val$activity.bottomSheetLayout.showWithSheetView(feedTuningView);
            } else {
                return false;
            }
        } else {
            // The item is marked unread locally and the section flagged changed before the server
            // call. A failure is only logged, and the local state is not rolled back.
            User user = FlipboardManager.instance.getUser();
            ArrayList arrayList = new ArrayList();
            this.val$item.isRead = false;
            // Needs a non-null section, unlike the view-on-web branch.
            this.val$section.setChanged(true);
            arrayList.add(this.val$item);
            FlipboardManager.instance.getFlap().markItemsUnread(user, this.val$section.getSectionId(), arrayList, new Flap.TypedResultObserver<Map<String, Object>>() {
                @Override
                public void notifySuccess(Map<String, Object> map) {
                    Log.main.info("successfully mark unread item %s ", FeedActivity$1.this.val$item.id);
                }

                @Override
                public void notifyFailure(String errorMessage) {
                    Log.main.warning("failed to mark unread %s ", FeedActivity$1.this.val$item.id);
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
