/*
 * Runs the tablet content drawer: a category list on the left and, on the right, either the
 * selected category's sections or one of three fixed fragments. Category data reaches the screen
 * through an observer on the content drawer handler, which hops to the main thread and feeds
 * CategoriesAdapter.setItems. setItems re-applies the current selection, and setSelectedPosition
 * fills the sections adapter and picks the right pane. Positions 1, 2 and 3 are bound to
 * favorites, table of contents and notifications; a category string in the launch intent selects
 * one of them. The selection is saved and restored with the instance state.
 */
package flipboard.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.bytedance.applog.tracker.Tracker;

import flipboard.cn.R;
import flipboard.gui.ContentDrawerListItemAdapter;
import flipboard.gui.FLStaticTextView;
import flipboard.gui.FLTextIntf;
import flipboard.gui.FLTextView;
import flipboard.gui.section.item.CarouselCardView;
import flipboard.gui.toc.TocSubTabsFragment;
import flipboard.model.ConfigFolder;
import flipboard.model.ContentDrawerListItem;
import flipboard.model.ContentDrawerListItemHeader;
import flipboard.service.Account;
import flipboard.service.ContentDrawerHandler;
import flipboard.service.FlipboardManager;
import flipboard.service.User;
import flipboard.toolbox.Observer;
import flipboard.util.ActivityUtil;
import flipboard.util.FlipboardUtil;
import flipboard.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Content drawer for tablets. The left list shows the categories; the right side shows either the sections of the
 * selected category or a fragment for favorites, table of contents or notifications.
 */
public class ContentDrawerTabletActivity extends ContentDrawerActivity {
    /**
     * The three fragments are created once per activity, so each return to a fixed category shows
     * the same instance again.
     */
    public final FlipboardFragment favoritesFragment = ActivityUtil.INSTANCE.createProfileFragment();
    public final FlipboardFragment tocFragment = new TocSubTabsFragment();
    public final FlipboardFragment notificationsFragment = ActivityUtil.INSTANCE.createNotificationsFragment();

    /**
     * Intent extra key read back by openCategoryFromIntent.
     */
    private static final String EXTRA_DRAWER_CATEGORY = "extra_open_to_category";

    /**
     * Each category string maps to a fixed left-list position in openCategoryFromIntent: favorites
     * 1, table of contents 2, notifications 3.
     */
    public static final String CATEGORY_FAVORITES = "content_drawer_category_favorites";
    public static final String CATEGORY_TOC = "content_drawer_category_toc";
    public static final String CATEGORY_NOTIFICATIONS = "content_drawer_category_notifications";

    public FLStaticTextView rightListHeader;
    public ListView sectionsListView;
    public ContentDrawerListItemAdapter sectionsAdapter;
    public CategoriesAdapter categoriesAdapter;
    public ListView categoriesListView;
    public FrameLayout fragmentContainer;
    /**
     * Kept in a field so onDestroy can unregister the same instance it registered in onCreate.
     */
    public Observer<ContentDrawerHandler, ContentDrawerHandler.ContentDrawerHandlerMessage, Object> contentDrawerObserver;

    /**
     * Opens the drawer with no table of contents sub-tab; -1 is the value the three-argument form
     * treats as "none".
     */
    public static void startWithCategory(Activity activity, String category) {
        startWithCategory(activity, category, -1);
    }

