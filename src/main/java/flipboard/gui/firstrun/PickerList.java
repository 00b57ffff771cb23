/*
 * Builds and keeps the row model behind a first-run picker RecyclerView: topics are packed
 * greedily into flow rows by measured title width, after an optional header row and an optional
 * top magazine row. setTopicInfo seeds the rows tranche by tranche, addHierarchyTopics later adds
 * children of selected topics plus shuffled hierarchy topics, and resetToOriginalList rebuilds the
 * rows so topics picked during search come first. Selections live in two maps keyed by remote id,
 * and topicQueue keeps the order in which topics were selected. Each change to the row lists is
 * followed by an adapter notify call, and getRows picks which list is shown from displayState.
 */
package flipboard.gui.firstrun;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import flipboard.app.FlipboardApplication;
import flipboard.gui.FLViewGroup;
import flipboard.model.FirstLaunchPublisherMagazines;
import flipboard.model.FirstLaunchTopicInfo;
import flipboard.model.Magazine;
import flipboard.model.TopicInfo;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;

/**
 * Each {@link PickerList} is a list of things to pick for a first run picker (currently topics or magazines for now).
 * It builds the full list, provides search and methods to select items.
 */
public class PickerList {

    /**
     * A row never holds more than four topics, however much width is left.
     */
    private static final int MAX_ITEMS_PER_ROW = 4;
    /**
     * Target size of pendingTopics when addHierarchyTopics tops it up; also the initial capacity
     * of the topic buffers.
     */
    private static final int TOTAL_TOPICS = 22;

    /**
     * Off-screen label used only to measure topic titles; it is inflated against the container, so
     * its margins come from that layout.
     */
    public TextView measureView;
    /**
     * Panel width minus the container's horizontal padding, e.g. a 1080 panel with 24 padding on
     * each side gives 1032.
     */
    public int maxRowWidth;

    /**
     * Third-tranche and hierarchy topics waiting for addHierarchyTopics to lay them out.
     */
    public final List<TopicInfo> pendingTopics = new ArrayList<TopicInfo>(TOTAL_TOPICS);
    /**
     * Selected topics in selection order; addHierarchyTopics polls it to add each parent's
     * children, and deselecting removes the topic.
     */
    public final Queue<TopicInfo> topicQueue = new ArrayDeque<TopicInfo>(TOTAL_TOPICS);
    /**
     * Flattened, shuffled pool of hierarchy parents and their children, drawn from the end.
     */
    public final List<TopicInfo> hierarchyTopics = new ArrayList<TopicInfo>();
    /**
     * Every topic passed to addTopics, in order, including ones fillRow drops; resetToOriginalList
     * rebuilds the rows from it.
     */
    public final List<TopicInfo> displayedTopics = new ArrayList<TopicInfo>();
    /**
     * Keyed by remote id, so a second item with the same id replaces the first.
     */
    public final Map<String, TopicInfo> selectedTopics = new HashMap<String, TopicInfo>();
    public final Map<String, Magazine> selectedMagazines = new HashMap<String, Magazine>();
    /**
     * Remote ids of the user's current sections; fillRow and addTopMagazineRow skip any item whose
     * id is here.
     */
    public final Set<String> existingRemoteIds = new HashSet<String>();
    /**
     * Rows shown in ORIGINAL_LIST, in order: optional header, optional top magazine row, then
     * topic rows.
     */
    public final List<ItemRow> originalRows = new ArrayList<ItemRow>();
    public final List<TopicRow> topicRows = new ArrayList<TopicRow>();
    /**
     * Width cache keyed by title, so two topics with the same title share one measurement.
     */
    public final Map<String, Integer> titleWidths = new HashMap<String, Integer>();
    public final List<ItemRow> searchRows = new ArrayList<ItemRow>();
    /**
     * Topics selected while search results are shown; on reset they are pinned and moved to the
     * front.
     */
    public final List<TopicInfo> pendingSearchTopics = new ArrayList<TopicInfo>();
    public final Set<String> pinnedIds = new HashSet<String>();

    public RecyclerView.Adapter adapter;

    public MagazineRow topMagazineRow;
    public FirstLaunchTopicInfo firstLaunchInfo;

    public PickerList.DisplayState displayState = PickerList.DisplayState.ORIGINAL_LIST;
    public PickerList.TopMagazineRowDisplay topMagazineRowDisplay = PickerList.TopMagazineRowDisplay.HIDDEN;

