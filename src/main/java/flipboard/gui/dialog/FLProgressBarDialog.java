/*
 * Plain dialog showing a message above a determinate progress bar tinted white. The caller pushes
 * progress through setProgress on a fixed range of 0 to 100.
 */
package flipboard.gui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.widget.ProgressBar;
import android.widget.TextView;

import flipboard.cn.R;
import flipboard.util.ColorFilterUtil;

public class FLProgressBarDialog extends Dialog {

    public final ProgressBar progressBar;

    public FLProgressBarDialog(Context context, String message) {
        super(context, R.style.ProgressDialog);

        setContentView(R.layout.progress_bar_layout);
        TextView text = (TextView) findViewById(R.id.text);
        text.setText(message);

        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        // Values are percentages; setProgress(50) fills half the bar.
        progressBar.setMax(100);
        progressBar.setIndeterminate(false);
        progressBar.getProgressDrawable().setColorFilter(ColorFilterUtil.getColorFilter(Color.WHITE));

        // The back key can cancel it.
        setCancelable(true);
    }

    public void setProgress(int progress) {
        progressBar.setProgress(progress);
    }
}
