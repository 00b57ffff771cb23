/*
 * Shows the content guide list through SwitchContentAdapter, which serves both as the list's
 * adapter and as its click handler. Every resume starts a "configure" usage event; the matching
 * pause adds the adapter's selection details and elapsed time, sends it, and saves the adapter's
 * changes unless the intent asked for the featured switcher.
 */
package flipboard.activities;

import android.os.Bundle;
import android.widget.ListView;

import flipboard.app.Ids;
import flipboard.app.Layouts;
import flipboard.app.Strings;
import flipboard.gui.FLLabelTextView;
import flipboard.gui.actionbar.FLActionBar;
import flipboard.io.UsageEvent;
import flipboard.util.Log;

public class SwitchContentGuideActivity extends FlipboardActivity {
    public static final Log USAGE_LOG = Log.forTag("usage");
    SwitchContentAdapter adapter;
    private UsageEvent usageEvent;
    boolean contentModified;
    /**
     * Starts true and is overwritten in onCreate; if the activity is already finishing there, it
     * stays true and onPause skips saveChanges, since no adapter was made.
     */
    boolean featuredSwitcher = true;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!isFinishing()) {
            // A missing extra means the normal switcher, whose changes are saved on pause.
            featuredSwitcher = this.getIntent().getBooleanExtra("featured_switcher", false);
            adapter = new SwitchContentAdapter(this);
            setContentView(Layouts.switch_content_guide);
            FLActionBar actionBar = (FLActionBar) findViewById(Ids.action_bar);
            actionBar.b(true, true);
            FLLabelTextView label = (FLLabelTextView) findViewById(Ids.content_guide_title);
            label.setText(getText(Strings.content_guide_title));
            ListView listView = (ListView) findViewById(Ids.content_guide_list);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(adapter);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A fresh event per resume, so each visible stretch is timed and sent on its own.
        usageEvent = new UsageEvent("configure");
        usageEvent.addAttribute("type", "contentGuide");
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (usageEvent != null) {
            if (adapter != null && adapter.selection != null) {
                usageEvent.addAttribute("name", adapter.selection.getName());
                usageEvent.addAttribute("locale", adapter.selection.info.locale);
                usageEvent.addAttribute("language", adapter.selection.info.language);
                // Reported as the inverse of the selection's unmodified flag.
                usageEvent.addAttribute("wasModified", !adapter.selection.info.unmodified);
            }
            // Time since the event's start, in milliseconds, set just before sending.
            usageEvent.durationMs = System.currentTimeMillis() - usageEvent.startTimeMs;
            usageEvent.send();
        }
        if (!featuredSwitcher) {
            adapter.saveChanges();
        }
    }
}
