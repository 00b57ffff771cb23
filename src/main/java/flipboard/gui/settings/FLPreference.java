/*
 * Plain preference that uses the app's normal typeface, lets its title wrap to two lines, can tint
 * the title and can show a contextual help button. Attribute-taking constructors fill
 * contextualHelpId and titleColor through Barber.style. onCreateView inflates the help button
 * beside the title when the title's parent is a RelativeLayout. onBindView applies the typeface
 * and color, and shows and wires the button only when contextualHelpId is non-empty.
 */
package flipboard.gui.settings;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.preference.Preference;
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

public class FLPreference extends Preference {
    /**
     * Null or empty keeps the help button hidden.
     */
    public String contextualHelpId;

    /**
     * -1 means no color was set, so onBindView leaves the title's themed color in place.
     */
    public int titleColor=-1;

    @TargetApi(21)
    public FLPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // Runs after super because the Barbershop needs this preference's context to resolve
        // attributes.
        Barber.style(this, attrs, flipboard.app.R.styleable.FLPreference, defStyleAttr, defStyleRes);
    }

    public FLPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Barber.style(this, attrs, flipboard.app.R.styleable.FLPreference, defStyleAttr);
    }

    public FLPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        Barber.style(this, attrs, flipboard.app.R.styleable.FLPreference);
    }

    /**
     * No attributes, so Barber is not called and both fields keep their defaults.
     */
    public FLPreference(Context context) {
        super(context);
    }

    @Override
    public void onBindView(@NonNull View view) {
        super.onBindView(view);
        TextView title = (TextView) view.findViewById(android.R.id.title);
        title.setTypeface(FlipboardManager.instance.normalTypeface);
        title.setSingleLine(false);
        title.setMaxLines(2);
        // The color is applied only when set, after the typeface, on the view super just bound.
        if (titleColor != -1) {
            title.setTextColor(titleColor);
        }
        TextView summary = (TextView) view.findViewById(android.R.id.summary);
        summary.setTypeface(FlipboardManager.instance.normalTypeface);
        // The help button exists only if onCreateView could inflate it into the layout.
        View helpView = view.findViewById(R.id.preference_contextual_help);
        if(helpView != null) {
            // Setting both visibility and listener in each branch keeps a rebound view from
            // keeping a listener or visibility from an earlier bind.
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
     * The id is read at click time, and the preference's context must be an Activity for the cast
     * to succeed.
     */
    public final View.OnClickListener helpClickListener = new View.OnClickListener() {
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
        // The button is attached to the title's direct parent so it sits in the same layout as the
        // title.
        final ViewParent layoutRoot = titleView.getParent();
        if (layoutRoot instanceof RelativeLayout)
        {
            // Add the contextual help button next to the title; other layouts get no button.
            LayoutInflater.from(parent.getContext()).inflate(R.layout.preference_contextual_help_button, (ViewGroup) layoutRoot);
        }
        return v;
    }
}
