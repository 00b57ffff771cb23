/*
 * Debug screen that shows one of several levels, chosen by an int extra in the starting intent: a
 * top menu, a feed item as JSON, a section's items, all sections, or a section's text dump. Each
 * drill-down starts a new instance through open, passing the level, section id and item id as
 * extras, so every level is its own activity on the back stack. onCreate fills the shared title,
 * list and text views differently for each level and hides whichever of the list or text it does
 * not use.
 */
package flipboard.activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import flipboard.app.LayoutIds;
import flipboard.app.ViewIds;
import flipboard.gui.FLLabelTextView;
import flipboard.gui.FLTextView;
import flipboard.gui.actionbar.FLActionBar;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.json.JsonSerializationWrapper;

import java.util.ArrayList;
import java.util.List;

public class DebugMenuActivity extends FlipboardActivity {
	/**
	 * Read from the intent extras; either may be absent.
	 */
	String sectionId;
	String feedItemId;

	private FeedItem feedItem;
	private Section section;
	List<String> menuItems;

	private final String keySectionId = "sectionId";
	private final String keyFeedItemId = "feedItemId";
	private final String keyActivityType = "activityType";

	/**
	 * Level codes sent in the keyActivityType extra; a missing extra reads as 0, which falls to
	 * the top menu.
	 */
	private final int typeItem = 1;
	private final int typeSection = 2;
	private final int typeAllSections = 3;
	private final int typeSectionInfo=4;
	private int activityType;
	// Whether a long press on a list row may act; off on the screens that show only text.
	boolean longPressEnabled = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Returns at once if the base class has already decided to finish, before any views are
		// set up.
		if (isFinishing()) {
			return;
		}

		setContentView(LayoutIds.debug_menu);

		Intent intent = getIntent();
		activityType = intent.getIntExtra(keyActivityType, 0);
		sectionId = intent.getStringExtra(keySectionId);
		feedItemId = intent.getStringExtra(keyFeedItemId);

		final FLActionBar actionBar = (FLActionBar) findViewById(ViewIds.action_bar);
		actionBar.showUpButton(true, true);

		final FLLabelTextView title = (FLLabelTextView) findViewById(ViewIds.debug_title);
		final ListView list = (ListView) findViewById(ViewIds.debug_list);
		DebugMenuAdapter adapter = new DebugMenuAdapter(this);
		TextView tv = (TextView) findViewById(ViewIds.debug_text);

