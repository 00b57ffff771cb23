/*
 * Spinner dialog with a message and an optional dismiss button, placed on screen through public
 * offset and gravity fields. Those fields are applied only inside show, which posts its work to
 * the UI thread, so they must be set before show is called. Failures to show because the window is
 * gone are logged instead of thrown.
 */
package flipboard.gui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bytedance.applog.tracker.Tracker;

import flipboard.cn.R;
import flipboard.service.FlipboardManager;
import flipboard.util.ColorFilterUtil;
import flipboard.util.Log;

public class FLProgressDialog extends Dialog {

    public final TextView messageView;
    /**
     * -1 means unset for yOffset, xOffset and gravity; an unset yOffset lifts the window by a
     * quarter of the display height.
     */
    public int yOffset = -1;
    public int xOffset = -1;
    public int gravity = -1;
    public final ImageButton dismissButton;

    public FLProgressDialog(Activity activity, int resId) {
        // Resolves the string resource, then delegates to the message constructor.
        this(activity, activity.getResources().getString(resId));
    }

    public void showDismissButton() {
        dismissButton.setVisibility(View.VISIBLE);
        dismissButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(@NonNull View v) {
                Tracker.onClick(v);
                // Calls cancel rather than dismiss, so a cancel listener, such as
                // FLDialogFragment.onCancel, also fires.
                cancel();
            }
        });
    }

    public FLProgressDialog(Activity activity, String message) {
        super(activity, R.style.ProgressDialog);

        setContentView(R.layout.progress_layout);

        messageView = (TextView) findViewById(R.id.text);
        setMessage(message);
        dismissButton = (ImageButton)findViewById(R.id.dimiss_button);
        ProgressBar progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        // Only the spinning drawable is tinted white.
        progressBar.getIndeterminateDrawable().setColorFilter(ColorFilterUtil.getColorFilter(Color.WHITE));

        setCancelable(true);
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }

    @Override
    public void show() {
        // Posting lets show be called from any thread; the window attributes are adjusted only
        // after super.show has put the window up.
        FlipboardManager.instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    FLProgressDialog.super.show();
                    WindowManager.LayoutParams windowParams = getWindow().getAttributes();
                    if (yOffset == -1) {
                        int height = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight();
                        // On a 1920-pixel-tall display y becomes -480, raising a centered dialog.
                        windowParams.y = -height / 4;
                    }
                    if (xOffset != -1) {
                        windowParams.x = xOffset;
                    }
                    if (gravity != -1) {
                        windowParams.gravity = gravity;
                    }
                    getWindow().setAttributes(windowParams);
                } catch (IllegalStateException | WindowManager.BadTokenException e) {
                    // An IllegalStateException or BadTokenException is logged instead of crashing
                    // the app.
                    Log.main.logException(e);
                }
            }
        });
    }
}
