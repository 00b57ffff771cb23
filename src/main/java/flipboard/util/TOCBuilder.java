/*
 * Builds a new user's first table of contents and watches its first load. beginFirstLaunch checks
 * network and maintenance state, shows a progress dialog and, once config settings exist, runs
 * buildToc on a background thread. buildToc merges the user's picks with configured default and
 * conditional sections, adds them all to the User and passes the non-service ones to
 * requestSections, which enqueues one Flap update for cover stories plus the first few sections. A
 * TOCBuilderObserver attached to those sections reacts when loading ends, either opening the
 * launch screen or showing an error dialog. The static targetId, ready and activated flags are
 * shared across these steps and gate the one-time activation usage event.
 */
package flipboard.util;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.bytedance.applog.tracker.Tracker;

import flipboard.activities.FlipboardActivity;
import flipboard.activities.LaunchActivity;
import flipboard.app.FlipboardApplication;
import flipboard.cn.R;
import flipboard.gui.dialog.FLAlertDialog;
import flipboard.gui.dialog.FLAlertDialogFragment;
import flipboard.gui.dialog.FLDialogAdapter;
import flipboard.io.NetworkManager;
import flipboard.model.ConditionalSection;
import flipboard.model.ConfigFirstLaunch;
import flipboard.model.FeedItem;
import flipboard.model.FirstRunSection;
import flipboard.service.DialogHandler;
import flipboard.service.Flap;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.User;
import flipboard.toolbox.Observer;
import flipboard.toolbox.usage.UsageEvent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimerTask;

public class TOCBuilder {
    /**
     * Sent as the target of the activation event; set to null when a load reports an exception,
     * when the try-again dialog is shown, and by onFinished.
     */
    public static String targetId;
    /**
     * If true when the first load succeeds, the activation event and onFinished are skipped; every
     * success resets it to false.
     */
    public static boolean ready;
    /**
     * Limits the activation event to one per buildToc run; buildToc resets it to false at the
     * start.
     */
    public static boolean activated;
    /**
     * Tag of the dialog that is dismissed once the first load succeeds.
     */
    public static String dialogTag = "dialog_building_toc";

