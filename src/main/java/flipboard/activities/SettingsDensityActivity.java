/*
 * Lists density (prominence) settings. There is one row for the user's global override and, when
 * the section named by the sid extra (or cover stories by default) has a table-of-contents entry,
 * one row for that section's own override. buildRows rebuilds the categories list from current
 * user state, and SettingsAdapter flattens the categories into list positions with each category's
 * header first. Tapping a row calls its onClick, which opens showProminenceDialog. A choice is
 * saved to the section or to the user, then the rows are rebuilt and the adapter notified so the
 * footers show the new value.
 */
package flipboard.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.bytedance.applog.tracker.Tracker;

import flipboard.app.FlipboardApplication;
import flipboard.cn.R;
import flipboard.gui.FLMediaView;
import flipboard.gui.FLStaticTextView;
import flipboard.gui.FLTextIntf;
import flipboard.gui.actionbar.FLToolbar;
import flipboard.gui.dialog.FLAlertDialogFragment;
import flipboard.gui.dialog.FLDialogAdapter;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.toolbox.AndroidUtil;
import flipboard.toolbox.Format;
import flipboard.util.Load;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SettingsDensityActivity extends FlipboardActivity implements AdapterView.OnItemClickListener {

    /**
     * Maps an override value to its label: the high and low values get their own labels, and any
     * other non-null value shows as auto. Null means no override; the global row passes true and
     * shows auto, while a section row passes false and shows same as everywhere.
     */
    public static String getProminenceLabel(String overrideType, boolean isAlreadyDefined) {
        String sameAsEverywhere = FlipboardApplication.instance.getResources().getString(R.string.prominence_override_same_as_everywhere);
        String high = FlipboardApplication.instance.getResources().getString(R.string.prominence_override_high_density);
        String low = FlipboardApplication.instance.getResources().getString(R.string.prominence_override_low_density);
        String auto = FlipboardApplication.instance.getResources().getString(R.string.prominence_override_auto_density);
        if (overrideType == null) {
            return isAlreadyDefined ? auto : sameAsEverywhere;
        } else {
            if (overrideType.equals(Section.PROMINENCE_HIGH_DENSITY)) {
                return high;
            } else if (overrideType.equals(Section.PROMINENCE_LOW_DENSITY)) {
                return low;
            } else {
                return auto;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only result code 10 makes the rows rebuild; any other result leaves the list unchanged.
        if (resultCode == 10) {
            buildRows();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (isFinishing()) {
            return;
        }

        setContentView(R.layout.settings_screen);
        FLToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getText(R.string.settings_vc_title));

        ListView list = findViewById(R.id.settings_listview);
        // Rows must be built before the adapter is created, since every adapter call reads
        // categories.
        prefs = getSharedPreferences("flipboard_settings", Context.MODE_PRIVATE);
        buildRows();
        adapter = new SettingsAdapter();
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(@NonNull AdapterView<?> parent, @NonNull View view, int position, long id) {
        Tracker.onItemClick(parent, view, position, id);
        RowItem item = adapter.getItem(position);

        // Header rows keep RowItem's empty onClick, so tapping them does nothing.
        item.onClick();
    }

    public ArrayList<Category> categories;
    public SharedPreferences prefs;

    /**
     * One list entry: either a category header or a setting row. A setting row can have a footer,
     * an optional checkbox bound to a boolean preference, and an optional image.
     */
    public static class RowItem {
        public boolean isHeader;
        public String title;
        public String footer;
        public String prefKey;
        public boolean hasCheckbox;
        public boolean defaultValue;

        //Header constructor.
        public RowItem(String title, boolean isHeader) {
            this.title = title;
            hasCheckbox = false;
            this.isHeader = isHeader;
        }

        //Setting row constructor. The checkbox is shown only when hasCheckbox is set.
        public RowItem(String title, String footer, String prefKey, boolean hasCheckbox, boolean defaultValue) {
            this.title = title;
            this.footer = footer;
            this.prefKey = prefKey;
            this.hasCheckbox = hasCheckbox;
            this.defaultValue = defaultValue;
        }

        // Row without footer or checkbox
        public RowItem(String title) {
            this(title, null, null, false, false);
        }

        /**
         * A null URL hides the row's image view.
         */
        public String imageUrl = null;

        public String getFooter() {
            return this.footer;
        }

        public String getTitle() {
            return this.title;
        }

        /**
         * Does nothing by default; rows that have an action override it.
         */
        public void onClick() {
        }
    }

    public static class Category {
        public ArrayList<RowItem> rows;

        /**
         * Every category starts with its header row, so the header always takes the first flat
         * position of its category.
         */
        public Category(String headerName) {
            rows = new ArrayList<>();
            rows.add(new RowItem(headerName, true));
        }
    }

    public void buildRows() {
        // Replaces the whole list, so a rebuild drops the old rows along with the override values
        // they captured.
        categories = new ArrayList<Category>();
        final Category displayCategory = new Category(getString(R.string.prominence_override_density_display));
        categories.add(displayCategory);

        // Override values are captured when the rows are built, and footers and dialogs read these
        // copies; that is why every change is followed by buildRows.
        final String globalOverride = FlipboardManager.instance.getUser().getUserState().state.data.prominenceOverrideType;
        RowItem everywhereRow = new RowItem(FlipboardApplication.instance.getResources().getString(R.string.prominence_override_density_global)) {
            @Override
            public String getFooter() {
                return getProminenceLabel(globalOverride, true);
            }

            @Override
            public void onClick() {
                showProminenceDialog(null, globalOverride);
            }
        };

        displayCategory.rows.add(everywhereRow);

        String extraSid = getIntent().getStringExtra("sid");
        // Without a sid extra the cover stories section is used. If the user has no such section,
        // or it has no table-of-contents entry, only the global row is shown.
        String sid = extraSid == null ? "auth/flipboard/coverstories" : extraSid;
        final Section section = FlipboardManager.instance.getUser().getSectionById(sid);
        if (section != null && section.getTocSection() != null) {
            final String localOverride = section.getTocSection().prominenceOverrideType;
            RowItem thisSectionRow = new RowItem(Format.format(FlipboardApplication.instance.getResources().getString(R.string.prominence_override_density_section), section.getTitle())) {
                @Override
                public String getFooter() {
                    return getProminenceLabel(localOverride, false);
                }

                @Override
                public void onClick() {
                    showProminenceDialog(section, localOverride);
                }
            };
            displayCategory.rows.add(thisSectionRow);
        }
    }

    public void showProminenceDialog(final Section section, String current) {

        FLAlertDialogFragment dialog = new FLAlertDialogFragment();
        String sameAsEverywhere = FlipboardApplication.instance.getResources().getString(R.string.prominence_override_same_as_everywhere);
        String high = FlipboardApplication.instance.getResources().getString(R.string.prominence_override_high_density);
        String low = FlipboardApplication.instance.getResources().getString(R.string.prominence_override_low_density);
        String auto = FlipboardApplication.instance.getResources().getString(R.string.prominence_override_auto_density);
        String[] options;
        final List<String> optionKeys;
        // For a section, null means no override and is offered first as same as everywhere. The
        // global list has no such option, and there the null key is labelled auto, matching the
        // global row's footer.
        if (section != null) {
            options = new String[]{sameAsEverywhere, auto, high, low};
            optionKeys = Arrays.asList(null, Section.PROMINENCE_SMART_DENSITY, Section.PROMINENCE_HIGH_DENSITY, Section.PROMINENCE_LOW_DENSITY);
        } else {
            options = new String[]{auto, high, low};
            optionKeys = Arrays.asList(null, Section.PROMINENCE_HIGH_DENSITY, Section.PROMINENCE_LOW_DENSITY);
        }
        // The preselected index is the current value's position in the key list. A section set to
        // high density gives 2, the same value globally gives 1, and null gives 0.
        final int index = optionKeys.indexOf(current);
        dialog.setItems(options, index);
        dialog.setTitle(FlipboardApplication.instance.getString(R.string.prominence_override_density_display));

        dialog.setResponse(new FLDialogAdapter() {
            @Override
            public void onItemClicked(DialogFragment dialog, int which) {
                super.onItemClicked(dialog, which);
                // Picking the option that is already selected saves nothing.
                if (which != index) {
                    String key = optionKeys.get(which);
                    if (section != null) {
                        // A section change is written to its table-of-contents entry, marked
                        // changed and saved; a global change goes through the user object.
                        section.getTocSection().prominenceOverrideType = key;
                        section.setChanged(true);
                        section.saveChanges();

                    } else {
                        FlipboardManager.instance.getUser().setProminenceOverrideType(key);
                    }
                }
                // Rows are rebuilt after every pick, so the footers show the stored value.
                buildRows();
                adapter.notifyDataSetChanged();
            }
        });
        dialog.showDialog(this, "display_options");
    }

    public SettingsAdapter adapter;

    public class SettingsAdapter extends BaseAdapter {
        @Override
        public RowItem getItem(int position) {
            RowItem item = null;
            boolean found = false;
            int totalIndex = position;
            for (int i = 0; i < categories.size() && !found; ++i) {
                Category cat = categories.get(i);
                if (cat.rows.size() > totalIndex) {
                    item = cat.rows.get(totalIndex);
                    found = true;
                } else {
                    totalIndex -= cat.rows.size();
                }
            }
            return item;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // Headers are type 0 and setting rows type 1, so the list hands getView only a
            // recycled view of the matching layout.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return getItem(position).isHeader ? 0 : 1;
        }

        @Override
        public int getCount() {
            int count = 0;
            for (Category cat : categories) {
                count += cat.rows.size();
            }
            return count;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return true;
        }

        @Override
        public View getView(final int position, View convertView, @NonNull ViewGroup parent) {
            final RowItem item = getItem(position);
            if (item.isHeader) {
                // A recycled header view is reused, and its title is reset below.
                if (convertView == null) {
                    convertView = getLayoutInflater().inflate(R.layout.settings_row_header, null);
                }
                FLStaticTextView t = convertView.findViewById(R.id.title);
                // If the layout lacks the title view, the view is returned without its text filled
                // in.
                if (t == null) {
                    return convertView;
                }
                t.setText(item.title.toUpperCase());
            } else {
                //Draw it as a row
                if (convertView == null) {
                    convertView = getLayoutInflater().inflate(R.layout.settings_click_row, null);
                }
                FLTextIntf text = convertView.findViewById(R.id.settings_click_row_text);

                if (text == null) {
                    return convertView;
                }
                text.setText(item.getTitle());

                FLTextIntf footer = convertView.findViewById(R.id.settings_click_row_footer);
                if (footer != null) {
                    // A null footer hides the footer view, so a recycled view does not keep
                    // another row's text.
                    String footerText = item.getFooter();
                    if (footerText != null) {
                        footer.setText(footerText);
                        footer.setVisibility(View.VISIBLE);
                    } else {
                        footer.setVisibility(View.GONE);
                    }
                }

                final CheckBox checkBox = convertView.findViewById(R.id.settings_click_row_checkbox);
                if (item.hasCheckbox) {
                    checkBox.setVisibility(View.VISIBLE);
                    // The checkbox shows the stored preference, or the row's default when nothing
                    // has been stored.
                    checkBox.setChecked(prefs.getBoolean(item.prefKey, item.defaultValue));
                    checkBox.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(@NonNull View v) {
                            Tracker.onClick(v);
                            // While touch tracking is on, the click is ignored and the preference
                            // keeps its old value.
                            if (flipboardManager.isTouchTracking()) {
                                return;
                            }
                            prefs.edit().putBoolean(item.prefKey, checkBox.isChecked()).apply();
                        }
                    });
                } else {
                    // The listener is cleared as well as the checkbox hidden, because a recycled
                    // view may still hold a listener that writes another row's preference key.
                    checkBox.setOnClickListener(null);
                    checkBox.setVisibility(View.INVISIBLE);
                }

                FLMediaView mediaView = convertView.findViewById(R.id.settings_click_row_image);
                // With an image URL, the image is loaded and scaled to fit the view; otherwise the
                // image view is hidden.
                if (item.imageUrl != null) {
                    mediaView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    Load.with(SettingsDensityActivity.this)
                            .load(item.imageUrl)
                            .into(mediaView);
                    AndroidUtil.setVisibility(mediaView, View.VISIBLE);

                } else {
                    AndroidUtil.setVisibility(mediaView, View.GONE);
                }

            }

            return convertView;
        }
    }

    @Override
    public String getPageName() {
        return "settings_density";
    }
}
