/*
 * Turns first-run sections into the rows of a topic picker and tracks which topics are selected.
 * Each section becomes a Group. addGroup emits a category header row, then packs the group's
 * topics into rows of up to four that fit the measured width. The owning adapter is notified of
 * each insertion, and getRows hands it one of three row lists depending on the display state.
 * Topics chosen in search mode are buffered; applySearchResults files them into a search group
 * that is listed first and left out of the other groups.
 */
package flipboard.gui.firstrun;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;
import androidx.recyclerview.widget.RecyclerView;

import flipboard.app.FlipboardApplication;
import flipboard.cn.R;
import flipboard.gui.FLViewGroup;
import flipboard.model.FirstRunSection;
import flipboard.model.TopicInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RelatedTopicsPickerList {
    /**
     * Section groups in section order, kept so applySearchResults can rebuild every row.
     */
    public final List<Group> groups = new ArrayList<>();
    /**
     * Selected topics by remote id, in the order they were selected; handed to callers without
     * copying.
     */
    public final Map<String, TopicInfo> selectedTopics = new LinkedHashMap<>();
    /**
     * Rows of the full list in display order: the optional introduction row, then for each
     * non-empty group a header followed by its topic rows.
     */
    public final List<ItemRow> itemRows = new ArrayList<>();
    /**
     * Measured pixel width per title, so each title is measured once; topics with equal titles
     * share an entry.
     */
    public final Map<String, Integer> titleWidths = new HashMap<>();
    public TextView measureView;
    public int availableWidth;
    public RecyclerView.Adapter adapter;
    public Set<FirstRunSection> sections;

    /**
     * Topics selected in SEARCH_RESULTS state and not yet committed by applySearchResults.
     */
    public final List<TopicInfo> searchResults = new ArrayList<>();
    public final List<ItemRow> searchRows = new ArrayList<>();
    /**
     * Remote ids committed to the search group; its size is the search selection count.
     */
    public final Set<String> searchSelectedTopics = new HashSet<>();
    public final Group searchGroup;

    public DisplayState displayState = DisplayState.ORIGINAL_LIST;

    public boolean showHeader = false;

    public RelatedTopicsPickerList(RecyclerView.Adapter adapter, int containerWidth, int itemContainerLayout, int measureViewLayout, boolean showHeader) {
        this.adapter = adapter;
        LayoutInflater inflater = LayoutInflater.from(FlipboardApplication.instance);
        // Inflated only to read its padding and to give measureView matching layout parameters; it
        // is never attached.
        ViewGroup measureParent = (ViewGroup) inflater.inflate(itemContainerLayout, null);
        this.measureView = (TextView) inflater.inflate(measureViewLayout, measureParent, false);
        // Space a row's topics may fill, for example 1080 - 48 - 48 = 984 for a 1080-pixel
        // container with 48 pixels of padding on each side.
        availableWidth = containerWidth - measureParent.getPaddingLeft() - measureParent.getPaddingRight();
        this.showHeader = showHeader;
        String title = FlipboardApplication.instance.getString(R.string.first_launch_pick_related_topics_search_results_title);
        // No topics or image, with the search flag set, so its header shows the default cover.
        this.searchGroup = new Group(title, title, null, null, true);
    }

    public void setSections(@NonNull Set<FirstRunSection> sections) {
        // Passing the same set object again does nothing, so selection flags are kept.
        if (this.sections == sections) {
            return;
        }
        // Only a replacement needs clearing; the first call starts from empty lists.
        if (this.sections != null) {
            groups.clear();
            itemRows.clear();
            adapter.notifyDataSetChanged();
        }
        this.sections = sections;
        addHeaderRow();
        for (FirstRunSection section : sections) {
            for (TopicInfo topicInfo : section.relatedTopics) {
                // Every topic starts unselected whenever sections are set.
                topicInfo.isSelected = false;
            }
            Group group = new Group(section.title, section.alternateTitle, section.imageURL, section.relatedTopics, false);
            groups.add(group);
            addGroup(group);
        }
    }

    public final void addHeaderRow() {
        if (showHeader) {
            // Always inserted at index 0, so it comes first even if rows already exist.
            itemRows.add(0, new HeaderRow());
            adapter.notifyItemInserted(0);
        }
    }

    public final void addGroup(Group group) {
        List<TopicInfo> topics = group.getTopics();
        // A group with no topics to show adds no header either.
        if (topics.size() > 0) {
            itemRows.add(new CategoryHeaderRow(group));
            // This reports the header's real index, 0-based, after it has been appended.
            adapter.notifyItemInserted(itemRows.size() - 1);
            int initialSize = itemRows.size();
            int insertedCount = 0;
            // The loop ends because each fillRow pass removes at least one topic: the first one is
            // either dropped as too wide or fits in the empty row.
            while (!topics.isEmpty()) {
                TopicRow row = new TopicRow();
                // fillRow consumes topics, a fresh copy from getTopics, so the group's own map is
                // untouched.
                fillRow(row, topics);
                itemRows.add(row);
                insertedCount++;
            }
            // Topic rows start right after the header, so initialSize is the index of the first
            // new row.
            adapter.notifyItemRangeInserted(initialSize, insertedCount);
        }
    }

    /**
     * Greedily takes topics from the front while they fit: at most four per row, with total width
     * within availableWidth. Example with 984 available: widths 300 and 400 fit (700 used), but
     * 350 would make 1050, so the row closes and 350 starts the next row.
     */
    public final void fillRow(TopicRow row, List<TopicInfo> topics) {
        Iterator<TopicInfo> iterator = topics.iterator();
        while (iterator.hasNext()) {
            TopicInfo topic = iterator.next();
            int width = measureTitleWidth(topic);
            if (width > availableWidth) {
                iterator.remove();
                // too wide for any row: drop it and keep looking at the next topics
            } else {
                width += row.usedWidth;
                // The first topic that does not fit stays in the list for the next row, and
                // nothing after it is tried.
                if (row.topics.size() >= 4 || width > availableWidth) {
                    break;
                }
                iterator.remove();
                row.topics.add(topic);
                row.usedWidth = width;
            }
        }
    }

    public final int measureTitleWidth(TopicInfo topic) {
        Integer width = titleWidths.get(topic.title);
        if (width == null) {
            measureView.setText(topic.title);
            // UNSPECIFIED in both directions gives the title's natural width in one measure pass.
            measureView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            width = measureView.getMeasuredWidth();
            titleWidths.put(topic.title, width);

        }
        return width;
    }

    @NonNull
    public List<ItemRow> getRows() {
        // Empty while hidden, so the adapter has zero data rows.
        if (displayState == DisplayState.HIDE_ALL) {
            return Collections.emptyList();
        } else if (displayState == DisplayState.SEARCH_RESULTS) {
            return searchRows;
        }
        return itemRows;
    }


    public int getSearchSelectedCount() {
        return searchSelectedTopics.size();
    }

    /**
     * Flips the selection by remote id and returns the new state. In search mode the topic is also
     * added to or removed from the pending searchResults.
     */
    public boolean toggleSelection(TopicInfo topic) {
        boolean isSelected;
        if (selectedTopics.containsKey(topic.remoteid)) {
            isSelected = false;
            selectedTopics.remove(topic.remoteid);
            if (displayState == DisplayState.SEARCH_RESULTS) {
                searchResults.remove(topic);
            }
        } else {
            isSelected = true;
            selectedTopics.put(topic.remoteid, topic);
            if (displayState == DisplayState.SEARCH_RESULTS) {
                searchResults.add(topic);
            }
        }
        return isSelected;
    }

    public void applySearchResults() {
        // With nothing pending, the rows stay as they are and only the state switches back.
        if (!searchResults.isEmpty()) {
            for (TopicInfo topic : searchResults) {
                // Keyed by remote id, so committing a topic already in the search group replaces
                // it instead of adding a second entry.
                searchGroup.topics.put(topic.remoteid, topic);
                searchSelectedTopics.add(topic.remoteid);
            }
            searchResults.clear();
            // Rebuilt from scratch so the search group comes first, and other groups, through
            // getTopics, drop the topics now listed in it.
            itemRows.clear();
            addHeaderRow();
            addGroup(searchGroup);
            for (Group group : groups) {
                addGroup(group);
            }
        }
        searchRows.clear();
        setDisplayState(DisplayState.ORIGINAL_LIST);
    }

    @NonNull
    public Map<String, TopicInfo> getSelectedTopics() {
        return selectedTopics;
    }

    public void hideAll() {
        setDisplayState(DisplayState.HIDE_ALL);
    }

    /**
     * Each state change reloads the whole adapter, because the row list it reads is swapped.
     */
    public final void setDisplayState(DisplayState displayState) {
        this.displayState = displayState;
        adapter.notifyDataSetChanged();
    }

    public enum DisplayState {
        ORIGINAL_LIST, SEARCH_RESULTS, HIDE_ALL
    }

    /**
     * getType values are the adapter's view types: 0 category header, 1 topic row, 2 introduction
     * row.
     */
    public interface ItemRow {
        int getType();
    }

    public class Group {
        public final String title;
        public final String alternateTitle;
        public final String imageUrl;
        /**
         * Keyed by remote id, so duplicate ids in a section keep one entry.
         */
        public final Map<String, TopicInfo> topics = new ArrayMap<>();
        public final boolean isSearchGroup;

        public Group(String title, String alternateTitle, String imageUrl, @Nullable Collection<TopicInfo> relatedTopics, boolean isSearchGroup) {
            this.title = title;
            this.alternateTitle = alternateTitle;
            this.imageUrl = imageUrl;
            if (relatedTopics != null) {
                for (TopicInfo topic : relatedTopics) {
                    topics.put(topic.remoteid, topic);
                }
            }
            this.isSearchGroup = isSearchGroup;
        }

        /**
         * Returns a fresh list on each call, so addGroup may consume it. Non-search groups leave
         * out any topic already in the search group, so a committed search pick appears only once.
         */
        public List<TopicInfo> getTopics() {
            if (topics.size() > 0) {
                List<TopicInfo> result = new ArrayList<>(topics.values());
                if (!isSearchGroup && searchGroup.topics.size() > 0) {
                    Iterator<TopicInfo> iterator = result.iterator();
                    while (iterator.hasNext()) {
                        TopicInfo topic = iterator.next();
                        if (searchGroup.topics.containsKey(topic.remoteid)) {
                            iterator.remove();
                        }
                    }
                }
                return result;
            } else {
                // Immutable; addGroup checks the size before fillRow could remove from it.
                return Collections.emptyList();
            }
        }
    }

    public static class TopicRow implements ItemRow {
        /**
         * Capacity four matches fillRow's per-row limit; usedWidth is the sum of the topics'
         * measured widths.
         */
        public final List<TopicInfo> topics = new ArrayList<>(4);
        public int usedWidth = 0;

        public TopicRow() {
        }

        @Override public int getType() {
            return 1;
        }
    }

    /**
     * 头分割行
     */
    public static class CategoryHeaderRow implements ItemRow {
        public String title;
        public String alternateTitle;
        public String imageUrl;
        public boolean showDefaultCover;

        public CategoryHeaderRow(Group group) {
            this.title = group.title;
            this.alternateTitle = group.alternateTitle;
            this.imageUrl = group.imageUrl;
            // Search groups get the default cover instead of loading imageUrl.
            this.showDefaultCover = group.isSearchGroup;
        }

        @Override public int getType() {
            return 0;
        }
    }


    /**
     * 在RecyclerView顶部增加一句介绍文字
     */
    public static class HeaderRow implements ItemRow {

        @Override public int getType() {
            return 2;
        }
    }
}
