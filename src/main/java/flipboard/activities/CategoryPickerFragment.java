/*
 * First-launch screen where the user picks content categories from a grid of tiles. onCreateView
 * binds the views, installs CategoryViewAdapter, chooses the header text according to a
 * FirstLaunchTest flag, loads the categories from FlipboardManager and reads the minimum selection
 * count. A tap on a tile toggles its section and updates the shared selectedCategories set, then
 * calls updateProgress, which refreshes the bottom bar's text, child and progress and slides the
 * bar in or out. Once the minimum is met, onClickDone hands the selection to FlipboardManager and
 * navigates on. onResumeFlip and onPauseFlip log enter and exit usage events.
 */
package flipboard.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import butterknife.ButterKnife;

import flipboard.abtest.testcase.FirstLaunchTest;
import flipboard.cn.R;
import flipboard.gui.FLDynamicGridView;
import flipboard.gui.FLMediaView;
import flipboard.model.FirstLaunchCategories;
import flipboard.model.FirstRunSection;
import flipboard.service.FlipboardManager;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.util.ActivityUtil;
import flipboard.util.Load;
import flipboard.util.TouchFeedbackHelper;

import java.util.HashSet;
import java.util.Set;

public class CategoryPickerFragment extends FlipboardPageFragment {
    public FLDynamicGridView categoryGridView;

    public ViewSwitcher bottomBarContainer;
    public TextView bottomTextView;
    public ProgressBar bottomProgressBar;

    /**
     * Sections the user has toggled on: TileViewHolder.onClick adds and removes them, and
     * onClickDone hands this set to FlipboardManager.
     */
    public final Set<FirstRunSection> selectedCategories = new HashSet<>();
    /**
     * Holds the remoteid of every tile the adapter has bound, selected or not; it is read only for
     * the exit event's number_items.
     */
    public final Set<String> selectedCategoryIds = new HashSet<>();

    /**
     * Number of selections needed before the bar switches children and onClickDone proceeds; read
     * from the config setting in onCreateView.
     */
    public int minimumCount;
    public int bottomBarHeight;
    /**
     * Set by onClickDone and reset on each resume; the exit event reports it as success 1 or 0.
     */
    public boolean submitted;
    public String navFrom;

    /**
     * navFrom travels in the arguments bundle, which the system keeps when it recreates the
     * fragment, so onCreate can read it back.
     */
    public static CategoryPickerFragment newInstance(String navFrom) {
        CategoryPickerFragment fragment = new CategoryPickerFragment();
        Bundle b = new Bundle(1);
        b.putString("argument_nav_from", navFrom);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void onResumeFlip(boolean isActivityResultAvailable) {
        super.onResumeFlip(isActivityResultAvailable);
        // Reset so that an exit reports success only if done was tapped during this visit.
        submitted = false;
        UsageEvent.create(UsageEvent.EventAction.enter, UsageEvent.EventCategory.firstlaunch)
                .set(UsageEvent.CommonEventData.type, "category_selector")
                .set(UsageEvent.CommonEventData.nav_from, navFrom)
                .set(UsageEvent.CommonEventData.method, UsageEvent.MethodEventData.new_user)
                .submit();
    }

    @Override
    public void onPauseFlip(boolean willFlipTransition) {
        super.onPauseFlip(willFlipTransition);
        // tap_count is the number of currently selected categories; number_items is the number of
        // distinct category ids bound into tiles.
        UsageEvent.create(UsageEvent.EventAction.exit, UsageEvent.EventCategory.firstlaunch)
                .set(UsageEvent.CommonEventData.type, "category_selector")
                .set(UsageEvent.CommonEventData.nav_from, navFrom)
                .set(UsageEvent.CommonEventData.method, UsageEvent.MethodEventData.new_user)
                .set(UsageEvent.CommonEventData.tap_count, Integer.valueOf(selectedCategories.size()))
                .set(UsageEvent.CommonEventData.number_items, Integer.valueOf(selectedCategoryIds.size()))
                .set(UsageEvent.CommonEventData.success, Integer.valueOf(submitted ? 1 : 0))
                .submit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle b = getArguments();
        // Requires the arguments bundle set by newInstance.
        navFrom = b.getString("argument_nav_from");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.category_picker, container, false);
        // Must run before categoryGridView is used below; it fills the view fields through the
        // generated binder.
        ButterKnife.bind(this, rootView);

        CategoryViewAdapter adapter = new CategoryViewAdapter();
        categoryGridView.setViewAdapter(adapter);

        View categoryGridHeader = inflater.inflate(R.layout.topic_picker_introduction_row, categoryGridView, false);
        // When this flag is set, the header title and subtitle use the persona strings, and bind
        // shows each tile's alternateTitle.
        boolean disableSmartLock = FirstLaunchTest.isSmartLockDisabled();
        int titleResId = disableSmartLock ? R.string.first_launch_pick_categories_introduction_persona : R.string.first_launch_pick_categories_introduction;
        ((TextView) categoryGridHeader.findViewById(R.id.picker_introduction_row_title)).setText(titleResId);
        int subtitleResId = disableSmartLock ? R.string.first_launch_pick_categories_subtitle_persona : R.string.first_launch_pick_categories_subtitle;
        ((TextView) categoryGridHeader.findViewById(R.id.picker_introduction_row_subtitle)).setText(subtitleResId);
        categoryGridView.setHeaderView(categoryGridHeader);

        FirstLaunchCategories categories = FlipboardManager.instance.getFirstLaunchCategories();
        // If no categories are available, the grid is given no items.
        if (categories != null) {
            categoryGridView.setItems(categories.categories);
        }

        minimumCount = FlipboardManager.instance.getConfigSetting().MinimumCategoryPickerCount;

        // Runs with nothing selected, so the bar shows the first encouragement, zero progress
        // (unless minimumCount is 0 or less) and is slid out of view.
        updateProgress();
        return rootView;
    }