    public static void startWithCategory(Activity activity, String category, int tocSubTab) {
        Intent intent = new Intent(activity, ContentDrawerTabletActivity.class);
        // With a null category no extra is written, and openCategoryFromIntent leaves the
        // selection unchanged.
        if (category != null) {
            intent.putExtra(EXTRA_DRAWER_CATEGORY, category);
        }
        if (tocSubTab != -1) {
            intent.putExtra("extra_toc_subtab", tocSubTab);
        }
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.slide_in_from_end, -1);
    }

    /**
     * Only the three category constants change the selection; a missing bundle, a missing extra or
     * any other string leaves it as it was.
     */
    public final void openCategoryFromIntent(Intent intent) {
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            String category = bundle.getString(EXTRA_DRAWER_CATEGORY);
            if (category != null) {
                switch (category) {
                    case CATEGORY_FAVORITES:
                        categoriesAdapter.setSelectedPosition(1);
                        break;

                    case CATEGORY_TOC:
                        categoriesAdapter.setSelectedPosition(2);
                        break;

                    case CATEGORY_NOTIFICATIONS:
                        categoriesAdapter.setSelectedPosition(3);
                        break;

                    default:
                        break;
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only request code 3 with RESULT_OK triggers a refresh; every other result is ignored
        // here.
        if (requestCode == 3 && resultCode == Activity.RESULT_OK) {
            refreshContent();
        }
    }

    @Override
    public void onBackPressed() {
        // On the first flipper page, back closes the whole drawer. Deeper pages are popped one at
        // a time, and any "social_card" fragment is removed before its page goes away.
        if (drillDownFlipper.isShowingFirst()) {
            closeDrawer();
        } else {
            Fragment socialFragment = getSupportFragmentManager().findFragmentByTag("social_card");
            if (socialFragment != null) {
                getSupportFragmentManager().beginTransaction().remove(socialFragment).commit();
            }
            drillDownFlipper.showPreviousAndRemove();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_drawer_tablet);

        rightListHeader = (FLStaticTextView) findViewById(R.id.content_drawer_right_list_header);
        sectionsListView = (ListView) findViewById(R.id.content_drawer_sections_list_view);
        // The sections adapter starts empty; setSelectedPosition fills it from the chosen
        // category's children.
        sectionsAdapter = new ContentDrawerListItemAdapter(this, null);
        sectionsListView.setAdapter(sectionsAdapter);
        // Section clicks are handled by this activity, not by the adapter.
        sectionsListView.setOnItemClickListener(this);

        fragmentContainer = (FrameLayout) findViewById(R.id.content_drawer_fragment_container);

        categoriesListView = (ListView) findViewById(R.id.content_drawer_categories_list_view);
        categoriesAdapter = new CategoriesAdapter();
        contentDrawerObserver = new Observer<ContentDrawerHandler, ContentDrawerHandler.ContentDrawerHandlerMessage, Object>() {
            @Override
            public void onChanged(ContentDrawerHandler obj, final ContentDrawerHandler.ContentDrawerHandlerMessage msg, final Object arg) {
                // Changes may arrive off the main thread, but setItems and setSelectedPosition
                // assert the UI thread, so every update is moved there first.
                flipboardManager.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (msg == ContentDrawerHandler.ContentDrawerHandlerMessage.SECTIONS_INVALIDATED ||
                                msg == ContentDrawerHandler.ContentDrawerHandlerMessage.TOPLEVEL_INVALIDATED) {
                            @SuppressWarnings("unchecked")
                            List<ContentDrawerListItem> list = (List<ContentDrawerListItem>) arg;
                            // Both invalidation messages carry the full new category list in arg;
                            // setItems copies it and re-applies the selection.
                            categoriesAdapter.setItems(list);
                        } else if (msg == ContentDrawerHandler.ContentDrawerHandlerMessage.FLIPBOARD_ACCOUNT_UPDATED) {
                            // Account changes affect only header titles, which getView takes from
                            // the Flipboard account, so a redraw is enough.
                            categoriesAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        };
        flipboardManager.getContentDrawerHandler().addObserver(contentDrawerObserver);
        // The handler may answer at once, so it is asked only once the observer listens.
        initViews();
        // The adapter is attached only after initViews, and it is also the left list's click
        // listener.
        categoriesListView.setAdapter(categoriesAdapter);
        categoriesListView.setOnItemClickListener(categoriesAdapter);

        if (getSupportFragmentManager().findFragmentByTag("social_card") != null) {
            // A social card fragment is present: add a container view and show it without animation.
            ViewGroup dummyView = (ViewGroup) View.inflate(this, R.layout.fragment_container, null);
            // Animations are cleared so showNext jumps straight to the added page. The flipper is
            // then off its first page, so back removes the social card instead of closing the
            // drawer.
            drillDownFlipper.setInAnimation(null);
            drillDownFlipper.setOutAnimation(null);
            drillDownFlipper.addView(dummyView);
            drillDownFlipper.showNext();
        }

        restoreState(savedInstanceState);
        // Runs last in onCreate, so a category named in the intent is the last selection made
        // here.
        openCategoryFromIntent(getIntent());
    }

    @Override
    public void onDestroy() {
        // Unregistering stops the handler from calling into a destroyed activity; both null checks
        // guard a partly built or already torn-down state.
        if (contentDrawerObserver != null && flipboardManager.getContentDrawerHandler() != null) {
            flipboardManager.getContentDrawerHandler().removeObserver(contentDrawerObserver);
        }
        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The intent is stored before it is applied, so later getIntent calls see the newest one.
        setIntent(intent);
        openCategoryFromIntent(intent);
    }

    @Override
    public void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        // Android calls this after onStart, which is after onCreate's openCategoryFromIntent, so
        // on re-creation the saved selection replaces any intent category. A missing key reads as
        // 0.
        super.onRestoreInstanceState(savedInstanceState);
        // The regular position is restored first, before setSelectedPosition runs with the saved
        // selection.
        categoriesAdapter.selectedRegularPosition = savedInstanceState.getInt("state_selected_category_regular");
        categoriesAdapter.setSelectedPosition(savedInstanceState.getInt("state_selected_category"));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read in onRestoreInstanceState.
        outState.putInt("state_selected_category", categoriesAdapter.selectedPosition);
        outState.putInt("state_selected_category_regular", categoriesAdapter.selectedRegularPosition);
    }

    @Override
    public boolean onSearchRequested() {
        Intent intent = new Intent(this, SearchTabletActivity.class);
        startActivity(intent);
        closeDrawer();
        // Returning true tells the framework the search request was handled here.
        return true;
    }

    @Override
    public void closeDrawer() {
        finish();
        // The drawer slides out toward the end edge, matching the slide-in used by
        // startWithCategory.
        overridePendingTransition(R.anim.stack_push, R.anim.slide_out_to_end);
    }

    @Override
    public void applyExitTransition() {
        // Same animations as closeDrawer, without finishing the activity.
        overridePendingTransition(R.anim.stack_push, R.anim.slide_out_to_end);
    }

    public void onClickOutside(View view) {
        closeDrawer();
    }

    /**
     * Holds the left list's rows and the current selection, and drives the right pane whenever the
     * selection changes. Starts with favorites (position 1) selected.
     */
    public class CategoriesAdapter extends BaseAdapter implements ListView.OnItemClickListener {
        public final List<ContentDrawerListItem> items = new ArrayList<>();
        public int selectedPosition = 1;
        /**
         * Position of the last selected regular category, saved and restored with the instance state.
         */
        public int selectedRegularPosition;

        /**
         * Must run on the UI thread. The list is copied into this adapter, and the old selection
         * index is re-applied so the right pane shows the new data. With null or empty input the
         * list is cleared and the right pane is left as it was.
         */
        public void setItems(List<ContentDrawerListItem> items) {
            FlipboardUtil.assertUiThread("CategoriesAdapter:setItems");

            int initialSelectedPosition = selectedPosition;

            this.items.clear();
            if (items != null) {
                this.items.addAll(items);
            }

            notifyDataSetChanged();

            // Update data in master-detail pane.
            if (this.items.size() > 0) {
                setSelectedPosition(initialSelectedPosition);
            }
        }

        /**
         * An index beyond the item count is still stored and redrawn, but the right pane stays
         * unchanged. Positions 1 to 3 show their fragment. Positions above 3 show the section
         * list, unless the item is a header (type 1) or its title equals the discover-more string.
         * Position 0 and skipped items only replace the section list's items.
         */
        public void setSelectedPosition(int position) {
            FlipboardUtil.assertUiThread("ContentDrawerTabletActivity:setSelectedPosition");

            Log.main.debug("setSelectedPostion with %s", position);

            selectedPosition = position;
            notifyDataSetChanged();

            if (getCount() > position) {
                ContentDrawerListItem item = getItem(position);
                sectionsAdapter.setItems(item.getChildren());

                boolean isHeader = item.getItemType() == 1;
                boolean isRegular = position > 3;
                boolean isDiscoverFlipboard = getString(R.string.content_guide_discover_more_master_section_title)
                        .equals(item.getTitle());

                if (position == 1) {
                    rightListHeader.setText(getItemTitle(position));
                    showFragment(favoritesFragment);
                } else if (position == 2) {
                    rightListHeader.setText(getItemTitle(position));
                    showFragment(tocFragment);
                } else if (position == 3) {
                    rightListHeader.setText(getItemTitle(position));
                    showFragment(notificationsFragment);
                } else if (isRegular && !isHeader && !isDiscoverFlipboard) {
                    fragmentContainer.setVisibility(View.GONE);

                    String title = null;
                    // A type 3 item is a ConfigFolder whose categoryTitle overrides the row title.
                    // For example, position 5 with a null categoryTitle falls back to the item's
                    // own title.
                    if (item.getItemType() == 3) {
                        ConfigFolder configFolder = (ConfigFolder) item;
                        title = configFolder.categoryTitle;
                    }
                    if (title == null) {
                        title = categoriesAdapter.getItemTitle(position);
                    }
                    rightListHeader.setText(title);
                    sectionsListView.setVisibility(View.VISIBLE);
                    sectionsListView.setClickable(true);
                }
            }

            flipboardManager.postToMain(new Runnable() {
                @Override
                public void run() {
                    // Scroll to the position of active row.
                    if (ContentDrawerTabletActivity.this.categoriesAdapter.selectedPosition < categoriesListView.getFirstVisiblePosition() ||
                            ContentDrawerTabletActivity.this.categoriesAdapter.selectedPosition > categoriesListView.getLastVisiblePosition()) {
                        // The list jumps only when the selected row is outside the visible range;
                        // a row already on screen is left in place.
                        categoriesListView.setSelection(ContentDrawerTabletActivity.this.categoriesAdapter.selectedPosition);

                    }
                    // Start auto-scrolling the carousel.
                    CarouselCardView carouselView = sectionsAdapter.carouselView;
                    if (carouselView != null) {
                        carouselView.startAutoScroll(2000L);
                    }
                }
            });
        }

        public final void showFragment(FlipboardFragment fragment) {
            // Hide the list and show the given fragment instead.
            sectionsListView.setVisibility(View.GONE);
            // Replacing rather than adding keeps at most one fragment in the container.
            // commitAllowingStateLoss lets the switch happen even after the state has been saved,
            // without throwing.
            getSupportFragmentManager()
                    .beginTransaction().replace(fragmentContainer.getId(), fragment)
                    .commitAllowingStateLoss();
            fragmentContainer.setVisibility(View.VISIBLE);
        }

        @Override
        public int getViewTypeCount() {
            // Two row layouts: headers (item type 1) and every other item.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return getItem(position).getItemType() == 1 ? 1 : 0;
        }

        @Override
        public boolean isEnabled(int position) {
            // Header rows are disabled, so the ListView sends no clicks for them to onItemClick.
            return getItemViewType(position) != 1;
        }

        @Override
        public ContentDrawerListItem getItem(int position) {
            return items.get(position);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public String getItemTitle(int i) {
            return getItem(i).getTitle();
        }

        @Override
        public View getView(int i, View view, @NonNull ViewGroup parent) {
            HeaderHolder holder;
            CatHolder catHolder;
            if (getItemViewType(i) == 1) {
                if (view == null) {
                    view = View.inflate(ContentDrawerTabletActivity.this, R.layout.content_drawer_cat_row_header, null);
                    holder = new HeaderHolder();
                    holder.titleView = (FLTextIntf) view.findViewById(R.id.title);
                    view.setTag(holder);
                } else {
                    holder = (HeaderHolder) view.getTag();
                }

                ContentDrawerListItem item = getItem(i);
                String title = null;
                // Every type 1 item is cast to a header here; the favorites header shows the
                // Flipboard account's name, or its username when the name is empty, if the user
                // has that account.
                ContentDrawerListItemHeader header = (ContentDrawerListItemHeader) item;
                User user = FlipboardManager.instance.getUser();
                if (user.hasNoFlipboardAccount() || header.category == null ||
                        !header.category.equalsIgnoreCase(getResources().getString(R.string.add_more_favorites_title))) {
                    title = item.getTitle();
                } else {
                    Account flipAccount = user.getAccountForService("flipboard");
                    title = flipAccount.getName();
                    if (TextUtils.isEmpty(title)) {
                        title = flipAccount.getUsername();
                    }
                }
                // Titles are shown in upper case; a null title becomes an empty string.
                holder.titleView.setText(title == null ? "" : title.toUpperCase());
            } else {
                if (view == null) {
                    view = View.inflate(ContentDrawerTabletActivity.this, R.layout.content_drawer_cat_row, null);
                    catHolder = new CatHolder();
                    catHolder.textView = (FLTextView) view.findViewById(R.id.content_drawer_cat_row_text);
                    catHolder.rightDividerView = view.findViewById(R.id.content_drawer_cat_row_divider_right);
                    catHolder.bottomDividerView1 = view.findViewById(R.id.content_drawer_cat_row_divider_bottom1);
                    catHolder.bottomDividerView2 = view.findViewById(R.id.content_drawer_cat_row_divider_bottom2);
                    view.setTag(catHolder);
                } else {
                    catHolder = (CatHolder) view.getTag();
                }
                catHolder.textView.setText(getItemTitle(i));
                // The row just above the selection hides its bottom dividers, as does the selected
                // row. For example, with selection 4, row 3's bottom dividers are invisible and
                // row 5's are visible.
                if (i != selectedPosition) {
                    catHolder.rightDividerView.setVisibility(View.VISIBLE);
                    if (i == selectedPosition - 1) {
                        catHolder.bottomDividerView1.setVisibility(View.INVISIBLE);
                        catHolder.bottomDividerView2.setVisibility(View.INVISIBLE);
                    } else {
                        catHolder.bottomDividerView1.setVisibility(View.VISIBLE);
                        catHolder.bottomDividerView2.setVisibility(View.VISIBLE);
                    }
                    // Recycled views may still carry the selected background, so unselected rows
                    // clear it each time.
                    view.setBackgroundDrawable(null);
                    catHolder.textView.setTextColor(getResources().getColor(R.color.true_black));
                    catHolder.textView.setShadowLayer(0.01f, 0, 2, Color.argb(102, 255, 255, 255));
                } else {
                    catHolder.rightDividerView.setVisibility(View.GONE);
                    catHolder.bottomDividerView1.setVisibility(View.INVISIBLE);
                    catHolder.bottomDividerView2.setVisibility(View.INVISIBLE);
                    view.setBackgroundResource(R.drawable.content_drawer_cat_selected);
                    catHolder.textView.setTextColor(0xffffffff);
                    catHolder.textView.setShadowLayer(0.01f, 0, -2, Color.argb(102, 0, 0, 0));
                }
            }
            return view;
        }

        @Override
        public void onItemClick(@NonNull AdapterView<?> parent, @NonNull View view, int position, long id) {
            Tracker.onItemClick(parent, view, position, id);
            // Tapping the already selected row does nothing.
            if (position != selectedPosition) {
                // Posted, so the reset scroll runs after setSelectedPosition below has replaced
                // the section items.
                sectionsListView.post(new Runnable() {
                    @Override
                    public void run() {
                        sectionsListView.setSelection(0);
                    }
                });
                setSelectedPosition(position);
            }
        }
    }

    /**
     * View holders stored in row tags so recycled rows skip repeated findViewById calls.
     */
    public static class HeaderHolder {
        public FLTextIntf titleView;
    }

    public static class CatHolder {
        public FLTextView textView;
        public View rightDividerView;
        public View bottomDividerView1;
        public View bottomDividerView2;
    }
}
