// Shim for the old Android support library (android.support, replaced by androidx here), for the
// served material-dialogs 0.8.6.2, whose single-choice list row (md_listitem_singlechoice) names it:
// androidx's AppCompatRadioButton under the old name.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;

public class AppCompatRadioButton extends androidx.appcompat.widget.AppCompatRadioButton {
    public AppCompatRadioButton(Context context) {
        super(context);
    }

    public AppCompatRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AppCompatRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
