/*
 * Hosts the edit-magazine screen: the activity reads the magazine JSON and section id from its
 * intent, passes them to a preference fragment, and forwards its save button to that fragment. The
 * fragment decodes the magazine, fills the title, description and switch preferences from it, and
 * removes entries based on build type, magazine visibility and contributors. Taps on preferences
 * open edit, delete, share or cover-reset actions. Edits only change preference summaries until
 * saveMagazine copies them back into the magazine and sends it to the server. On success the
 * user's magazine is replaced and the activity finishes; on failure an error is shown and the
 * screen stays open.
 */
package flipboard.activities;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import butterknife.ButterKnife;

import com.rengwuxian.materialedittext.MaterialEditText;
import com.rengwuxian.materialedittext.validation.METValidator;

import flipboard.app.FeatureToggle;
import flipboard.cn.R;
import flipboard.gui.FLToast;
import flipboard.gui.actionbar.FLToolbar;
import flipboard.gui.dialog.EditTextDialogFragment;
import flipboard.gui.dialog.FLAlertDialogFragment;
import flipboard.gui.dialog.FLDialogAdapter;
import flipboard.gui.dialog.FLProgressDialogFragment;
import flipboard.gui.settings.FLSwitchPreference;
import flipboard.json.JsonSerializationWrapper;
import flipboard.model.Magazine;
import flipboard.service.Flap;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.toolbox.AndroidUtil;
import flipboard.toolbox.Format;
import flipboard.toolbox.JavaUtil;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.usage.FlipboardUsageManager;
import flipboard.util.ActivityUtil;
import flipboard.util.share.ShareHelper;

import java.util.Map;

public class MagazinePreferencesActivity extends FlipboardActivity {
    /**
     * Both views are filled by the generated binder inside ButterKnife.bind, so they are usable
     * only after onCreate has bound them.
     */
    public FLToolbar toolbar;
    public Button saveButton;

