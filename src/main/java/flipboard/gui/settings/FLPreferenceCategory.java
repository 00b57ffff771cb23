/*
 * Preference category whose constructors pass straight to PreferenceCategory; binding only
 * switches the header title to the app's normal typeface.
 */
package flipboard.gui.settings;

import android.annotation.TargetApi;
import android.content.Context;
import android.preference.PreferenceCategory;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import flipboard.service.FlipboardManager;

public class FLPreferenceCategory extends PreferenceCategory {
    public FLPreferenceCategory(Context context) {
        super(context);
    }

    public FLPreferenceCategory(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FLPreferenceCategory(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The four-argument PreferenceCategory constructor exists only from API 21.
     */
    @TargetApi(21)
    public FLPreferenceCategory(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void onBindView(@NonNull View view) {
        // super binds first so the title view already holds its text. Unlike the other settings
        // preferences, the header keeps its default line settings.
        super.onBindView(view);
        TextView title = (TextView) view.findViewById(android.R.id.title);
        title.setTypeface(FlipboardManager.instance.normalTypeface);
    }
}
