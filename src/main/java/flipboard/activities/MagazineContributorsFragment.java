/*
 * Lists a magazine's people and lets its author remove contributors, with a window to undo.
 * onCreate resolves the section from the id argument and checks whether the user is its author.
 * onCreateView binds the views and fills the adapter from the section, and the options menu adds
 * invite and, for longer lists, search. A long press offers removal; confirming it drops the row
 * locally and holds the server request in pendingRemoval until the undo snackbar is dismissed,
 * another removal is confirmed or the fragment pauses.
 */
package flipboard.activities;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;

import butterknife.ButterKnife;

import com.bytedance.applog.tracker.Tracker;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;
import com.nispok.snackbar.listeners.ActionClickListener;
import com.nispok.snackbar.listeners.EventListener;

import flipboard.app.FeatureToggle;
import flipboard.app.FlipboardApplication;
import flipboard.cn.R;
import flipboard.gui.FLMediaView;
import flipboard.gui.FLTextIntf;
import flipboard.gui.FLToast;
import flipboard.gui.FollowButton;
import flipboard.gui.actionbar.FLToolbar;
import flipboard.model.Commentary;
import flipboard.model.FeedItem;
import flipboard.model.FeedSectionLink;
import flipboard.service.Flap;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.toolbox.Format;
import flipboard.util.ActivityUtil;
import flipboard.util.Load;
import flipboard.util.share.ShareHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MagazineContributorsFragment extends FlipboardFragment {
    /**
     * Set in onCreate; the adapter rebuilds from this section's contributors on the first load, on
     * undo and after a failed removal.
     */
    public Section section;
    /**
     * Created in onCreateView; onCreateOptionsMenu reads its count and relies on it already
     * existing.
     */
    public ContributorsAdapter contributorsAdapter;
    /**
     * The row removed from the list but not yet sent to the server. It holds at most one row,
     * because each new confirmation commits the previous one first.
     */
    public Commentary pendingRemoval;
    /**
     * Gates both the invite menu item and the long-press removal.
     */
    public boolean isAuthor;

    public FLToolbar toolbar;
    public ListView contributorsListView;

    /**
     * The section id goes into the arguments under extra_section_id, which onCreate reads back to
     * look up the section.
     */
    public static MagazineContributorsFragment newInstance(String sectionId) {
        MagazineContributorsFragment fragment = new MagazineContributorsFragment();
        Bundle args = new Bundle();
        args.putString("extra_section_id", sectionId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The owner row is built by the adapter without section links, so it takes its profile link
     * from the section's metadata. Other rows use their first section link. A null commentary or a
     * row with no link opens nothing.
     */
    public void openContributorProfile(Commentary commentary) {
        if (commentary != null) {
            FeedSectionLink profileSectionLink = null;
            if (commentary.type.equals("owner")) {
                profileSectionLink = section.getMeta().profileSectionLink;
            } else if (commentary.sectionLinks != null && !commentary.sectionLinks.isEmpty()) {
                profileSectionLink = commentary.sectionLinks.get(0);
            }
            if (profileSectionLink != null) {
                ActivityUtil.INSTANCE.openSectionLink(getActivity(), profileSectionLink, "contributor_list");
            }
        }
    }

    /**
     * Shown after a removal is confirmed and stays until it is dismissed. Its undo action rebuilds
     * the list from the section, which still holds the contributor because no request has been
     * sent. Dismissal sends whatever is still pending.
     */
    public void showRemovedSnackbar() {
        SnackbarManager.show(com.nispok.snackbar.Snackbar.with(getActivity())
                .duration(com.nispok.snackbar.Snackbar.SnackbarDuration.LENGTH_INDEFINITE)
                .colorResource(R.color.gray_dark)
                .text(R.string.manage_people_removed_member_singular_format)
                .textColorResource(R.color.white)
                .textTypeface(FlipboardManager.instance.mediumTypeface)
                .actionLabel(R.string.undo_button)
                .actionColorResource(R.color.blue)
                .actionLabelTypeface(FlipboardManager.instance.mediumTypeface)
                .actionListener(new ActionClickListener() {
                    @Override
                    public void onActionClicked(com.nispok.snackbar.Snackbar snackbar) {
                        // Cleared before the rebuild, so any later commit triggered by dismissal
                        // finds nothing to send.
                        pendingRemoval = null;
                        contributorsAdapter.updateFromSection(section);
                        contributorsAdapter.notifyDataSetChanged();
                    }
                }).eventListener(new EventListener() {
                    @Override
                    public void onShowByReplace(com.nispok.snackbar.Snackbar snackbar) {

                    }

                    @Override
                    public void onDismiss(com.nispok.snackbar.Snackbar snackbar) {
                        // Sends the pending removal once this snackbar goes away; after an undo
                        // the field is already null, so this does nothing.
                        commitPendingRemoval();
                    }

                    @Override
                    public void onShow(com.nispok.snackbar.Snackbar snackbar) {

                    }

                    @Override
                    public void onDismissByReplace(com.nispok.snackbar.Snackbar snackbar) {

                    }

                    @Override
                    public void onShown(com.nispok.snackbar.Snackbar snackbar) {

                    }

                    @Override
                    public void onDismissed(com.nispok.snackbar.Snackbar snackbar) {

                    }
                })
                .attachToAbsListView(contributorsListView)
                .swipeToDismiss(false));
    }

    /**
     * Asks the user to confirm removing one contributor. If it times out without the remove action
     * being tapped, nothing changes.
     */
    public void showRemoveSnackbar(final Commentary item) {
        SnackbarManager.show(com.nispok.snackbar.Snackbar.with(getActivity())
                .duration(com.nispok.snackbar.Snackbar.SnackbarDuration.LENGTH_LONG)
                .colorResource(R.color.gray_dark)
                .text(R.string.manage_people_remove_member)
                .textColorResource(R.color.white)
                .textTypeface(FlipboardManager.instance.mediumTypeface)
                .actionLabel(R.string.remove_button)
                .actionColorResource(R.color.red)
                .actionLabelTypeface(FlipboardManager.instance.mediumTypeface)
                .actionListener(new ActionClickListener() {
                    @Override
                    public void onActionClicked(com.nispok.snackbar.Snackbar snackbar) {
                        // Any earlier pending removal is sent first, because the single field is
                        // about to be overwritten with this item.
                        commitPendingRemoval();
                        pendingRemoval = item;
                        // removeItem drops the row from both adapter lists, so a search filter
                        // cannot bring it back until the list is rebuilt from the section.
                        contributorsAdapter.removeItem(item);
                        contributorsAdapter.notifyDataSetChanged();
                        showRemovedSnackbar();
                    }
                }).attachToAbsListView(contributorsListView)
                .swipeToDismiss(false));
    }

    /**
     * Copies the pending row and clears the field before the request goes out. As a result, calls
     * from onPause and from snackbar dismissal send each removal only once.
     */
    public void commitPendingRemoval() {
        if (pendingRemoval != null) {
            final Commentary toRemove = pendingRemoval;
            pendingRemoval = null;
            section.removeContributor(toRemove, new Flap.TypedResultObserver<Map<String, Object>>() {
                @Override
                public void notifySuccess(Map<String, Object> dictionary) {

                }

                @Override
                public void notifyFailure(String errorMessage) {
                    // The activity may be gone or inactive by the time the request fails; in that
                    // case the toast is skipped but the list is still restored.
                    FlipboardActivity activity = getFlipboardActivity();
                    if (activity != null && activity.isActive()) {
                        FLToast.showFailureToast(activity, activity.getString(R.string.please_try_again_later));
                    }
                    // On failure the list is rebuilt from the section so the removed row comes
                    // back; the rebuild and adapter notify are posted to the main thread.
                    FlipboardManager.instance.postToMain(new Runnable() {
                        @Override
                        public void run() {
                            contributorsAdapter.updateFromSection(section);
                            contributorsAdapter.notifyDataSetChanged();
                        }
                    });
                }
            });
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // toolbar was bound in onCreateView, which runs before this lifecycle callback.
        getFlipboardActivity().setSupportActionBar(toolbar);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // The arguments set by newInstance must be present; the id read here selects the section
        // used throughout.
        String sectionId = getArguments().getString("extra_section_id");
        section = FlipboardManager.instance.getUser().getSectionById(sectionId, true);
        isAuthor = section.isAuthor(FlipboardManager.instance.getUser());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.contributors, menu);
        // Invite is kept only for the author, and only in the overseas build.
        if (!FeatureToggle.isOverseasBuild() || !isAuthor) {
            menu.removeItem(R.id.menu_invite_contributors);
        }
        // The count includes the two headers and the owner row. Ten rows therefore means seven or
        // more contributors before search is offered.
        if (contributorsAdapter.getCount() < 10) {
            menu.removeItem(R.id.menu_search);
        } else {
            final MenuItem searchMenuItem = menu.findItem(R.id.menu_search);
            final SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchMenuItem);
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    // Every text change refilters. The filter's work runs off the UI thread, and
                    // publishResults then replaces visibleItems.
                    contributorsAdapter.getFilter().filter(newText);
                    return true;
                }
            });
            searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean b) {
                    Tracker.onFocusChange(view, b);
                    // When focus is lost, search collapses and the query is emptied. The change
                    // listener then filters with an empty string, which restores every row.
                    if (!b) {
                        MenuItemCompat.collapseActionView(searchMenuItem);
                        searchView.setQuery("", false);
                    }
                }
            });
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.magazine_contributors, container, false);
        // Binding must come first, because toolbar and contributorsListView are null until it
        // runs.
        ButterKnife.bind(this, view);
        toolbar.setTitle(R.string.manage_people_title);
        contributorsAdapter = new ContributorsAdapter();
        contributorsAdapter.updateFromSection(section);
        contributorsListView.setAdapter(contributorsAdapter);
        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.menu_invite_contributors) {
            // Every item, invite included, still falls through to the parent's handling.
            ShareHelper.shareMagazineInvite(getFlipboardActivity(), section, true, "magazine_contributors");
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // A removal still waiting on its undo snackbar is sent when the fragment pauses, so
        // leaving the screen does not drop it.
        commitPendingRemoval();
    }

    /**
     * Rows are an owner header, a synthetic owner row, a members header, then the contributors.
     * allItems holds that full list, and visibleItems holds the part that matches the current
     * search, which is what the list shows.
     */
    public class ContributorsAdapter extends BaseAdapter implements Filterable {
        public final List<Commentary> visibleItems = new ArrayList<>();
        public final List<Commentary> allItems = new ArrayList<>();

        /**
         * Rebuilds both lists from scratch, so any search filter is reset to all rows. The owner
         * row takes its image and username from the cover item's primary item when one exists. For
         * example, three contributors give six rows, with the members header formatted using 3.
         */
        public void updateFromSection(Section section) {
            List<Commentary> contributors = section.contributors;
            visibleItems.clear();
            allItems.clear();
            Commentary head = new Commentary();
            head.type = "header";
            head.authorDisplayName = FlipboardApplication.instance.getString(R.string.manage_people_magazine_owner);
            allItems.add(head);

            Commentary owner = new Commentary();
            owner.type = "owner";
            owner.authorDisplayName = section.getAuthorDisplayName();
            FeedItem coverItem = section.getSectionCoverItem();
            if (coverItem != null && coverItem.getPrimaryItem() != null) {
                owner.authorImage = coverItem.getPrimaryItem().authorImage;
                owner.authorUsername = coverItem.getPrimaryItem().authorUsername;
            }
            allItems.add(owner);

            Commentary memberHead = new Commentary();
            memberHead.type = "header";
            int size = contributors.size();
            // Exactly one contributor gets the singular text; zero contributors use the plural
            // format with 0.
            if (size == 1) {
                memberHead.authorDisplayName = FlipboardApplication.instance.getString(R.string.manage_people_magazine_member_singular_format);
            } else {
                memberHead.authorDisplayName = Format.format(FlipboardApplication.instance.getString(R.string.manage_people_magazine_members_plural_format), size);
            }
            allItems.add(memberHead);

            allItems.addAll(contributors);
            visibleItems.addAll(allItems);
        }

        /**
         * Matches by equals and removes only the first equal entry from each list.
         */
        public void removeItem(Commentary commentary) {
            visibleItems.remove(commentary);
            allItems.remove(commentary);
        }

        @Override
        public int getCount() {
            return visibleItems.size();
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public boolean isEnabled(int position) {
            Commentary commentary = getItem(position);
            return !"header".equals(commentary.type);
        }

        /**
         * Type 0 is an owner or contributor row and type 1 is a header. This agrees with
         * getViewTypeCount of 2, so a recycled convertView always arrives with the matching holder
         * in its tag.
         */
        @Override
        public int getItemViewType(int i) {
            Commentary commentary = getItem(i);
            return "header".equals(commentary.type) ? 1 : 0;
        }

        @Override
        public Commentary getItem(int position) {
            return visibleItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, so they shift whenever rows are removed or filtered.
            return position;
        }

        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            Commentary commentary = getItem(position);

            int type = getItemViewType(position);
            if (type == 0) {
                ContributorRow contributorRow;
                // A newly inflated view gets its row holder stored in its tag once; recycled views
                // reuse that holder.
                if (convertView == null) {
                    convertView = View.inflate(parent.getContext(), R.layout.content_drawer_row_default, null);
                    contributorRow = new ContributorRow(convertView);
                    convertView.setTag(contributorRow);
                } else {
                    contributorRow = (ContributorRow) convertView.getTag();
                }
                contributorRow.bind(commentary);
            } else { // type == 1
                HeaderRow headerRow;
                if (convertView == null) {
                    convertView = View.inflate(parent.getContext(), R.layout.content_drawer_row_header, null);
                    headerRow = new HeaderRow(convertView);
                    convertView.setTag(headerRow);
                } else {
                    headerRow = (HeaderRow) convertView.getTag();
                }
                headerRow.headerTextView.setText(commentary.authorDisplayName);
            }
            return convertView;
        }

        @Override
        public Filter getFilter() {
            return new Filter() {
                @NonNull
                @Override
                public FilterResults performFiltering(CharSequence constraint) {
                    List<Commentary> filteredItems = filterItems(constraint);
                    FilterResults results = new FilterResults();
                    results.values = filteredItems;
                    results.count = filteredItems.size();
                    return results;
                }

                public final List<Commentary> filterItems(CharSequence constraint) {
                    // An empty query returns allItems itself, so every row, headers included,
                    // shows again.
                    if (constraint.length() == 0) {
                        return allItems;
                    }
                    // Matching is a case-insensitive substring test on the display name, and
                    // headers are tested against their label text like any other row.
                    String query = constraint.toString().toLowerCase();
                    List<Commentary> filteredItems = new ArrayList<>();
                    for (Commentary commentary : allItems) {
                        if (commentary.authorDisplayName.toLowerCase().contains(query)) {
                            filteredItems.add(commentary);
                        }
                    }
                    return filteredItems;
                }

                @Override
                public void publishResults(CharSequence constraint, @NonNull FilterResults results) {
                    // Runs on the UI thread and replaces the visible rows with the filtered list
                    // before notifying the list.
                    visibleItems.clear();
                    //noinspection unchecked
                    visibleItems.addAll((List<Commentary>) results.values);
                    notifyDataSetChanged();
                }
            };
        }

        public class ContributorRow implements View.OnClickListener, View.OnLongClickListener {
            public FLTextIntf fullNameTextView;
            public FLTextIntf usernameTextView;
            public FLMediaView avatarIconView;
            public FollowButton followButton;

            public Commentary commentary;

            /**
             * Fixes the avatar to a square of row_icon_size pixels and makes it visible. It also
             * tags follow actions as coming from magazine_contributors, once per inflated view.
             */
            public ContributorRow(View view) {
                ButterKnife.bind(this, view);
                view.setBackgroundResource(R.drawable.rich_item_grey_selector);
                view.setOnClickListener(this);
                view.setOnLongClickListener(this);
                int avatarSize = FlipboardApplication.instance.getResources().getDimensionPixelSize(R.dimen.row_icon_size);
                ViewGroup.LayoutParams iconLayoutParams = avatarIconView.getLayoutParams();
                iconLayoutParams.width = avatarSize;
                iconLayoutParams.height = avatarSize;
                avatarIconView.setVisibility(View.VISIBLE);
                followButton.setInverted(false);
                followButton.setFrom("magazine_contributors");
            }

            /**
             * Runs on every getView, so it resets the avatar before loading the new image. It also
             * hides the follow button for rows without a section link, such as the synthetic owner
             * row, so a recycled view does not show the previous row's state.
             */
            public void bind(Commentary commentary) {
                this.commentary = commentary;
                fullNameTextView.setText(commentary.authorDisplayName);
                usernameTextView.setText(commentary.authorUsername);
                avatarIconView.reset();
                Load.with(getContext()).circleCrop().placeholder(R.drawable.avatar_default).load(commentary.authorImage).into(avatarIconView);
                if (commentary.sectionLinks != null && !commentary.sectionLinks.isEmpty()) {
                    followButton.setSectionLink(commentary.sectionLinks.get(0));
                    followButton.setVisibility(View.VISIBLE);
                } else {
                    followButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void onClick(@NonNull View view1) {
                Tracker.onClick(view1);
                openContributorProfile(commentary);
            }

            @Override
            public boolean onLongClick(@NonNull View view) {
                // Only the author may start a removal, and the owner row can never be removed.
                // Returning false leaves the long press unhandled.
                if (!isAuthor) {
                    return false;
                }

                if ("owner".equals(this.commentary.type)) {
                    return false;
                }

                showRemoveSnackbar(this.commentary);
                return true;
            }
        }

        /**
         * Holder for the header label; getView sets its text directly from the header's display
         * name.
         */
        public class HeaderRow {
            public FLTextIntf headerTextView;

            public HeaderRow(View view) {
                ButterKnife.bind(this, view);
            }
        }
    }
}
