/*
 * Shows the first-launch category picker. It builds flip pages of category tiles from the server's
 * first-launch config and keeps the chosen categories in a set on FlipboardManager.instance. From
 * there it leads on to sign-in, account creation or building the table of contents. onCreate fills
 * the selection with preselected sections, may handle a pending referral and lays out the pages;
 * onTileClicked toggles tiles and the continue button; doneSelecting and onActivityResult open the
 * next screen. Lifecycle methods send enter and exit usage events, count cover views and cancel or
 * schedule a reminder.
 */
package flipboard.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import flipboard.app.FlipboardApplication;
import flipboard.cn.R;
import flipboard.gui.FLStaticTextView;
import flipboard.gui.FLToast;
import flipboard.gui.dialog.FLAlertDialogFragment;
import flipboard.gui.firstrun.FirstRunView;
import flipboard.gui.firstrun.SelectCategoriesGrid;
import flipboard.model.ConfigFirstLaunch;
import flipboard.model.FirstRunSection;
import flipboard.model.LengthenURLResponse;
import flipboard.receivers.FirstLaunchReminderReceiver;
import flipboard.service.FlipboardManager;
import flipboard.service.ReferredHandler;
import flipboard.toolbox.rx.BindTransformer;
import flipboard.toolbox.rx.SubscriberAdapter;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.util.ActivityUtil;
import flipboard.util.FirstLaunchHelper;
import flipboard.util.FlipItUtil;
import flipboard.util.Log;
import flipboard.util.TOCBuilder;

import java.util.Set;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * First launch screen where the user picks the categories to follow.
 */
public class FirstLaunchCategoryPickerActivity extends FlipboardActivity {
    /**
     * True once the user finishes picking, or once account creation leads to building the TOC; it
     * stops the enter and exit usage events.
     */
    private boolean doneSelecting;

    /**
     * Static, so every instance shares it; it is set when a login screen opens, reset on each
     * onResume, and marks the exit event as a success.
     */
    private static boolean signInStarted;
    /**
     * Start of the current debug tap window and the number of taps counted in it, both used by
     * onFirstLaunchClick.
     */
    private long lastTapTime = 0;
    private int tapCount = 0;
    private FirstRunView firstRunView;
    /**
     * The minimum number of selected tiles needed to continue
     */
    private static int minCategories = 1;

