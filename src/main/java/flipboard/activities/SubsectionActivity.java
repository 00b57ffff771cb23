/*
 * Shows a pick-a-subsection screen for one service: it reads the service name and section id from
 * the launch intent, fills a first list from the matching section's sidebar groups and stacks
 * deeper lists in a ViewFlipper as the user opens folders. Picking a leaf returns its id as the
 * activity result under "sid". Each list page has its own ListItemAdapter, which fetches section
 * lists through Flap, pages more in as the user scrolls to the end, and changes its items only on
 * the UI thread. onResume reloads the top list when the service's account name has changed since
 * the last check.
 */
package flipboard.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bytedance.applog.tracker.Tracker;

import flipboard.cn.R;
import flipboard.gui.FLMediaView;
import flipboard.gui.FLTextIntf;
import flipboard.gui.ServicePromptView;
import flipboard.model.ConfigService;
import flipboard.model.ContentDrawerListItem;
import flipboard.model.ContentDrawerListItemHeader;
import flipboard.model.FeedItem;
import flipboard.model.SectionListItem;
import flipboard.model.SectionListResult;
import flipboard.model.SidebarGroup;
import flipboard.service.Account;
import flipboard.service.Flap;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.User;
import flipboard.toolbox.AndroidUtil;
import flipboard.util.FlipboardUtil;
import flipboard.util.Load;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class SubsectionActivity extends FlipboardActivity {
    public static String SERVICE_NAME_KEY = "service_name";
    public static String SECTION_ID_KEY = "section_id";

    /**
     * Id of the section the screen was opened for; rows whose remote id equals it are drawn
     * highlighted.
     */
    public String sectionId = "";
    public String serviceName = null;
    /**
     * Compared with the current account name in onResume; a mismatch triggers a reload of the top
     * list.
     */
    public String accountName = null; // Account name as of the last check

    public ServicePromptView servicePrompt;
    public ViewFlipper viewFlipper;
    public User user;
    public ConfigService configService;
    /**
     * Adapter of the root page, which is child 0 of viewFlipper.
     */
    public ListItemAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both extras and the service name are required; without either the activity finishes
        // before any view is set up.
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            finish();
            return;
        }
        serviceName = extras.getString(SERVICE_NAME_KEY);
        if (serviceName == null) {
            finish();
            return;
        }
        // May be null when the caller omits it, in which case no row is highlighted.
        sectionId = extras.getString(SECTION_ID_KEY);

        setContentView(View.inflate(this, R.layout.choose_account_item, null));
        servicePrompt = findViewById(R.id.service_prompt);
        servicePrompt.update(serviceName, true);
        // Records the account name now so the first onResume sees no change and does not reload.
        Account account = FlipboardManager.instance.getUser().getAccountForService(serviceName);
        if (account != null) {
            accountName = account.getName();
        }

        viewFlipper = (ViewFlipper) findViewById(R.id.choose_account_view_flipper);

        // The root list becomes child 0 of the flipper; onBackPressed uses that position to tell
        // the root page from pushed sub-pages.
        View listView = View.inflate(this, R.layout.choose_account_item_list, null);
        ArrayList<ContentDrawerListItem> preFill = new ArrayList<>(20);
        adapter = new ListItemAdapter(preFill);
        ListView lv = listView.findViewById(R.id.list_view);
        lv.setAdapter(adapter);
        lv.setEmptyView(listView.findViewById(R.id.empty_container));
        lv.setOnItemClickListener(adapter);
        viewFlipper.addView(listView);

        user = FlipboardManager.instance.getUser();
        Section section = user.findSectionWithAuthPrefix(sectionId);
        if (section == null) {
            // Without the section there is nothing to show.
            finish();
            return;
        } else {
            // Kept for later Flap requests and for the "flipboard" check in loadSectionList and
            // the paging check in onScroll.
            configService = FlipboardManager.instance.getConfigService(String.valueOf(serviceName));
            // Groups are flattened off the main thread, then delivered on the main thread because
            // ListItemAdapter.replaceItems throws anywhere else.
            section.getSidebarGroups().observeOn(Schedulers.computation()).map(new Func1<List<SidebarGroup>, List<ContentDrawerListItem>>() {
                @Override
                public List<ContentDrawerListItem> call(List<SidebarGroup> sidebarGroups) {
                    List<ContentDrawerListItem> contentDrawerListItems = new ArrayList<ContentDrawerListItem>(20);
                    for (SidebarGroup group : sidebarGroups) {
                        // Only groups carrying a "sidebar" render hint and at least one item
                        // contribute rows. For example a group titled "News" with three items, one
                        // of them untitled, yields a header plus two SectionListItem rows.
                        for (SidebarGroup.RenderHints renderHint : group.renderHints) {
                            if (renderHint.type.equals("sidebar") && !group.getItems().isEmpty()) {
                                if (group.title != null && group.title.length() > 0) {
                                    contentDrawerListItems.add(new ContentDrawerListItemHeader(group.title, null));
                                }
                                for (FeedItem item : group.getItems()) {
                                    if (item.title != null) {
                                        SectionListItem newItem = new SectionListItem(item);
                                        contentDrawerListItems.add(newItem);
                                    }
                                }
                            }
                        }
                    }
                    return contentDrawerListItems;
                }
            }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<List<ContentDrawerListItem>>() {
                @Override
                public void call(List<ContentDrawerListItem> contentDrawerListItems) {
                    // replaceItems appends, so these rows are added after anything already in the
                    // list.
                    adapter.replaceItems(contentDrawerListItems);
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    public static boolean hasGroups(@Nullable List<SidebarGroup> subgroups) {
        return false;
    }


    /**
     * Called after finish(): no animation for the screen coming back and a fade-out for this one.
     */
    public void exitWithFadeOut() {
        overridePendingTransition(0, R.anim.fade_out);
    }

    /**
     * Closes the screen with the same fade as a completed pick, without setting a result.
     */
    public void clickedOutside(View v) {
        finish();
        exitWithFadeOut();
    }

    @Override
    public String getPageName() {
        return "subsection";
    }

    @Override
    public void onBackPressed() {
        // On the root page back acts normally; on a pushed sub-page it slides back one level and
        // drops the sub-page, so each sub-page lives only while it is shown.
        if (viewFlipper.getCurrentView() == viewFlipper.getChildAt(0)) {
            super.onBackPressed();
        } else {
            View v = viewFlipper.getCurrentView();
            viewFlipper.setInAnimation(this, R.anim.slide_in_from_start);
            viewFlipper.setOutAnimation(this, R.anim.slide_out_to_end);
            viewFlipper.showPrevious();
            // Removing after showPrevious keeps the flipper on the previous page while the current
            // one is discarded.
            viewFlipper.removeView(v);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Look up the current account when the screen is resumed
        Account account = FlipboardManager.instance.getUser().getAccountForService(serviceName);
        String currName = null;
        if (account != null) {
            currName = account.getName();
        }
        // Reload the page if the account has changed
        if (!isSameAccount(accountName, currName)) {
            servicePrompt.update(serviceName, true);

            // Clears the root adapter before refetching so the new account's lists do not sit
            // beneath the old rows.
            adapter.clearItems();
            View listView = View.inflate(this, R.layout.choose_account_item_list, null);
            loadSectionList(adapter, null, listView.findViewById(R.id.empty_container));
        }
        // Stored even when unchanged so the next resume compares against this check.
        accountName = currName;
    }

    /**
     * Null-safe equality: true when both are null or equal, false when exactly one is null.
     */
    public final boolean isSameAccount(String name1, String name2) {
        if (name1 == null) {
            return name2 == null;
        }
        return name1.equals(name2);
    }

    /**
     * Fetches one page of section lists for pageKey (null for the first page) and hands the result
     * to adapter. emptyView must contain empty_text and empty_spinner views, which show the
     * no-items message.
     */
    public void loadSectionList(final ListItemAdapter adapter, String pageKey, final View emptyView) {
        FlipboardManager.instance.getFlap().requestSectionList(user, configService, pageKey, new Flap.SectionListObserver() {


            @Override
            public void notifySuccess(final SectionListResult result) {
                // The callback may arrive off the main thread; all view and adapter work is posted
                // to it.
                FlipboardManager.instance.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        List<ContentDrawerListItem> items = result.getItems();
                        // An empty result replaces the spinner with the "no items" text instead of
                        // failing.
                        if (items == null || items.isEmpty()) {
                            ((FLTextIntf) emptyView.findViewById(R.id.empty_text)).setText(getString(R.string.no_items));
                            emptyView.findViewById(R.id.empty_spinner).setVisibility(View.GONE);
                        } else {
                            // The account argument is only filled for the "flipboard" service;
                            // appendItems does not read it.
                            if (configService.id.equals("flipboard")) {
                                appendItems(items, result.pageKey, FlipboardManager.instance.getUser().getAccountForService("flipboard"));
                            } else {
                                appendItems(items, result.pageKey, null);
                            }
                        }
                    }
                });
            }

            public void appendItems(final List<ContentDrawerListItem> items, final String pageKey, final Account account) {
                FlipboardManager.instance.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // Storing the returned page key arms onScroll to request the next page
                        // when the list reaches its end; a null key stops paging.
                        adapter.pageKey = pageKey;
                        adapter.replaceItems(items);
                        adapter.notifyDataSetChanged();
                    }
                });
            }

            @Override
            public void notifyFailure(String error) {
                // A failed fetch closes the whole screen with an error toast, whichever page
                // requested it.
                flipboardManager.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        getToaster().showError(getString(R.string.please_try_again_later));
                        finish();
                        exitWithFadeOut();
                    }
                });
            }
        });
    }

    /**
     * Backs one list page and also serves as its click and scroll listener. items is the live list
     * the ListView draws, and pageKey holds the key of the next page to fetch.
     */
    public class ListItemAdapter extends BaseAdapter implements AdapterView.OnItemClickListener, AbsListView.OnScrollListener {
        public List<ContentDrawerListItem> items;

        public LayoutInflater inflater;
        public String pageKey;
        /**
         * Placeholder row shown at the end while a next page loads; created once and reused.
         */
        public SectionListItem loadingItem;

        public ListItemAdapter(List<ContentDrawerListItem> initialItems) {
            inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A non-null list is used as is, so a sub-page adapter appends straight into the
            // folder item's children list.
            items = initialItems;
            if (initialItems == null) {
                items = new ArrayList<>();
            }
        }

        public class ViewHolder {
            public FLTextIntf topText;
            public FLTextIntf bottomText;
            public FLMediaView icon;
            public FLTextIntf unreadCount;
            public FLTextIntf topTextSuffix;
        }

        /**
         * Appends rather than replaces; callers clear first with clearItems when a fresh list is
         * wanted. Callers must call notifyDataSetChanged themselves.
         */
        public void replaceItems(List<ContentDrawerListItem> newItems) {
            checkUiThread();

            items.addAll(newItems);
        }

        /**
         * Removes the placeholder and refreshes the list; a no-op before addLoadingItem has ever
         * run.
         */
        public void removeLoadingItem() {
            if (loadingItem != null) {
                items.remove(loadingItem);
                notifyDataSetChanged();
            }
        }

        /**
         * Adds the placeholder at the end of the list, the row the user has scrolled to.
         */
        public final void addLoadingItem() {
            if (loadingItem == null) {
                loadingItem = new SectionListItem();
                loadingItem.setTitle(getString(R.string.loading));
            }
            items.add(loadingItem);
            notifyDataSetChanged();
        }

        /**
         * Guards the item list, which is not synchronized; mutating it off the UI thread throws.
         */
        public final void checkUiThread() {
            if (!(Looper.getMainLooper().getThread() == Thread.currentThread())) {
                throw new RuntimeException("Only the UI thread is allowed to do this");
            }
        }

        public void clearItems() {
            checkUiThread();

            items.clear();
        }

        @Override
        public boolean isEnabled(int position) {
            // Positions past the end are reported disabled instead of throwing.
            if (position >= items.size() || items.isEmpty()) {
                return false;
            }
            ContentDrawerListItem item = items.get(position);
            // The loading placeholder and type-1 rows (drawn with the header layout) are not
            // clickable.
            return item != loadingItem && item.getItemType() != 1;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public void onItemClick(@NonNull AdapterView<?> adapterView, @NonNull View view, int i, long l) {
            Tracker.onItemClick(adapterView, view, i, l);

            // Repeats the enabled check because ListView may still deliver clicks for disabled
            // rows.
            if (!isEnabled(i)) {
                return;
            }

            ContentDrawerListItem item = this.getItem(i);
            // Every enabled row is cast to SectionListItem; header and loading rows have already
            // been filtered out above.
            SectionListItem sectionListItem = (SectionListItem) item;
            String id = null;
            if (sectionListItem.remoteid != null) {
                id = sectionListItem.remoteid.toString();
            }
            String pageKey = sectionListItem.pageKey;
            // Disabled rows show the service's limited-access alert, if they name a service, and
            // go nowhere.
            if (item.isDisabled()) {
                if (item.getService() != null) {
                    FlipboardManager.instance.tryShowLimitedAccessAlert(SubsectionActivity.this, item.getService(), true, null);
                }
            } else {
                // A leaf with an id ends the screen: its id goes back under "sid", and a transient
                // section is added only when the user has no section for it yet.
                if (!item.isFolder() && id != null) {
                    Intent data = new Intent();
                    data.putExtra("sid", id);
                    if (flipboardManager.getUser().findSectionWithAuthPrefix(id) == null) {
                        flipboardManager.getUser().addTransientSection(new Section(id, item.getTitle(), serviceName, item.getIcon(), false));
                    }
                    setResult(Activity.RESULT_OK, data);
                    finish();
                    exitWithFadeOut();
                } else {
                    // Folders, and rows with no id, push a new page whose adapter starts from the
                    // item's children. It is fetched by the item's page key only when there are no
                    // children yet.
                    View listItem = View.inflate(SubsectionActivity.this, R.layout.choose_account_item_list, null);
                    ListItemAdapter sublistItemAdapter = new ListItemAdapter(item.getChildren());
                    ListView lv = listItem.findViewById(R.id.list_view);
                    lv.setAdapter(sublistItemAdapter);
                    lv.setEmptyView(listItem.findViewById(R.id.empty_container));
                    lv.setOnItemClickListener(sublistItemAdapter);
                    // Only sub-pages get the scroll listener, so scroll paging runs only there.
                    lv.setOnScrollListener(sublistItemAdapter);
                    List<ContentDrawerListItem> preFilledList = item.getChildren();
                    if (preFilledList == null || preFilledList.isEmpty()) {
                        loadSectionList(sublistItemAdapter, pageKey, listItem.findViewById(R.id.empty_container));
                    }
                    viewFlipper.addView(listItem);
                    viewFlipper.setInAnimation(SubsectionActivity.this, R.anim.slide_in_from_end);
                    viewFlipper.setOutAnimation(SubsectionActivity.this, R.anim.slide_out_to_start);
                    viewFlipper.showNext();
                }
            }
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public ContentDrawerListItem getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int i) {
            // Row position is used as id; ids are declared unstable in hasStableIds.
            return i;
        }

        @Override
        public int getViewTypeCount() {
            // Two row kinds, header and default. getItemViewType maps type 1 to 0 and everything
            // else to 1, so a recycled view always carries the tag type that getView expects.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return this.getItem(position).getItemType() == 1 ? 0 : 1;
        }

        @Override
        public View getView(int i, View view, @NonNull ViewGroup viewGroup) {
            // Out-of-range positions return the recycled view unchanged.
            if (i < items.size() && !items.isEmpty()) {
                ContentDrawerListItem item = items.get(i);
                if (item.getItemType() == 1) {
                    FLTextIntf header;
                    // Create a new view
                    if (view == null) {
                        view = inflater.inflate(R.layout.content_drawer_row_header, null);
                        header = view.findViewById(R.id.title);
                        view.setTag(header);
                    } else {
                        header = (FLTextIntf) view.getTag();
                    }
                    header.setText(item.getName());
                } else {
                    ViewHolder holder;
                    if (view != null) {
                        holder = (ViewHolder) view.getTag();
                        // A recycled row's icon is reset before reuse so the previous row's image
                        // does not show while the new one loads.
                        holder.icon.reset();
                    } else {
                        view = inflater.inflate(R.layout.content_drawer_row_default, null);
                        holder = new ViewHolder();
                        view.setTag(holder);

                        holder.topText = view.findViewById(R.id.toptext);
                        holder.topTextSuffix = view.findViewById(R.id.toptext_suffix);
                        holder.bottomText = view.findViewById(R.id.bottomtext);
                        holder.icon = view.findViewById(R.id.listview_icon);
                        holder.unreadCount = view.findViewById(R.id.unreadCount);
                    }

                    String id = null;
                    // Non-header rows are read as SectionListItem to reach remoteid.
                    if (((SectionListItem) item).remoteid != null) {
                        id = ((SectionListItem) item).remoteid.toString();
                    }
                    if (id != null && id.equals(sectionId)) {
                        view.setBackgroundResource(R.color.background_light_highlighted);
                    } else {
                        // Clearing the background is needed because a recycled row may still carry
                        // the highlight.
                        view.setBackgroundDrawable(null);
                    }

                    FLTextIntf topText = holder.topText;
                    FLTextIntf bottomText = holder.bottomText;
                    FLMediaView icon = holder.icon;
                    if (topText != null) {
                        topText.setText(item.getName());
                        // Disabled items get the grey subtitle color on their title.
                        topText.setTextColor(getResources().getColor(item.isDisabled() ? R.color.content_drawer_subtitle_grey : R.color.content_drawer_title));
                    }
                    if (bottomText != null) {
                        // An empty or null description hides the second line so the row collapses
                        // to one line of text.
                        if (item.getDescription() == null || item.getDescription().equals("")) {
                            FlipboardUtil.setVisibility(bottomText, View.GONE);
                        } else {
                            FlipboardUtil.setVisibility(bottomText, View.VISIBLE);
                            bottomText.setText(item.getDescription());
                        }
                    }
                    // The icon shows only when there is a URL and the item does not hide its
                    // image; it is then sized to row_icon_size on both sides.
                    if (icon != null && item.getIcon() != null && !item.hideImageURL()) {
                        AndroidUtil.setVisibility(icon, View.VISIBLE);
                        Load.with(SubsectionActivity.this).load(item.getIcon()).into(icon);
                        ViewGroup.LayoutParams lp = icon.getLayoutParams();
                        lp.width = getResources().getDimensionPixelSize(R.dimen.row_icon_size);
                        lp.height = getResources().getDimensionPixelSize(R.dimen.row_icon_size);
                    } else {
                        AndroidUtil.setVisibility(icon, View.GONE);
                    }
                    FLTextIntf topTextSuffix = holder.topTextSuffix;
                    if (topTextSuffix != null) {
                        String suffix = item.getTitleSuffix();
                        if (suffix != null) {
                            topTextSuffix.setText(suffix);
                        } else {
                            // Cleared explicitly so a recycled row does not keep the previous
                            // suffix.
                            topTextSuffix.setText(null);
                        }
                    }
                    // Folder rows leave the count view as the recycled row had it.
                    if (!item.isFolder()) {
                        FLTextIntf unreadCount = holder.unreadCount;

                        // Only type-8 items with a positive count show the badge. A count of
                        // exactly 1000 displays as "999+"; e.g. 42 shows "42".
                        if (item.getItemType() == 8 && item.getUnreadCount() > 0) {
                            unreadCount.setText(item.getUnreadCount() == 1000 ? "999+" : Integer.toString(item.getUnreadCount()));
                            FlipboardUtil.setVisibility(unreadCount, View.VISIBLE);
                        } else {
                            FlipboardUtil.setVisibility(unreadCount, View.GONE);
                        }
                    }
                }
            }
            return view;
        }


        @Override
        public void onScrollStateChanged(AbsListView absListView, int i) {
        }

        @Override
        public void onScroll(@NonNull AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // With no configService no request can be built, so paging is off.
            if (configService != null) {
                final String requestPageKey = pageKey;
                // Loads when the last row is visible: e.g. firstVisibleItem 10 with 5 visible of
                // 15 total gives 15 >= 15. An empty list or a null pageKey never loads.
                boolean autoLoad = requestPageKey != null && totalItemCount > 0
                        && firstVisibleItem + visibleItemCount >= totalItemCount;
                if (autoLoad) {
                    // Clearing pageKey before the request keeps further scroll callbacks from
                    // firing the same request again while it is in flight.
                    pageKey = null;
                    addLoadingItem();
                    FlipboardManager.instance.getFlap().requestSectionList(FlipboardManager.instance.getUser(), configService, requestPageKey, new Flap.SectionListObserver() {

                        @Override
                        public void notifySuccess(final SectionListResult result) {
                            FlipboardManager.instance.runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    // New rows are appended before the placeholder is removed, so
                                    // the list never briefly shows only the old rows.
                                    if (result.getItems() != null) {
                                        replaceItems(result.getItems());
                                    }
                                    removeLoadingItem();
                                    // The next page key from the server; null ends paging.
                                    pageKey = result.pageKey;
                                }
                            });
                        }

                        @Override
                        public void notifyFailure(String error) {
                            FlipboardManager.instance.runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    removeLoadingItem();
                                    // Restores the key that failed so the next scroll to the end
                                    // retries that page.
                                    pageKey = requestPageKey;
                                }
                            });
                        }
                    });
                }
            }
        }
    }

}
