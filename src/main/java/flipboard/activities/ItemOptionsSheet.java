/*
 * Builds a long-press options sheet for a feed item shown in a section. The options_sheet menu is
 * inflated, then single items are made visible depending on what the item allows and whether the
 * current user wrote the item or owns the section. The read-later setup, the tracking flags and
 * whether a debug sheet or tuning listener was passed in decide the rest. The finished sheet is
 * shown in the activity's bottom sheet layout. A click dismisses the sheet and hands the item to a
 * share, magazine, save or flag helper.
 */
package flipboard.activities;

import android.graphics.drawable.Drawable;
import android.view.HapticFeedbackConstants;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.Nullable;

import com.flipboard.bottomsheet.commons.MenuSheetView;

import flipboard.cn.R;
import flipboard.model.ConfigService;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.toolbox.Format;
import flipboard.util.ColorFilterUtil;
import flipboard.util.FlipboardUtil;
import flipboard.util.ImageSave;
import flipboard.util.share.SocialHelper;

/**
 * Presents options for a given {@link FeedItem}.
 */
public class ItemOptionsSheet {
    public static void showOptionsSheet(
            final FlipboardActivity activity, final Section section, final FeedItem item,
            final String navFrom, @Nullable final MenuSheetView debugSheet, @Nullable final OnTuningMenuClickedListener tuningClickListener
    ) {
        // Does nothing when the section, the item or the item type is missing, so callers get no
        // sheet and no haptic feedback in that case.
        if (section == null || item == null || item.type == null) {
            return;
        }

        final MenuSheetView menuSheetView = new MenuSheetView(activity, MenuSheetView.MenuType.LIST, R.string.settings_header_options, new MenuSheetView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // Each handled option dismisses the sheet before acting and returns true; unknown
                // ids return false.
                switch (menuItem.getItemId()) {
                    case R.id.option_add_to_magazine: {
                        activity.bottomSheetLayout.dismissSheet();
                        SocialHelper.showFlipShare(activity, null, section, item, navFrom);
                        return true;
                    }
                    case R.id.option_share: {
                        activity.bottomSheetLayout.dismissSheet();
                        SocialHelper.showShareSheet(activity, item, section, navFrom, null);
                        return true;
                    }
                    case R.id.option_view_on_web: {
                        activity.bottomSheetLayout.dismissSheet();
                        SocialHelper.viewItemSource(activity, item);
                        return true;
                    }
                    case R.id.option_remove_from_magazine: {
                        activity.bottomSheetLayout.dismissSheet();
                        SocialHelper.removeFromMagazine(activity, item, section);
                        return true;
                    }
                    case R.id.option_promote_to_cover: {
                        activity.bottomSheetLayout.dismissSheet();
                        SocialHelper.promoteToCover(activity, item, section);
                        return true;
                    }
                    case R.id.option_read_later: {
                        activity.bottomSheetLayout.dismissSheet();
                        SocialHelper.readLater(activity, item, section);
                        return true;
                    }
                    case R.id.option_flag_inappropriate: {
                        activity.bottomSheetLayout.dismissSheet();
                        SocialHelper.showFlagDialog(activity, section, item, null);
                        return true;
                    }
                    // Reporting a bug only dismisses the sheet; nothing further happens here.
                    case R.id.option_report_bug: {
                        activity.bottomSheetLayout.dismissSheet();
                        return true;
                    }
                    case R.id.option_save_image_to_disk: {
                        activity.bottomSheetLayout.dismissSheet();
                        ImageSave.saveImage(activity, item, section);
                        return true;
                    }
                    case R.id.option_show_tuning_menu: {
                        activity.bottomSheetLayout.dismissSheet();
                        // Returns false when no listener was given, though the option is only made
                        // visible when one is.
                        if (tuningClickListener != null) {
                            tuningClickListener.onTuningMenuClicked();
                            return true;
                        } else {
                            return false;
                        }
                    }
                    case R.id.option_debug: {
                        // Instead of dismissing, the debug option swaps the debug sheet into the
                        // same layout. It returns true even when no debug sheet was given.
                        if (debugSheet != null) {
                            activity.bottomSheetLayout.setPeekSheetTranslation(0f);
                            activity.bottomSheetLayout.showWithSheetView(debugSheet);
                            activity.onBottomSheetShown();
                        }
                        return true;
                    }
                    default:
                        return false;
                }
            }
        });

        // The menu must be inflated before findItem works. The code below only ever turns items
        // on, so the rest keep the visibility set in the menu resource.
        menuSheetView.inflateMenu(R.menu.options_sheet);

        Menu menu = menuSheetView.getMenu();
        if (item.canShareUrl()) {
            MenuItem shareItem = menu.findItem(R.id.option_share);
            // mutate() gives this icon its own drawable state, so the gray tint does not spread to
            // other uses of the same icon.
            Drawable shareDrawable = ColorFilterUtil.tintDrawable(shareItem.getIcon().mutate(), activity.getResources().getColor(R.color.gray40));
            shareItem.setVisible(true).setIcon(shareDrawable);
        }

        if (tuningClickListener != null) {
            MenuItem tuningItem = menu.findItem(R.id.option_show_tuning_menu);
            Drawable shareDrawable = ColorFilterUtil.tintDrawable(tuningItem.getIcon().mutate(), activity.getResources().getColor(R.color.gray40));
            tuningItem.setVisible(true).setIcon(shareDrawable);
        }

        boolean userIsSectionAuthor = section.isAuthor(FlipboardManager.instance.getUser());
        boolean userIsItemAuthor = item.isAuthor(FlipboardManager.instance.getUser());
        String magazineTarget = FlipboardUtil.getMagazineTarget(section, item);
        // Example: a user who wrote the item but does not own the section sees Remove but not
        // Promote to cover, while a section owner sees both. Neither shows when getMagazineTarget
        // returns null.
        if ((userIsSectionAuthor || userIsItemAuthor) && magazineTarget != null) {
            // If this user created the item, show Remove. If they own the section, add cover
            menu.findItem(R.id.option_remove_from_magazine).setVisible(true);
            if (userIsSectionAuthor) {
                menu.findItem(R.id.option_promote_to_cover).setVisible(true);
            }
        }

        if (item.canSaveImage()) {
            menu.findItem(R.id.option_save_image_to_disk).setVisible(true);
        }

        FlipboardManager flipboard = SocialHelper.flipboardManager;
        // Read later needs both a read-later service on the user and the config flag. The title
        // names the service when it has a display name, and falls back to the generic label
        // otherwise.
        if (flipboard.getUser().hasReadLaterService() && FlipboardManager.instance.getConfigSetting().READ_LATER_ENABLED) {
            MenuItem readItem = menu.findItem(R.id.option_read_later);
            String format;
            ConfigService configService = FlipboardManager.instance.getUser().getReadLaterService();
            if (configService != null && configService.displayName() != null) {
                format = Format.format(activity.getString(R.string.save_to_service_format), configService.displayName());
            } else {
                format = activity.getString(R.string.read_later);
            }
            readItem.setVisible(true).setTitle(format);
        }

        // Report bug shows only when both tracking flags are on.
        if (flipboard.trackRunnables && flipboard.trackingFlag) {
            menu.findItem(R.id.option_report_bug).setVisible(true);
        }

        if (debugSheet != null) {
            menu.findItem(R.id.option_debug).setVisible(true);
        }

        // Applies the visibility and title changes above to the sheet view.
        menuSheetView.updateMenu();
        // The haptic feedback fires even when there is no bottom sheet layout to show the sheet
        // in.
        activity.getRootContentView().performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
        if (activity.bottomSheetLayout != null) {
            activity.bottomSheetLayout.setPeekSheetTranslation(0f);
            activity.bottomSheetLayout.showWithSheetView(menuSheetView);
            activity.onBottomSheetShown();
        }
    }

    /**
     * Supplied by callers that offer tuning; whether one is passed alone decides if the tuning
     * option appears.
     */
    public interface OnTuningMenuClickedListener {
        void onTuningMenuClicked();
    }
}