    public boolean showHeader = false;

    /**
     * getType gives each row kind its adapter view type: 0 topic, 1 magazine, 2 header, 3 footer.
     */
    public interface ItemRow {
        int getType();
    }

    public static class TopicRow implements ItemRow {
        public final List<TopicInfo> topics = new ArrayList<TopicInfo>(4);
        /**
         * Sum of the measured widths of the row's topics; fillRow keeps it at or below
         * maxRowWidth.
         */
        public int width = 0;

        @Override
        public int getType() {
            return 0;
        }
    }

    public static class MagazineRow implements ItemRow {
        public List<Magazine> magazines = new ArrayList<>();
        public boolean expanded;
        public String label;
        public int sortOrder;
        /**
         * Set only on the row built from the publisher magazine list.
         */
        public boolean top;
        /** While true the row shows its spinner, and its tiles bind as placeholders. */
        public boolean loading;
        /** Horizontal scroll of the row, kept so a rebound row opens where it was left. */
        public int scrollX;

        @Override
        public int getType() {
            return 1;
        }
    }

    public static class HeaderRow implements ItemRow {
        @Override
        public int getType() {
            return 2;
        }
    }

    public static class FooterRow implements ItemRow {
        @Override
        public int getType() {
            return 3;
        }
    }

    /**
     * Chooses the source of the top magazine row: none, the publisher list from FlipboardManager,
     * or the topMagazines passed to setTopicInfo.
     */
    public enum TopMagazineRowDisplay {
        HIDDEN,
        PUBLISHERS,
        PRESELECTED
    }

    public enum DisplayState {
        ORIGINAL_LIST, // Shows original flow layout with three tranches of random topics.
        SEARCH_RESULTS, // Shows only the search result list.
        HIDE_ALL // Don't show anything. Used when the list is hidden during search mode.
    }

    public PickerList(RecyclerView.Adapter adapter, int panelWidth, int containerLayoutRes, int measureViewRes, boolean showHeader, TopMagazineRowDisplay topMagazineRowDisplay) {
        this.adapter = adapter;
        LayoutInflater inflater = LayoutInflater.from(FlipboardApplication.instance);
        // The container is inflated only to read its padding and to give measureView its layout
        // params.
        final ViewGroup container = (ViewGroup) inflater.inflate(containerLayoutRes, null);
        this.measureView = (TextView) inflater.inflate(measureViewRes, container, false);
        this.maxRowWidth = panelWidth - container.getPaddingLeft() - container.getPaddingRight();
        this.showHeader = showHeader;
        this.topMagazineRowDisplay = topMagazineRowDisplay;
    }

    public final void addTopics(List<TopicInfo> topicInfo) {
        displayedTopics.addAll(topicInfo);
        // Try appending to last row first.
        final List<TopicInfo> topics = new ArrayList<>(topicInfo);
        if (!topicRows.isEmpty()) {
            TopicRow row = topicRows.get(topicRows.size() - 1);
            // Topping up the last row first keeps rows dense across calls; only that row needs a
            // change notification.
            if (fillRow(row, topics)) {
                adapter.notifyItemChanged(indexOfRow(row));
            }
        }
        // Captured before rows are added, so with 3 existing rows and 2 new ones the insert is
        // reported as range (3, 2).
        final int size = originalRows.size();
        int rowsAdded = 0;
        // Each pass consumes at least one topic, since on an empty row the first topic is always
        // added, skipped as existing or dropped as too wide, so the loop ends.
        while (!topics.isEmpty()) {
            TopicRow row = new TopicRow();
            fillRow(row, topics);
            topicRows.add(row);
            originalRows.add(row);
            rowsAdded++;
        }
        adapter.notifyItemRangeInserted(size, rowsAdded);
    }

    public final void setDisplayState(PickerList.DisplayState displayState) {
        this.displayState = displayState;
        adapter.notifyDataSetChanged();
    }

