/*
 * Builds the message form of a compose screen and sends it. onCreateView inflates the form and
 * shows the reference title from the arguments. sendPost reads the reference, share targets, link
 * and section from the same arguments and hands them with the typed text to the manager's
 * composeMessage. The reply closes the activity on success or shows an error toast, both posted to
 * the main thread.
 */
package flipboard.activities;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import java.util.Map;

import flipboard.cn.R;
import flipboard.gui.FLEditText;
import flipboard.gui.FLTextView;
import flipboard.service.FlipboardManager;
import flipboard.service.ServiceReloginObserver;

/**
 * The form of ComposeActivity: a message posted on the service of the picked account, with the
 * shared reference (the extras SocialHelper.buildShareBundle puts) attached.
 */
public class ComposeFragment extends FlipboardFragment {
    private FLEditText messageEdit;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.compose_fragment, container, false);
        messageEdit = (FLEditText) view.findViewById(R.id.compose_message);
        Bundle args = getArguments();
        // With no arguments, the reference title is left as the layout has it.
        if (args != null) {
            ((FLTextView) view.findViewById(R.id.compose_reference_title)).setText(args.getString("flipboard.extra.reference.title"));
        }
        return view;
    }

    public boolean hasUnsavedChanges() {
        // Stays false until onCreateView has built the field, so a caller may ask before the view
        // exists.
        return messageEdit != null && messageEdit.getText() != null && messageEdit.getText().length() > 0;
    }

    /** Sends the message; the screen closes once the server took it, and shows an error otherwise. */
    public void sendPost() {
        final FlipboardActivity activity = (FlipboardActivity) getActivity();
        Bundle args = getArguments();
        // Does nothing when the fragment is detached, has no arguments, or has no view yet, so no
        // request starts without them.
        if (activity == null || args == null || messageEdit == null) {
            return;
        }
        FlipboardManager manager = FlipboardManager.instance;
        manager.composeMessage(args.getString("flipboard.extra.reference"), String.valueOf(messageEdit.getText()),
                args.getString("flipboard.extra.post.service.id"), args.getStringArrayList("flipboard.extra.selectedShareTargets"),
                args.getString("flipboard.extra.reference.link"), manager.getUser().getSectionById(args.getString("extra_section_id")),
                new ServiceReloginObserver() {
                    // Returns the activity captured before the request, because the fragment may
                    // no longer be attached when the reply arrives.
                    @Override
                    public FlipboardActivity getActivity() {
                        return activity;
                    }

                    @Override
                    public void notifySuccess(Map<String, Object> result) {
                        // The reply may come on another thread, so finishing the screen is posted
                        // to the main thread.
                        FlipboardManager.instance.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                activity.finish();
                            }
                        });
                    }

                    @Override
                    public void notifyFailure(String errorMessage) {
                        // The error toast is posted to the main thread as well.
                        FlipboardManager.instance.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                activity.getToast().showError(activity.getString(R.string.compose_error_generic));
                            }
                        });
                    }
                });
    }
}
