/*
 * A PIN entry screen: the button or the Enter key calls verify. On a valid PIN, verify stores the
 * PIN, marks the fragment verified and replaces the activity with LaunchActivity. onDestroy reads
 * the verified flag and sends the quit broadcast when the screen goes away without a valid PIN.
 */
package flipboard.gui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;

import flipboard.activities.FlipboardActivity;
import flipboard.activities.FlipboardFragment;
import flipboard.activities.LaunchActivity;
import flipboard.cn.R;
import flipboard.service.FlipboardManager;
import flipboard.toolbox.AndroidUtil;

public class PinFragment extends FlipboardFragment {
    public FLEditText input;

    /**
     * Set only by a successful verify and read in onDestroy.
     */
    public boolean verified;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Shows the keyboard at once and resizes the window so the input stays visible above it.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pin_screen, container, false);
        // Must precede setOnKeyListener, because input stays null until ButterKnife sets it.
        ButterKnife.bind(this, view);
        input.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down event counts, so one Enter press calls verify once; the event
                // is consumed only in that case.
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                    verify(input);
                    return true;
                }
                return false;
            }
        });

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Leaving without a valid PIN, other than for a configuration change, sends the quit
        // broadcast, so the app cannot be entered by dismissing this screen.
        if (!verified && (getActivity() == null || !getActivity().isChangingConfigurations())) {
            FlipboardManager.instance.sendQuitBroadcast();
        }
    }

    public void verify(View view) {
        String pin = String.valueOf(input.getText());
        FlipboardActivity activity = getFlipboardActivity();
        // A detached fragment has no activity and takes the failure branch even with a valid PIN.
        if (activity != null && FlipboardManager.hasValidPin(pin)) {
            FlipboardManager.instance.settingsPrefs.edit().putString("last_used", pin).apply();
            FLToast.showSuccessToast(activity, "Nicely done");
            // Set before finish so the onDestroy that follows sees it and sends no quit broadcast.
            verified = true;
            activity.finish();
            // Finishing first and then starting LaunchActivity replaces this screen instead of
            // stacking on top of it.
            activity.startActivity(new Intent(activity, LaunchActivity.class));
            activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        } else {
            FLToast.showFailureToast(activity, "That's not valid");
        }

    }

    public static Fragment newInstance() {
        return new PinFragment();
    }
}
