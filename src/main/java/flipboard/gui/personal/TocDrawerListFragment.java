/*
 * Shows one filtered, alphabetized list of the user's sections, either people profiles or topics,
 * as a drawer page. The filter arrives through the fragment arguments and is read in onCreate. It
 * decides which sections SectionAdapter keeps and which row layout, image style, header text and
 * click target are used. The fragment observes the user, so a sections-changed message rebuilds
 * the adapter's list on the main thread while a view exists. Tapping a row opens that section, and
 * tapping the optional header opens a picker or a people search.
 */
package flipboard.gui.personal;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import butterknife.ButterKnife;

import com.bytedance.applog.tracker.Tracker;

import flipboard.activities.FlipboardPageFragment;
import flipboard.cn.R;
import flipboard.gui.EditableListView;
import flipboard.gui.FLTextView;
import flipboard.gui.GenericEducationView;
import flipboard.model.Image;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.User;
import flipboard.toolbox.Observer;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.util.ActivityUtil;
import flipboard.util.Load;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class TocDrawerListFragment extends FlipboardPageFragment implements Observer<User, User.Message, Object>,
		AdapterView.OnItemClickListener {

	/**
	 * Indicates which group of sections is to be shown.
	 */
	public enum Filter {
        PEOPLE,
        TOPICS,
    }

    /**
     * Created in onCreateView and set to null in onDestroyView. The observer callback checks for
     * null because the fragment stays registered until onDestroy, after the view may be gone.
     */
    public SectionAdapter adapter;

	public Filter filter;

	/**
	 * The filter is stored by enum name and turned back with Filter.valueOf in onCreate, so it
	 * survives the fragment being recreated from its arguments.
	 */
	public static TocDrawerListFragment newInstance(@NonNull Filter filter) {
		Bundle bundle = new Bundle();
		bundle.putString("filter", filter.name());
		TocDrawerListFragment fragment = new TocDrawerListFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	/**
	 * Registers for user changes at construction, but only when a user with a uid exists; the
	 * matching removal is in onDestroy.
	 */
	public TocDrawerListFragment() {
		User user1 = FlipboardManager.instance.getUser();
		if (user1 != null && user1.hasUid()) {
			user1.addObserver(this);
		}
	}

	@Override
	public void onResumeFlip(boolean becauseOfNotification) {
		super.onResumeFlip(becauseOfNotification);
		UsageEvent event = UsageEvent.create(UsageEvent.EventAction.enter, UsageEvent.EventCategory.toc);
		if (filter == Filter.PEOPLE) {
			event.set(UsageEvent.CommonEventData.type, "people");
		} else if (filter == Filter.TOPICS) {
			event.set(UsageEvent.CommonEventData.type, "topics");
		}
		event.submit();
	}

	@Override
	public void onChanged(final User user, final User.Message message, final Object arg) {
		if (message == User.Message.SECTIONS_CHANGED) {
			// The rebuild is posted to the main thread because updateSections calls
			// notifyDataSetChanged, which redraws the list view.
			FlipboardManager.instance.runOnMainThread(new Runnable() {
				@Override
				public void run() {
					if (adapter != null) {
						adapter.updateSections(FlipboardManager.instance.getSections());
					}
				}
			});
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		filter = Filter.valueOf(getArguments().getString("filter"));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Context context = inflater.getContext();
        // The layout's root is an EditableListView; here it is used only through the plain
        // ListView API.
        ListView listView = (EditableListView) View.inflate(context, R.layout.left_drawer_listview, null);

		adapter = new SectionAdapter();
		adapter.updateSections(FlipboardManager.instance.getSections());

		// The find-more header is added only when the config enables suggested follows. With the
		// header present, list positions shift by one, which onItemClick handles through
		// getItemAtPosition.
		if (FlipboardManager.instance.getConfigSetting().EnableSuggestedFollows) {
			// Set a header view
			View headerView = View.inflate(context, R.layout.find_more_link_header, null);

			TextView header = (FLTextView) headerView.findViewById(R.id.find_more_text);
			if (filter == Filter.TOPICS) {
				header.setText(R.string.scrolling_toc_find_topics_header_title);
			} else if (filter == Filter.PEOPLE) {
				header.setText(R.string.scrolling_toc_find_friends_header_title);
			}
			header.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(@NonNull View v) {
					Tracker.onClick(v);
					if (filter == Filter.TOPICS) {
						ActivityUtil.INSTANCE.openInAppPicker(getActivity(), true, "toc_topics");
					} else {
						// Any filter other than TOPICS, which here means PEOPLE, opens people
						// search for the current user's uid.
						ActivityUtil.INSTANCE.openFindPeople(getActivity(), FlipboardManager.instance.getUser().uid, "toc_people");
					}
				}
			});

			listView.setDivider(null);
			listView.addHeaderView(headerView);
		}

		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		if (filter == Filter.TOPICS) {
			listView.setSelector(R.drawable.rich_item_white_selector);
			listView.setDrawSelectorOnTop(true);
		}

		// The empty view and the list share a FrameLayout, and setEmptyView lets the ListView
		// switch between the education view and its rows depending on whether the adapter is
		// empty.
		FrameLayout layout = new FrameLayout(context);
		GenericEducationView<Filter> emptyView = new TocSubEmptyStateView(getActivity());
		emptyView.setModel(filter);
		listView.setEmptyView(emptyView);
		layout.addView(emptyView);
		layout.addView(listView);
		return layout;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in the constructor, so onChanged can still fire between
		// onDestroyView and here.
		FlipboardManager.instance.getUser().removeObserver(this);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		adapter = null;
	}

    @Override
    public void onItemClick(@NonNull AdapterView<?> parent, @NonNull View view, int position, long id) {
		Tracker.onItemClick(parent, view, position, id);
        // getItemAtPosition counts the header row. A header added with addHeaderView(view) carries
        // no data, so tapping it gives null and nothing opens.
        Section section = (Section) parent.getItemAtPosition(position);
        if (section != null) {
        	ActivityUtil.INSTANCE.openSection(getActivity(), section, "toc");
        }
    }

    /**
     * Row holder kept in each row's tag; its fields are filled by its ViewBinder through
     * ButterKnife.bind.
     */
    public static class Holder {
		public FLTextView text;
		public ImageView image;

		public Holder() {}
	}

	public class SectionAdapter extends BaseAdapter {

		/**
		 * Starts as an empty list so getCount is 0 before the first update. updateSections
		 * replaces it with a new list instead of editing it.
		 */
		public List<Section> sections = Collections.emptyList();

		/**
		 * Keeps only the sections that match the filter and have a title, then sorts them by title
		 * ignoring case. For example, banana, Apple and cherry come out as Apple, banana, cherry.
		 */
		public void updateSections(List<Section> sections) {
			List<Section> filteredSections = new ArrayList<>();
			switch (filter) {
                case PEOPLE:
                    for (Section section: sections) {
                        // People are profile sections other than the cover-stories section.
                        if (!section.isCoverStories() && section.isFlipboardProfile() && section.getTitle() != null) {
                            filteredSections.add(section);
                        }
                    }
                    break;
                case TOPICS:
                    for (Section section: sections) {
                        if (section.isTopic() && section.getTitle() != null) {
                            filteredSections.add(section);
                        }
                    }
                    break;
                default:
                    throw new IllegalStateException("Unknown filter: " + filter);
            }
			// Titles are non-null here because both filters drop untitled sections.
			Collections.sort(filteredSections, new Comparator<Section>() {
				@Override
				public int compare(@NonNull Section s1, @NonNull Section s2) {
					return s1.getTitle().compareToIgnoreCase(s2.getTitle());
				}
			});
			this.sections = filteredSections;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return sections.size();
		}

		@Override
		public long getItemId(int position) {
			// Ids are just positions, so they change whenever the list is re-filtered or
			// re-sorted.
			return position;
		}

		@Override
		public Section getItem(int position) {
			return sections.get(position);
		}

	    @Override
	    public int getViewTypeCount() {
	        return 1;
	    }

	    @Override
	    public int getItemViewType(int position) {
	        // All rows have same type
	        return 0;
	    }

		@Override
		public View getView(int position, View convertView, @NonNull ViewGroup parent) {
			Section section = getItem(position);
			View view;
			Holder holder;
			if (convertView != null) {
				view = convertView;
				holder = ((Holder) convertView.getTag());
				// A recycled row may still show the previous section's picture, and clearing it
				// first keeps that from showing while the new image loads.
				holder.image.setImageDrawable(null);
			} else {
				LayoutInflater inflater = getActivity().getLayoutInflater();
				// The row layout is picked from the filter at inflate time; one adapter serves one
				// filter, so recycled rows already have the right layout.
				if (filter == Filter.PEOPLE) {
					view = inflater.inflate(R.layout.toc_people_row, parent, false);
				} else {
					view = inflater.inflate(R.layout.toc_topics_row, parent, false);
				}
				holder = new Holder();
				view.setTag(holder);
				ButterKnife.bind(holder, view);
			}

			holder.text.setText(section.getTitle());

			if (filter == Filter.PEOPLE) {
				String url = section.getImage();
				if (url != null) {
					// People avatars are circle-cropped with the default avatar as placeholder,
					// and that same avatar is set directly when there is no URL.
					Load.with(getFlipboardActivity())
						.circleCrop()
						.placeholder(R.drawable.avatar_default)
						.loadUrl(url)
						.into(holder.image);
				} else {
					holder.image.setImageResource(R.drawable.avatar_default);
				}
			} else {
				Image topicImage = section.getTopicImage();
				// Topics with no image, or an image without a valid URL, get a plain dark gray
				// fill.
				if (topicImage != null && topicImage.hasValidUrl()) {
					Load.with(getFlipboardActivity())
						.loadImage(topicImage)
						.placeholder(R.color.gray_dark)
						.into(holder.image);
				} else {
					holder.image.setImageResource(R.color.gray_dark);
				}
			}

			return view;
		}
	}

}