    /**
     * Shows the bar when at least one category is selected and hides it otherwise, with a 200 ms
     * slide. The listener order matters: when showing, the bar becomes visible as the slide
     * starts, and the grid gets bottom padding only once the bar is in place. When hiding, the
     * padding is removed at the start, and the bar becomes GONE only after it has slid out.
     */
    public final void updateBottomBar() {
        boolean cardVisible = selectedCategories.size() > 0;
        if (cardVisible) {
            bottomBarContainer.animate().translationY(0).setDuration(200)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            bottomBarContainer.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            categoryGridView.setPadding(0, 0, 0, bottomBarHeight);
                        }
                    });
        } else {
            bottomBarContainer.animate().translationY(bottomBarHeight).setDuration(200)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            categoryGridView.setPadding(0, 0, 0, 0);
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            bottomBarContainer.setVisibility(View.GONE);
                        }
                    });
        }
    }

    public void updateProgress() {
        Resources res = getResources();

        int selectedCount = selectedCategories.size();
        // Zero or one selection shows the first message and two shows the second; for three or
        // more the text is left as it was.
        if (selectedCount <= 1) {
            CharSequence desc = res.getString(R.string.first_launch_pick_categories_encouragement_1);
            bottomTextView.setText(desc);

        } else if (selectedCount == 2) {
            CharSequence desc = res.getString(R.string.first_launch_pick_categories_encouragement_2);
            bottomTextView.setText(desc);
        }

        // Child 0 is shown while below the minimum; child 1 from the minimum on, and at once if
        // minimumCount is 0 or less.
        bottomBarContainer.setDisplayedChild(selectedCount < minimumCount ? 0 : 1);
        // Multiplying before dividing keeps precision: with max 100, minimumCount 3 and 2
        // selected, progress is 200 / 3 = 66. Past the minimum the value exceeds max, which
        // ProgressBar clamps.
        int max = bottomProgressBar.getMax();
        // Progress toward the minimum number of categories; full when no minimum is set
        int progress = minimumCount > 0 ? max * selectedCount / minimumCount : max;
        bottomProgressBar.setProgress(progress);

        updateBottomBar();
    }

    public void onClickDone() {
        // A call before the minimum is reached does nothing.
        if (selectedCategories.size() < minimumCount) {
            return;
        }
        submitted = true;
        // The same set object is handed over, not a copy.
        FlipboardManager.instance.pendingFirstRunSections = selectedCategories;
        ActivityUtil.INSTANCE.openNavFragment(getActivity(), "first_launch");
    }

    /**
     * Grid adapter with a single view type; dragging is off and grid item clicks are ignored,
     * because each tile handles its own click through the bound onClick.
     */
    public class CategoryViewAdapter implements FLDynamicGridView.ViewAdapter {
        @Override
        public View getView(int position, Object item, View convertView, ViewGroup parent) {
            Context context = parent.getContext();
            TileViewHolder holder;
            // A new tile is inflated and its holder stored in the view's tag. A recycled tile gets
            // its holder back and has its image cleared, so the old picture does not show while
            // the new one loads.
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.first_launch_category_tile, null);
                holder = new TileViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (TileViewHolder) convertView.getTag();
                holder.imageView.setDrawable(null);
            }

            FirstRunSection category = (FirstRunSection) item;
            holder.bind(category);
            return convertView;
        }

        @Override
        public int getItemViewType(Object item) {
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public boolean canDrag(Object item) {
            return false;
        }

        @Override
        public void onItemClick(Object item, View view) {

        }

        @Override
        public void onDrop(int fromPosition, Object fromItem, int toPosition, Object toItem) {
        }

        /**
         * An inner, non-static class, so a tile's click can update the fragment's selection sets
         * and call updateProgress.
         */
        public class TileViewHolder {
            public final View itemView;
            public FLMediaView imageView;
            public TextView titleTextView;
            public View checkmarkView;
            public FirstRunSection section;

            public TileViewHolder(View itemView) {
                this.itemView = itemView;
                ButterKnife.bind(this, itemView);

                final TouchFeedbackHelper touchFeedbackHelper = new TouchFeedbackHelper(itemView, 0.95f, 100);
                itemView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        touchFeedbackHelper.onTouchEvent(event);
                        // Returning false lets the view go on handling the touch, so the bound
                        // click still fires.
                        return false;
                    }
                });
            }

            public void bind(FirstRunSection category) {
                section = category;
                Load.with(itemView.getContext()).load(category.imageURL).into(imageView);
                titleTextView.setText(FirstLaunchTest.isSmartLockDisabled() ? category.alternateTitle : category.title);
                // The checkmark follows the section's stored flag, so a recycled tile shows the
                // state of the section it now holds.
                updateCheckmark(category.isSelected);
                // Every category shown is counted for the exit usage event
                selectedCategoryIds.add(category.remoteid);
            }

            public void onClick() {
                // Selection state lives on the FirstRunSection itself, so it survives tile
                // recycling; selectedCategories mirrors it.
                section.isSelected = !section.isSelected;
                updateCheckmark(section.isSelected);
                if (section.isSelected) {
                    selectedCategories.add(section);
                } else {
                    selectedCategories.remove(section);
                }

                // Refreshes the bottom bar's text, child, progress and visibility for the new
                // count.
                updateProgress();
            }

            public void updateCheckmark(boolean showCheckmark) {
                checkmarkView.setVisibility(showCheckmark ? View.VISIBLE : View.GONE);
            }
        }
    }
}
