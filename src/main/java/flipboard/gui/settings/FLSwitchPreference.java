/*
 * Every constructor calls applySwitchLayout after its super call, so the switch widget layout
 * replaces whatever widget layout the XML attributes set.
 */
package flipboard.gui.settings;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;

import flipboard.cn.R;

/**
 * A FLCheckBoxPreference that shows a switch widget instead of a check box.
 */
public class FLSwitchPreference extends FLCheckBoxPreference {
    public FLSwitchPreference(Context context) {
        super(context);
        applySwitchLayout();
    }

    public FLSwitchPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        applySwitchLayout();
    }

    public FLSwitchPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applySwitchLayout();
    }

    @TargetApi(21)
    public FLSwitchPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        applySwitchLayout();
    }

    /**
     * CheckBoxPreference pushes its checked state to the widget with id android.R.id.checkbox, so
     * that id on the layout's switch is what lets it show the state.
     */
    public final void applySwitchLayout() {
        setWidgetLayoutResource(R.layout.preference_switch_layout);
    }
}
