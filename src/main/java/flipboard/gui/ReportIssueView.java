/*
 * Builds a scrolling form for filing a Jira issue. After inflation it binds its child views and
 * fills spinners for type, priority, area, reproducibility and locale. Each current choice lives
 * in a public selected field, and a listener overwrites that field when the user picks an item.
 * The selected fields start at fixed defaults and the locale starts at the device's configured
 * one, so callers can read them before any pick. The reporter box is prefilled with a known email
 * address, and its text is checked against Jira's user search. A loading indicator, a status
 * image, the text color and a dropdown of matching addresses show the outcome.
 */
package flipboard.gui;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.Spinner;

import butterknife.ButterKnife;

import com.jakewharton.rxbinding.widget.RxTextView;
import com.rengwuxian.materialedittext.MaterialAutoCompleteTextView;

import flipboard.cn.R;
import flipboard.service.FlipboardManager;
import flipboard.service.JiraClient;
import flipboard.toolbox.rx.ObserverAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

public final class ReportIssueView extends ScrollView {
    FLBusyView reporterLoading;
    ImageView reporterImage;
    public MaterialAutoCompleteTextView reporter;
    public Spinner typeSpinner;
    public Spinner prioritySpinner;
    public Spinner areaSpinner;
    public Spinner reproSpinner;
    public Spinner localeSpinner;
    public FLEditText summary;
    public FLEditText description;
    public ImageView attachment;

    public Types selectedType = Types.Bug;
    public Priority selectedPriority = Priority.Normal;
    public Area selectedArea = Area.AND;
    public Repro selectedRepro = Repro.DidNotTry;
    /**
     * Null until onFinishInflate picks the entry that matches the device locale, or the first
     * available locale when none matches.
     */
    public LocaleItem selectedLocale;
    public ArrayList<LocaleItem> localeItems;


    public ReportIssueView(Context context) {
        super(context);
    }

    public ReportIssueView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ReportIssueView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ReportIssueView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Binding must come first, because every spinner and text field used below stays null
        // until the generated binder assigns it.
        ButterKnife.bind(this);

