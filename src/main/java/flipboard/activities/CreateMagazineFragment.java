/*
 * Implements a form that creates a new magazine or edits an existing one, with a title, a
 * description, a public/private checkbox and a category spinner. onCreate picks the mode from the
 * fragment arguments, and onViewCreated wires the widgets and prefills them when editing. submit
 * sends either an update or a create request with a SaveCallback, then shows a progress dialog
 * under a fixed tag. The callback moves to the main thread, dismisses that dialog by tag, tells
 * the listener and finishes the activity. Cancelling the dialog sets the callback's flag so that a
 * late result is dropped. FLSpinner is a spinner that lists its choices in an alert dialog
 * instead.
 */
package flipboard.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.Spinner;

import flipboard.app.DimenIds;
import flipboard.app.FlipboardApplication;
import flipboard.app.LayoutIds;
import flipboard.app.StringIds;
import flipboard.app.ViewIds;
import flipboard.gui.FLButton;
import flipboard.gui.FLEditText;
import flipboard.gui.FLTextView;
import flipboard.gui.dialog.FLDialogAdapter;
import flipboard.gui.dialog.FLProgressDialogFragment;
import flipboard.json.JsonSerializationWrapper;
import flipboard.model.FeedCategory;
import flipboard.model.Magazine;
import flipboard.service.Flap;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.toolbox.JavaUtil;
import flipboard.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class CreateMagazineFragment extends FlipboardFragment implements AdapterView.OnItemSelectedListener {

    /**
     * Shares ShareActivity's logger; it is used here only for save failures.
     */
    public static final Log log = ShareActivity.log;
    /**
     Service used for the magazine calls.
    */
    final FlipboardManager feedService;
    /**
     Listener that handles magazine save events.
     Null after onDestroy.
    */
    CreateMagazineListener listener;
    /**
     * Enabled only while the title has non-blank text, as decided by the text watchers.
     */
    FLButton saveButton;
    /**
     Edit box for the magazine title.
    */
    FLEditText titleEdit;
    /**
     Edit box for the magazine description.
    */
    private FLEditText descriptionEdit;
    /**
     Checkbox for the magazine public/private status.
    */
    private CheckBox privacyCheckBox;
    /**
     Spinner for magazine category (drop-down list).
    */
    private Spinner categorySpinner;
    /**
     Adapter for the spinner category list.
     */
    private ArrayAdapter<FeedCategory> categoryAdapter;
    /**
     The row that contains the privacy setting.
     Hidden when the edited magazine's privacy can't be changed.
     */
    private View privacyRow;
    /**
     Currently selected category, or null.
    */
    FeedCategory selectedCategory;

    /**
     Set by the first selection callback, which is otherwise ignored.
     */
    private boolean spinnerReady;

    /**
     Flag this fragment is used to save changes to an existing magazine.
    */
    private boolean editing;
    /**
     The magazine to edit. maybe null.
    */
    Magazine magazineToEdit;
    Section editSection;

    {
        // An instance initializer runs as part of every constructor, including the no-argument one
        // the framework uses to recreate a fragment.
        this.feedService = FlipboardManager.instance;
    }

    /**
     Reports a created magazine to the usage tracker.
    */
    static void trackMagazineCreate(final Magazine magazine) {
        final UsageEvent data = UsageEvent.create(UsageEvent.EventAction.create, UsageEvent.EventCategory.general);
        // Strips the five-character "auth/" prefix, so "auth/abc" is sent as "abc"; ids without
        // the prefix, and null, are sent unchanged.
        data.set("magazineId", magazine.remoteid != null && magazine.remoteid.startsWith("auth/") ? magazine.remoteid.substring(5) : magazine.remoteid);
        data.set("magazineName", magazine.title);
        // A missing visibility is sent as null, while a missing category is sent as an empty
        // string.
        data.set("magazinePrivacy", magazine.magazineVisibility != null ? magazine.magazineVisibility.apiValue : null);
        data.set("magazineCategory", magazine.magazineCategory == null ? "" : magazine.magazineCategory);
        data.submit();
    }

    /**
     Validates arguments to see if we're editing a magazine or not.
    */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle args = getArguments();
        // With no arguments, or no edit_magazine_object key, the fragment stays in create mode.
        if (args != null) {
            if (args.containsKey("edit_magazine_object")) {
                try {
                    magazineToEdit = JsonSerializationWrapper.readFromString(args.getString("edit_magazine_object"), Magazine.class);
                    // A null parse is turned into an IOException so it takes the same path as a
                    // parse failure and leaves create mode in place.
                    if (magazineToEdit == null) {
                        throw new IOException("unreadable edit_magazine_object");
                    }
                    // editing is set last, so an IOException at any earlier step leaves it false.
                    editSection = feedService.getUser().getSection(args.getString("edit_magazine_sectionid"));
                    editing = true;
                } catch (final IOException ignore) {
                    final Log logger = Log.main;
                    editing = false;
                }
            }
        }
    }

    /**
     Returns the layout; fixed width on tablets, full width otherwise.
    */
    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // The view is inflated without a parent, so its layout params are built below instead of
        // being taken from the layout's root.
        final View v = inflater.inflate(LayoutIds.create_magazine, null);
        final FrameLayout.LayoutParams p;
        if (FlipboardApplication.instance.isTablet()) {
            final int width = getResources().getDimensionPixelSize(DimenIds.create_magazine_width);
            p = new FrameLayout.LayoutParams(width, FrameLayout.LayoutParams.WRAP_CONTENT);
        } else {
            p = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        }
        // In both cases the form is centred and its height wraps its content.
        p.gravity = Gravity.CENTER;
        v.setLayoutParams(p);
        //potentially change layout for "editing"
        if (editing) {
            final FLTextView tv = (FLTextView) v.findViewById(ViewIds.create_magazine_header);
            tv.setText(inflater.getContext().getResources().getString(StringIds.edit_magazine_header));
        }
        return v;
    }

    @Override
    public final void onViewCreated(final View v, final Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        titleEdit = (FLEditText) v.findViewById(ViewIds.magazine_title);
        descriptionEdit = (FLEditText) v.findViewById(ViewIds.magazine_description);
        privacyCheckBox = (CheckBox) v.findViewById(ViewIds.magazine_privacy);
        saveButton = (FLButton) v.findViewById(ViewIds.magazine_save);
        categorySpinner = (Spinner) v.findViewById(ViewIds.magazine_category);
        privacyRow = v.findViewById(ViewIds.magazine_privacy_row);

        //button clicks: cancel and submit
        final FLButton cancelButton = (FLButton) v.findViewById(ViewIds.magazine_cancel);
        //cancel
        cancelButton.setOnClickListener(new CancelClickListener(this));
        //save
        saveButton.setOnClickListener(new SaveClickListener(this));
        //title text change
        titleEdit.addTextChangedListener(new TitleTextWatcher(this));
        //desc text change
        descriptionEdit.addTextChangedListener(new DescriptionTextWatcher(this));
        //first entry stands for "no category"
        final List<FeedCategory> categories = new ArrayList<FeedCategory>();
        final FeedCategory f = new FeedCategory();
        categories.add(f);
        // The placeholder is a new object, so it never equals a config category; submit checks
        // this id to send no category.
        f.id = "no_category_selected";
        f.title = getActivity().getResources().getString(StringIds.no_category);
        // Config categories are optional; when there are none, the spinner offers only the
        // placeholder.
        if (feedService.getConfig().magazineCategories != null) {
            categories.addAll(feedService.getConfig().magazineCategories);
        }
        categoryAdapter = new CategoryAdapter(this, getActivity(), LayoutIds.category_item, ViewIds.category_item_text, categories);
        categoryAdapter.setDropDownViewResource(LayoutIds.category_dropdown_item);
        categorySpinner.setAdapter(categoryAdapter);
        categorySpinner.setOnItemSelectedListener(this);
        //handle editing of existing magazine
        if (editing) {
            saveButton.setText(getActivity().getResources().getString(StringIds.save_changes));
            titleEdit.setText(magazineToEdit.title);
            descriptionEdit.setText(magazineToEdit.description);
            // A default magazine keeps its privacy: the row is hidden and submit leaves its
            // visibility untouched.
            if (!magazineToEdit.magazineIsDefault) {
                // A missing visibility counts as public.
                privacyCheckBox.setChecked(magazineToEdit.magazineVisibility == null || magazineToEdit.magazineVisibility == Section.MagazineVisibility.publicMagazine);
            } else {
                privacyRow.setVisibility(View.GONE);
            }
            // A null or unknown category id gives null, which leaves the spinner on the
            // placeholder.
            selectedCategory = findCategory(magazineToEdit.magazineCategory);
            if (selectedCategory != null) {
                // getPosition finds the item by equality, and the list holds the same config
                // instances findCategory returns, so this selects the matching row.
                categorySpinner.setSelection(categoryAdapter.getPosition(selectedCategory));
                categoryAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // A save result that arrives later then finds no listener to call.
        listener = null;
    }

    public final void setListener(final CreateMagazineListener listener) {
        this.listener = listener;
    }

    /**
     Finds a category by id from the service's cached list.
     @param id the id to find
     @return the category obj with matching id or null
    */
    private FeedCategory findCategory(final String id) {
        // Only config categories are searched, so the placeholder is never returned.
        if (feedService.getConfig().magazineCategories == null) {
            return null;
        }
        for (final FeedCategory f : feedService.getConfig().magazineCategories) {
            if (f.id.equals(id)) {
                return f;
            }
        }
        return null;
    }

    /**
     Currently always returns false.
    */
    public final boolean isReady() {
        if (getView() == null) {
            return false;
        }
        return false;
    }

    /**
     Sends the data to the back-end to create a magazine or edit if relevant.
    */
    public final void submit() {
        // Edit mode changes magazineToEdit in place before sending it, so EditMagazineCallback
        // reports this same object afterwards.
        if (editing) {
            final EditMagazineCallback c = new EditMagazineCallback(this);
            final Magazine m = magazineToEdit;
            m.title = String.valueOf(titleEdit.getText());
            m.description = String.valueOf(descriptionEdit.getText());
            if (!m.magazineIsDefault) {
                m.magazineVisibility = privacyCheckBox.isChecked() ? Section.MagazineVisibility.publicMagazine : Section.MagazineVisibility.privateMagazine;
            }
            // No selection, or the placeholder, clears the magazine's category.
            if (selectedCategory != null && !selectedCategory.id.equals("no_category_selected")) {
                m.magazineCategory = selectedCategory.id;
            } else {
                m.magazineCategory = null;
            }
            // The request is sent before the dialog is shown; the dialog's tag is the one the
            // callback uses to dismiss it.
            feedService.getUser().updateMagazine(m, c);
            final FLProgressDialogFragment d = new FLProgressDialogFragment();
            d.setMessageRes(StringIds.editing_magazine);
            d.setListener(new EditConfirmListener(this, c));
            d.show(getFragmentManager(), "editing_magazine");
        } else {
            final String title = String.valueOf(titleEdit.getText());
            final CreateMagazineCallback c = new CreateMagazineCallback(this);
            // A new magazine's privacy always follows the checkbox, because there is no
            // default-magazine case here.
            final Section.MagazineVisibility status = privacyCheckBox.isChecked() ? Section.MagazineVisibility.publicMagazine : Section.MagazineVisibility.privateMagazine;
            final String category = selectedCategory != null && !selectedCategory.id.equals("no_category_selected") ?
                    selectedCategory.id : null;
            feedService.createMagazineSimple(feedService.getUser(), title, String.valueOf(descriptionEdit.getText()), status, category, c);
            final FLProgressDialogFragment d = new FLProgressDialogFragment();
            d.setMessageRes(StringIds.creating_magazine);
            d.setListener(new CreateConfirmListener(this, c));
            d.show(getFragmentManager(), "creating_magazine");
        }
    }

    @Override
    public final void onItemSelected(
        final AdapterView<?> parent,
        final View view,
        final int position,
        final long id
    ) {
        // Once the flag is armed, choosing the placeholder stores it, and submit treats that the
        // same as no category.
        if (spinnerReady) {
            selectedCategory = categoryAdapter.getItem(position);
            // Refreshing redraws the closed spinner, whose getView shows selectedCategory.
            categoryAdapter.notifyDataSetChanged();
        } else {
            spinnerReady = true;
        }
    }

    @Override
    public final void onNothingSelected(final AdapterView<?> parent) { }

    /**
     Spinner that shows its choices in a dialog with a custom title.
    */
    public static class FLSpinner extends Spinner {

        public FLSpinner(final Context context) {
            super(context);
        }

        public FLSpinner(final Context context, final AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        public boolean performClick() {
            // The dialog replaces the spinner's own popup, and this spinner is passed as the click
            // listener, so onClick below receives the choice.
            final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            final View customTitle = LayoutInflater.from(getContext()).inflate(LayoutIds.category_dialog_title, null);
            builder.setCustomTitle(customTitle);
            final ListAdapter listAdapter = new PopupChoiceAdapter(this, getAdapter());
            // The spinner's current position starts out checked in the dialog.
            builder.setSingleChoiceItems(listAdapter, getSelectedItemPosition(), this);
            builder.show();
            return false;
        }

        @Override
        public void onClick(final DialogInterface dialog, final int which) {
            // When the position changes, setSelection notifies the spinner's
            // OnItemSelectedListener just as a normal pick does.
            setSelection(which);
            dialog.dismiss();
        }
    }

    /** Told about a magazine once the server created or edited it. */
    public interface CreateMagazineListener {
        void onMagazineSaved(Magazine magazine);
    }

    /** Cancel leaves the screen without saving. */
    static final class CancelClickListener implements View.OnClickListener {
        final CreateMagazineFragment fragment;

        CancelClickListener(final CreateMagazineFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(final View v) {
            if (fragment.getActivity() != null) {
                fragment.getActivity().finish();
            }
        }
    }

    static final class SaveClickListener implements View.OnClickListener {
        final CreateMagazineFragment fragment;

        SaveClickListener(final CreateMagazineFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(final View v) {
            fragment.submit();
        }
    }

    /** Save is enabled only while the title holds more than blanks. */
    static class TitleTextWatcher implements android.text.TextWatcher {
        final CreateMagazineFragment fragment;

        TitleTextWatcher(final CreateMagazineFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) { }

        @Override
        public void onTextChanged(final CharSequence s, final int start, final int before, final int count) { }

        @Override
        public void afterTextChanged(final android.text.Editable s) {
            // Reads the title box rather than s, so the description watcher gets the same result:
            // a title of "  " disables save, while "a" enables it.
            fragment.saveButton.setEnabled(String.valueOf(fragment.titleEdit.getText()).trim().length() > 0);
        }
    }

    /**
     * Reuses the title check, so typing in the description re-evaluates save from the title alone.
     */
    static final class DescriptionTextWatcher extends TitleTextWatcher {
        DescriptionTextWatcher(final CreateMagazineFragment fragment) {
            super(fragment);
        }
    }

    /** Rows show category titles; the closed spinner shows the selected category, if any. */
    static final class CategoryAdapter extends ArrayAdapter<FeedCategory> {
        final CreateMagazineFragment fragment;
        final int textViewId;

        CategoryAdapter(final CreateMagazineFragment fragment, final Context context, final int layoutId, final int textViewId, final List<FeedCategory> categories) {
            super(context, layoutId, textViewId, categories);
            this.fragment = fragment;
            this.textViewId = textViewId;
        }

        @Override
        public View getView(final int position, final View convertView, final ViewGroup parent) {
            final View v = super.getView(position, convertView, parent);
            // Once a category is chosen, the closed spinner shows it whatever position is asked
            // for; before that, it falls back to the row's own item.
            final FeedCategory category = fragment.selectedCategory != null ? fragment.selectedCategory : getItem(position);
            ((android.widget.TextView) v.findViewById(textViewId)).setText(category.title);
            return v;
        }

        @Override
        public View getDropDownView(final int position, final View convertView, final ViewGroup parent) {
            final View v = super.getDropDownView(position, convertView, parent);
            ((android.widget.TextView) v.findViewById(textViewId)).setText(getItem(position).title);
            return v;
        }
    }

    /**
     Result of a create or edit request. Results that come after the loading dialog was cancelled
     are dropped; otherwise the dialog is closed, and the screen closes on success.
    */
    abstract static class SaveCallback implements Flap.TypedResultObserver<Map<String, Object>> {
        final CreateMagazineFragment fragment;
        final String dialogTag;
        /**
         * Set when the progress dialog is cancelled; both result paths check it before touching
         * the UI.
         */
        volatile boolean cancelled;

        SaveCallback(final CreateMagazineFragment fragment, final String dialogTag) {
            this.fragment = fragment;
            this.dialogTag = dialogTag;
        }

        /**
         * Returns the magazine to report to the listener, or null to skip the listener; the
         * activity finishes in either case.
         */
        abstract Magazine saved(Map<String, Object> result);

        @Override
        public void notifySuccess(final Map<String, Object> result) {
            // All fragment and view work is posted to the main thread, whichever thread delivers
            // the result.
            FlipboardManager.instance.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    final FlipboardActivity activity = (FlipboardActivity) fragment.getActivity();
                    // A fragment with no activity has nothing left to update, so the result is
                    // dropped.
                    if (cancelled || activity == null) {
                        return;
                    }
                    dismissDialog(activity);
                    final Magazine magazine = saved(result);
                    if (magazine != null && fragment.listener != null) {
                        fragment.listener.onMagazineSaved(magazine);
                    }
                    // The screen closes even when saved returned null.
                    activity.finish();
                }
            });
        }

        @Override
        public void notifyFailure(final String message) {
            // The warning is logged on the calling thread, before the UI work is posted.
            log.warning("saving magazine failed: %s", message);
            FlipboardManager.instance.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    final FlipboardActivity activity = (FlipboardActivity) fragment.getActivity();
                    if (cancelled || activity == null) {
                        return;
                    }
                    dismissDialog(activity);
                    // On failure the form stays open with its contents, so the user can submit
                    // again.
                    activity.getToast().showError(activity.getString(flipboard.cn.R.string.flip_error_generic));
                }
            });
        }

        final void dismissDialog(final FlipboardActivity activity) {
            final androidx.fragment.app.Fragment dialog = activity.getSupportFragmentManager().findFragmentByTag(dialogTag);
            // The instanceof test also covers a missing dialog, where the lookup returns null.
            if (dialog instanceof FLProgressDialogFragment) {
                ((FLProgressDialogFragment) dialog).dismiss();
            }
        }
    }

    static final class EditMagazineCallback extends SaveCallback {
        EditMagazineCallback(final CreateMagazineFragment fragment) {
            super(fragment, "editing_magazine");
        }

        @Override
        Magazine saved(final Map<String, Object> result) {
            // The object was already updated in submit, so it is reported as is.
            return fragment.magazineToEdit;
        }
    }

    /** The created magazine is added to the user, tracked, and its id handed back as the result. */
    static final class CreateMagazineCallback extends SaveCallback {
        CreateMagazineCallback(final CreateMagazineFragment fragment) {
            super(fragment, "creating_magazine");
        }

        @Override
        Magazine saved(final Map<String, Object> result) {
            final Map<String, Object> magazineMap = JavaUtil.getMap(result, "magazine");
            // The nested map is turned back into JSON and parsed into the model; if the "magazine"
            // key is missing, the result is null, which skips the add, the tracking and the
            // activity result.
            final Magazine magazine = magazineMap == null ? null : JsonSerializationWrapper.readFromString(JsonSerializationWrapper.toJsonString(magazineMap), Magazine.class);
            if (magazine != null) {
                fragment.feedService.getUser().addMagazine(magazine);
                trackMagazineCreate(magazine);
                // The result intent hands the new magazine's id back to the activity that started
                // this one.
                fragment.getActivity().setResult(android.app.Activity.RESULT_OK, new android.content.Intent().putExtra("extra_created_magazine_id", magazine.remoteid));
            }
            return magazine;
        }
    }

    /** Cancelling the loading dialog drops the pending result. */
    static class EditConfirmListener extends FLDialogAdapter {
        final SaveCallback callback;

        EditConfirmListener(final CreateMagazineFragment fragment, final SaveCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onCancel(final androidx.fragment.app.DialogFragment dialog) {
            // The request itself is not stopped; only its outcome is ignored.
            callback.cancelled = true;
        }
    }

    static final class CreateConfirmListener extends EditConfirmListener {
        CreateConfirmListener(final CreateMagazineFragment fragment, final SaveCallback callback) {
            super(fragment, callback);
        }
    }

    /** Lists the spinner's drop-down rows in the choice dialog. */
    static final class PopupChoiceAdapter extends android.widget.BaseAdapter {
        final Spinner spinner;
        final android.widget.SpinnerAdapter adapter;

        PopupChoiceAdapter(final Spinner spinner, final android.widget.SpinnerAdapter adapter) {
            this.spinner = spinner;
            this.adapter = adapter;
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(final int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(final int position) {
            return adapter.getItemId(position);
        }

        @Override
        public View getView(final int position, final View convertView, final ViewGroup parent) {
            // Each dialog row uses the spinner adapter's drop-down view, so it matches the
            // spinner's own drop-down list.
            return adapter.getDropDownView(position, convertView, parent);
        }
    }
}
