/*
 * Search box with a result list that queries one magazine's articles as the user types. Each
 * search turns the query into a search path, builds a new Section for it and observes it. When the
 * section reports END_UPDATE, its items are copied into the list adapter on the UI thread.
 * Reaching the end of the list fetches more from the current section. Tapping a result adds its
 * section to the user if needed and opens the item. Only the latest section is observed: a new
 * search or detaching from the window unregisters the previous observer.
 */
package flipboard.gui.discovery;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bytedance.applog.tracker.Tracker;

import flipboard.cn.R;
import flipboard.gui.EditableListView;
import flipboard.gui.FLMediaView;
import flipboard.gui.FLRelativeLayout;
import flipboard.gui.FLTextIntf;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.toolbox.AndroidUtil;
import flipboard.toolbox.Observer;
import flipboard.util.ActivityUtil;
import flipboard.util.Load;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class SectionSearchView extends FLRelativeLayout implements TextView.OnEditorActionListener, TextWatcher, AdapterView.OnItemClickListener {

    public EditText searchField;
    public EditableListView resultList;
    public ImageView voiceSearchButton;
    /**
     * Must contain the magazine path segment that buildSearchUrl splits on; set through
     * configureSearch.
     */
    public String searchUrl;
    public FeedItemListAdapter adapter;
    public ProgressBar loadingIndicator;
    /**
     * Set once the list end is reached and cleared when the end scrolls out of view, so each
     * arrival at the end triggers at most one fetch.
     */
    public boolean fetchingMore;
    /**
     * The section of the latest search; replaced on every search.
     */
    public Section section;
    /**
     * Kept so the observer can be removed from section later.
     */
    public Observer sectionObserver;

    public SectionSearchView(Context context) {
        this(context, null);
    }

    @Override
    public void afterTextChanged(Editable s) {
        // An empty field hides and clears the list without searching; any other text starts a
        // search on every change.
        if (s.toString().equals("")) {
            resultList.setVisibility(View.INVISIBLE);
            voiceSearchButton.setVisibility(View.VISIBLE);
            adapter.clearItems();
        } else {
            voiceSearchButton.setVisibility(View.GONE);
            // showNoResults is false while typing, so an empty result leaves the old rows instead
            // of showing the placeholder.
            search(s.toString(), false);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(@NonNull CharSequence s, int start,
                              int before, int count) {

    }


    /**
     * Holds the views of one result row
     */
    public static class ViewHolder {
        public FLMediaView image;
        public FLTextIntf title;
        public FLTextIntf subtext;
    }


    /**
     * List adapter for the feed items of a search result
     */
    public class FeedItemListAdapter extends BaseAdapter {

        /**
         * May be null before the first result. It holds a copy of the section's list, so
         * clearItems leaves the section's data intact.
         */
        public List<FeedItem> items;

        /**
         * Set the items
         */
        public void setItems(List<FeedItem> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        public void clearItems() {
            if (items != null) {
                items.clear();
                notifyDataSetChanged();
            }
        }

        /**
         * Gets the number of items
         * @return number of items
         */
        @Override
        public int getCount() {
            return items != null ? items.size() : 0;
        }

        /**
         * Gets the item
         *
         * @param i the index
         * @return null if there are no items
         */
        @Override
        @Nullable
        public FeedItem getItem(int i) {
            return items != null ? items.get(i): null;
        }

        /**
         * @return the position itself
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * The base rendering of the item
         * @param view The view to re-use
         * @return the inflated view
         */
        @Override
        public View getView(int position, View view, @NonNull ViewGroup parent) {
            ViewHolder holder;
            if (view == null) {
                // The holder caches the three row views in the tag, so recycled rows skip
                // findViewById.
                view = View.inflate(getContext(), R.layout.debug_item_row, null);
                holder = new ViewHolder();
                holder.image = (FLMediaView) view.findViewById(R.id.debug_item_row_image);
                holder.title = (FLTextIntf) view.findViewById(R.id.debug_item_row_title);
                holder.subtext = (FLTextIntf) view.findViewById(R.id.debug_item_row_subtext);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            // The list asks only for positions below getCount, which is 0 while items is null, so
            // items is set here.
            FeedItem item = items.get(position);

            // image
            Load.with(getContext()).load(item.getImage()).into(holder.image);

            // title
            holder.title.setText(item.getTitle());
            // subtext
            String subtext = item.partnerID;
            // The subtext is the first available of: partnerID, the host of feedUrl,
            // @authorUsername, @authorDisplayName, or an empty string.
            if (subtext == null) {
                final String feedUrl = item.feedUrl;
                if (feedUrl != null) {
                    subtext = feedUrl.replace("www.", "");
                    subtext = subtext.replace("http://", "");
                    subtext = subtext.replace("https://", "");
                    subtext = subtext.split("(/)")[0];
                } else if (item.authorUsername != null) {
                    subtext = "@" + item.authorUsername;
                } else {
                    subtext = item.authorDisplayName != null ? "@" + item.authorDisplayName : "";
                }
            }
            holder.subtext.setText(subtext);
            return view;
        }
    }

    public SectionSearchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SectionSearchView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // All child views are wired here, so they exist before any public method runs.
        initViews();
    }

    public final void initViews() {
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.section_search_view, this, true);
        loadingIndicator = (ProgressBar) findViewById(R.id.loading_indicator_spinner);
        adapter = new FeedItemListAdapter();

        voiceSearchButton = (ImageView) findViewById(R.id.voice_search);

        resultList = (EditableListView) findViewById(R.id.search_result_view);
        resultList.setEditing(false);
        resultList.setAdapter(adapter);
        resultList.setOnItemClickListener(this);
        resultList.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Dragging the list takes focus from the field and hides the keyboard; the cast
                // requires an Activity context.
                if (searchField.hasFocus() && scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                    searchField.clearFocus();
                    AndroidUtil.hideSoftKeyboard((Activity) getContext());
                }
            }

            @Override
            public void onScroll(@NonNull AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Example: first visible 10 with 8 visible gives 18; with 18 items in total the
                // end is reached.
                int lastVisibleItem = firstVisibleItem + visibleItemCount;
                if ((lastVisibleItem >= totalItemCount) && (totalItemCount > 0)) {
                    if (!fetchingMore) {
                        fetchingMore = true;
                        // Fetches only when the section has more to give and already has items;
                        // fetchingMore stays true even when nothing is fetched, so the check waits
                        // until the end leaves view.
                        if (section != null && section.isEOF() == false && section.getItems() != null && section.getItems().isEmpty() == false) {
                            showLoadingIndicator();
                            section.fetchMore(false);
                        }
                    }
                } else {
                    fetchingMore = false;
                }
            }
        });

        // Set up last; the scroll listener above reads it only when scroll events arrive later.
        searchField = (EditText) findViewById(R.id.searchEditText);
        searchField.setOnEditorActionListener(this);
        searchField.addTextChangedListener(this);
        searchField.requestFocus();
    }

    public void configureSearch(String searchUrl, String sectionTitle) {
        searchField.setHint("Search for anything in " + sectionTitle);
        // Only stored; it takes effect on the next search.
        this.searchUrl = searchUrl;
    }

    public void showLoadingIndicator() {
        if (loadingIndicator != null) {
            loadingIndicator.setVisibility(View.VISIBLE);
        }
    }

    public void hideLoadingIndicator() {
        if (loadingIndicator != null) {
            loadingIndicator.setVisibility(View.GONE);
        }
    }

    public void searchFor(String text) {
        // setText fires afterTextChanged, which already starts a search; the explicit call below
        // replaces it with one that shows the no-results row.
        searchField.setText(text);
        searchField.setSelection(searchField.getText().length());
        searchField.clearFocus();
        search(text, true);
    }

    public final void search(String text, final boolean showNoResults) {
        // The list shows at once, and the spinner stays until the observer handles END_UPDATE.
        resultList.setVisibility(View.VISIBLE);
        showLoadingIndicator();
        final String url = buildSearchUrl(text);
        if (section != null && sectionObserver != null) {
            // Unregistering the old observer keeps results of an earlier query from overwriting
            // the list.
            section.removeObserver(sectionObserver);
        }
        section = new Section(url, null, null, null, false);
        sectionObserver = new Observer<Section, Section.Message, Object>() {
            @Override
            public void onChanged(final Section section, Section.Message message, Object arg) {
                // Only END_UPDATE is handled, and the adapter is changed on the UI thread.
                if (Section.Message.END_UPDATE == message) {
                    FlipboardManager.instance.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            List<FeedItem> items = section.getItems();
                            // With no items and showNoResults set, a single placeholder row
                            // replaces the list; otherwise the previous rows stay.
                            if (items.size() == 0) {
                                if (showNoResults) {
                                    adapter.clearItems();
                                    FeedItem feedItem = new FeedItem("synthetic-client-unknown-item-type");
                                    feedItem.title = "No results found";
                                    List<FeedItem> list = new ArrayList<FeedItem>();
                                    list.add(feedItem);
                                    adapter.setItems(list);
                                }
                            } else {
                                adapter.clearItems();
                                adapter.setItems(new ArrayList<FeedItem>(items));
                            }
                            // Hidden after any END_UPDATE of the current section, including one
                            // that follows a fetch-more started by scrolling.
                            hideLoadingIndicator();
                        }
                    });
                }
            }
        };
        section.addObserver(sectionObserver);
        // The observer is registered before fetching so the END_UPDATE of this fetch is not
        // missed.
        section.fetchNew(false);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the search action is handled; other actions return false for default handling.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            // Close keyboard
            AndroidUtil.hideSoftKeyboard((Activity) SectionSearchView.this.getContext());
            search(v.getText().toString(), true);
            return true;
        }
        return false;
    }

    /**
     * Needs a searchUrl containing "flipboard/curator/magazine/". Otherwise split[1] throws. The
     * query is percent-encoded before it is appended.
     */
    public String buildSearchUrl(String query) {
        String url = null;
        String encodedQuery = null;
        try {
            url = URLDecoder.decode(this.searchUrl, "UTF-8");
            // URLEncoder turns spaces into '+', so they are changed to %20: "cats and dogs"
            // becomes cats%20and%20dogs.
            encodedQuery = URLEncoder.encode(query, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            // Returns null if the encoding fails.
            return null;
        }
        // The regex parentheses only group, so the literal path is the separator. Example:
        // flipboard/curator/magazine/abc gives magazineId abc and
        // flipboard/curator/searchmagarticles/flipboard:abc/cats%20and%20dogs.
        String[] split = url.split("(flipboard/curator/magazine/)");
        String magazineId = split[1];
        url = "flipboard/curator/searchmagarticles/flipboard:" + magazineId + "/" + encodedQuery;
        return url;
    }

    @Override
    public void onItemClick(@NonNull AdapterView<?> parent, @NonNull View view, int position, long id) {
        Tracker.onItemClick(parent, view, position, id);
        FeedItem feedItem = adapter.getItem(position);
        // Rows whose item has no id are not opened.
        if (feedItem.id == null) {
            return;
        }
        Section section = new Section(feedItem);
        Context context = getContext();
        // Adds the section only when the user has none with the same remote id, so repeated taps
        // add no duplicates.
        if (FlipboardManager.instance.getUser().findSectionByRemoteId(section.getRemoteId()) == null) {
            FlipboardManager.instance.getUser().addSection(section);
        }
        Intent intent = ActivityUtil.INSTANCE.createItemIntent(context, feedItem.id, section.getSectionId(), false, false, null);
        context.startActivity(intent);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Unregisters and forgets the current search so a detached view gets no more section
        // updates; a later search builds a new section anyway.
        if (sectionObserver != null && section != null) {
            section.removeObserver(sectionObserver);
            section = null;
            sectionObserver = null;
        }
    }
}
