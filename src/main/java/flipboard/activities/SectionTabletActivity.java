/*
 * Hosts one SectionFragment on tablets and forwards to it the click handlers named in layouts,
 * plus menu, context-menu, key, activity-result and feed-update callbacks. onCreate adds the
 * fragment under the tag "section" on a fresh start and looks it up by that tag after recreation,
 * so the field is set before forwarding begins. Some handlers check the fragment for null and
 * others call it directly. When launched with the finish-others extra, onStart schedules
 * SubsectionsListener to close every other instance of this activity.
 */
package flipboard.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;

import flipboard.app.LayoutIds;
import flipboard.app.StringIds;
import flipboard.app.ViewIds;
import flipboard.model.FeedItem;
import flipboard.model.ItemLink;
import flipboard.gui.dialog.AlertDialogBuilder;
import flipboard.gui.dialog.FLDialogAdapter;
import flipboard.gui.actionbar.FLActionBar;
import flipboard.gui.section.SectionFragment;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.util.Log;
import flipboard.util.ActivityUtil;
import flipboard.util.Callback;
import flipboard.util.share.SocialHelper;

public class SectionTabletActivity extends FeedActivity {

	/**
	 * Set in onCreate, either newly created or found again by its tag; most handlers forward to
	 * it.
	 */
	private SectionFragment sectionFragment;

	/**
	 * Re-read from preferences on each resume, so a changed setting takes effect when the user
	 * returns.
	 */
	private boolean volumeButtonFlip;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Still calls the base onCreate, but with null state, and builds nothing when the activity
		// is finishing or being recreated.
		if (isFinishing() || recreating) {
			super.onCreate(null);
			return;
		}

		super.onCreate(savedInstanceState);