		if (activityType == typeItem) {
			list.setVisibility(View.GONE);

			longPressEnabled = false;

			// Finding the item needs both ids; if no item is found, the title reads "Item" and the
			// text is empty.
			feedItem = FlipboardManager.instance.getUser().getSection(sectionId).findItem(feedItemId);
			String itemInfo = null;
			if (feedItem != null) {
				if (feedItem.title != null && feedItem.title.length() != 0) {
					title.setText(feedItem.title);
				} else {
					title.setText("-No Title Given-");
				}
				// The item's contents are shown as its serialized JSON.
				itemInfo = JsonSerializationWrapper.toJsonString(feedItem);
			} else {
				title.setText("Item");
			}

			tv.setText(itemInfo == null ? "" : itemInfo);
		} else if (activityType == typeSection) {
			tv.setVisibility(View.GONE);

			section = FlipboardManager.instance.getUser().getSection(sectionId);
			List<FeedItem> data = section.getItems();

			if (section.getTitle() != null) {
				title.setText(section.getTitle());
			} else {
				title.setText("Section");
			}

			View view = getLayoutInflater().inflate(LayoutIds.debug_menu_header, null);
			view.setOnClickListener(new DumpHeaderClickListener(this));
			((FLTextView) view.findViewById(ViewIds.debug_header_text)).setText("Section dump info");
			list.addHeaderView(view);

			list.setAdapter(new FeedItemAdapter(this, data));
			list.setOnItemClickListener(new FeedItemClickListener(this));
		} else if (activityType == typeAllSections) {
			title.setText("All Sections");
			tv.setVisibility(View.GONE);

			// Rows appear in this list's order, which SectionAdapter keeps for the click listener.
			List<Section> sections = FlipboardManager.instance.getSections();
			list.setAdapter(new SectionAdapter(this, sections));
			list.setOnItemClickListener(new SectionClickListener(this));
		} else if (activityType == typeSectionInfo) {
			//section info
			section = FlipboardManager.instance.getUser().getSection(sectionId);

			list.setVisibility(View.GONE);
			longPressEnabled = false;

			title.setText(section.getTitle());
			// The dump is whatever the section's toString returns.
			tv.setText(section.toString());
		} else {
			title.setText("Debug Menu");
			tv.setVisibility(View.GONE);

			// This order defines what positions mean in DebugMenuClickListener.
			menuItems = new ArrayList<String>();

			menuItems.add("Item JSON");
			menuItems.add("Section");
			menuItems.add("All Sections");

			// DebugMenuAdapter reads menuItems from the activity every time it counts or fetches
			// rows.
			list.setAdapter(adapter);
			list.setOnItemClickListener(new DebugMenuClickListener(this));

		}
	}

	@Override
	protected final void useUserOrientation() {
		// Debug screens follow the user's rotation setting.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
	}

	/** Opens this menu again at another level, for the given section and item. */
	void open(int type, String sectionId, String itemId) {
		Intent intent = new Intent(this, DebugMenuActivity.class);
		intent.putExtra(keyActivityType, type);
		intent.putExtra(keySectionId, sectionId);
		intent.putExtra(keyFeedItemId, itemId);
		// Each call adds a new activity, so Back returns to the previous level.
		startActivity(intent);
	}

	/** The top-level entries in menuItems. */
	static class DebugMenuAdapter extends ArrayAdapter<String> {
		DebugMenuAdapter(DebugMenuActivity activity) {
			super(activity, android.R.layout.simple_list_item_1);
		}

		@Override
		public int getCount() {
			List<String> items = ((DebugMenuActivity) getContext()).menuItems;
			// A null menuItems counts as an empty list.
			return items == null ? 0 : items.size();
		}

		@Override
		public String getItem(int position) {
			return ((DebugMenuActivity) getContext()).menuItems.get(position);
		}
	}

	/** Rows of the top-level menu, in the order of menuItems: the item, its section, all sections. */
	static class DebugMenuClickListener implements AdapterView.OnItemClickListener {
		final DebugMenuActivity activity;

		DebugMenuClickListener(DebugMenuActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Any position past 1 opens all sections; the current ids are passed on unchanged.
			int type = position == 0 ? activity.typeItem : position == 1 ? activity.typeSection : activity.typeAllSections;
			activity.open(type, activity.sectionId, activity.feedItemId);
		}
	}

	/** The header of a section's item list opens the section's dump. */
	static class DumpHeaderClickListener implements View.OnClickListener {
		final DebugMenuActivity activity;

		DumpHeaderClickListener(DebugMenuActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.open(activity.typeSectionInfo, activity.sectionId, null);
		}
	}

	/** A section's items by title (the id when untitled). */
	static class FeedItemAdapter extends ArrayAdapter<String> {
		FeedItemAdapter(DebugMenuActivity activity, List<FeedItem> items) {
			super(activity, android.R.layout.simple_list_item_1);
			if (items != null) {
				for (FeedItem item : items) {
					// Untitled items are listed by id, and rows keep the order of the section's
					// item list.
					add(item.title != null && item.title.length() != 0 ? item.title : item.id);
				}
			}
		}
	}

	/** Position 0 is the dump header, so an item row is one past its index in the section's items. */
	static class FeedItemClickListener implements AdapterView.OnItemClickListener {
		final DebugMenuActivity activity;

		FeedItemClickListener(DebugMenuActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			List<FeedItem> items = activity.section.getItems();
			// This check also ignores the header at position 0, and any position beyond the
			// section's current items.
			if (position > 0 && items != null && position - 1 < items.size()) {
				activity.open(activity.typeItem, activity.sectionId, items.get(position - 1).id);
			}
		}
	}

	/** The user's sections by title; each row keeps its section for the click listener. */
	static class SectionAdapter extends ArrayAdapter<String> {
		final List<Section> sections;

		SectionAdapter(DebugMenuActivity activity, List<Section> sections) {
			super(activity, android.R.layout.simple_list_item_1);
			this.sections = sections;
			for (Section section : sections) {
				// Untitled sections appear by their section id.
				add(section.getTitle() != null ? section.getTitle() : section.getSectionId());
			}
		}
	}

	static class SectionClickListener implements AdapterView.OnItemClickListener {
		final DebugMenuActivity activity;

		SectionClickListener(DebugMenuActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// This list has no header, so a position indexes directly into the list the adapter
			// was built from.
			Section section = ((SectionAdapter) parent.getAdapter()).sections.get(position);
			// The section level is opened with the section's remote id, which that level then
			// looks up through the user.
			activity.open(activity.typeSection, section.getRemoteId(), null);
		}
	}
}
