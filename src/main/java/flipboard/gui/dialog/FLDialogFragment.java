/*
 * Base dialog fragment that passes cancel and dismiss events to an optional FLDialogFragment
 * response object and tracks whether it is attached to an activity. It also keeps show and dismiss
 * from failing when the activity state does not allow them. Subclasses read the shared message and
 * canceledOnTouchOutside fields when they build their dialog, so the setters must be called before
 * the dialog is created. Instances are retained across activity recreation by default. Show and
 * dismiss both assert the UI thread. Show swallows runtime exceptions unless the manager is live
 * and the build is a debug build.
 */
package flipboard.gui.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.fragment.app.FragmentManager;

import flipboard.activities.FlipboardActivity;
import flipboard.app.FlipboardApplication;
import flipboard.service.FlipboardManager;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.usage.FlipboardUsageManager;
import flipboard.util.FlipboardUtil;

public abstract class FLDialogFragment extends AllowingStateLossFragment {
    /**
     * Only stored here; a subclass applies it to the dialog it builds in onCreateDialog.
     */
    public boolean canceledOnTouchOutside = true;

    public String message;
    /**
     * True between onAttach and onDetach.
     */
    public boolean attached;
    /**
     * Optional; while null, cancel and dismiss are not reported to anyone.
     */
    public FLDialogResponse response;

    public FLDialogFragment() {
        // Retained by default so the instance, with its message and response, survives activity
        // recreation; FLVideoDialogFragment turns this off in onCreate.
        setRetainInstance(true);
    }

    public void showDialog(FlipboardActivity context, String tag) {
        // With no activity, or one that is not active, the dialog is skipped silently and the
        // caller gets no error.
        if (context != null && context.isActive()) {
            show(context.getSupportFragmentManager(), tag);
        }
    }

    @Override
    public void dismiss() {
        // Every dismiss goes through the state-loss variant, so dismissing after the activity
        // saved its state does not throw.
        dismissAllowingStateLoss();
    }

    @Override
    public void dismissAllowingStateLoss() {
        FlipboardUtil.assertUiThread("FLDialogFragment:dismissAllowingStateLoss");
        // The cast requires the host to be a FlipboardActivity; with no activity, as after
        // detaching, the dismiss is skipped entirely.
        FlipboardActivity activity = (FlipboardActivity) getActivity();
        if (activity != null) {
            super.dismissAllowingStateLoss();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        attached = true;
        super.onAttach(activity);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Notified only after the superclass has handled the cancel.
        if (response != null) {
            response.onCancel(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Hands the destroyed fragment to the application's leak watcher.
        FlipboardApplication.watchForLeaks(this);
    }

    @Override
    public void onDestroyView() {
        // Detach the dismiss listener of a retained dialog before its view goes away
        if (getDialog() != null && getRetainInstance()) {
            // Otherwise tearing down the view of a retained dialog would run onDismiss and report
            // a dismiss to the response while the fragment lives on.
            getDialog().setOnDismissListener(null);
        }
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        attached = false;
        super.onDetach();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (response != null) {
            response.onDismiss(this);
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        FlipboardUtil.assertUiThread("FLDialogFragment:show");
        try {
            super.show(manager, tag);
        } catch (RuntimeException e) {
            e.printStackTrace();
            // An exception from a destroyed manager is only printed. Otherwise a debug build
            // rethrows it when a manager exists. Every other case, including a null manager, is
            // counted as an unwanted event named after the tag. For example, tag "loading" gives
            // exception_showing_dialog_loading.
            if (manager == null || !manager.isDestroyed()) {
                if (manager != null && FlipboardManager.instance.debugBuild) {
                    throw e;
                }
                FlipboardUsageManager.submitPerformanceCount(UsageEvent.EventAction.unwanted, "exception_showing_dialog_"
                    + tag, 1);
            }
        }
    }

    @Override
    public void startActivity(Intent intent) {
        // Each launched intent gets this boolean extra; startActivityForResult below does the
        // same.
        intent.putExtra("launched_by_flipboard_activity", true);
        super.startActivity(intent);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        intent.putExtra("launched_by_flipboard_activity", true);
        super.startActivityForResult(intent, requestCode);
    }

    public void setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
        this.canceledOnTouchOutside = canceledOnTouchOutside;
    }

    public void setMessageRes(int resId) {
        // The string is resolved at once from the application, not when the dialog is built.
        message = FlipboardApplication.instance.getString(resId);
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setResponse(FLDialogResponse response) {
        this.response = response;
    }

    /**
     * setDialogAdapter, setListener and setDialogResponse are aliases that all replace the single
     * response.
     */
    public void setDialogAdapter(FLDialogResponse response) {
        setResponse(response);
    }

    public void setListener(FLDialogResponse response) {
        setResponse(response);
    }

    public void setDialogResponse(FLDialogResponse response) {
        setResponse(response);
    }
}
