/*
 * Toast that shows a message and an optional icon in an inflated toast_layout, vertically
 * centered. Instance methods set the icon and text and then show; an icon id of 0 hides the icon,
 * so the plain message forms pass 0 and the failure and success forms pass their progress
 * drawables. The static helpers skip a null activity and otherwise post to the main thread, where
 * they use the toast returned by the activity's getToast. reset hides the container and clears the
 * icon and text, and show makes the container visible again.
 */
package flipboard.gui;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import flipboard.activities.FlipboardActivity;
import flipboard.cn.R;
import flipboard.service.FlipboardManager;
import flipboard.toolbox.AndroidUtil;

/**
 * Toast with an optional icon and a custom layout.
 */
public class FLToast extends Toast {
    public final TextView messageView;
    public final ViewGroup container;
    public final ImageView iconView;

    public FLToast(Context context) {
        this(context, (String) null);
    }

    public FLToast(Context context, String message) {
        this(context, 0, message);
    }

    public FLToast(Context context, int icon, String message) {
        super(context);

        // The FrameLayout wrapper is the toast's view, so reset can hide it and show can reveal it
        // as a whole.
        container = new FrameLayout(context);
        View.inflate(context, R.layout.toast_layout, container);
        setView(container);

        // findViewById returns null when the layout lacks an id, which setIconResource and setText
        // check for.
        iconView = (ImageView) container.findViewById(R.id.image);
        messageView = (TextView) container.findViewById(R.id.text);

        setIconResource(icon);
        // A null message is passed on to AndroidUtil.applyText, as reset does too.
        setText(message);
        setGravity(Gravity.CENTER_VERTICAL, 0, 0);
    }

    public void reset() {
        // Stays hidden until show makes it visible again.
        container.setVisibility(View.GONE);
        setIconResource(0);
        setText(null);
    }

    public void setIconResource(int resId) {
        if (iconView != null) {
            // 0 means no icon: the view is hidden rather than given an empty image.
            if (resId != 0) {
                iconView.setVisibility(View.VISIBLE);
                iconView.setImageResource(resId);
            } else {
                iconView.setVisibility(View.GONE);
            }
        }
    }

    public void showMessage(int resId, String message) {
        setIconResource(resId);
        setText(message);
        show();
    }

    @Override
    public void setText(int resid) {
        if (messageView != null) {
            AndroidUtil.applyTextResource(messageView, resid);
        }
    }

    @Override
    public void show() {
        // super.show runs before the container is made visible.
        super.show();
        container.setVisibility(View.VISIBLE);
    }

    @Override
    public void setText(CharSequence s) {
        if (messageView != null) {
            AndroidUtil.applyText(messageView, s);
        }
    }

    public static void showFailureToast(final FlipboardActivity activity, final String message) {
        if (activity != null) {
            // Posting lets callers on any thread use these; the activity's toast is only looked up
            // when the runnable runs.
            FlipboardManager.instance.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    activity.getToast().showFailure(message);
                }
            });
        }
    }

    public static void showSuccessToast(final FlipboardActivity activity, final String message) {
        if (activity != null) {
            FlipboardManager.instance.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    activity.getToast().showSuccess(message);
                }
            });
        }
    }

    public static void showMessageToast(final FlipboardActivity activity, final String message) {
        if (activity != null) {
            FlipboardManager.instance.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    activity.getToast().showMessage(0, message);
                }
            });
        }
    }

    /**
     * The static forms below only forward: error and failure use the failure toast, while message,
     * info and show use the plain one.
     */
    public static void showError(FlipboardActivity activity, String message) {
        showFailureToast(activity, message);
    }

    public static void showFailure(FlipboardActivity activity, String message) {
        showFailureToast(activity, message);
    }

    public static void showSuccess(FlipboardActivity activity, String message) {
        showSuccessToast(activity, message);
    }

    public static void showMessage(FlipboardActivity activity, String message) {
        showMessageToast(activity, message);
    }

    public static void showInfo(FlipboardActivity activity, String message) {
        showMessageToast(activity, message);
    }

    public static void show(FlipboardActivity activity, String message) {
        showMessageToast(activity, message);
    }

    public void show(String message) {
        showMessage(0, message);
    }

    public void showMessage(String message) {
        showMessage(0, message);
    }

    public void showWithIcon(int resId, String message) {
        showMessage(resId, message);
    }

    public void showMessageWithIcon(int resId, String message) {
        showMessage(resId, message);
    }

    public void showError(String message) {
        showFailure(message);
    }

    public void showErrorMessage(String message) {
        showFailure(message);
    }

    /**
     * Failure and success differ only in the icon drawable they pass.
     */
    public void showFailure(String message) {
        showMessage(R.drawable.progress_fail, message);
    }

    public void showSuccess(String message) {
        showMessage(R.drawable.progress_check, message);
    }
}
