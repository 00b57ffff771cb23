/*
 * Builds a settings screen for one service account from the public static fields of a per-account
 * settings class, found by name from the account id passed in the launching intent's extras.
 * onCreate fills the header from those extras, stores accountId and then calls populateSettings,
 * which must run after accountId is set because the class name, the label keys and the preference
 * writes all depend on it. Boolean fields become checkbox rows and enum fields become rows that
 * open a single-choice dialog. Each change is written both to the preferences Settings.getPrefsFor
 * returns for that class and to the static field itself, while labels come from a STRINGS map of
 * string resource ids declared on the same class.
 */
package flipboard.activities;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.bytedance.applog.tracker.Tracker;

import flipboard.app.FlipboardApplication;
import flipboard.cn.R;
import flipboard.gui.FLStaticTextView;
import flipboard.gui.FLTextIntf;
import flipboard.gui.actionbar.FLToolbar;
import flipboard.gui.dialog.FLAlertDialog;
import flipboard.gui.dialog.FLAlertDialogFragment;
import flipboard.gui.dialog.FLDialogAdapter;
import flipboard.service.FlipboardManager;
import flipboard.settings.Settings;
import flipboard.toolbox.Format;
import flipboard.util.Load;
import flipboard.util.Log;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * Shows the settings of a signed-in service account, built by reflection from the
 * matching class in flipboard.settings.
 */
@SuppressWarnings("unused")
public class ServiceSettingsActivity extends FlipboardActivity {
    /**
     * Set in onCreate from the account_id extra; it is the stem of the settings class name and the
     * prefix of every label key.
     */
    public String accountId;
    public SharedPreferences prefs;
    public ViewGroup itemContainer;
    /**
     * Resolved in populateSettings; getLabel reads its STRINGS field, so labels only resolve once
     * this class has loaded.
     */
    public Class settingsClass;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The base class may already have finished the activity during its own onCreate, in which
        // case no layout is built.
        if (isFinishing()) {
            return;
        }

        Bundle extras = getIntent().getExtras();
        // All account details come from the extras, so without them there is nothing to show and
        // the screen closes.
        if (extras == null) {
            finish();
            return;
        }
        setContentView(R.layout.service_settings);