		// Hardware acceleration is requested for the window on every device not flagged as low
		// end.
		if (!FlipboardManager.isLowEndDevice) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		}

		setContentView(LayoutIds.section_tablet);

		// Only a fresh start adds the fragment, passing on the intent's extras. After recreation
		// the fragment manager restores it and it is found by the same tag, which avoids adding a
		// second copy.
		if (savedInstanceState == null) {
			sectionFragment = new SectionFragment();
			sectionFragment.setArguments(getIntent().getExtras());
			getSupportFragmentManager().beginTransaction().add(ViewIds.section_container, sectionFragment, "section").commit();
		} else {
			sectionFragment = (SectionFragment) getSupportFragmentManager().findFragmentByTag("section");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		volumeButtonFlip = flipboardManager.sharedPreferences.getBoolean("volume_button_flip", false);
	}

	@Override
	protected void onStart() {
		super.onStart();
		Bundle extras = getIntent().getExtras();
		// Requires the intent to carry extras. When the flag is set, the other section screens are
		// finished 300 ms later on the main thread.
		if (extras.getBoolean("should_finish_other_section_activites")) {
			FlipboardManager.instance.postToMainDelayed(300L, new SubsectionsListener(this));
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Keys go to the fragment first only when volume flipping is on; anything it does not
		// consume goes to the default dispatch.
		return (volumeButtonFlip && sectionFragment.handleVolumeKey(event)) || super.dispatchKeyEvent(event);
	}

	public void onSubsectionClicked(View v) {
		sectionFragment.onSubsectionClicked(v);
	}

	public void onPageboxMoreClicked(View v) {
		// The pagebox "more" button reuses subsection handling, with no view.
		sectionFragment.onSubsectionClicked(null);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The fragment handles the item first, then the base class; false is returned whatever
		// either does.
		sectionFragment.handleMenuItem(item);
		super.onOptionsItemSelected(item);
		return false;
	}

	public void onItemClick(View v) {
		// Clicks are ignored while a touch is being tracked, or when the view is null.
		if (FlipboardManager.instance.isTouchTracking() || v == null) {
			return;
		}
		sectionFragment.onItemClick(v);
	}

	public void onPageboxClick(View v) {
		if (FlipboardManager.instance.isTouchTracking() || v == null) {
			return;
		}
		sectionFragment.onPageboxClick(v);
	}

	public void onFlipItClicked(View v) {
		Log log = Log.main;
		Object[] logArgs = {v, v.getTag()};
		// The item is taken from the view's tag, or else from its parent's tag, and either cast
		// needs a FeedItem there. If neither view is tagged, null goes to the share call.
		FeedItem tag = null;
		if (v.getTag() != null) {
			tag = (FeedItem) v.getTag();
		} else if (v.getParent() != null) {
			tag = (FeedItem) ((View) v.getParent()).getTag();
		}
		SocialHelper.showFlipShare(this, v, section, tag, "layout");
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		sectionFragment.onCreateContextMenu(menu, v, menuInfo);
	}

	public void onComposeClicked(View v) {
		Intent intent = new Intent(this, ComposeActivity.class);
		// The section id is passed only when this screen has a section.
		if (section != null) {
			intent.putExtra("extra_section_id", section.getSectionId());
		}
		startActivity(intent);
	}

	public void onAudioControlClicked(View v) {
		Intent intent = new Intent(this, AudioPlayerActivity.class);
		startActivity(intent);
	}

	@Override
	public final void onFeedItemLoaded(FeedItem item) {
		super.onFeedItemLoaded(item);
		// A notice is shown only for items with a title.
		if (item.title != null) {
			sectionFragment.showItemMessage(item.title, StringIds.feed_item_notice);
		}
	}

	@Override
	public final void onSectionUpdated(FeedItem asIitem, Section section) {
		super.onSectionUpdated(asIitem, section);
		if (asIitem.title != null) {
			sectionFragment.showItemMessage(asIitem.title, StringIds.section_item_notice);
		}
	}

	@Override
	public final void onFeedItemUpdated(FeedItem item) {
		super.onFeedItemUpdated(item);
		sectionFragment.refreshItems();
	}

	@Override
	public final void resetSubsections() {
		super.resetSubsections();
		sectionFragment.resetSubsections();
		sectionFragment.updateSubsectionViews();
	}

	public void onShareItem(final View v) {
		final FeedItem item = (FeedItem) v.getTag();
		if (item != null) {
			SocialHelper.showShareSheet(this, item, section, "layout", null);
		}
	}

	public void onSectionButton(View v) {
		ItemLink link = (ItemLink) v.getTag();
		// A tagged ItemLink opens as a new section, reported with the source "item-album".
		if (link != null) {
			Section section = new Section(link);
			Bundle params = new Bundle();
			params.putString("source", "item-album");
			params.putString("originSectionIdentifier", this.section.getSectionId());
			ActivityUtil.INSTANCE.openSection(this, section, params.getString("source"));
		}
	}

	public final void refreshSections() {
		if (sectionFragment != null) {
			sectionFragment.reloadSection();
			sectionFragment.updateLayout();
		}
	}

	public void onLeftScrubberLabelClicked(View v) {
		if (sectionFragment != null) {
			sectionFragment.onLeftScrubberLabelClicked(v);
		}
	}

	public void onRightScrubberLabelClicked(View v) {
		if (sectionFragment != null) {
			sectionFragment.onRightScrubberLabelClicked(v);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only this request code is routed to the fragment; all other codes go to the base class.
		if (requestCode == 20034) {
			if (sectionFragment != null) {
				sectionFragment.onActivityResult(requestCode, resultCode, data);
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		sectionFragment.onPrepareOptionsMenu(menu);
		return false;
	}

	public void onAttributionClicked(View v) {
		if (sectionFragment != null) {
			sectionFragment.onAttributionClicked(v);
		}
	}

	public void onCommentClicked(View v) {
		if (v.getTag() != null && v.getTag() instanceof FeedItem) {
			FeedItem item = (FeedItem) v.getTag();
			// On low-end devices, items of type "post" do not open comments; every other item
			// does.
			if (!FlipboardManager.isLowEndDevice || !"post".equals(item.type)) {
				ActivityUtil.INSTANCE.openArticleCommentsNoTag(this, section, item, "layout");
			}
		}
	}

	public void onShareClicked(View v) {
		if (v.getTag() != null && v.getTag() instanceof FeedItem) {
			FeedItem item = (FeedItem) v.getTag();
			SocialHelper.showShareSheet(this, item, section, "layout", null);
		}
	}

	public final boolean showDebugOptions() {
		AlertDialogBuilder dialog = new AlertDialogBuilder();
		dialog.setTitle("Section debug options");
		// There is a single entry, so DebugOptionsListener opens the layouts screen whatever index
		// it gets.
		dialog.setItems(new String[]{"Show possible layouts"});
		dialog.setListener(new DebugOptionsListener(this));
		dialog.show(getSupportFragmentManager(), "section_debug");
		return true;
	}

	@Override
	public final View getSectionView() {
		// Falls back to the base view until the fragment exists.
		return sectionFragment != null ? sectionFragment.getSectionView() : super.getSectionView();
	}

	@Override
	public final FLActionBar getFlipActionBar() {
		FLActionBar ret;
		// The fragment's bar is preferred; the base class's bar is used when the fragment or its
		// bar is absent.
		if (sectionFragment != null) {
			ret = sectionFragment.getFlipActionBar();
			if (ret != null) {
				return ret;
			}
		}
		ret = super.getFlipActionBar();
		return ret;
	}

	public void showContributors(View view) {
		sectionFragment.showContributors();
	}

	final String getTabType() {
		return "section";
	}

	/** Finishes the other section screens once this one is on top, and drops the extra that asked for it. */
	static class SubsectionsListener implements Runnable {
		final SectionTabletActivity activity;

		SubsectionsListener(SectionTabletActivity activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			// Finishes every other live SectionTabletActivity, then removes the extra so that a
			// later onStart of this screen does not schedule the same sweep again.
			FlipboardActivity.forEachActivity(SectionTabletActivity.class, new Callback<SectionTabletActivity>() {
				@Override
				public void call(SectionTabletActivity other) {
					if (other != activity) {
						other.finish();
					}
				}
			});
			activity.getIntent().removeExtra("should_finish_other_section_activites");
		}
	}

	/** The one debug option: the screen of possible layouts. */
	static class DebugOptionsListener extends FLDialogAdapter {
		final SectionTabletActivity activity;

		DebugOptionsListener(SectionTabletActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onItemClicked(DialogFragment dialog, int index) {
			activity.startActivity(new Intent(activity, DebugLayoutActivity.class));
		}
	}

}