    /**
     * The order of the final list matters: it decides which sections are requested first and which
     * one shows the progress indicator. When called from beginFirstLaunch this runs on a
     * background thread.
     */
    public static void buildToc(final FlipboardActivity activity, ConfigFirstLaunch configFirstLaunch, Set<FirstRunSection> selectedSectionsSet, final TOCBuilderObserver observer) {
        FlipboardManager flipboardManager = FlipboardManager.instance;
        final User user = flipboardManager.getUser();
        activated = false;
        // Copies the picks into a list so defaults and conditional sections can be inserted at
        // fixed positions; the starting order follows the Set's iteration order.
        List<FirstRunSection> selectedSections = new ArrayList<>(selectedSectionsSet);
        List<FirstRunSection> defaultSections = null;
        // With orientation locked only DefaultSections are used; otherwise the topic picker
        // defaults are used, falling back to DefaultSections when the config has none.
        if (FlipboardApplication.instance.isOrientationLocked()) {
            defaultSections = configFirstLaunch.DefaultSections;
        } else {
            defaultSections = configFirstLaunch.TopicPickerDefaultSections;
            if (defaultSections == null) {
                defaultSections = configFirstLaunch.DefaultSections;
            }
        }
        // Service sections are inserted in order from index 2 and other defaults are appended. For
        // example, picks [A,B,C] with defaults [S1 service, D1, S2 service] become [A,B,S1,C],
        // then [A,B,S1,C,D1], then [A,B,S1,S2,C,D1].
        int secondaryInsertIndex = 2;
        for (FirstRunSection section: defaultSections) {
            if (flipboardManager.hasServiceId(section.remoteid)) {
                // Clamps the position so that a pick list with fewer than two items gets its
                // service sections appended instead of inserted past the end.
                int insertIndex = secondaryInsertIndex <= selectedSections.size() ? secondaryInsertIndex : selectedSections.size();
                selectedSections.add(insertIndex, section);
                secondaryInsertIndex++;
            } else {
                selectedSections.add(section);
            }
        }
        List<ConditionalSection> conditionalSections = flipboardManager.getConfigSetting().ConditionalFirstLaunchSections;
        if (conditionalSections != null) {
            // Conditions are ORed together. Null conditions always match; otherwise a match in the
            // device model, brand, default locale string or manufacturer list adds the section.
            // Entries are handled in config order, so an earlier insert shifts the positions of
            // later ones.
            for (ConditionalSection conditionalSection : conditionalSections) {
                boolean matchFound = false;
                ConditionalSection.Conditions c = conditionalSection.conditions;
                if (c == null) {
                    matchFound = true;
                }
                if (!matchFound && c.devices != null && Build.MODEL != null) {
                    matchFound = containsIgnoreCase(Build.MODEL, c.devices);
                }
                if (!matchFound && c.brands != null && Build.BRAND != null) {
                    matchFound = containsIgnoreCase(Build.BRAND, c.brands);
                }
                if (!matchFound && c.locales != null) {
                    matchFound = containsIgnoreCase(Locale.getDefault().toString(), c.locales);
                }
                if (!matchFound && c.manufacturers != null && Build.MANUFACTURER != null) {
                    matchFound = containsIgnoreCase(Build.MANUFACTURER, c.manufacturers);
                }
                if (matchFound) {
                    // An index from 0 to the current size inserts at that position; a negative or
                    // larger index appends instead.
                    if (conditionalSection.index >= 0 && conditionalSection.index <= selectedSections.size()) {
                        selectedSections.add(conditionalSection.index, conditionalSection.section);
                    } else {
                        selectedSections.add(conditionalSection.section);
                    }
                }
            }
        }

        List<Section> sections = new ArrayList<>();
        int i = 0;
        for (FirstRunSection selection : selectedSections) {
            // Only the last section added asks the User to show a progress indicator.
            boolean showProgressIndicator = i == selectedSections.size() - 1;
            // Service sections are added to the User as placeholders and are not collected, so
            // they never take part in the initial request.
            if (flipboardManager.hasServiceId(selection.remoteid)) {
                Section s = new Section(selection.remoteid, selection.title, selection.remoteid, null, false);
                s.setIsPlaceHolder(true);
                user.addSection(s, false, showProgressIndicator, "first_launch");
            } else {
                Section s = new Section(selection, selection.title);
                // Keeps the section that addSection returns, because that is the instance the
                // request and the observer use.
                s = user.addSection(s, true, showProgressIndicator, "first_launch");
                sections.add(s);
            }
            i++;
        }
        requestSections(activity, sections, observer, false);
    }

    /**
     * Returns true when any non-null item equals target, ignoring case; a null target always gives
     * false.
     */
    public static boolean containsIgnoreCase(String target, Collection<String> items) {
        if (target != null) {
            for (String s : items) {
                if (s != null && target.equalsIgnoreCase(s)) return true;
            }
        }
        return false;
    }

    /**
     * Enqueues a single Flap update. Cover stories are always requested, followed by sections from
     * index 0: only the first when useOnlyFirstSection is set, otherwise up to three. For example,
     * five sections give sectionCount 2 and request indices 0, 1 and 2, while one section gives 0.
     * The full list is still passed to setCoverSections.
     */
    public static void requestSections(final FlipboardActivity activity, List<Section> sections, TOCBuilderObserver observer, boolean useOnlyFirstSection) {
        FlipboardManager flipboardManager = FlipboardManager.instance;
        final User user = flipboardManager.getUser();
        for (Section section : sections) {
            // Flags every section for update, including any beyond the first three that are not
            // added to the request.
            section.setDoesNeedUpdating(true);
        }
        final Flap.UpdateRequest request = flipboardManager.getFlap().createDefaultUpdateRequest(user);
        // The observer watches cover stories and each requested section, so its onChanged sees
        // when their loading ends.
        if (observer != null) {
            user.getCoverStoriesSection().addObserver(observer);
        }
        request.addSection(user.getCoverStoriesSection(), null);
        int sectionCount = useOnlyFirstSection ? 0 : Math.min(2, sections.size() - 1);
        for (int i = 0; i <= sectionCount; i++) {
            Section section = sections.get(i);
            request.addSection(section, null);
            if (observer != null) {
                section.addObserver(observer);
            }
        }
        user.saveLastRefresh();
        request.setCoverSections(sections);
        // The callback ignores its result and asks DialogHandler to show the maintenance dialog on
        // this activity.
        request.setCallback(new Callback<Object>() {
            @Override
            public void onResult(Object ignored) {
                DialogHandler.instance.showMaintenanceDialog(activity);
            }
        });
        request.enqueue();
    }

