/*
 * A debug screen that walks the current user's sections and feed items and shows the JSON of one
 * item or section. Each screen is a new instance of this activity, started with sectionId,
 * feedItemId and displayType extras. onCreate reads these and builds one of four screens: a menu
 * of levels, a list of all sections, a list of one section's items, or a text view that loadJson
 * fills from a background task. A section with no loaded items gets an observer that fills the
 * list when the next update ends, and onDestroy removes it. The three list adapters share
 * GenericListAdapter, one row layout and ViewHolder.
 */
package flipboard.activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.ButterKnife;

import com.bytedance.applog.tracker.Tracker;

import flipboard.cn.R;
import flipboard.gui.FLMediaView;
import flipboard.gui.FLTextIntf;
import flipboard.gui.actionbar.FLToolbar;
import flipboard.model.FeedItem;
import flipboard.model.Image;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.toolbox.JavaUtil;
import flipboard.toolbox.Observer;
import flipboard.util.Load;

import java.util.ArrayList;
import java.util.List;

public class JsonExplorerActivity extends FlipboardActivity {

    public ListView listView;
    public TextView json;
    public ProgressBar loadingIndicator;
    public FLToolbar toolbar;
    /**
     * Both are resolved from the intent ids in onCreate; feedItem stays null when the section has
     * no item with feedItemId.
     */
    public FeedItem feedItem;
    public Section section;
    /**
     * Holds whichever list adapter was installed last, so onResume can redraw the all-sections
     * list.
     */
    public GenericListAdapter<?> listAdapter;
    public String sectionId;
    public String feedItemId;
    public DisplayType displayType;
    /**
     * Set only when the SECTION screen has to wait for a fetch; onDestroy uses it to detach from
     * the section.
     */
    public Observer<Section, Section.Message, Object> sectionObserver;