    /**
     * Consumes topics from the front: already-followed and over-wide topics are dropped, others
     * are appended while the row has room, and the first one that doesn't fit stops the loop and
     * stays for the next row. With maxRowWidth 1000 and a row at 700, a 350-wide topic breaks out
     * and starts the next row. Returns true only if the row gained a topic.
     */
    public final boolean fillRow(PickerList.TopicRow row, List<TopicInfo> topics) {
        boolean topicAdded = false;
        for (final Iterator<TopicInfo> iterator = topics.iterator(); iterator.hasNext(); ) {
            TopicInfo topic = iterator.next();
            int topicWidth;
            if (existingRemoteIds.contains(topic.remoteid)) {
                iterator.remove();
            } else if ((topicWidth = measureTopicWidth(topic)) > maxRowWidth) {
                iterator.remove();
            } else if (row.topics.size() < MAX_ITEMS_PER_ROW && (row.width + topicWidth) <= maxRowWidth) {
                iterator.remove();
                topicAdded = true;
                row.topics.add(topic);
                row.width += topicWidth;
            } else {
                break;
            }
        }
        return topicAdded;
    }

    public final int indexOfRow(ItemRow row) {
        // Searches from the end because the row asked for is usually the last one; rows match by
        // identity, and -1 means not found.
        for (int i = originalRows.size() - 1; i >= 0; i--) {
            ItemRow item = originalRows.get(i);
            if (item == row) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns the rows currently being displayed by this list.
     */
    @NonNull
    public List<ItemRow> getRows() {
        if (displayState == PickerList.DisplayState.HIDE_ALL) {
            return Collections.emptyList();
        } else if (displayState == PickerList.DisplayState.SEARCH_RESULTS) {
            return searchRows;
        } else {
            return originalRows;
        }
    }

    /**
     * Sets the topic info for the list. Setting the same topic info again does nothing; a different one
     * resets the previously built rows.
     * @param firstLaunchInfo the topic info to use.
     * @param alwaysShow if supplied, these topics are selected and shown on this screen.
     */
    public void setTopicInfo(@NonNull FirstLaunchTopicInfo firstLaunchInfo, List<TopicInfo> alwaysShow, List<Magazine> topMagazines, List<TopicInfo> interests) {
        // Compared by identity, so an equal but distinct info object still triggers a rebuild.
        if (this.firstLaunchInfo == firstLaunchInfo) {
            // we've already initialized with this topic info.
            return;
        }
        // Only the row state is reset; selections, title widths and search state carry over.
        if (this.firstLaunchInfo != null) {
            // Reset if previously used
            originalRows.clear();
            topicRows.clear();
            displayedTopics.clear();
            existingRemoteIds.clear();
            pendingTopics.clear();
            topicQueue.clear();
            hierarchyTopics.clear();
            topMagazineRow = null;
        }
        this.firstLaunchInfo = firstLaunchInfo;

        if (FlipboardManager.instance.trackRunnables) {
            firstLaunchInfo.checkDuplicates();
        }
        firstLaunchInfo.removeTopics(alwaysShow);
        firstLaunchInfo.removeTopics(interests);


        // Prevent any selected topic from being displayed.
        for (Section topic : FlipboardManager.instance.getUser().sections) {
            existingRemoteIds.add(topic.getRemoteId());
        }

        addHeaderRow();

        if (topMagazines != null) {
            // These magazines count as selected even if existingRemoteIds later keeps them out of
            // the row.
            for (Magazine m : topMagazines) {
                m.isSelected = true;
                selectedMagazines.put(m.remoteid, m);
            }
        }
        addTopMagazineRow(topMagazines);
        appendTopMagazineRow();

        if (alwaysShow != null) {
            for (TopicInfo topic : alwaysShow) {
                // alwaysShow topics start selected but are not put in topicQueue, so their
                // children are not expanded.
                topic.isSelected = true;
                selectedTopics.put(topic.remoteid, topic);
            }
            addTopics(alwaysShow);
        }

        if (interests != null) {
            addTopics(interests);
        }

        if (firstLaunchInfo.alwaysFirstTrancheTopics != null) {
            addTopics(firstLaunchInfo.alwaysFirstTrancheTopics);
        }

        if (firstLaunchInfo.secondTrancheTopics != null) {
            // A shuffled copy keeps the info's own list order intact while giving a random order
            // on screen.
            List<TopicInfo> shuffledTopics = new ArrayList<>(firstLaunchInfo.secondTrancheTopics);
            Collections.shuffle(shuffledTopics);
            addTopics(shuffledTopics);
        }

        if (firstLaunchInfo.thirdTrancheTopics != null) {
            // The third tranche is not laid out here; it waits for addHierarchyTopics.
            pendingTopics.addAll(firstLaunchInfo.thirdTrancheTopics);
        }

        if (firstLaunchInfo.topicHierarchy != null) {
            // Only one level of children is flattened into the pool before shuffling.
            for (TopicInfo topic : firstLaunchInfo.topicHierarchy) {
                hierarchyTopics.add(topic);
                if (null != topic.children && !topic.children.isEmpty()) {
                    hierarchyTopics.addAll(topic.children);
                }
            }
            Collections.shuffle(hierarchyTopics);
        }
    }

    /**
     * Only builds topMagazineRow; appendTopMagazineRow adds it to the rows. If no magazine
     * survives the filter, the field keeps its old value.
     */
    public final void addTopMagazineRow(@Nullable List<Magazine> topMagazines) {
        if (topMagazineRowDisplay == PickerList.TopMagazineRowDisplay.PUBLISHERS) {
            FirstLaunchPublisherMagazines maggieInfo = FlipboardManager.instance.getFirstLaunchPublisherMagazines();
            if (maggieInfo != null) {
                MagazineRow topMagazinesRow = new MagazineRow();
                topMagazinesRow.top = true;
                for (Magazine magazine : maggieInfo.magazines) {
                    if (!existingRemoteIds.contains(magazine.remoteid)) {
                        topMagazinesRow.magazines.add(magazine);
                    }
                }
                if (!topMagazinesRow.magazines.isEmpty()) {
                    this.topMagazineRow = topMagazinesRow;
                }
            }
        } else if (topMagazineRowDisplay == PickerList.TopMagazineRowDisplay.PRESELECTED) {
            if (topMagazines != null && !topMagazines.isEmpty()) {
                MagazineRow preselectedMagazinesRow = new MagazineRow();
                for (Magazine magazine : topMagazines) {
                    if (!existingRemoteIds.contains(magazine.remoteid)) {
                        preselectedMagazinesRow.magazines.add(magazine);
                    }
                }
                if (!preselectedMagazinesRow.magazines.isEmpty()) {
                    this.topMagazineRow = preselectedMagazinesRow;
                }
            }
        }
    }

    public final void addHeaderRow() {
        if (showHeader) {
            // The header always goes at index 0, ahead of every other row.
            originalRows.add(0, new HeaderRow());
            adapter.notifyItemInserted(0);
        }
    }

    public final int measureTopicWidth(TopicInfo topic) {
        Integer measuredTopicWidth = titleWidths.get(topic.title);
        if (measuredTopicWidth == null) {
            measureView.setText(topic.title);
            // Unspecified specs measure the title at its natural size, and the returned width
            // includes margins.
            measureView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            measuredTopicWidth = FLViewGroup.getMeasuredWidthWithMargins(measureView);
            titleWidths.put(topic.title, measuredTopicWidth);
        }
        return measuredTopicWidth;
    }


    /**
     * Returns true if the magazine is selected as a result of this toggle.
     */
    public boolean toggleMagazine(Magazine m) {
        // Only the map changes; the magazine's isSelected flag is not touched.
        if (selectedMagazines.containsKey(m.remoteid)) {
            selectedMagazines.remove(m.remoteid);
            return false;
        } else {
            selectedMagazines.put(m.remoteid, m);
            return true;
        }
    }

    /**
     * Returns true if the topic is selected as a result of this toggle.
     */
    public boolean toggleTopic(TopicInfo topic) {
        // Removing a deselected topic from topicQueue keeps its children from being added later.
        if (selectedTopics.containsKey(topic.remoteid)) {
            selectedTopics.remove(topic.remoteid);
            if (displayState == DisplayState.SEARCH_RESULTS) {
                pendingSearchTopics.remove(topic);
            }
            topicQueue.remove(topic);
            return false;
        } else {
            selectedTopics.put(topic.remoteid, topic);
            if (displayState == DisplayState.SEARCH_RESULTS) {
                pendingSearchTopics.add(topic);
            }
            topicQueue.offer(topic);
            return true;
        }
    }

    public final void removeDisplayedTopic(String topicId) {
        if (topicId != null) {
            for (Iterator<TopicInfo> iterator = displayedTopics.iterator(); iterator.hasNext(); ) {
                TopicInfo topic = iterator.next();
                // Only the first topic with this id is removed.
                if (topicId.equals(topic.remoteid)) {
                    iterator.remove();
                    break;
                }
            }
        }
    }

    public void resetToOriginalList() {
        // Example: displayed [A, B, C] with C and D picked in search gives [C, D, A, B], with C
        // and D pinned.
        if (!pendingSearchTopics.isEmpty()) {
            // Selected search topics should be pinned and displayed.
            for (TopicInfo topic : pendingSearchTopics) {
                pinnedIds.add(topic.remoteid);
                removeDisplayedTopic(topic.remoteid);
            }
            displayedTopics.addAll(0, pendingSearchTopics);
            // Rows are rebuilt from scratch; the final setDisplayState refresh covers the rows
            // added here without notifications.
            topicRows.clear();
            originalRows.clear();
            addHeaderRow();
            appendTopMagazineRow();
            List<TopicInfo> topics = new ArrayList<TopicInfo>(displayedTopics);
            while (!topics.isEmpty()) {
                TopicRow row = new TopicRow();
                fillRow(row, topics);
                topicRows.add(row);
                originalRows.add(row);
            }
            pendingSearchTopics.clear();
        }
        searchRows.clear();
        setDisplayState(DisplayState.ORIGINAL_LIST);
    }

    public final void appendTopMagazineRow() {
        if (topMagazineRow != null) {
            originalRows.add(topMagazineRow);
            adapter.notifyItemInserted(originalRows.size() - 1);
        }
    }

    // Fills up the list with topics that have parent selections.
    public void addHierarchyTopics() {
        if (displayState != DisplayState.ORIGINAL_LIST) {
            return;
        }
        // Only execute this if we have topics to add.
        if (hierarchyTopics.isEmpty() && pendingTopics.isEmpty()) {
            return;
        }
        // At most half of the remaining room up to 22 pending topics goes to children of selected topics.
        final int percentage = 22 - pendingTopics.size();
        final int childLimit = percentage / 2;
        int childrenAdded = 0;
        // Size is taken up front; each polled parent leaves the queue even without children, and
        // the limit is checked only between parents, so one parent's children can overshoot it.
        for (int i = 0, size = topicQueue.size(); i < size && childrenAdded < childLimit; i++) {
            TopicInfo parentTopic = topicQueue.poll();
            if (parentTopic.children == null || parentTopic.children.isEmpty()) {
                continue;
            }
            for (TopicInfo child : parentTopic.children) {
                // Children already on screen are skipped and neither removed from the pool nor
                // counted.
                if (!displayedTopics.contains(child)) {
                    hierarchyTopics.remove(child);
                    pendingTopics.add(child);
                    childrenAdded++;
                }
            }
        }
        // Draws from the end of the shuffled pool until 22 topics are pending; drawn topics
        // already displayed are discarded.
        while (pendingTopics.size() < TOTAL_TOPICS && !hierarchyTopics.isEmpty()) {
            final TopicInfo topic = hierarchyTopics.remove(hierarchyTopics.size() - 1);
            if (!displayedTopics.contains(topic)) {
                pendingTopics.add(topic);
            }
        }
        if (!pendingTopics.isEmpty()) {
            Collections.shuffle(pendingTopics);
            // addTopics works on a copy, so pendingTopics stays intact until cleared right after.
            addTopics(pendingTopics);
            pendingTopics.clear();
        }
    }


    /**
     * @return the number of pinned remote ids.
     */
    public int getPinnedCount() {
        // Ids are added only by resetToOriginalList and never removed here.
        return pinnedIds.size();
    }

    /**
     * Returns a mapping of remote ids to magazines cache containing the magazines that the user chose.
     */
    @NonNull
    public Map<String, Magazine> getSelectedMagazines() {
        // Returns the live map, so later toggles show through the caller's reference.
        return selectedMagazines;
    }

    /**
     * Returns mapping of remote ids to topic infos for the selected topics that user chose.
     */
    @NonNull
    public Map<String, TopicInfo> getSelectedTopics() {
        return selectedTopics;
    }

    /** Forgets every chosen topic and magazine and redraws the list. */
    public void clearSelections() {
        // isSelected flags and pinned ids are left as they are; only the maps and pending search
        // and queue state are cleared.
        selectedTopics.clear();
        selectedMagazines.clear();
        pendingSearchTopics.clear();
        topicQueue.clear();
        adapter.notifyDataSetChanged();
    }

    public void hideAll() {
        setDisplayState(DisplayState.HIDE_ALL);
    }
}
