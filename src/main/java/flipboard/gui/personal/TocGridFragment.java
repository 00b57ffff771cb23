/*
 * Shows the user's sections as a drag-and-drop grid of tiles that can be reordered, dropped on a
 * delete button, tapped to open or pulled to refresh. updateGrid copies the user's section list,
 * drops a leading cover-stories section and may append a synthetic topic-picker tile; onDrop
 * treats grid position p as section index p + 1. The touch listener tracks whether a drag is over
 * the delete button, and onDrop then either removes or moves the section. Scroll events, user
 * section changes and pull-to-refresh all call refreshSections, which requests updates for stale
 * sections around the visible window.
 */
package flipboard.gui.personal;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import flipboard.activities.ContentDrawerActivity;
import flipboard.activities.FlipboardPageFragment;
import flipboard.activities.ServiceLoginActivity;
import flipboard.cn.R;
import flipboard.gui.FLDynamicGridView;
import flipboard.service.Flap;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.User;
import flipboard.toolbox.Observer;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.util.ActivityUtil;
import flipboard.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.askerov.dynamicgrid.DynamicGridView;

public class TocGridFragment extends FlipboardPageFragment implements Observer<User, User.Message, Object>,
		SwipeRefreshLayout.OnRefreshListener {
	/**
	 * Set in onCreate from the locale check. When true, the grid gets a second view type and a
	 * trailing topic-picker tile.
	 */
	public boolean showTopicPicker;
	// True if the finger is currently over the 'delete' button.
	public boolean dragOverDelete;
	public FLDynamicGridView gridView;
	public SwipeRefreshLayout swipeRefresh;
	public ImageButton removeButton;
	/**
	 * Written by the scroll listener and read by refreshSections to pick which sections to update.
	 */
	public int firstVisible;
	public int visibleCount;

	public TocGridFragment() {
	}

	@Override
	public void onResumeFlip(boolean becauseOfNotification) {
		super.onResumeFlip(becauseOfNotification);
		UsageEvent.create(UsageEvent.EventAction.enter, UsageEvent.EventCategory.toc)
			.set(UsageEvent.CommonEventData.type, "all")
			.submit();
	}

	@Override
	public void onChanged(final User user, final User.Message message, final Object arg) {
		if (message == User.Message.SECTIONS_CHANGED) {
			FlipboardManager.instance.runOnMainThread(new Runnable() {
				@Override
				public void run() {
					updateGrid(user.sections);
					refreshSections(false);
				}
			});
		}
	}

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showTopicPicker = FlipboardManager.instance.isTopicLocale();
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Context context = inflater.getContext();
		View view = View.inflate(context, R.layout.toc_grid_fragment, null);
		removeButton = (ImageButton) view.findViewById(R.id.left_drawer_toc_remove);
		gridView = (FLDynamicGridView) view.findViewById(R.id.left_drawer_toc_grid);

		swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
		swipeRefresh.setColorSchemeResources(R.color.brand_red);
		swipeRefresh.setOnRefreshListener(this);

		gridView.setViewAdapter(new TocViewAdapter());
		gridView.setOnDragListener(new DynamicGridView.OnDragListener() {
			@Override
			public void onDragStarted(int position) {
				// The delete button slides in from beyond its own width to the left over 225 ms
				// when a drag starts; onDrop slides it back.
				removeButton.setVisibility(View.VISIBLE);
				removeButton.setTranslationX(-removeButton.getWidth());
				removeButton.animate().translationX(0)
						.setDuration(225L);
			}

			@Override
			public void onDragPositionsChanged(int oldPosition, int newPosition) {
			}
		});
		gridView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, @NonNull MotionEvent event) {
				if (gridView.isEditMode()) {
					boolean wasOverDelete = dragOverDelete;
					// Over delete means left of the button's right edge and between its top and
					// bottom. The icon is swapped only when this state flips.
					dragOverDelete = event.getX() < removeButton.getRight()
							&& event.getY() > removeButton.getTop()
							&& event.getY() < removeButton.getBottom();
					if (wasOverDelete != dragOverDelete) {
						if (dragOverDelete) {
							removeButton.setImageResource(R.drawable.delete_state_active);
						} else {
							removeButton.setImageResource(R.drawable.delete_state);
						}
					}
				}
				// Returning false leaves the event to the grid, so dragging keeps working.
				return false;
			}
		});

		gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScroll(@NonNull AbsListView view, int first, int count, int totalItemCount) {
				int oldCount = visibleCount;
				firstVisible = first;
				visibleCount = count;
				// visibleCount is 0 until items are laid out, so this fires the first time the
				// grid shows items.
				if (oldCount == 0 && count > 0) {
					// Refresh as soon as the grid first shows items.
					refreshSections(false);
				}
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Zero is AbsListView's idle state, so sections are refreshed each time scrolling
				// stops.
				if (scrollState == 0) {
					refreshSections(false);
				}
			}
		});

		updateGrid(FlipboardManager.instance.getUser().sections);
		// Registered here and removed in onDestroyView, so updates arrive only while the grid
		// exists.
		FlipboardManager.instance.getUser().addObserver(this);

    	return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		FlipboardManager.instance.getUser().removeObserver(this);
	}

	@Override
	public void onRefresh() {
		// Mark every section as stale so all of them get refreshed
		for (Section section : FlipboardManager.instance.getSections()) {
			section.lastUpdateTime = 0;
		}

		refreshSections(true);
	}

	public class TocViewAdapter implements FLDynamicGridView.ViewAdapter {

		public final int[] tileGradients = {
				R.drawable.tile_gradient_blue,
				R.drawable.tile_gradient_green,
				R.drawable.tile_gradient_teal,
				R.drawable.tile_gradient_purple,
		};

		@Override
		public int getViewTypeCount() {
			// The second type is the topic-picker link tile, which uses its own layout.
			return showTopicPicker ? 2 : 1;
		}

		@Override
		public void onDrop(int fromPosition, Object fromItem, int toPosition, Object toItem) {
			removeButton.animate().translationX(-removeButton.getWidth()).setDuration(225L);
			// The button is hidden after one second, by which time the 225 ms slide-out has ended.
			FlipboardManager.instance.postToMainDelayed(1000L, new Runnable() {
				@Override
				public void run() {
					removeButton.setVisibility(View.INVISIBLE);
				}
			});
			if (dragOverDelete) {
				User user = FlipboardManager.instance.getUser();
				// Grid positions are one behind the user's sections, whose first entry the grid leaves out
				int index = fromPosition + 1;
				// Guards the offset. For example, dropping grid item 2 removes section index 3,
				// and an index at or past the list size removes nothing.
				if (index < user.sections.size()) {
					user.removeSection(user.sections.get(index));
				}
				// Cleared so the next drop starts out not over delete.
				dragOverDelete = false;
			} else {
				// Both positions get the same +1 offset to skip the section the grid leaves out.
				FlipboardManager.instance.getUser().moveSection(fromPosition + 1, toPosition + 1, false);
			}
		}

		@Override
		public int getItemViewType(Object object) {
			if (showTopicPicker) {
				Section section = (Section) object;
				// Check for topic picker
				if (section.getSectionId() != null && section.getSectionId().equals("synthetic/topicPicker")) {
					return 1;
				}
			}
			return 0;
		}

		@Override
		public boolean canDrag(Object object) {
			// Only normal tiles can be dragged, so the topic-picker tile stays in place.
			return getItemViewType(object) == 0;
		}

		@Override
		public void onItemClick(Object object, View view) {
			if (getActivity() != null) {
				Section section = (Section) object;
				// Placeholder sections open the service login screen for their content service
				// instead of a feed.
				if (section.isPlaceHolder()) {
					Intent intent = new Intent(getActivity(), ServiceLoginActivity.class);
					intent.putExtra("service", section.getContentService());
					intent.putExtra("extra_usage_login_opened_from", "usageSocialLoginOriginSocialPane");
					startActivity(intent);
				} else if (section.getSectionId() != null && section.getSectionId().equals("synthetic/topicPicker")) {
					ActivityUtil.INSTANCE.openInAppPicker(getActivity(), true, "toc_all");
				} else {
					FlipboardManager.RootScreenStyle rootScreenStyle = FlipboardManager.instance.getRootScreenStyle();
					// With the TAB style the section opens through ActivityUtil. With TOC the host
					// activity, which must be a ContentDrawerActivity, opens it. Any other style
					// does nothing.
					if (rootScreenStyle == FlipboardManager.RootScreenStyle.TAB) {
						ActivityUtil.INSTANCE.openSection(getActivity(), section, "toc");
					} else if (rootScreenStyle == FlipboardManager.RootScreenStyle.TOC) {
						((ContentDrawerActivity) getActivity()).openSection(section, "contentGuide");
					}
				}
			}
		}

		@Override
		public View getView(int i, Object object, View reusable, ViewGroup parent) {
			Section section = (Section) object;

			if (getItemViewType(object) == 1) {
				// Use fixed view
				if (reusable == null) {
					// The link tile has fixed content, so a recycled one is returned unchanged.
					reusable = View.inflate(getActivity(), R.layout.left_drawer_toc_grid_link, null);
				}
			} else {
				TocGridTile tile = null;
				if (reusable == null) {
					reusable = View.inflate(getActivity(), R.layout.left_drawer_toc_grid_tile, null);
					tile = (TocGridTile) reusable;
				} else {
					tile = (TocGridTile) reusable;
					// Resetting a recycled tile's image clears the previous section's picture
					// before the new section is set.
					tile.image.reset();
				}
				// Cycle through the tile gradients by position
				tile.placeholderImageRes = gradientFor(i);
				tile.setSection(section);
			}

			return reusable;
		}

		public int gradientFor(int index) {
			// Cycles by position: with four gradients, position 5 gets 5 % 4 = 1, the green one.
			return tileGradients[(index) % tileGradients.length];
		}
	}

	public void updateGrid(List<Section> sections) {
		// Copies the list so that removing the cover-stories entry or adding the picker tile does
		// not change the user's own list.
		List<Section> filteredSections = new ArrayList<>(sections);

		Section firstSection = filteredSections.get(0);
		// Cover stories are left out of the grid
		if (firstSection != null && firstSection.isCoverStories()) {
			filteredSections.remove(0);
		}

		if (showTopicPicker) {
			// The synthetic tile is appended last and stamped with the current user's uid;
			// getItemViewType recognizes it by this id.
			Section topicSection = new Section("synthetic/topicPicker", null, null, null, true);
			topicSection.getTocSection().userid = FlipboardManager.instance.getUser().uid;
			filteredSections.add(topicSection);
		}

		gridView.setItems(filteredSections);
	}

	public void stopRefreshing() {
		// Acts only while the spinner is showing, and posts the reset to the main thread.
		if (swipeRefresh.isRefreshing()) {
			FlipboardManager.instance.runOnMainThread(new Runnable() {
				@Override
				public void run() {
					swipeRefresh.setRefreshing(false);
				}
			});
		}
	}

	public void refreshSections(boolean force) {
		// Only pull-to-refresh passes force as true; the scroll and change callbacks pass false.
		Flap.UpdateRequest request = FlipboardManager.instance.createUpdateRequest(FlipboardManager.instance.getUser(), force);
		request.setItemLimit(2);
		List<Section> sections = new ArrayList<>(FlipboardManager.instance.getSections());
		// The window runs from two before the first visible position, never below index 1, to two
		// past the visible count, capped by the list size. For example, firstVisible 5 and
		// visibleCount 6 give start 3 and end 11, so indexes 3 to 10 are checked.
		int start = Math.max(firstVisible - 2, 1);
		int end = Math.min(start + visibleCount + 2, sections.size());
		Log.getLog("toc").info(String.format("Attempting to refresh sections %s to %s", start, end-1));
		long now = SystemClock.elapsedRealtime();
		for (int i = start; i < end; i++) {
			Section section = sections.get(i);
			// Only sections whose lastUpdateTime is more than 600000 ms, ten minutes, behind the
			// elapsedRealtime clock are added.
			if (now - section.lastUpdateTime > 600000L) {
				Log.getLog("toc").info(String.format("Refreshing %s: %s", i, section.getTitle()));
				request.addSection(section, null);
			}
		}
		// The spinner is stopped on a fixed 800 ms timer, posted before the request is enqueued.
		FlipboardManager.instance.postToMainDelayed(800L, new Runnable() {
			@Override
			public void run() {
				stopRefreshing();
			}
		});
		request.enqueue();
	}
}