    /**
     * When true, onDestroy skips scheduling the reminder; onResume resets it to false.
     */
    private boolean reminderDismissed;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a ready manager or a first-launch config there is nothing to show, so the
        // activity closes at once.
        if (!FlipboardManager.instance.isReady()) {
            finish();
        } else {
            ConfigFirstLaunch configFirstLaunch = FlipboardManager.instance.getFirstLaunchConfig();
            if (configFirstLaunch == null) {
                Log.main.error("Exception loading first launch config, can't create a new flipboard now");
                finish();
            } else {
                this.trackUsage = false; // this activity will track usage separately.

                // For a signed-out user the first launch is prepared, and building the flipboard
                // directly is turned on when sign-up is not required; the |= never turns an
                // earlier true back to false.
                if (!flipboardManager.user.isSignedIn()) {
                    flipboardManager.prepareFirstLaunch();
                    FlipboardManager manager = flipboardManager;
                    manager.buildFlipboardEnabled |= !flipboardManager.isSignUpRequired();
                }

                // Pre-populate the selected sections with all the selections the server suggests
                for (FirstRunSection f : configFirstLaunch.SectionsToChooseFrom) {
                    if (f.preselected) {
                        FlipboardManager.instance.firstLaunchSelectedSections.add(f);
                    }
                }


                final Intent i = getIntent();
                if (i.getBooleanExtra(LaunchActivity.EXTRA_HANDLE_REFERRAL, false)) {
                    // Timing starts here so onNext can tell whether the referral answer came
                    // within ReferredHandler.timeoutMillis.
                    final long startTime = SystemClock.elapsedRealtime();
                    Observable observable = ReferredHandler.referralResult.compose(BindTransformer.bindActivity(this))
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread());
                    observable.subscribe(new SubscriberAdapter<LengthenURLResponse>() {
                        @Override
                        public void onNext(final LengthenURLResponse response) {
                            // A late answer only offers the referral in a dialog and keeps the
                            // picker open; an answer in time opens the referral directly and
                            // closes the picker.
                            if ((SystemClock.elapsedRealtime() - startTime) > ReferredHandler.timeoutMillis) {
                                Log.main.info("FirstLaunchCategoryPickerActivity handle timeout");
                                FLAlertDialogFragment dialogFragment = FirstLaunchHelper.createReferralDialog(FirstLaunchCategoryPickerActivity.this, response);
                                if (dialogFragment != null) {
                                    dialogFragment.show(FirstLaunchCategoryPickerActivity.this, "gift_receive");
                                }
                            } else {
                                Log.main.info("FirstLaunchCategoryPickerActivity handling flipit referral");
                                FlipItUtil.openReferral(FirstLaunchCategoryPickerActivity.this, response.result,
                                        "first_launch", null);
                                finish();
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            // Errors are printed only in debug builds and otherwise ignored.
                            if (FlipboardManager.instance.debugBuild) {
                                e.printStackTrace();
                            }
                        }
                    });
                }

                firstRunView = new FirstRunView(FirstLaunchCategoryPickerActivity.this);

                registerFlipView(firstRunView);

                // Build pages of up to 18 category tiles each
                Set<FirstRunSection> selectedSections = FlipboardManager.instance.firstLaunchSelectedSections;
                if (configFirstLaunch != null) {
                    SelectCategoriesGrid grid = null;
                    // Example: 40 sections give pageCount ceil(40/18.0) = 3, and new pages start
                    // at index 0, 18 and 36. For index 36, (int)(36/18.0 + 1.0) = 3 is not below
                    // 3, so that page is the last one and gets the done button, while the pages at
                    // 0 and 18 show the flip hint. With no sections, no page and no done button
                    // are created.
                    int pageCount = (int) Math.ceil(configFirstLaunch.SectionsToChooseFrom.size() / 18.0);
                    int index = 0;
                    for (FirstRunSection section : configFirstLaunch.SectionsToChooseFrom) {
                        // index starts at 0, so the first pass always creates a page and grid is
                        // set before any tile is added.
                        if (index % 18.0 == 0.0) {
                            View page = FirstRunView.inflate(firstRunView.getContext(),
                                    R.layout.first_run_pick_categories, null);
                            grid = (SelectCategoriesGrid) page.findViewById(R.id.first_run_categories_grid);
                            View flipHint = page.findViewById(R.id.flip_hint);
                            if ((int) (index / 18.0 + 1.0) < pageCount) {
                                flipHint.setVisibility(View.VISIBLE);
                            } else {
                                // The last page holds the done button
                                firstRunView.doneButton = (Button) page.findViewById(R.id.first_run_done_button);
                                if (FlipboardManager.instance.isSignUpRequired()) {
                                    firstRunView.doneButton.setText(R.string.next_button);
                                }
                                firstRunView.doneButton.setVisibility(View.VISIBLE);
                                firstRunView.lastPage = page;
                                firstRunView.setupDoneButton();
                            }
                            firstRunView.addPage(page);
                        }
                        index++;
                        boolean selected = selectedSections.contains(section);
                        View tile = SelectCategoriesGrid.inflate(grid.getContext(),
                                R.layout.first_run_category_tile, null);
                        tile.setTag(section);
                        // A missing selected image name is derived from the mask name, e.g.
                        // "food_mask" becomes "food_active"; every "mask" in the name is replaced,
                        // and the section object itself is changed.
                        if (section.selectedImageName == null && section.maskImageName != null) {
                            section.selectedImageName = section.maskImageName.replace("mask", "active");
                        }
                        FLStaticTextView title = (FLStaticTextView) tile.findViewById(R.id.first_run_tile_title);
                        title.setText(section.title);
                        grid.addView(tile);
                        if (grid.hideOverlays) {
                            ((ImageView) tile.findViewById(R.id.first_run_tile_overlay)).setVisibility(View.GONE);
                        }
                        // The tile's look depends on whether its section is already in the
                        // selected set.
                        SelectCategoriesGrid.updateTile(grid.getContext(), tile, title, section, selected);
                    }
                }

                // The start page comes from the intent; a saved flip position, when present,
                // overrides it just below.
                firstRunView.setCurrentViewIndex(i.getIntExtra("extra_first_launch_start_page", 0));

                // If we are resuming from a restored state, preserve which child was in view
                if (savedInstanceState != null) {
                    int fromOrientationChange = savedInstanceState.getInt("flip_position");
                    firstRunView.setCurrentViewIndex(fromOrientationChange);
                }

                setContentView(firstRunView);

                // If there are already selections loaded, ensure continue button state is correct
                firstRunView.setContinueEnabled(FlipboardManager.instance.firstLaunchSelectedSections.size() >= minCategories);

                // The extra is removed after the report, so a later read of this intent does not
                // report the reminder again.
                if (i.getBooleanExtra("extra_from_reminder_notification", false)) {
                    FirstLaunchReminderReceiver.onReminderOpened();
                    i.removeExtra("extra_from_reminder_notification");
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume cancels any pending reminder and clears the sign-in and reminder flags for
        // the new visit.
        FirstLaunchHelper.handleResume(this);
        FirstLaunchReminderReceiver.cancelReminder(this);
        reminderDismissed = false;
        signInStarted = false;

        boolean newSession = !FlipboardManager.instance.user.isSignedIn();

        if (!doneSelecting) {
            FirstRunView.PageType currentPageType = firstRunView.getCurrentPageType();
            // An enter event is sent only while picking is not done, and only for a signed-out
            // user on the cover page or for any user on the category page.
            if ((newSession && FirstRunView.PageType.cover == currentPageType) || FirstRunView.PageType.category_selector == currentPageType) {
                UsageEvent event = UsageEvent.create(UsageEvent.EventAction.enter, UsageEvent.EventCategory.firstlaunch);
                event.set(UsageEvent.CommonEventData.type, currentPageType);
                // keep track of the number of times the user has opened the app
                if (newSession && FirstRunView.PageType.cover == currentPageType) {
                    SharedPreferences prefs = this.prefs;
                    // The stored app_view_count goes up by one on each such resume, e.g. 2 becomes
                    // 3, and the new value is sent with the event.
                    int viewCount = prefs.getInt("app_view_count", 0);
                    viewCount += 1;
                    prefs.edit().putInt("app_view_count", viewCount).apply();
                    event.set(UsageEvent.CommonEventData.view_count, viewCount);
                }

                if (newSession) {
                    event.set(UsageEvent.CommonEventData.method, UsageEvent.MethodEventData.new_user);
                } else {
                    event.set(UsageEvent.CommonEventData.method, UsageEvent.MethodEventData.existing_user);
                }
                event.submit();
            }
        }

        // If the manager is not ready when the activity resumes, the launch activity starts again
        // and this one closes.
        if (!FlipboardManager.instance.isReady()) {
            startActivity(LaunchActivity.createIntent(this));
            finish();
        }

    }


    @Override
    protected void onPause() {
        super.onPause();
        boolean newSession = !FlipboardManager.instance.user.isSignedIn();

        // Exit events go out only for signed-out users who have not finished picking; success is 1
        // when a sign-in was started.
        if (!doneSelecting && newSession) {
            UsageEvent event = UsageEvent.create(UsageEvent.EventAction.exit, UsageEvent.EventCategory.firstlaunch);
            event.set(UsageEvent.CommonEventData.type, firstRunView.getCurrentPageType());
            if (!signInStarted) {
                event.set(UsageEvent.CommonEventData.success, 0);
            } else {
                event.set(UsageEvent.CommonEventData.success, 1);
            }
            event.set(UsageEvent.CommonEventData.method, UsageEvent.MethodEventData.new_user);
            event.submit();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unless reminderDismissed is set, a reminder is scheduled whenever the activity is
        // destroyed with a ready manager on Jelly Bean or later.
        if (!reminderDismissed && FlipboardManager.instance.isReady() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            FirstLaunchReminderReceiver.scheduleReminder(this);
        }
    }

    /**
     * Saves the flip position, which onCreate restores. The superclass state is saved
     * first.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("flip_position", firstRunView.getCurrentViewIndex());
    }

    public void onFirstLaunchClick(View view) {
        // Debug-only switch: five taps, counted in a 7-second window from the first tap. Trace:
        // tap 1 records the time and sets tapCount to 1; taps 2, 3 and 4 raise it to 2, 3 and 4
        // and show 3, 2 and 1 more taps to go; tap 5 finds 4, turns on Build Flipboard and resets
        // the count.
        if (FlipboardManager.instance.debugBuild && !FlipboardManager.instance.buildFlipboardEnabled) {
            if (lastTapTime > System.currentTimeMillis() - 7000) {
                if (tapCount == 4) {
                    FLToast.show(this, "Build Flipboard Enabled");
                    FlipboardManager.instance.buildFlipboardEnabled = true;
                    tapCount = 0;
                    return;
                }
                tapCount++;
                if (tapCount > 1) {
                    FLToast.show(this, "Tap " + (5 - tapCount) + " more times to enable Build Flipboard");
                }
            } else {
                if (tapCount == 0) {
                    lastTapTime = System.currentTimeMillis();
                    tapCount++;
                    return;
                }
                tapCount = 0;
            }
        }
    }

    /**
     * The login screen uses request code 1; when it returns RESULT_OK, onActivityResult closes the
     * picker.
     */
    public void onSignInClicked(View view) {
        signInStarted = true;
        FlipboardManager.instance.pendingLoginAction = null;
        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra("in_first_launch", true);
        startActivityForResult(intent, 1);
    }

    /**
     * The exit event is sent as a success before readiness is checked, and doneSelecting is set so
     * onResume and onPause send no more first-launch events.
     */
    public void doneSelecting(View view) {
        UsageEvent event = UsageEvent.create(UsageEvent.EventAction.exit, UsageEvent.EventCategory.firstlaunch);
        event.set(UsageEvent.CommonEventData.type, FirstRunView.PageType.category_selector);
        event.set(UsageEvent.CommonEventData.method, UsageEvent.MethodEventData.new_user);
        event.set(UsageEvent.CommonEventData.success, 1);
        event.submit();

        doneSelecting = true;
        if (!FlipboardApplication.instance.isReadyToContinue()) {
            FirstLaunchHelper.handleNotReady(this);
        } else {
            if (FlipboardManager.instance.buildFlipboardEnabled) {
                TOCBuilder.build(this);
            } else {
                // Request code 7737 routes the account creation result to the first branch of
                // onActivityResult.
                startActivityForResult(ActivityUtil.createAccountIntent(this, true, null, "first_launch"), 7737);
            }
        }
    }

    /**
     * Toggles the tapped tile's section in the shared set; changed ends up true only when the
     * section was added, and updateTile gets it as the tile's new selected state.
     */
    public void onTileClicked(View view) {
        final FirstRunSection sec = (FirstRunSection) view.getTag();
        boolean changed;

        if (FlipboardManager.instance.firstLaunchSelectedSections.remove(sec)) {
            changed = false;
        } else {
            FlipboardManager.instance.firstLaunchSelectedSections.add(sec);
            changed = true;
        }

        // With minCategories at 1, removing the last selected tile turns continuing off.
        firstRunView.setContinueEnabled(FlipboardManager.instance.firstLaunchSelectedSections.size() >= minCategories);
        FLStaticTextView textView = (FLStaticTextView) view.findViewById(R.id.first_run_tile_title);

        SelectCategoriesGrid.updateTile(this, view, textView, sec, changed);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // Code 7737 is the account creation started by doneSelecting.
        if (requestCode == 7737) {
            if (resultCode == Activity.RESULT_OK) {
                // After account creation succeeds, a user with no TOC sections gets one built on a
                // posted task and picking counts as done; otherwise clearing doneSelecting turns
                // the usage events back on.
                boolean needToShowFollowMore = !FlipboardManager.instance.user.hasTocSections();
                if (needToShowFollowMore) {
                    doneSelecting = true;
                    FlipboardManager.instance.postTask(new Runnable() {
                        @Override
                        public void run() {
                            TOCBuilder.build(FirstLaunchCategoryPickerActivity.this);
                        }
                    });

                } else {
                    doneSelecting = false;
                }
            } else if (data != null) {
                // A non-OK account result whose data carries result 101 opens the login screen,
                // set up as in onSignInClicked but without the first-launch extra.
                if (data.getIntExtra("result", Activity.RESULT_CANCELED) == 101) {
                    signInStarted = true;
                    FlipboardManager.instance.pendingLoginAction = null;
                    Intent intent = new Intent(this, LoginActivity.class);
                    startActivityForResult(intent, 1);
                }
            }
        } else if (resultCode == Activity.RESULT_OK) {
            finish();
        }
        // The superclass is called after this handling, for every request code.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public final String getUsageName() {
        return "firstlaunch";
    }
}
