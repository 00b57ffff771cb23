package flipboard.gui.actionbar;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import flipboard.service.Section;
import flipboard.util.ActivityUtil;

/**
 * The older screens' action bar: an {@link FLToolbar} with an up button and logo, and for items
 * opened from an outside stream, a button back to the section they came from.
 */
public class FLActionBar extends FLToolbar {
    public FLActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows or hides the up (back) button and the logo. */
    public void showUpButton(boolean showUpButton, boolean showLogo) {
        setNavigationFlags(showUpButton, showLogo);
    }

    /**
     * Titles the bar with buttonTitle; tapping the title opens the origin section. The discovery
     * extras describe where the content came from and travel with the section's usage data.
     */
    public void setOrigin(@Nullable final Section originSection, @Nullable final Bundle discoveryExtras, @Nullable String buttonTitle) {
        if (originSection == null) {
            return;
        }
        setTitle(buttonTitle != null ? buttonTitle : originSection.getTitle());
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String source = discoveryExtras != null ? discoveryExtras.getString("source", "sstream") : "sstream";
                ActivityUtil.INSTANCE.openSection(getContext(), originSection, source);
            }
        });
    }
}