    public void setupOrientation() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
    }

    @Override
    public String getActivityName() {
        return "json_explorer";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isFinishing()) {
            return; // super.onCreate() may already have finished this activity
        }
        setContentView(R.layout.json_explorer_layout);
        // Binding must follow setContentView so the layout's views exist, and setSupportActionBar
        // needs the bound toolbar.
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);

        Intent intent = getIntent();
        sectionId = intent.getStringExtra("sectionId");
        feedItemId = intent.getStringExtra("feedItemId");
        // When no section is found for sectionId the activity finishes before displayType is read,
        // whatever screen was requested, so every branch below works with a non-null section.
        section = FlipboardManager.instance.getUser().getSectionById(sectionId);

        if (section == null) {
            finish();
            return;
        }

        feedItem = section.findItemById(feedItemId);

        // A missing extra falls back to TOP, the menu of levels.
        displayType = (DisplayType) intent.getSerializableExtra("displayType");
        if (displayType == null) {
            displayType = DisplayType.TOP;
        }

        switch (displayType) {
            case ITEM:
                if (feedItem != null) {
                    // A group item holds child items, so it is shown as a list of those children
                    // instead of as JSON.
                    if (feedItem.isGroup()) {
                        showItems(feedItem.items, feedItem.getTitle());
                        return;
                    }
                    // JSON mode hides the list, turns off swipe-back and shows the spinner until
                    // loadJson posts the text back.
                    listView.setVisibility(View.GONE);
                    setSwipeBackEnabled(false);
                    loadingIndicator.setVisibility(View.VISIBLE);
                    loadJson(feedItem);
                    if (feedItem.title != null && feedItem.title.length() != 0) {
                        toolbar.setTitle(feedItem.title);
                    } else {
                        toolbar.setTitle("~ No Title Found ~");
                    }
                } else {
                    // Reached when no item matched, as when the section header button passes a
                    // null feedItemId; the section's TOC section is serialized instead.
                    listView.setVisibility(View.GONE);
                    setSwipeBackEnabled(false);
                    loadingIndicator.setVisibility(View.VISIBLE);
                    loadJson(section.getTocSection());
                    toolbar.setTitle(section.getTitle());
                }
                break;

            case SECTION:
                // The header button opens an ITEM screen with only the section id, which lands in
                // the no-item branch above and shows the section's own JSON.
                Button button = new Button(this);
                button.setText("Section JSON");
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(@NonNull View v) {
                        Tracker.onClick(v);

                        startActivity(createIntent(DisplayType.ITEM, sectionId, null));
                    }
                });
                listView.addHeaderView(button);

                // With nothing loaded, the list is filled later: the observer waits for END_UPDATE
                // and posts to the main thread to hide the spinner and show the items. The
                // observer is registered before fetchNew(false) starts the update, so it is in
                // place for that update's messages.
                List<FeedItem> items = section.ensureItemsLoaded();
                if (items.size() == 0) {
                    loadingIndicator.setVisibility(View.VISIBLE);
                    sectionObserver = new Observer<Section, Section.Message, Object>() {
                        @Override
                        public void onChanged(Section section, Section.Message message, Object extra) {
                            if (message == Section.Message.END_UPDATE) {
                                // View changes are posted to the main thread rather than made
                                // inside the observer callback.
                                FlipboardManager.instance.postToMainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        loadingIndicator.setVisibility(View.GONE);
                                        showItems(JsonExplorerActivity.this.section.ensureItemsLoaded(), JsonExplorerActivity.this.section.getTitle());
                                    }
                                });
                            }
                        }
                    };
                    section.addObserver(sectionObserver);
                    section.fetchNew(false);
                    break;
                }
                showItems(items, section.getTitle());
                break;

            case ALL_SECTIONS: {
                toolbar.setTitle("JSON Explorer");
                // The adapter wraps the manager's section list, and onResume redraws it so the
                // per-row item counts are read again after returning from a section screen.
                List<Section> sections = FlipboardManager.instance.getSections();
                listAdapter = new SectionListAdapter(sections);
                listView.setAdapter((SectionListAdapter)listAdapter);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(@NonNull AdapterView<?> parent, @NonNull View view, int position, long id) {
                        Tracker.onItemClick(parent, view, position, id);
                        Intent intent = new Intent(JsonExplorerActivity.this, JsonExplorerActivity.class);
                        // A section row passes only sectionId and SECTION; feedItemId is left
                        // unset.
                        Section section = (Section) parent.getItemAtPosition(position);
                        intent.putExtra("sectionId", section.getSectionId());
                        intent.putExtra("displayType", DisplayType.SECTION);
                        startActivity(intent);
                    }
                });
            }
            break;

            default:
                if (feedItem == null && section == null) {
                    startActivity(createIntent(DisplayType.ALL_SECTIONS, null, null));
                    break;
                }
                toolbar.setTitle("JSON Explorer");
                // The menu lists only levels that have data: ITEM when an item matched, SECTION
                // when a section was found, and ALL_SECTIONS every time. For example, with a
                // section but no matching item the list is [SECTION, ALL_SECTIONS].
                List<DisplayType> types = new ArrayList<>();
                if (feedItem != null) {
                    types.add(DisplayType.ITEM);
                }
                if (section != null) {
                    types.add(DisplayType.SECTION);
                }
                types.add(DisplayType.ALL_SECTIONS);
                TopLevelAdapter topLevelAdapter = new TopLevelAdapter(types);
                listView.setAdapter(topLevelAdapter);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(@NonNull AdapterView<?> parent, @NonNull View view, int position, long id) {
                        Tracker.onItemClick(parent, view, position, id);
                        DisplayType displayType = topLevelAdapter.getItem(position);
                        // The chosen level reopens this activity with the same ids, so that screen
                        // resolves the same section and item.
                        startActivity(createIntent(displayType, sectionId, feedItemId));
                    }
                });
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // sectionObserver is non-null only when the SECTION screen waited for a fetch.
        if (sectionObserver != null && section != null) {
            section.removeObserver(sectionObserver);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // All-sections rows read each section's item count when drawn, so redrawing on return
        // shows sections loaded in the meantime.
        if (displayType == DisplayType.ALL_SECTIONS && listAdapter != null) {
            listAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Null ids and a null displayType are stored as null extras and read back as null; onCreate
     * then turns a null displayType into TOP.
     */
    public Intent createIntent(@Nullable DisplayType displayType, @Nullable String sectionId, @Nullable String feedItemId) {
        Intent intent = new Intent(JsonExplorerActivity.this, JsonExplorerActivity.class);
        intent.putExtra("sectionId", sectionId);
        intent.putExtra("feedItemId", feedItemId);
        intent.putExtra("displayType", displayType);
        return intent;
    }

    /**
     * Replaces the list's adapter and click listener; clicking an item opens an ITEM screen for
     * that item's id within the current sectionId.
     */
    public void showItems(List<FeedItem> items, final String sectionTitle) {
        toolbar.setTitle(sectionTitle);
        listAdapter = new FeedItemListAdapter(items);
        listView.setAdapter((FeedItemListAdapter) listAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull AdapterView<?> parent, @NonNull View view, int position, long id) {
                Tracker.onItemClick(parent, view, position, id);
                Intent intent = new Intent(JsonExplorerActivity.this, JsonExplorerActivity.class);
                FeedItem item = (FeedItem) parent.getItemAtPosition(position);
                intent.putExtra("sectionId", sectionId);
                intent.putExtra("feedItemId", item.id);
                intent.putExtra("displayType", DisplayType.ITEM);
                startActivity(intent);
            }
        });
    }

    /**
     * Serializes content on a background task named JsonExplorer, then on the main thread shows
     * the text, or a fallback message when toJson returns null, and hides the spinner. The views
     * are touched only in the posted runnable.
     */
    public final void loadJson(final Object content) {
        FlipboardManager.instance.runInBackground("JsonExplorer", new Runnable() {
            @Override
            public void run() {
                final String text = JavaUtil.toJson(content);
                FlipboardManager.instance.postToMainThread(new Runnable() {
                    @Override
                    public void run() {
                        json.setText(text == null ? "Could not load JSON" : text);
                        loadingIndicator.setVisibility(View.GONE);
                    }
                });
            }
        });
    }

    /**
     * Caches a row's three views in the row's tag so a recycled row skips findViewById; all three
     * adapters use the debug_item_row layout with this holder.
     */
    public static class ViewHolder {
        public FLMediaView image;
        public FLTextIntf title;
        public FLTextIntf subtext;
    }

    public class FeedItemListAdapter extends GenericListAdapter<FeedItem> {
        public FeedItemListAdapter(List<FeedItem> items) {
            super(items);
        }

        @Override
        public View getView(int position, View view, @NonNull ViewGroup parent) {
            ViewHolder holder;
            // A null view means there is no row to recycle, so a new one is inflated and tagged;
            // otherwise the stored holder is reused.
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.debug_item_row, null);
                holder = new ViewHolder();
                holder.image = (FLMediaView) view.findViewById(R.id.debug_item_row_image);
                holder.title = (FLTextIntf) view.findViewById(R.id.debug_item_row_title);
                holder.subtext = (FLTextIntf) view.findViewById(R.id.debug_item_row_subtext);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            FeedItem item = getItem(position);

            Load.with(JsonExplorerActivity.this).load(item.getImage()).into(holder.image);

            holder.title.setText(item.getTitle());

            // dateCreated is treated as seconds and scaled to milliseconds, so 1,700,000,000
            // becomes 1,700,000,000,000 ms.
            long time = item.dateCreated * 1000L;
            // Flags 0 and FORMAT_SHOW_TIME produce the date and time parts that are joined into
            // the subtext.
            String textDate = DateUtils.formatDateTime(JsonExplorerActivity.this, time, 0);
            String textTime = DateUtils.formatDateTime(JsonExplorerActivity.this, time, DateUtils.FORMAT_SHOW_TIME);
            holder.subtext.setText("created " + textDate + " at " + textTime);

            return view;
        }
    }

    /**
     * A base adapter over a list: a null list becomes empty so getCount returns 0 instead of
     * failing. Item ids are the positions, so they change when the list changes.
     */
    public static abstract class GenericListAdapter<E> extends BaseAdapter {
        public List<E> items;

        public GenericListAdapter(List<E> items) {
            this.items = items != null ? items : new ArrayList<E>();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public E getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return (long) position;
        }
    }

    /**
     * Chooses which screen onCreate builds; TOP is the fallback when the extra is missing.
     */
    public enum DisplayType {
        ITEM, SECTION, ALL_SECTIONS, TOP
    }

    public class SectionListAdapter extends GenericListAdapter<Section> {
        public SectionListAdapter(List<Section> items) {
            super(items);
        }

        @Override
        public View getView(int position, View view, @NonNull ViewGroup parent) {
            ViewHolder holder;
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.debug_item_row, null);
                holder = new ViewHolder();
                holder.image = (FLMediaView) view.findViewById(R.id.debug_item_row_image);
                holder.title = (FLTextIntf) view.findViewById(R.id.debug_item_row_title);
                holder.subtext = (FLTextIntf) view.findViewById(R.id.debug_item_row_subtext);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            Section section = getItem(position);
            // The section's TOC item image is preferred; without a TOC item the section's own
            // image is loaded.
            FeedItem feedItem = section.getTocItem();
            if (feedItem != null) {
                Load.with(JsonExplorerActivity.this).load(feedItem.getImage()).into(holder.image);
            } else {
                Load.with(JsonExplorerActivity.this).loadImage(section.getImage()).into(holder.image);
            }
            holder.title.setText(section.getTitle());
            // ensureItemsLoaded runs each time a row is drawn; a count of zero tells the user to
            // open the section, whose SECTION screen starts a fetch.
            int itemCount = section.ensureItemsLoaded().size();
            if (itemCount == 0) {
                holder.subtext.setText("Select to fetch new items");
            } else {
                holder.subtext.setText(itemCount + " items loaded");
            }

            return view;
        }
    }

    public class TopLevelAdapter extends GenericListAdapter<DisplayType> {
        public TopLevelAdapter(List<DisplayType> items) {
            super(items);
        }

        @Override
        public View getView(int position, View view, @NonNull ViewGroup parent) {
            ViewHolder holder;
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.debug_item_row, null);
                holder = new ViewHolder();
                holder.image = (FLMediaView) view.findViewById(R.id.debug_item_row_image);
                holder.title = (FLTextIntf) view.findViewById(R.id.debug_item_row_title);
                holder.subtext = (FLTextIntf) view.findViewById(R.id.debug_item_row_subtext);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            DisplayType displayType = getItem(position);
            // Rows use the activity's section and feedItem fields directly; onCreate puts ITEM and
            // SECTION in this list only when those fields are non-null.
            switch (displayType) {
                case ALL_SECTIONS: {
                    holder.title.setText("All Sections");
                    int num = FlipboardManager.instance.getSections().size();
                    holder.subtext.setText(num + " Sections");
                    holder.image.setImageResource(R.mipmap.fl_app_icon);
                }
                break;

                case SECTION: {
                    FeedItem feedItem = section.getTocItem();
                    if (feedItem != null) {
                        Image image = feedItem.getImage();
                        if (image != null && image.hasValidUrl()) {
                            // An image is loaded only when it has a valid URL; otherwise the row's
                            // image view is left as it was, even when recycled.
                            Load.with(JsonExplorerActivity.this).load(image).into(holder.image);
                        }
                    } else if (section.getImage() != null) {
                        Load.with(JsonExplorerActivity.this).loadImage(section.getImage()).into(holder.image);
                    }
                    holder.title.setText(section.getTitle());
                    holder.subtext.setText(section.ensureItemsLoaded().size() + " items loaded");
                }
                break;

                case ITEM: {
                    Image image = feedItem.getImage();
                    if (image != null && image.hasValidUrl()) {
                        Load.with(JsonExplorerActivity.this).load(image).into(holder.image);
                    }
                    holder.title.setText(feedItem.getTitle());

                    // Same seconds-to-milliseconds conversion and date and time formatting as the
                    // item list rows.
                    long time = feedItem.dateCreated * 1000L;
                    String textDate = DateUtils.formatDateTime(JsonExplorerActivity.this, time, 0);
                    String textTime = DateUtils.formatDateTime(JsonExplorerActivity.this, time, DateUtils.FORMAT_SHOW_TIME);
                    holder.subtext.setText("created " + textDate + " at " + textTime);
                }
                break;
            }

            return view;
        }
    }
}
