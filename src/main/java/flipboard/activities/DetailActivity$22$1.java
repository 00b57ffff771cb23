package flipboard.activities;

import android.content.SharedPreferences;
import android.webkit.WebSettings;

import com.flipboard.bottomsheet.commons.SetTextSizeBottomSheetView;

import flipboard.cn.R;

/**
 * Applies the chosen text size to the detail web view and stores it under "pref_font_size". The
 * point-to-percent mapping must match the one DetailActivity$22 uses to preselect a point.
 */
class DetailActivity$22$1 implements SetTextSizeBottomSheetView.OnSelectPointListener {
    public int baseTextScale;
    public SharedPreferences.Editor editor;
    public final SharedPreferences preferences;
    public final DetailActivity$22 this$0;
    public WebSettings webSettings;

    public DetailActivity$22$1(DetailActivity$22 outer, SharedPreferences sharedPreferences) {
        this.this$0 = outer;
        this.preferences = sharedPreferences;
        // Each point scales this resource base with integer division. For example, base 100 at
        // 125% gives zoom 125, and base 90 at 125% gives 112.
        this.baseTextScale = outer.val$activity.getResources().getInteger(R.integer.rss_text_scale);
        this.editor = sharedPreferences.edit();
        this.webSettings = outer.val$activity.webDetailView.getWebView().getSettings();
    }

    // Point index: 0 = 80%, 1 = 100%, 2 = 125%, 3 = 150%
    @Override
    public void onSelectPoint(int i) {
        if (i != 0) {
            if (i != 1) {
                if (i != 2) {
                    if (i == 3) {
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
