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
import flipboard.io.UsageTracker;
import flipboard.json.JsonMap;
import flipboard.json.MagazineJsonParser;
import flipboard.model.FeedCategory;
import flipboard.model.Magazine;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class CreateMagazineFragment extends BaseFragment implements AdapterView.OnItemSelectedListener {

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
        this.feedService = FlipboardManager.instance;
    }

    /**
     Reports a created magazine to the usage tracker.
    */
    static void trackMagazineCreate(final Magazine magazine) {
        final JsonMap data = new JsonMap();
        // Drops a leading "auth/" (5 characters) from the id, e.g. "auth/abc" becomes "abc"; a
        // null id is reported as null.
        data.put("magazineId", magazine.remoteId != null && magazine.remoteId.startsWith("auth/") ? magazine.remoteId.substring(5) : magazine.remoteId);
        data.put("magazineName", magazine.title);
        data.put("magazinePrivacy", magazine.privacy);
        // A missing category is reported as an empty string, not null.
        data.put("magazineCategory", magazine.category == null ? "" : magazine.category);
        UsageTracker.submit("magazine-create", data);
    }

    /**
     Validates arguments to see if we're editing a magazine or not.
    */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle args = getArguments();
        if (args != null) {
            if (args.containsKey("edit_magazine_object")) {
                try {
                    // If parsing throws, editing stays false and the fragment opens as a
                    // new-magazine form; editSection is not looked up.
                    final MagazineJsonParser s = new MagazineJsonParser(args.getString("edit_magazine_object"));
                    magazineToEdit = s.readMagazine();
                    // editing is set only after the magazine and its section have both been read.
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
        // Inflated with no parent, so the layout params are built here instead of taken from the
        // layout file.
        final View v = inflater.inflate(LayoutIds.create_magazine, null);
        final FrameLayout.LayoutParams p;
        if (FlipboardApplication.instance.isTablet()) {
            final int width = getResources().getDimensionPixelSize(DimenIds.create_magazine_width);
            p = new FrameLayout.LayoutParams(width, FrameLayout.LayoutParams.WRAP_CONTENT);
        } else {
            p = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        }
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
        // The placeholder is always index 0, ahead of the configured categories; submit recognises
        // it by this id and sends no category.
        final FeedCategory f = new FeedCategory();
        categories.add(f);
        f.id = "no_category_selected";
        f.title = getActivity().getResources().getString(StringIds.no_category);
        // With no configured categories the list holds only the placeholder.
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
            if (magazineToEdit.privacyEditable) {
                // A magazine with no privacy value starts checked as public.
                privacyCheckBox.setChecked(magazineToEdit.privacy == null || magazineToEdit.privacy.equals("public"));
            } else {
                privacyRow.setVisibility(View.GONE);
            }
            // Searches only the configured categories, so the placeholder never matches; a null or
            // unknown category leaves selectedCategory null.
            selectedCategory = findCategory(magazineToEdit.category);
            if (selectedCategory != null) {
                categoryAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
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
        if (feedService.getConfig().magazineCategories == null) {
            return null;
        }
        for (final FeedCategory f : feedService.getConfig().magazineCategories) {
            // Uses the stored id as the receiver, so a null id passed in gives no match rather
            // than an exception.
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
        if (editing) {
            final EditMagazineCallback c = new EditMagazineCallback(this);
            // Edits are written into magazineToEdit itself before the update call starts.
            final Magazine m = magazineToEdit;
            m.title = String.valueOf(titleEdit.getText());
            m.description = String.valueOf(descriptionEdit.getText());
            m.privacy = privacyCheckBox.isChecked() ? "public" : "private";
            // No selection or the placeholder both clear the category.
            if (selectedCategory != null && !selectedCategory.id.equals("no_category_selected")) {
                m.category = selectedCategory.id;
            } else {
                m.category = null;
            }
            // The loading dialog is shown after the request starts, and its listener gets the same
            // callback object.
            feedService.getUser().updateMagazine(m, c);
            final flipboard.gui.dialog.LoadingDialog d = new flipboard.gui.dialog.LoadingDialog();
            d.setMessage(StringIds.editing_magazine);
            d.setListener(new EditConfirmListener(this, c));
            d.show(getFragmentManager(), "editing_magazine");
        } else {
            final String title = String.valueOf(titleEdit.getText());
            final CreateMagazineCallback c = new CreateMagazineCallback(this);
            final String status = privacyCheckBox.isChecked() ? "public" : "private";
            final String category = selectedCategory != null && !selectedCategory.id.equals("no_category_selected") ?
                    selectedCategory.id : null;
            // The description is read at submit time; the title and status are read just above.
            feedService.createMagazine(feedService.getUser(), title, String.valueOf(descriptionEdit.getText()), status, category, c);
            final flipboard.gui.dialog.LoadingDialog d = new flipboard.gui.dialog.LoadingDialog();
            d.setMessage(StringIds.creating_magazine);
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
        // The spinner reports its initial position once after the adapter is set; skipping that
        // call keeps an edited magazine's category from being replaced by the placeholder at index
        // 0.
        if (spinnerReady) {
            selectedCategory = categoryAdapter.getItem(position);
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
            final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            final View customTitle = LayoutInflater.from(getContext()).inflate(LayoutIds.category_dialog_title, null);
            builder.setCustomTitle(customTitle);
            final ListAdapter listAdapter = new PopupChoiceAdapter(this, getAdapter());
            // The dialog starts with the spinner's current position checked, and the spinner
            // itself receives the tap through onClick.
            builder.setSingleChoiceItems(listAdapter, getSelectedItemPosition(), this);
            builder.show();
            return false;
        }

        @Override
        public void onClick(final DialogInterface dialog, final int which) {
            // which is the tapped row; the dialog is dismissed right after the selection is
            // applied.
            setSelection(which);
            dialog.dismiss();
        }
    }
}