        // With orientation locked, the window gets a fixed width from a dimension resource and
        // wraps its content in height.
        if (FlipboardApplication.instance.isOrientationLocked()) {
            getWindow().setLayout(getResources().getDimensionPixelSize(R.dimen.service_login_webview_width), ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        FLToolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitle(extras.getString("account_name"));

        ImageView iconImage = findViewById(R.id.service_settings_image);
        Load.with(this).circleCrop().load(extras.getString("account_image")).placeholder(R.drawable.avatar_default).into(iconImage);

        FLStaticTextView name = findViewById(R.id.service_settings_username);
        name.setText(extras.getString("account_username"));

        accountId = extras.getString("account_id");

        itemContainer = findViewById(R.id.service_settings_items);
        populateSettings();
    }

    /**
     * Asks for confirmation before logging out, with the service name from the config for
     * accountId filled into both the title and the message.
     */
    public void onSignOutClicked(View v) {
        String serviceName = FlipboardManager.instance.getConfigService(accountId).getName();

        FLAlertDialogFragment dialog = new FLAlertDialogFragment();
        dialog.setNegativeTextRes(R.string.cancel_button);
        dialog.setTitle(Format.format(getString(R.string.confirm_sign_out_title_format), serviceName));
        dialog.setPositiveTextRes(R.string.sign_out);
        dialog.setMessage(Format.format(getString(R.string.confirm_sign_out_msg_format), serviceName));
        dialog.setResponse(new FLDialogAdapter() {
            @Override
            public void onPositiveClicked(DialogFragment dialog) {
                // On confirm, the activity is finished first and then the service for accountId is
                // logged out.
                ServiceSettingsActivity.this.finish();
                FlipboardManager.instance.logoutService(accountId);
            }
        });
        dialog.show(getSupportFragmentManager(), "sign_out");
    }

    public final void populateSettings() {
        // The class name is the account id with its first letter upper-cased, so an id of abc
        // resolves to flipboard.settings.Abc. The id must be at least one character long, because
        // substring(0, 1) runs before the try block.
        String settingsClassName = Format.format("flipboard.settings.%s%s", accountId.substring(0, 1).toUpperCase(),
                accountId.substring(1));
        // Any failure, such as no class of that name or a field that cannot be read, is logged and
        // ends the loop; rows added before it stay on screen.
        try {
            settingsClass = Class.forName(settingsClassName);
            prefs = Settings.getPrefsFor(settingsClass);
            // getFields yields only public fields, and they are read and written with a null
            // receiver, which works only for static fields. A field that is neither boolean nor
            // enum still gets a row, showing just its label.
            for (final Field field : settingsClass.getFields()) {
                final String name = field.getName();
                final Class type = field.getType();
                // STRINGS holds the label map, not a setting, so it gets no row.
                if (name.equals("STRINGS")) {
                    continue;
                }

                View view = getLayoutInflater().inflate(R.layout.settings_click_row, null);
                FLTextIntf textView = view.findViewById(R.id.settings_click_row_text);
                final FLTextIntf textValueView = view.findViewById(R.id.settings_click_row_text_value);
                final CheckBox toggle = view.findViewById(R.id.settings_click_row_checkbox);
                // The row layout's image slot is not used on this screen.
                view.findViewById(R.id.settings_click_row_image).setVisibility(View.GONE);

                textView.setText(getLabel(field.getName()));
                if (type == Boolean.TYPE) {
                    toggle.setVisibility(View.VISIBLE);
                    toggle.setChecked(field.getBoolean(null));
                    toggle.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(@NonNull View v) {
                            Tracker.onClick(v);
                            // While touch tracking is on, the click is ignored and neither the
                            // preference nor the field is updated.
                            if (flipboardManager.isTouchTracking()) {
                                return;
                            }
                            // The preference is keyed by the field name; the static field is then
                            // set to the same value, so the stored and in-memory settings match
                            // the checkbox.
                            prefs.edit().putBoolean(name, toggle.isChecked()).apply();
                            setBooleanSetting(field, toggle.isChecked());
                        }
                    });
                } else if (type.isEnum()) {
                    textValueView.setText(getEnumLabel(type, field.get(null)));
                    textValueView.setVisibility(View.VISIBLE);

                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(@NonNull View v) {
                            Tracker.onClick(v);
                            FLAlertDialog.Builder dialog = new FLAlertDialog.Builder(ServiceSettingsActivity.this);
                            dialog.setMessage(getLabel(field.getName()));
                            // The current value is read again at click time rather than when the
                            // row was built, so a choice made earlier on this screen is the one
                            // preselected.
                            Object currentValue = getSettingValue(field);
                            final Object[] values = type.getEnumConstants();

                            int currentIndex = 0;
                            String[] choices = new String[values.length];
                            for (int i = 0; i < values.length; i++) {
                                // Constants are matched by identity. If none matches, as with the
                                // placeholder string getSettingValue returns on failure, the first
                                // choice stays preselected.
                                if (values[i] == currentValue) {
                                    currentIndex = i;
                                }
                                choices[i] = getEnumLabel(type, values[i]);
                            }

                            dialog.setSingleChoiceItems(choices, currentIndex, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(@NonNull DialogInterface dialog, int which) {
                                    Tracker.onClick(dialog, which);
                                    Object chosen = values[which];
                                    // The chosen constant is stored by its toString() under the
                                    // field name, then assigned to the static field, and the row's
                                    // value text is refreshed to its label.
                                    prefs.edit().putString(name, chosen.toString()).apply();
                                    setSettingValue(field, chosen);
                                    dismissAlertDialog(dialog);

                                    textValueView.setText(getEnumLabel(type, chosen));
                                }
                            });
                            showAlertDialog(dialog);
                        }
                    });
                }

                itemContainer.addView(view);
            }
        } catch (Exception e) {
            Log.main.logException(e);
        }
    }

    public String getEnumLabel(Class type, Object value) {
        String typeName = type.getName();
        // Keeps the type name after the last '.' or '$'. For a nested enum
        // flipboard.settings.Abc$Mode with value HIGH the key is Mode_HIGH, which getLabel then
        // prefixes with the account id.
        String enumLabel = Format.format("%s_%s", typeName.substring(Math.max(typeName.lastIndexOf('.'), typeName.lastIndexOf('$')) + 1), value);
        return getLabel(enumLabel);
    }

    public String getLabel(String k) {
        try {
            // The prefix is added before the lookup, so the fallback text also shows the prefixed
            // key, for example label: abc_Mode_HIGH.
            k = accountId + "_" + k;
            Field stringsField = settingsClass.getDeclaredField("STRINGS");
            Map<String, Integer> strings = (Map<String, Integer>) stringsField.get(null);
            // A key missing from the map gives a null id, which fails on unboxing and falls into
            // the catch; a settings class without STRINGS ends up there too.
            return getString(strings.get(k));
        } catch (Exception e) {
            Log.main.warning("Error looking up label for %s", k);
        }
        return "label: " + k;
    }

    public Object getSettingValue(Field field) {
        try {
            return field.get(null);
        } catch (Exception e) {
            Log.main.warning("Failed to get setting value for %s", field);
        }
        // On failure a placeholder string is returned instead of the field's value, and it matches
        // no enum constant.
        return "value: " + field.getName();
    }

    /**
     * Writes the static boolean; a failure is only logged, and the preference the caller already
     * wrote is left in place.
     */
    public void setBooleanSetting(Field field, boolean value) {
        try {
            field.setBoolean(null, value);
        } catch (Exception e) {
            Log.main.warning("Failed to set setting %s to %s", field, value);
        }
    }

    /**
     * Writes any static field with the given value; a failure is only logged, and the preference
     * the caller already wrote is left in place.
     */
    public void setSettingValue(Field field, Object value) {
        try {
            field.set(null, value);
        } catch (Exception e) {
            Log.main.warning("Failed to set setting %s to %s", field, value);
        }
    }

    @Override
    public String getPageName() {
        return "service_settings";
    }
}
