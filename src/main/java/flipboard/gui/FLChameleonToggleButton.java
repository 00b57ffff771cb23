/*
 * Checkable chameleon image view that flips its checked state on each click, so its color filter
 * follows that state. Both constructors end in the three-argument one, which installs the click
 * listener; a listener set later replaces it and stops the toggling.
 */
package flipboard.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;

import com.bytedance.applog.tracker.Tracker;

public class FLChameleonToggleButton extends FLChameleonImageView {

    public FLChameleonToggleButton(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public FLChameleonToggleButton(Context context, AttributeSet attributeSet, int defaultStyleId) {
        super(context, attributeSet, defaultStyleId);
        setupToggleOnClick();
    }

    public void setupToggleOnClick() {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(@NonNull View view) {
                // The click is passed to Tracker before the state is toggled.
                Tracker.onClick(view);
                toggle();
            }
        });
    }
}
