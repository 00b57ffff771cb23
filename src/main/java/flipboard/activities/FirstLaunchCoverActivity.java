/*
 * Shows the first-launch cover screen and sends the user either into onboarding through continue
 * or into sign-in, and a successful sign-in result under request code 10612 closes the screen. The
 * lifecycle callbacks pair up: onResume starts panning, cancels the first-launch reminder and logs
 * entering, while onPause stops panning and logs leaving with success set if continue or sign-in
 * was tapped since the last resume. onDestroy re-arms the reminder while still in first launch. A
 * foreground observer counts views into the "app_view_count" preference that onResume reports, and
 * a referral intent makes the screen wait for a lengthened URL.
 */
package flipboard.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Html;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.ButterKnife;

import flipboard.abtest.testcase.FirstLaunchTest;
import flipboard.cn.R;
import flipboard.gui.FLToast;
import flipboard.gui.PanningImageView;
import flipboard.gui.dialog.FLDialogFragment;
import flipboard.gui.section.ItemDisplayUtil;
import flipboard.model.LengthenURLResponse;
import flipboard.receivers.FirstLaunchReminderReceiver;
import flipboard.service.FlipboardManager;
import flipboard.service.ReferredHandler;
import flipboard.toolbox.AppStateHelper;
import flipboard.toolbox.Observer;
import flipboard.toolbox.rx.BindTransformer;
import flipboard.toolbox.rx.SubscriberAdapter;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.util.ActivityUtil;
import flipboard.util.FirstLaunchHelper;
import flipboard.util.FlipItUtil;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class FirstLaunchCoverActivity extends FlipboardActivity {
    public PanningImageView coverImageView;
    public TextView signInTextView;
    public TextView introTextView;
    public TextView tosAndPrivacyTextView;

    /**
     * Start of the current five-tap window in wall-clock milliseconds; only meaningful while
     * tapCount is above zero.
     */
    public long firstTapTime = 0;
    /**
     * Taps counted in the current window; reset to 0 by a tap arriving seven or more seconds after
     * firstTapTime.
     */
    public int tapCount = 0;

    /**
     * Kept in a field so onDestroy removes the same instance that onCreate registered.
     */
    public Observer<AppStateHelper, AppStateHelper.Message, Activity> appStateObserver;

    /**
     * Set by the click handlers and cleared in onResume, so they describe only the current visible
     * session when onPause logs success.
     */
    public boolean continueClicked;
    public boolean signInClicked;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        useDefaultToolbar = false;

        setContentView(R.layout.first_launch_cover_lemmon);
        // Binding must come after setContentView and before the next three lines, which
        // dereference the bound fields.
        ButterKnife.bind(this);
        signInTextView.setPaintFlags(signInTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        introTextView.setText(Html.fromHtml(getString(R.string.first_launch_cover_interests_title)));
        ItemDisplayUtil.setTermsOfUseText(tosAndPrivacyTextView);

        this.appStateObserver = new Observer<AppStateHelper, AppStateHelper.Message, Activity>() {
            @Override
            public void onChanged(AppStateHelper object, AppStateHelper.Message message, Activity arg3) {
                // Only foregrounding of this activity is counted, not of other activities reported
                // to the same helper.
                if (message == AppStateHelper.Message.FOREGROUNDED && arg3 == FirstLaunchCoverActivity.this) {
                    FlipboardManager fm = FlipboardManager.instance;
                    // Read, increment, write on the shared preference; a missing key starts at 0,
                    // so the first foregrounding stores 1.
                    int foregroundCount = fm.settingsPrefs.getInt("app_view_count", 0) + 1;
                    fm.settingsPrefs.edit().putInt("app_view_count", foregroundCount).apply();
                }
            }
        };
        AppStateHelper.getInstance().addObserver(this.appStateObserver);

        Intent intent = getIntent();
        if (intent.getBooleanExtra("extra_from_reminder_notification", false)) {
            FirstLaunchReminderReceiver.notifyFromNotification();
            // Removing the flag means later reads of this intent no longer report the
            // notification, so it is handled once.
            intent.removeExtra("extra_from_reminder_notification");
        }
        if (intent.getBooleanExtra(LaunchActivity.subscribeReferralKey, false)) {
            // Uses the elapsed-realtime clock, so the timeout check below is unaffected by
            // wall-clock changes.
            final long startTime = SystemClock.elapsedRealtime();
            // The stream is bound to this activity's lifecycle, subscribed on the io scheduler and
            // delivered on the main thread, where the dialog or navigation has to run.
            ReferredHandler.lengthenResponses.compose(BindTransformer.bindActivity(this)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers
                .mainThread()).subscribe(new SubscriberAdapter<LengthenURLResponse>() {
                @Override
                public void onNext(LengthenURLResponse response) {
                    // A late response is offered as a dialog instead of opening it directly
                    if (SystemClock.elapsedRealtime() - startTime > ReferredHandler.TIMEOUT_MS) {
                        FLDialogFragment fragment = FirstLaunchHelper.createGiftDialog(FirstLaunchCoverActivity.this, response);
                        if (fragment != null) {
                            fragment.showDialog(FirstLaunchCoverActivity.this, "gift_receive");
                        }
                    } else {
                        // A response inside the timeout navigates straight to the lengthened URL
                        // and closes the cover.
                        FlipItUtil.openLengthenedUrl(FirstLaunchCoverActivity.this, response.result, "first_launch", null);
                        finish();
                    }
                }

                @Override
                public void onError(Throwable e) {
                    // Errors are dropped; the stack trace is printed only when trackRunnables is
                    // set.
                    if (FlipboardManager.instance.trackRunnables) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with cancelReminder in onResume: leaving the cover for good while still in first
        // launch schedules the reminder again.
        if (FlipboardManager.instance.isFirstLaunch()) {
            FirstLaunchReminderReceiver.scheduleReminder(this);
        }
        AppStateHelper.getInstance().removeObserver(appStateObserver);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Guards against the image view having been unbound.
        if (coverImageView != null) {
            coverImageView.cancelPanning();
        }
        // Example: tapping continue, then the next screen covering this one, logs exit with
        // success 1; backgrounding without tapping either button logs 0.
        UsageEvent.create(UsageEvent.EventAction.exit, UsageEvent.EventCategory.firstlaunch)
            .set(UsageEvent.CommonEventData.type, "cover")
            .set(UsageEvent.CommonEventData.success, continueClicked || signInClicked ?
                1 : 0).set(UsageEvent.CommonEventData.method,
            UsageEvent.MethodEventData.new_user).submit();
    }

    @Override
    public void onResume() {
        super.onResume();
        FirstLaunchHelper.showStartupDialogs(this);
        FirstLaunchReminderReceiver.cancelReminder(this);
        if (coverImageView != null) {
            coverImageView.startPanning();
        }
        // Reset on each return, so a tap made before an earlier pause doesn't count as success for
        // the next exit event.
        continueClicked = false;
        signInClicked = false;
        UsageEvent.create(UsageEvent.EventAction.enter, UsageEvent.EventCategory.firstlaunch)
            .set(UsageEvent.CommonEventData.type, "cover")
            .set(UsageEvent.CommonEventData.method, UsageEvent.MethodEventData.new_user)
            .set(UsageEvent.CommonEventData.view_count, FlipboardManager.instance.settingsPrefs.getInt("app_view_count", 0))
            .submit();
    }

    @Override
    public String getPageName() {
        return "firstlaunch_cover";
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        boolean success = resultCode == RESULT_OK;
        // 10612 is the request code both branches of onClickSignIn use; any other code or a non-OK
        // result keeps the cover open.
        if (requestCode == 10612 && success) {
            finish();
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    public void onClickCover() {
        FlipboardManager fm = FlipboardManager.instance;
        // The gesture is ignored unless trackRunnables is set, and once pendingRateFlag is set,
        // further taps do nothing.
        if (!fm.trackRunnables || fm.pendingRateFlag) {
            return;
        }
        // Five taps within seven seconds turn on skipping account creation
        final boolean isFirstTap = tapCount == 0;
        // Trace within seven seconds: tap 1 records the time and raises tapCount to 1 ("4 more"),
        // taps 2 to 4 show 3, 2 and 1, and tap 5 reaches 5 and sets pendingRateFlag.
        if (isFirstTap) {
            firstTapTime = System.currentTimeMillis();
        }
        // A tap at or beyond seven seconds is not counted; it only resets tapCount, so the
        // following tap starts a fresh window.
        if (!isFirstTap && System.currentTimeMillis() >= firstTapTime + 7000) {
            tapCount = 0;
        } else if (++tapCount >= 5) {
            FLToast.showSuccessToast(this, "Skip account creation enabled!");
            FlipboardManager.instance.pendingRateFlag = true;
        } else {
            FLToast.showSuccessToast(this, "Tap " + (5 - tapCount) + " more times to enable skipping account creation");
        }
    }


    public void onClickContinue() {
        continueClicked = true;
        // FirstLaunchTest decides which onboarding entry opens.
        if (FirstLaunchTest.isPhoneLoginDisabled()) {
            ActivityUtil.INSTANCE.openPageFragment(this, "first_launch");
        } else {
            ActivityUtil.INSTANCE.openInAppPicker(this, false, "first_launch");
        }
    }

    public void onClickSignIn() {
        signInClicked = true;
        // Either sign-in screen reports back to onActivityResult under request code 10612.
        if (FirstLaunchTest.hasNewSignInDesign()) {
            ActivityUtil.INSTANCE.startAccountSelectionForResult(this, true, 10612);
        } else {
            startActivityForResult(new Intent(this, LoginActivity.class).putExtra("in_first_launch", true), 10612);
        }
    }
}