    /**
     * Starts first launch using FlipboardManager.selectedFirstRunSections as the user's picks.
     */
    public static void beginFirstLaunch(final FlipboardActivity activity) {
        // On success this observer also completes first launch, clears the rate flag, empties the
        // stored picks and removes the flip-it redirect preference.
        final TOCBuilderObserver tocBuilderObserver = new TOCBuilderObserver(activity) {
            @Override
            public void onFinished() {
                super.onFinished();
                FlipboardManager.instance.completeFirstLaunch();
                FlipboardManager.instance.pendingRateFlag = false;
                FlipboardManager.instance.selectedFirstRunSections.clear();
                FlipboardManager.instance.settingsPrefs.edit().remove("key_playstore_flipit_redirect").apply();
            }
        };
        // The checks run in order. Offline stops here, before any state changes. Missing config
        // while in maintenance shows the maintenance dialog instead. Only otherwise is the
        // progress dialog shown.
        if (!NetworkManager.instance.canUseNetwork()) {
            //弹出网络错误dialog，就不做任何其他操作了。
            final FLAlertDialogFragment fragment = new FLAlertDialogFragment();
            fragment.setTitleRes(R.string.first_launch_failed_title);
            fragment.setMessage(activity.getString(R.string.fl_account_login_failed_offline_message));
            fragment.setNeutralTextRes(R.string.ok_button);
            fragment.show(activity.getSupportFragmentManager(),"error");
            return;
        } else if (!FlipboardManager.instance.hasConfig() && FlipboardManager.instance.isInMaintenance()) {
            DialogHandler.instance.showMaintenanceDialog(activity);
            return;
        } else {
            activity.getProgressDialogHelper().setMessageRes(R.string.building_your_flipboard).show();
        }
        // Loads the first-launch config and builds the TOC; it must not run before config settings
        // exist, because buildToc reads them.
        final Runnable runnable =  new Runnable() {
            @Override
            public void run() {
                ConfigFirstLaunch config = FlipboardManager.instance.loadFirstLaunchConfig();
                buildToc(activity, config, FlipboardManager.instance.selectedFirstRunSections, tocBuilderObserver);
            }
        };
        // Marks the user as fresh before the build starts, even if the build later fails.
        FlipboardManager.instance.settingsPrefs.edit().putBoolean("fresh_user", true)
                .apply();

        if ((!FlipboardManager.instance.hasConfig())) {
            Log.main.info("No config settings: waiting until they come in before doing first run");
            // Polls every 500 ms after an initial 500 ms delay. The task cancels itself once
            // config arrives, then runs the build in the background, or once the observer is
            // cancelled; otherwise it keeps polling.
            FlipboardManager.instance.sharedTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (FlipboardManager.instance.hasConfig()) {
                        cancel();
                        FlipboardManager.instance.executeBackground("FirstRunActivity:tryBeginBuildingFlipboard:TimerTask:run", runnable);

                    } else if (tocBuilderObserver.cancelled) {
                        cancel();
                    }
                }
            }, 500, 500);
        } else {
            FlipboardManager.instance.executeBackground("FirstRunActivity:tryBeginBuildingFlipboard:configSettingsLoaded", runnable);

        }
    }

    /**
     * The first finished section that has items ends the flow with navigation to the launch
     * screen. Until then, each section that finishes empty either shows a governor alert or the
     * try-again dialog, or stays silent for a maintenance exception.
     */
    public static class TOCBuilderObserver implements Observer<Section, Section.Message, Object> {
        /**
         * Once set, finished sections no longer trigger dialogs or navigation; it also stops the
         * config poll in beginFirstLaunch.
         */
        public boolean cancelled;
        /**
         * Latched true when any finished section has items; after that, later completions are
         * ignored.
         */
        public boolean gotItems;
        /**
         * Holds the first exception reported by any observed section; later ones are dropped.
         */
        public Exception exception;
        public FlipboardActivity activity;

        public TOCBuilderObserver(FlipboardActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onChanged(final Section section, final Section.Message key, final Object value) {
            final FlipboardManager flipboardInstance = FlipboardManager.instance;
            switch (key) {
                case EXCEPTION:
                    if (exception == null) {
                        exception = (Exception) value;
                    }
                    break;
                case IN_PROGRESS: {
                    if ((Boolean) value) {
                        // Still loading, don't stop observing yet.
                        return;
                    }
                    // Loading has ended for this section, so the observer stops watching it
                    // whatever the outcome.
                    section.removeObserver(this);

                    if (!gotItems) {
                        gotItems = section.hasItems();
                        if (!cancelled) {
                            // Any recorded exception clears the target id before the specific
                            // handling below.
                            if (exception != null) {
                                clearTargetId();
                            }
                            // A governor exception shows its alert only when the item's action is
                            // "alert" and it has a message; other governor exceptions show
                            // nothing. The More button opens help with the item's alert link.
                            if (exception instanceof Flap.GovernorException) {
                                final FeedItem feedItem = ((Flap.GovernorException) exception).governorItem;
                                if (feedItem != null && feedItem.action != null && feedItem.action.equals("alert") && feedItem.alertMessage != null) {
                                    flipboardInstance.runOnMainThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            final FLAlertDialogFragment fragment = new FLAlertDialogFragment();
                                            fragment.setTitleRes(R.string.first_launch_failed_title);
                                            fragment.setMessage(feedItem.alertMessage);
                                            fragment.setPositiveTextRes(R.string.ok_button);
                                            fragment.setNeutralTextRes(R.string.more_button);
                                            fragment.setResponse(new FLDialogAdapter() {
                                                @Override
                                                public void onNeutralClicked(DialogFragment dialogFragment) {
                                                    super.onNeutralClicked(dialogFragment);
                                                    HelpshiftHelper.showHelp(activity, feedItem.alertLink);
                                                }
                                            });
                                            fragment.show(activity.getSupportFragmentManager(),"governor");
                                        }
                                    });
                                }
                            } else if (gotItems) {
                                // On success: dismiss the building dialog, complete first launch,
                                // start LaunchActivity in a fresh task (opening page index 1 when
                                // orientation is locked), then finish this activity.
                                flipboardInstance.runOnMainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        DialogHandler.instance.dismissDialogOnUIThread(activity, dialogTag);
                                        flipboardInstance.completeFirstLaunch();
                                        Intent intent = LaunchActivity.getLaunchIntent(activity);
                                        if (FlipboardApplication.instance.isOrientationLocked()) {
                                            intent.putExtra("extra_start_page_index", 1);
                                        }
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        activity.finish();
                                        activity.startActivity(intent);
                                        flipboardInstance.notifyTocSectionsCreated();

                                        // Sends the activation event, marked as a gift when a gift
                                        // offer exists, and calls onFinished, at most once per run
                                        // and only while ready is false.
                                        if (!ready && !activated) {
                                            activated = true;
                                            UsageEvent event = UsageEvent.create(UsageEvent.EventAction.activated, UsageEvent.EventCategory.firstlaunch);
                                            event.set(UsageEvent.CommonEventData.target_id, targetId);
                                            if (FlipboardManager.instance.hasGiftOffer()) {
                                                event.set(UsageEvent.CommonEventData.method, UsageEvent.MethodEventData.gift);
                                            }
                                            event.submit();

                                            onFinished();
                                        }
                                        ready = false;
                                    }
                                });
                            } else if (!(exception instanceof Flap.ServiceDownForMaintenanceException)) {
                                // A section finished empty without a governor or maintenance
                                // exception, including with no exception at all: show the
                                // try-again dialog with a help button and clear the target id.
                                flipboardInstance.runOnMainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        FLAlertDialog.Builder builder = new FLAlertDialog.Builder(activity)
                                                .setTitleRes(R.string.first_launch_failed_title)
                                                .setMessageRes(R.string.please_try_again_later).setPositiveButtonRes(R.string.ok_button, null);
                                        builder.setNeutralButtonRes(R.string.help_button, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(@NonNull DialogInterface dialog, int which) {
                                                Tracker.onClick(dialog,which);
                                                HelpshiftHelper.showHelp(activity, null);
                                            }
                                        });
                                activity.showAlertDialog(builder);
                                    }
                                });
                                clearTargetId();
                            }
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }

        /**
         * Both this method and onFinished set the shared targetId to null; onFinished is the hook
         * overridden in beginFirstLaunch and is called only after the activation event.
         */
        public void clearTargetId() {
            targetId = null;
        }

        public void onFinished() {
            targetId = null;
        }
    }
}
