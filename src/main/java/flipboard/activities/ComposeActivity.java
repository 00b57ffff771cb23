/*
 * Hosts a ComposeFragment under a toolbar and forwards the send action to it. Leaving by back or
 * home asks for confirmation in a discard dialog when the fragment reports unsaved changes. finish
 * always returns RESULT_OK with the total active time to the caller.
 */
package flipboard.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import butterknife.ButterKnife;

import flipboard.cn.R;
import flipboard.gui.actionbar.FLToolbar;
import flipboard.gui.dialog.FLAlertDialogFragment;
import flipboard.gui.dialog.FLDialogAdapter;

public class ComposeActivity extends FlipboardActivity {
    public FLToolbar toolbar;
    public ComposeFragment composeFragment;

    @Override
    public void finish() {
        Intent intent = new Intent();
        // The total is the stored activeTime plus the current session when resumeTime is set; for
        // example, 5000 ms stored and a resume 2000 ms ago give 7000.
        long finalActiveTime = activeTime;
        if (resumeTime > 0) {
            finalActiveTime += System.currentTimeMillis() - resumeTime;
        }
        intent.putExtra("extra_result_active_time", finalActiveTime);
        setResult(Activity.RESULT_OK, intent);
        super.finish();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // super.onCreate must still be called, but with null so no saved state is restored; the
        // layout is never set, so toolbar and composeFragment stay null.
        if (isFinishing() || exiting) {
            // skip the setup when the activity is finishing
            super.onCreate(null);
            return;
        }
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawableResource(R.color.background_light);
        setContentView(R.layout.fragment_container_with_toolbar);
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        toolbar.setDividerEnabled(true);
        // The fragment is created only on a fresh start, with the intent extras as its arguments;
        // after recreation the fragment manager has already restored it, so it is found by the
        // "compose" tag instead of being added twice.
        if (savedInstanceState == null) {
            composeFragment = new ComposeFragment();
            composeFragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, composeFragment, "compose").commit();
        } else {
            composeFragment = (ComposeFragment) getSupportFragmentManager().findFragmentByTag("compose");
        }
    }

    public void send(View view) {
        if (composeFragment != null) {
            composeFragment.sendPost();
        }
    }

    @Override
    public void goHome() {
        Runnable exit = new Runnable() {
            @Override
            public void run() {
                // When other activities sit below this one, normal back navigation applies; as the
                // task root, the launch activity is started with CLEAR_TOP and SINGLE_TOP instead.
                if (!isTaskRoot()) {
                    ComposeActivity.super.onBackPressed();
                } else {
                    Intent intent = LaunchActivity.getLaunchIntent(ComposeActivity.this);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                }
            }
        };

        if (composeFragment != null && composeFragment.hasUnsavedChanges()) {
            confirmDiscardChanges(exit);
        } else {
            exit.run();
        }
    }

    @Override
    public void onBackPressed() {
        // With no fragment, for example after skipped setup, there is nothing to lose, so back
        // proceeds directly.
        if (composeFragment == null) {
            super.onBackPressed();
        } else if (composeFragment.hasUnsavedChanges()) {
            confirmDiscardChanges(new Runnable() {
                @Override
                public void run() {
                    ComposeActivity.super.onBackPressed();
                }
            });
        } else {
            super.onBackPressed();
        }
    }

    public void confirmDiscardChanges(Runnable yes) {
        final Runnable action = yes;
        final FLAlertDialogFragment dialog = new FLAlertDialogFragment();
        dialog.setTitleRes(R.string.compose_clear_title);
        dialog.setMessageRes(R.string.compose_clear_msg);
        dialog.setNegativeTextRes(R.string.cancel_button);
        dialog.setPositiveTextRes(R.string.ok_button);
        // The given action runs when the positive button is pressed.
        dialog.setResponse(new FLDialogAdapter() {
            @Override
            public void onPositiveClicked(DialogFragment fragment) {
                action.run();
            }

        });
        // The negative button has no handler, so cancelling just closes the dialog and leaves the
        // user on the compose screen.
        dialog.show(getSupportFragmentManager(), "data_loss");
    }

    @Override
    public String getPageName() {
        return "compose";
    }
}