        /* Type */
        EnumAdapter<Types> typeAdapter = new EnumAdapter<Types>(getContext(), Types.class);
        typeSpinner.setAdapter(typeAdapter);
        // The starting position is the constant's declaration index, not its value string. For
        // Priority.Normal the index is 3, while its value is "6".
        typeSpinner.setSelection(selectedType.ordinal());
        typeSpinner.setOnItemSelectedListener(new AdapterViewOnItemSelectedListenerAdapter() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedType = typeAdapter.getValue(position);
            }
        });

        /* Priority */
        final EnumAdapter<Priority> priorityAdapter = new EnumAdapter<Priority>(getContext(), Priority.class);
        prioritySpinner.setAdapter(priorityAdapter);
        prioritySpinner.setSelection(selectedPriority.ordinal());
        prioritySpinner.setOnItemSelectedListener(new AdapterViewOnItemSelectedListenerAdapter() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedPriority = priorityAdapter.getValue(position);
            }
        });

        /* Area */
        EnumAdapter<Area> areaAdapter = new EnumAdapter<Area>(getContext(), Area.class);
        areaSpinner.setAdapter(areaAdapter);
        areaSpinner.setSelection(selectedArea.ordinal());
        areaSpinner.setOnItemSelectedListener(new AdapterViewOnItemSelectedListenerAdapter() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedArea = areaAdapter.getValue(position);
            }
        });

        /* Locale */
        Locale messageLocale = getResources().getConfiguration().locale;
        localeItems = new ArrayList<LocaleItem>();
        int defaultLocale = 0;
        for (Locale locale : Locale.getAvailableLocales()) {
            localeItems.add(new LocaleItem(locale.getDisplayName(), locale.toString()));
            // Each match by display name moves defaultLocale to the index just added, so the last
            // match wins. With no match it stays 0, the first available locale.
            defaultLocale = messageLocale.getDisplayName().equals(locale.getDisplayName()) ? localeItems.size() - 1 : defaultLocale;
        }
        final ArrayAdapter<LocaleItem> localeAdapter = new ArrayAdapter<LocaleItem>(getContext(), android.R.layout.simple_spinner_item, localeItems);
        localeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Assigned directly as well as through setSelection, so selectedLocale is filled without
        // depending on the selection callback.
        selectedLocale = localeAdapter.getItem(defaultLocale);
        localeSpinner.setAdapter(localeAdapter);
        localeSpinner.setSelection(defaultLocale);
        localeSpinner.setOnItemSelectedListener(new AdapterViewOnItemSelectedListenerAdapter() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedLocale = localeAdapter.getItem(position);
            }
        });

        /* Repro */
        EnumAdapter<Repro> reproAdapter = new EnumAdapter<Repro>(getContext(), Repro.class);
        reproSpinner .setAdapter(reproAdapter);
        reproSpinner.setSelection(selectedRepro.ordinal());
        reproSpinner.setOnItemSelectedListener(new AdapterViewOnItemSelectedListenerAdapter() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedRepro = reproAdapter.getValue(position);
            }
        });

        /* Email address (autocomplete, check with Jira if reporter is valid) */
        List<String> usernames = FlipboardManager.instance.accounts.getEmailAddresses();
        // A null list from the accounts falls back to addresses saved in shared preferences, with
        // an empty TreeSet as the default when the key is absent. Copying into an ArrayList keeps
        // the removal below from touching the stored set.
        if (usernames == null) {
            Set<String> usernameSet = FlipboardManager.instance.sharedPreferences.getStringSet("report_issue_previously_used_email_addresses", new TreeSet<String>());
            usernames = new ArrayList<String>(usernameSet);
        }
        // Prefills the reporter with the first address. An empty list leaves the field as it was
        // inflated.
        if (!usernames.isEmpty()) {
            reporter.setText(usernames.get(0));
        }
        usernames.removeAll(Collections.singleton(null));

        // Each text value passed along first resets the status display, then becomes a Jira user
        // search. The search result is handled on the Android main thread, where the views are
        // changed.
        RxTextView.a(reporter)
                .b(new Action1<CharSequence>() {
                    @Override
                    public void call(CharSequence o) {
                        reporterLoading.setVisibility(View.VISIBLE);
                        reporterImage.setVisibility(View.GONE);
                        reporter.setTextColor(getResources().getColor(R.color.black));
                    }
                })
                .a(500L, TimeUnit.MILLISECONDS)
                .d(new Func1<CharSequence, Observable<List<JiraClient.User>>>() {
                    @Override
                    public Observable<List<JiraClient.User>> call(CharSequence s) {
                        // A failed search is printed and turned into an empty list, so the handler
                        // below treats it as no matching user.
                        return JiraClient.getJira().findUser(s.toString()).onErrorReturn(new Func1<Throwable, List<JiraClient.User>>() {
                            @Override
                            public List<JiraClient.User> call(Throwable throwable) {
                                System.out.println("Got error searching Jira");
                                return Collections.emptyList();
                            }
                        });
                    }
                })
                .a(AndroidSchedulers.mainThread())
                .b(new Action1<List<JiraClient.User>>() {
                    @Override
                    public void call(List<JiraClient.User> users) {
                        // No user found: shows the vote-down image, turns the text red, empties
                        // any suggestion adapter and hides the dropdown.
                        if (users.isEmpty()) {
                            reporterImage.setImageResource(R.drawable.actionsheet_votedown);
                            reporterImage.setVisibility(View.VISIBLE);
                            reporterLoading.setVisibility(View.GONE);
                            reporter.setTextColor(getResources().getColor(R.color.red));
                            ArrayAdapter<String> adapter = (ArrayAdapter<String>) reporter.getAdapter();
                            if (adapter != null) {
                                adapter.clear();
                            }
                            reporter.dismissDropDown();
                        } else if (users.size() == 1 && users.get(0).emailAddress.equals(reporter.getText().toString())) {
                            reporterImage.setImageResource(R.drawable.vip_account);
                            reporterImage.setVisibility(View.VISIBLE);
                            reporterLoading.setVisibility(View.GONE);
                            reporter.dismissDropDown();
                        } else {
                            reporter.dismissDropDown();
                            List<String> emailAddresses = new ArrayList<String>(users.size());
                            for (JiraClient.User user : users) {
                                emailAddresses.add(user.emailAddress);
                            }
                            // Each result gets a fresh adapter over a copy of the addresses,
                            // replacing the old one, and the dropdown is reopened to show them.
                            ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_dropdown_item, new ArrayList<String>(emailAddresses));
                            adapter.notifyDataSetChanged();
                            reporter.setAdapter(adapter);
                            reporter.showDropDown();
                        }
                    }
                }).a(new ObserverAdapter<List<JiraClient.User>>());
    }


    /**
     * Type of the issue being created.
     */
    public enum Types {
        Bug("1"), Improvement("4");

        public String value;
        Types(String value) {
            this.value = value;
        }

        /**
         * Scans both constants by value string, so "4" gives Improvement. Any other string,
         * including null, throws IllegalArgumentException.
         */
        public static Types of(String value) {
            for (Types t : Types.values()) {
                if (t.value.equals(value)) {
                    return t;
                }
            }
            throw new IllegalArgumentException("Invalid value");
        }
    }

    public enum Priority {
        /**
         * Values do not follow declaration order. Normal is "6" but sits at ordinal 3, so ordinal
         * and value cannot stand in for each other.
         */
        Blocker("1"),

        Critical("2"),

        Major("3"),

        Normal("6"),

        Minor("4"),

        Trivial("5");

        public String value;
        Priority(String value) {
            this.value = value;
        }

        /**
         * Maps a value string back to its constant, so "6" gives Normal. An unknown or null string
         * throws IllegalArgumentException.
         */
        public static Priority of(String value) {
            for (Priority p : Priority.values()) {
                if (p.value.equals(value)) {
                    return p;
                }
            }
            throw new IllegalArgumentException("Invalid value");
        }
    }

    public enum Area {
        AND("Android"),
        HF("Home Feed Content"),
        AML("Article Markup (AML)"),
        FLM("Flipmag Templates (FLM)"),
        LOC("Localization (LOC)"),
        PLAT("Platform (PLAT)");

        String label;
        Area(String label) {
            this.label = label;
        }

        /**
         * Returns the label rather than the constant name, so LOC becomes "Localization (LOC)"
         * wherever it is turned into text.
         */
        @Override
        public String toString() {
            return label;
        }
    }

    /**
     * Pairs a locale's display name, which ArrayAdapter shows through toString, with its
     * Locale.toString code, such as en_US, that callers read from localeCode.
     */
    public static class LocaleItem {
        String displayName;
        public String localeCode;

        public LocaleItem(String displayName, String code) {
            this.displayName = displayName;
            this.localeCode = code;
        }

        @Override
        public String toString() {
            return displayName;
        }
    }

    public enum Repro {
        /**
         * Each constant carries a label for toString and a separate numeric value string that of
         * maps back from.
         */
        DidNotTry("I didn't try", "10920"),
        Always("Always", "10921"),
        Sometimes("Sometimes", "10922"),
        Rarely("Rarely", "10923");

        String label;
        public String value;

        private Repro(String label, String value) {
            this.label = label;
            this.value = value;
        }

        @Override
        public String toString() {
            return label;
        }

        /**
         * of("10921") returns Always. A label such as "Always" is not a value, so it throws.
         */
        public static Repro of(String value) {
            for (Repro r : Repro.values()) {
                if (r.value.equals(value)) {
                    return r;
                }
            }
            throw new IllegalArgumentException("Invalid value");
        }
    }
}