    /**
     * Set in onCreate, either to a new fragment or to the one restored by the framework;
     * onSaveClick depends on it not being null.
     */
    public MagazinePreferencesFragment magazineFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_container_with_toolbar_inverted);
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        toolbar.setTitle(R.string.edit_magazine_title);
        saveButton.setVisibility(View.VISIBLE);

        final Intent intent = getIntent();
        // Either extra may be absent. A null JSON leaves its key out of the fragment arguments,
        // and the fragment then takes its missing-magazine path.
        final String json = intent.getStringExtra("edit_magazine_object");
        final String magazineSectionId = intent.getStringExtra("edit_magazine_sectionid");

        // The fragment is only created on a first launch. After recreation the framework restores
        // it, so magazineFragment is looked up from the fragment manager instead.
        if (savedInstanceState == null) {
            magazineFragment = MagazinePreferencesFragment.newInstance(json, magazineSectionId);
            getFragmentManager().beginTransaction().replace(R.id.fragment_container, magazineFragment)
                    .addToBackStack(null).commit();
        } else {
            magazineFragment = (MagazinePreferencesFragment) getFragmentManager().findFragmentById(R.id.fragment_container);
        }
        // Logged on every creation, including recreation after a configuration change, with the
        // section id taken from the intent.
        UsageEvent.create(UsageEvent.EventAction.enter, UsageEvent.EventCategory.general)
                .set(UsageEvent.CommonEventData.type, UsageEvent.CommonEventData.magazine_settings)
                .set(UsageEvent.CommonEventData.section_id, magazineSectionId).submit();
    }

    public void onSaveClick() {
        // The result starts as canceled. Only deletion sets another code (1), so a successful save
        // finishes with this canceled result.
        setResult(RESULT_CANCELED);
        magazineFragment.saveMagazine();
    }

    @Override
    public String getPageName() {
        return "magazine_preferences";
    }

    public static class MagazinePreferencesFragment extends FLBasePreferenceFragment {
        /**
         * activity and section are assigned in onCreate only when the magazine JSON is present;
         * every handler below assumes that branch has run.
         */
        public final FlipboardManager flipboardManager = FlipboardManager.instance;
        public Magazine magazine;
        public Preference titlePreference;
        public Preference descriptionPreference;
        public FLSwitchPreference discoverableSwitch;
        public FLSwitchPreference membersCanInviteSwitch;
        public FlipboardActivity activity;
        public Section section;

        /**
         * The section id is always stored, even when null, but the JSON key is added only when
         * there is JSON. onCreate uses the presence of that key to decide between building the
         * screen and finishing.
         */
        public static MagazinePreferencesFragment newInstance(String magazineJson, String magazineSectionId) {
            Bundle args = new Bundle(2);
            if (magazineJson != null) {
                args.putString("edit_magazine_object", magazineJson);
            }
            args.putString("edit_magazine_sectionid", magazineSectionId);
            MagazinePreferencesFragment fragment = new MagazinePreferencesFragment();
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            Bundle args = getArguments();
            if (args != null && args.containsKey("edit_magazine_object")) {
                String magazineJson = args.getString("edit_magazine_object");
                // This decoded object is the one that saveMagazine later changes and sends, and
                // that the user later stores through replaceMagazine.
                magazine = JsonSerializationWrapper.readFromString(magazineJson, Magazine.class);
                String magazineSectionId = args.getString("edit_magazine_sectionid");
                // The section provides the contributors used for pruning below and is the target
                // of the manage, share and cover actions.
                section = flipboardManager.getUser().getSectionById(magazineSectionId);
                activity = (FlipboardActivity) getActivity();

                // The preferences must be inflated before any of the findPreference calls below
                // can find their keys.
                addPreferencesFromResource(R.xml.prefs_magazine);

                titlePreference = findPreference("pref_key_mag_title");
                titlePreference.setSummary(magazine.title);
                descriptionPreference = findPreference("pref_key_mag_description");
                descriptionPreference.setSummary(magazine.description);

                discoverableSwitch = (FLSwitchPreference) findPreference("pref_key_mag_discoverable");
                if (FlipboardManager.instance.getUser().privateProfile) {
                    // If user’s profile is not public, then the magazine is hidden and we
                    // are not allowed to stop that as long as the user profile is not public.
                    discoverableSwitch.setSummary(R.string.magazine_private_profile_msg);
                    discoverableSwitch.setSummaryOn(null);
                    discoverableSwitch.setSummaryOff(null);
                    // Forced off and disabled, so saveMagazine sends the magazine as private for
                    // as long as the profile stays private.
                    discoverableSwitch.setChecked(false);
                    discoverableSwitch.setEnabled(false);
                } else {
                    // Otherwise the switch mirrors the current visibility, so saving with the
                    // switch untouched sends the same public or private state back.
                    discoverableSwitch.setChecked(magazine.isMagazineVisible());
                }

                // Outside overseas builds the whole general category is removed; the switch
                // still holds the magazine's value, which saveMagazine sends back.
                membersCanInviteSwitch = (FLSwitchPreference) findPreference("pref_key_members_can_invite");
                membersCanInviteSwitch.setChecked(magazine.magazineContributorsCanInviteOthers);
                if (!FeatureToggle.isOverseasBuild()) {
                    PreferenceScreen root = getPreferenceScreen();
                    Preference general = findPreference("pref_cat_key_general");
                    root.removePreference(general);
                } else {
                    // Inviting others is only offered for public magazines; for any other
                    // visibility the switch is taken out of the screen.
                    if (magazine.magazineVisibility != Section.MagazineVisibility.publicMagazine) {
                        PreferenceCategory cat = (PreferenceCategory) findPreference("pref_cat_key_general");
                        cat.removePreference(findPreference("pref_key_members_can_invite"));
                    }
                    // Manage members is offered only when the section has at least one
                    // contributor; the click handler checks the same condition again.
                    if (section.contributors == null || section.contributors.isEmpty()) {
                        PreferenceCategory cat = (PreferenceCategory) findPreference("pref_cat_key_general");
                        cat.removePreference(findPreference("pref_key_manage_members"));
                    }
                }
            } else {
                // When trackRunnables is set, the missing JSON throws at once. Otherwise it is
                // counted as an unwanted event and the activity finishes with the preference
                // fields left null.
                if (FlipboardManager.instance.trackRunnables) {
                    throw new IllegalArgumentException("Missing magazine object json!!");
                } else {
                    FlipboardUsageManager.submitPerformanceCount(UsageEvent.EventAction.unwanted, "missing_magazine_in_edit_magazine", 1);
                }
                getActivity().finish();
            }
        }

        public final void showDeleteDialog() {
            FLAlertDialogFragment deleteDialog = new FLAlertDialogFragment();
            deleteDialog.setTitle(activity.getString(R.string.delete_section_alert_title));
            // The magazine title is inserted into the localized delete-confirmation message
            // format.
            final String formattedMessage = Format.format(activity.getString(R.string.delete_section_alert_message_format), magazine.title);
            deleteDialog.setMessage(formattedMessage);
            deleteDialog.setPositiveTextRes(R.string.cancel_button);
            // The labels are swapped: the positive button is labelled 取消 and the negative one
            // 删除, so onNegativeClicked deletes.
            deleteDialog.setNegativeTextRes(R.string.delete_button);
            deleteDialog.setResponse(new FLDialogAdapter() {
                @Override
                public void onNegativeClicked(DialogFragment dialog) {
                    super.onNegativeClicked(dialog);
                    // The delete request is fired without waiting for a result. The activity
                    // finishes with code 1 only while it is still active, which differs from the
                    // RESULT_CANCELED set by onSaveClick.
                    ShareHelper.deleteMagazine(magazine.magazineTarget);
                    if (activity.isActive()) {
                        activity.setResult(1);
                        activity.finish();
                    }
                }
            });
            deleteDialog.show(activity.getSupportFragmentManager(), "delete_magazine_dialog");
        }

        public void saveMagazine() {
            // Sending request to the server. Notify user that process is taking place.
            final FLProgressDialogFragment progressDialog = new FLProgressDialogFragment();
            progressDialog.setMessageRes(R.string.editing_magazine_progress_text);
            progressDialog.setResponse(new FLDialogAdapter() {
                @Override
                public void onCancel(DialogFragment dialog) {
                    dialog.dismiss();
                }
            });
            // The progress dialog appears only if the request takes longer than 500 ms:
            // showProgress is posted with that delay at the end of this method and cancelled in
            // dismissProgress, so a fast reply never shows it.
            final Runnable showProgress = new Runnable() {
                @Override
                public void run() {
                    progressDialog.show(activity.getSupportFragmentManager(), "editing_magazine");
                }
            };
            Flap.TypedResultObserver<Map<String, Object>> editResultObserver = new Flap.TypedResultObserver<Map<String, Object>>() {
                void dismissProgress() {
                    FlipboardManager.instance.cancelMainCallback(showProgress);

                    // If showProgress has already run, the dialog is dismissed only while the
                    // activity is resumed; otherwise the dismiss step is skipped.
                    if (activity.resumed) {
                        progressDialog.dismiss();
                    }
                }

                @Override
                public void notifySuccess(Map<String, Object> result) {
                    FlipboardActivity.log.info("edit magazine success %s", result);
                    flipboardManager.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            // Runs on the main thread before the null check, so the user's stored
                            // magazine is updated even if the activity reference is gone.
                            flipboardManager.getUser().replaceMagazine(magazine);
                            if (activity != null) {
                                dismissProgress();
                                activity.getToaster().showSuccess(activity.getString(R.string.done_button));
                                activity.finish();
                            }
                        }
                    });
                }

                @Override
                public void notifyFailure(final String message) {
                    FlipboardActivity.log.info("edit magazine notifyFailure %s", message);
                    if (activity != null) {
                        flipboardManager.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissProgress();
                                activity.getToaster().showError(activity.getString(R.string.edit_magazine_error_message));
                            }
                        });
                    }
                }
            };

            // All good: update magazine object and send to server.
            magazine.title = titlePreference.getSummary().toString().trim();
            // Unlike the title, a null description summary becomes an empty string before
            // trimming; for example, "  Food  " is saved as "Food".
            magazine.description = JavaUtil.toNonNullString(descriptionPreference.getSummary()).trim();
            // Only two values come out of this step. A checked switch gives publicMagazine, and an
            // unchecked or forced-off switch gives privateMagazine, replacing any other visibility
            // the magazine had.
            magazine.magazineVisibility = discoverableSwitch.isChecked() ? Section.MagazineVisibility.publicMagazine : Section.MagazineVisibility.privateMagazine;
            // Sent even in builds where its preference was removed from the screen, because the
            // switch was still set from the magazine in onCreate.
            magazine.magazineContributorsCanInviteOthers = membersCanInviteSwitch.isChecked();
            flipboardManager.editMagazine(flipboardManager.getUser(), magazine, editResultObserver);
            FlipboardManager.instance.postToHandlerDelayed(showProgress, 500L);
        }

        /**
         * Shared by title and description editing. Pressing OK only sets the preference summary,
         * which saveMagazine reads later, so nothing reaches the server until save is pressed.
         */
        public final void showEditDialog(final EditTextDialogFragment editDialog, final Preference preference, int hintRes) {
            editDialog.setHintRes(hintRes);
            editDialog.setDialogCancelable(false);
            editDialog.setPositiveTextRes(R.string.ok_button);
            editDialog.setNegativeTextRes(R.string.cancel_button);
            editDialog.setResponse(new FLDialogAdapter() {
                @Override
                public void onPositiveClicked(DialogFragment dialog) {
                    // Only accept valid input; otherwise shake the field
                    final MaterialEditText et = editDialog.getEditText();
                    if (et != null) {
                        // Only the title dialog adds a validator, which rejects empty text or more
                        // than 140 characters. The description dialog is shown here without one.
                        if (et.validate()) {
                            preference.setSummary(editDialog.getEditText().getText().toString());
                            dialog.dismiss();
                        } else {
                            // Shakes the field 20 pixels right and left twice and brings it back
                            // to 0, leaving the dialog open so the text can be corrected.
                            ObjectAnimator.ofFloat(et, View.TRANSLATION_X, 0, 20, -20, 20, -20, 0).start();
                        }
                    }
                }

                @Override
                public void onNegativeClicked(DialogFragment dialog) {
                    dialog.dismiss();
                }

                @Override
                public void onDismiss(DialogFragment dialog) {
                    // Runs on every dismissal, whether from OK or Cancel, so the keyboard opened
                    // for editing is hidden.
                    AndroidUtil.hideSoftKeyboard(getActivity());
                }
            });
            editDialog.showDialog(activity, "edit_dialog");
        }

        @Override
        public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, @NonNull Preference preference) {
            // Returning true marks the click as handled here. The manage, share and default cases
            // return false even after they have acted.
            switch (preference.getKey()) {
                case "pref_key_mag_title": {
                    EditTextDialogFragment editDialog = new EditTextDialogFragment();
                    editDialog.setInputType(android.text.InputType.TYPE_TEXT_FLAG_CAP_WORDS |
                            android.text.InputType.TYPE_TEXT_FLAG_MULTI_LINE |
                            android.text.InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                    // The validator accepts up to 140 characters, matching this limit. An empty
                    // title is refused.
                    editDialog.setMaxCharacters(140);
                    editDialog.setSingleLine(true);
                    editDialog.setText(preference.getSummary());
                    editDialog.addValidator(new METValidator("") {
                        @Override
                        public boolean isValid(@NonNull CharSequence text, boolean isEmpty) {
                            // Example: an empty field or 141 characters fails the check, while
                            // "Travel", at 6 characters, passes.
                            return !isEmpty && text.length() <= 140;
                        }
                    });
                    showEditDialog(editDialog, preference, R.string.edit_magazine_title_placeholder);
                    return true;
                }

                case "pref_key_mag_description": {
                    EditTextDialogFragment editDialog = new EditTextDialogFragment();
                    editDialog.setInputType(android.text.InputType.TYPE_TEXT_FLAG_MULTI_LINE |
                            android.text.InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
                    // The description is limited to 8 visible lines but has no character limit or
                    // validator, so any text, including empty text, is accepted.
                    editDialog.setMaxLines(8);
                    editDialog.setText(preference.getSummary());
                    showEditDialog(editDialog, preference, R.string.edit_magazine_description_placeholder);
                    return true;
                }

                case "pref_key_members_delete":
                    showDeleteDialog();
                    return true;

                case "pref_key_manage_members":
                    // Opens the magazine's own section screen only when it has contributors;
                    // otherwise the tap does nothing.
                    if (section.contributors != null && !section.contributors.isEmpty()) {
                        ActivityUtil.INSTANCE.openSectionFragment(activity, section.getRemoteId(), "magazine_menu");
                    }
                    return false;

                case "pref_key_invite_people":
                    // The boolean argument is the only difference from the share-link case below,
                    // which passes false for the same section.
                    ShareHelper.shareMagazineInvite(activity, section, true, "magazine_menu");
                    return false;

                case "pref_key_reset_cover":
                    resetCover();
                    return true;

                case "pref_key_share_link":
                    ShareHelper.shareMagazineInvite(activity, section, false, "magazine_menu");
                    return false;

                default: return false;
            }
        }

        public final void resetCover() {
            // The cover is reset by adding a null item to the section. A failure is only logged,
            // and the user sees nothing.
            ShareHelper.addItemToMagazine(section, null, new Flap.TypedResultObserver<Map<String, Object>>() {
                @Override
                public void notifySuccess(Map<String, Object> map) {
                    ShareHelper.log.info("successfully reseted the cover - %s", map);
                    FLToast.showSuccessToast(activity, activity.getString(R.string.done_button));
                }

                @Override
                public void notifyFailure(String errorMessage) {
                    ShareHelper.log.info("reseting the magazine cover has failed %s", errorMessage);
                }
            });
        }
    }
}
