/*
 * Check box preference that uses the app's normal typeface, lets its title wrap to two lines and
 * can show a contextual help button. onCreateView inflates the button into the title's parent when
 * that parent is a RelativeLayout. onBindView then shows the button and wires helpClickListener
 * only when contextualHelpId is non-empty, and hides it otherwise. The constructors that take
 * attributes fill contextualHelpId through Barber.style; the one-argument constructor leaves it
 * null.
 */
package flipboard.gui.settings;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.preference.CheckBoxPreference;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bytedance.applog.tracker.Tracker;

import flipboard.cn.R;
import flipboard.service.FlipboardManager;
import flipboard.util.HelpshiftHelper;

import io.sweers.barber.Barber;

public class FLCheckBoxPreference extends CheckBoxPreference {
    /**
     * Filled from XML by the generated Barbershop; null or empty means the help button stays
     * hidden.
     */
    public String contextualHelpId;

    /**
     * No attributes are given, so Barber is not called and contextualHelpId stays null unless it
     * is assigned directly.
     */
    public FLCheckBoxPreference(Context context) {
        super(context);
    }

    public FLCheckBoxPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Runs after super because the Barbershop calls getContext() on this preference to resolve
        // the attributes.
        Barber.style(this, attrs, flipboard.app.R.styleable.FLCheckBoxPreference);
    }

    public FLCheckBoxPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        Barber.style(this, attrs, flipboard.app.R.styleable.FLCheckBoxPreference, defStyle);
    }

    @TargetApi(21)
    public FLCheckBoxPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        Barber.style(this, attrs, flipboard.app.R.styleable.FLCheckBoxPreference, defStyleAttr, defStyleRes);
    }

    @Override
    public void onBindView(@NonNull View view) {
        super.onBindView(view);
        TextView title = (TextView) view.findViewById(android.R.id.title);
        title.setTypeface(FlipboardManager.instance.normalTypeface);
        // Turning single-line off and capping at two lines lets long titles wrap instead of being
        // cut to one line.
        title.setSingleLine(false);
        title.setMaxLines(2);
        TextView summary = (TextView) view.findViewById(android.R.id.summary);
        summary.setTypeface(FlipboardManager.instance.normalTypeface);
        // The help button exists only if onCreateView could inflate it into the layout.
        View helpView = view.findViewById(R.id.preference_contextual_help);
        if(helpView != null) {
            // Both branches set visibility and listener, so the button reflects only the current
            // id, whatever an earlier bind of this view left behind.
            if (TextUtils.isEmpty(contextualHelpId)) {
                helpView.setVisibility(View.GONE);
                helpView.setOnClickListener(null);
            } else {
                helpView.setVisibility(View.VISIBLE);
                helpView.setOnClickListener(helpClickListener);
            }
        }
    }

    /**
     * contextualHelpId is read at click time, so a changed id takes effect without rebinding. The
     * cast requires the preference's context to be an Activity.
     */
    public final View.OnClickListener helpClickListener= new View.OnClickListener() {
        @Override
        public void onClick(@NonNull View widget) {
            Tracker.onClick(widget);
            HelpshiftHelper.showContextualHelp((Activity) getContext(), contextualHelpId);
        }
    };

    @Override
    public View onCreateView(ViewGroup parent) {
        View v = super.onCreateView(parent);

        View titleView = v.findViewById(android.R.id.title);
        // The button is added as a child of the title's direct parent, not of the returned root.
        final ViewParent layoutRoot = titleView.getParent();
        if (layoutRoot instanceof RelativeLayout)
        {
            // Add the contextual help button next to the title; other layouts get no button.
            LayoutInflater.from(parent.getContext()).inflate(R.layout.preference_contextual_help_button, (ViewGroup) layoutRoot);
        }
        // The same root view is returned whether or not the button was added.
        return v;
    }
}
