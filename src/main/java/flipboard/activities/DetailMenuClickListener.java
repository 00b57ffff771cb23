package flipboard.activities;

import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;

import com.flipboard.bottomsheet.commons.SetTextSizeBottomSheetView;

import flipboard.app.DeepLinkRouter;
import flipboard.app.FlipboardApplication;
import flipboard.cn.R;
import flipboard.gui.FLToast;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.toolbox.AndroidUtil;
import flipboard.util.Log;

/**
 * Handles the detail toolbar menu. It returns true for the four ids it knows and false for any
 * other id, leaving that item unhandled here.
 */
class DetailMenuClickListener implements Toolbar.OnMenuItemClickListener {
    public final DetailActivity activity;
    public final FeedItem item;

    public DetailMenuClickListener(FeedItem feedItem, DetailActivity detailActivity) {
        this.item = feedItem;
        this.activity = detailActivity;
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.copy_current_link) {
            FeedItem feedItem = this.item;
            String copySourceURL = feedItem.getCopySourceURL(feedItem.id);
            Log.main.debug("currentUrl=" + copySourceURL);
            // A null or empty copy URL shows a failure toast instead of copying.
            if (TextUtils.isEmpty(copySourceURL)) {
                FLToast.showFailureToast(this.activity, "复制出错了");
            } else {
                AndroidUtil.copyToClipboard(this.activity.getApplicationContext(), copySourceURL);
                FLToast.showSuccessToast(this.activity, "复制成功");
            }
            return true;
        } else if (menuItem.getItemId() == R.id.compose_deep_link) {
            String itemDeepLink = DeepLinkRouter.instance.itemDeepLink(this.item);
            AndroidUtil.copyToClipboard(this.activity.getApplicationContext(), itemDeepLink);
            FLToast.showSuccessToast(this.activity, "复制成功");
            return true;
        } else if (menuItem.getItemId() == R.id.option_item_id) {
            // Copies the id of the item currently shown, which can differ from the item this
            // listener was built with.
            AndroidUtil.copyToClipboard(this.activity.getApplicationContext(), this.activity.getCurrentDetailItem().id);
            FLToast.showSuccessToast(this.activity, "复制成功");
            return true;
        } else if (menuItem.getItemId() == R.id.menu_item_set_text_size) {
            int point = 1;
            SharedPreferences sharedPreferences = FlipboardManager.instance.settingsPrefs;
            // The stored size defaults to "100". A non-numeric stored value makes parseInt throw
            // NumberFormatException.
            int fontSizePercent = Integer.parseInt(sharedPreferences.getString("pref_font_size", "100"));
            if (fontSizePercent != 80) {
                if (fontSizePercent != 100) {
                    // Maps the stored percent to a slider point: 80→0, 100→1, 125→2, 150→3. Any
                    // other value keeps point 1.
                    switch (fontSizePercent) {
                        case 125:
                            point = 2;
                            break;
                        case 150:
                            point = 3;
                            break;
                    }
                } else {
                    point = 1;
                }
            } else {
                point = 0;
            }
            // The size listener reads the web view's settings, so nothing is built without a web
            // view. The click still counts as handled.
            if (this.activity.webDetailView != null && this.activity.webDetailView.getWebView() != null) {
                SetTextSizeBottomSheetView setTextSizeBottomSheetView = new SetTextSizeBottomSheetView(this.activity, point, new TextSizeSelectListener(this, sharedPreferences));
                // -1 is MATCH_PARENT and -2 is WRAP_CONTENT. The view is full width unless
                // orientation is locked, in which case it wraps its content.
                setTextSizeBottomSheetView.setLayoutParams(new FrameLayout.LayoutParams(FlipboardApplication.instance.isOrientationLocked() ? -2 : -1, -2));
                this.activity.bottomSheetLayout.setAllowScrollDownToDismiss(false);
                this.activity.bottomSheetLayout.showWithSheetView(setTextSizeBottomSheetView);
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Applies the chosen text size to the detail web view and stores it under "pref_font_size". The
     * point-to-percent mapping must match the one DetailMenuClickListener uses to preselect a point.
     */
    static class TextSizeSelectListener implements SetTextSizeBottomSheetView.OnSelectPointListener {
        public int baseTextScale;
        public SharedPreferences.Editor editor;
        public final SharedPreferences preferences;
        public final DetailMenuClickListener menuListener;
        public WebSettings webSettings;

        public TextSizeSelectListener(DetailMenuClickListener outer, SharedPreferences sharedPreferences) {
            this.menuListener = outer;
            this.preferences = sharedPreferences;
            // Each point scales this resource base with integer division. For example, base 100 at
            // 125% gives zoom 125, and base 90 at 125% gives 112.
            this.baseTextScale = outer.activity.getResources().getInteger(R.integer.rss_text_scale);
            this.editor = sharedPreferences.edit();
            this.webSettings = outer.activity.webDetailView.getWebView().getSettings();
        }

        // Point index: 0 = 80%, 1 = 100%, 2 = 125%, 3 = 150%
        @Override
        public void onSelectPoint(int point) {
            if (point != 0) {
                if (point != 1) {
                    if (point != 2) {
                        if (point == 3) {
                            this.webSettings.setTextZoom((this.baseTextScale * 150) / 100);
                            // Drops the "font_size" key so the size lives only under "pref_font_size".
                            this.editor.putString("pref_font_size", "150").remove("font_size");
                        }
                    } else {
                        this.webSettings.setTextZoom((this.baseTextScale * 125) / 100);
                        this.editor.putString("pref_font_size", "125").remove("font_size");
                    }
                } else {
                    this.webSettings.setTextZoom((this.baseTextScale * 100) / 100);
                    this.editor.putString("pref_font_size", "100").remove("font_size");
                }
            } else {
                this.webSettings.setTextZoom((this.baseTextScale * 80) / 100);
                this.editor.putString("pref_font_size", "80").remove("font_size");
            }
            // An index outside 0–3 matches no branch and applies an editor with no changes.
            this.editor.apply();
        }
    }
}
