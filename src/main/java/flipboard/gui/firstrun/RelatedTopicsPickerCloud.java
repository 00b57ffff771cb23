/*
 * Shows first-run related topics as a vertical list in which each tap toggles a topic's selection.
 * showSections builds a RelatedTopicsPickerList over the sections. That list lays topics out into
 * typed rows and is the single source the inner Adapter reads for counts, types and row data, so
 * it must exist before the adapter is attached or any other method is used. The view holders
 * render the three row kinds, and one shared click listener routes taps into the list's selection
 * map and out to the registered listener.
 */
package flipboard.gui.firstrun;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.bytedance.applog.tracker.Tracker;

import flipboard.abtest.testcase.FirstLaunchTest;
import flipboard.cn.R;
import flipboard.gui.FLMediaView;
import flipboard.gui.TopicTagView;
import flipboard.gui.recyclerutil.FooterRecyclerViewAdapter;
import flipboard.model.FirstRunSection;
import flipboard.model.TopicInfo;
import flipboard.toolbox.AndroidUtil;
import flipboard.util.Load;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A view that shows related topics in a selectable vertically scrollable way.
 */
public class RelatedTopicsPickerCloud extends RecyclerView {
    /**
     * Created in initView but attached only in showSections, because its counts read topicList,
     * which is null until then.
     */
    public RelatedTopicsPickerCloud.Adapter adapter;
    /**
     * management object for topic-related UI
     */
    public RelatedTopicsPickerList topicList;
    /**
     * Remote ids of every topic a row holder has bound so far. The set drops repeats and nothing
     * here clears it, so getShownTopicsCount reports distinct topics bound since creation.
     */
    public final Set<String> shownTopics = new HashSet<>();
    public OnSelectedTopicsChangedListener selectionListener;
    /**
     * Pixel size of item_space_mini_adjusted, used as the margin added on each side of a topic's
     * touch area.
     */
    public int itemSpacing;
    /**
     * Kept here rather than registered with View so dispatchTouchEvent can pass it every event
     * that reaches this list, including events a child goes on to consume.
     */
    public View.OnTouchListener touchListener;

    public RelatedTopicsPickerCloud(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public final void initView(Context context) {
        itemSpacing = context.getResources().getDimensionPixelSize(R.dimen.item_space_mini_adjusted);
        setHasFixedSize(true);
        setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        setOverScrollMode(View.OVER_SCROLL_NEVER);
        adapter = new RelatedTopicsPickerCloud.Adapter();
    }

    public void showSections(Set<FirstRunSection> sections) {
        // Rows are measured against the full screen width minus the row layout's padding. Passing
        // true puts an introduction row at the top. Each call replaces the previous list object.
        this.topicList = new RelatedTopicsPickerList(adapter, AndroidUtil.getScreenWidth(), R.layout.topic_magazine_picker_list_item, R.layout.topic_magazine_picker_topic_textview, true);
        topicList.setSections(sections);
        // Attached only now because the adapter's count and type lookups dereference topicList.
        setAdapter(adapter);
    }

    @Override public boolean dispatchTouchEvent(@NonNull MotionEvent event) {
        if (touchListener != null) {
            // The listener's return value is ignored, so it only observes; the event always
            // continues to normal dispatch.
            touchListener.onTouch(this, event);
        }
        return super.dispatchTouchEvent(event);  // make sure to call through to the super method
    }

    public void hideAllTopics() {
        // getRows then returns an empty list, so the adapter reports no data rows until the
        // display state is changed again.
        topicList.hideAll();
    }

    public class Adapter extends FooterRecyclerViewAdapter<RecyclerView.ViewHolder> {

        @Override
        public void onBindDataViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            // Type codes come from the row objects: 0 is a category header and 1 a topic row. Type
            // 2, the introduction row, has no branch because its holder sets fixed texts when
            // created.
            int type = getDataItemViewType(position);
            if (type == 0) {
                RelatedTopicsPickerCloud.CategoryHeaderRowViewHolder categoryHeaderRowViewHolder = (RelatedTopicsPickerCloud.CategoryHeaderRowViewHolder) viewHolder;
                categoryHeaderRowViewHolder.bind((RelatedTopicsPickerList.CategoryHeaderRow) topicList.getRows().get(position));
            } else if (type == 1) {
                RelatedTopicsPickerCloud.TopicRowViewHolder topicRowViewHolder = (RelatedTopicsPickerCloud.TopicRowViewHolder) viewHolder;
                topicRowViewHolder.bind((RelatedTopicsPickerList.TopicRow) topicList.getRows().get(position));
            }
        }

        @Override
        public boolean hasFooter() {
            return true;
        }

        @Override
        public RecyclerView.ViewHolder onCreateFooterViewHolder(ViewGroup parent) {
            // A blank view as tall as the topic_picker_bottom_bar_height dimension, leaving that
            // much empty space after the last data row.
            View view = new View(parent.getContext());
            RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(
                    RecyclerView.LayoutParams.MATCH_PARENT,
                    parent.getResources().getDimensionPixelSize(R.dimen.topic_picker_bottom_bar_height));
            view.setLayoutParams(layoutParams);
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public RecyclerView.ViewHolder onCreateDataViewHolder(ViewGroup parent, int itemType) {
            // Each code matches the getType value of one row class in RelatedTopicsPickerList; any
            // other code yields null.
            if (itemType == 0) {
                View headerRow = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.related_topics_picker_category_header_row, parent, false);
                return new RelatedTopicsPickerCloud.CategoryHeaderRowViewHolder(headerRow);
            } else if (itemType == 1) {
                View headerRow = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.topic_magazine_picker_list_item, parent, false);
                // Every topic row shares the one click listener below, which finds its topic
                // through the view's tag.
                return new RelatedTopicsPickerCloud.TopicRowViewHolder(headerRow, topicClickListener);
            } else if (itemType == 2) {
                View headerRow = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.topic_picker_introduction_row, parent, false);
                return new RelatedTopicsPickerCloud.HeaderRowViewHolder(headerRow);
            }
            return null;
        }

        @Override
        public int getDataItemCount() {
            // Reads whichever row list the current display state selects, so search results and
            // the hidden state change the count without a new adapter.
            return topicList.getRows().size();
        }

        @Override
        public int getDataItemViewType(int position) {
            return topicList.getRows().get(position).getType();
        }

        public View.OnClickListener topicClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                // The tag is the TopicInfo set in TopicRowViewHolder.bind.
                TopicInfo topicInfo = (TopicInfo) v.getTag();
                // The flag is written back into the model so that a later rebind of this row shows
                // the same state.
                topicInfo.isSelected = topicList.toggleSelection(topicInfo);
                if (selectionListener != null) {
                    // Receives the list's own selection map, keyed by remote id, not a snapshot.
                    selectionListener.onSelectedTopicsChanged(topicList.getSelectedTopics());
                }
                // Updates this view directly instead of rebinding the row.
                v.setSelected(topicInfo.isSelected);
            }
        };
    }

    public int getSearchResultsSelectedCount() {
        // Counts topic ids committed into the search group by commitSearch, not topics still
        // pending.
        return topicList.getSearchSelectedCount();
    }

    public void commitSearch() {
        // Moves topics picked during a search into the search group, rebuilds the rows, and
        // returns to the full list.
        topicList.applySearchResults();
    }

    public Map<String, TopicInfo> getSelectedTopics() {
        return topicList.getSelectedTopics();
    }

    public int getShownTopicsCount() {
        return shownTopics.size();
    }

    public void setOnSelectedTopicsChangedListener(OnSelectedTopicsChangedListener listener) {
        selectionListener = listener;
    }

    public interface OnSelectedTopicsChangedListener {
        void onSelectedTopicsChanged(@NonNull Map<String, TopicInfo> selectedTopics);
    }

    @Override
    public void setOnTouchListener(OnTouchListener l) {
        // Replaces the View behaviour instead of calling it, so the platform never dispatches to
        // this listener; only dispatchTouchEvent does.
        touchListener = l;
    }

    public class CategoryHeaderRowViewHolder extends RecyclerView.ViewHolder {
        public FLMediaView backgroundImageView;
        public TextView titleView;

        public CategoryHeaderRowViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void bind(RelatedTopicsPickerList.CategoryHeaderRow row) {
            if (row.showDefaultCover) {
                backgroundImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                backgroundImageView.setImageResource(R.drawable.cover_mount_lemmon);
            } else {
                // Search-group headers show a bundled cover because that group has no image URL;
                // other headers load the row's URL, center-cropped.
                Load.with(itemView.getContext()).load(row.imageUrl).centerCrop().into(backgroundImageView);
            }
            // Shows alternateTitle when FirstLaunchTest.isSmartLockDisabled returns true,
            // otherwise title.
            titleView.setText(FirstLaunchTest.isSmartLockDisabled() ? row.alternateTitle : row.title);
        }
    }

    public class TopicRowViewHolder extends RecyclerView.ViewHolder {
        public TopicTagView topicTextView1;
        public TopicTagView topicTextView2;
        public TopicTagView topicTextView3;
        public TopicTagView topicTextView4;

        public final Rect hitRect = new Rect();

        public TopicRowViewHolder(View itemView, View.OnClickListener listener) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            topicTextView1.setOnClickListener(listener);
            topicTextView1.setFeedbackEnabled(true);
            topicTextView2.setOnClickListener(listener);
            topicTextView2.setFeedbackEnabled(true);
            topicTextView3.setOnClickListener(listener);
            topicTextView3.setFeedbackEnabled(true);
            topicTextView4.setOnClickListener(listener);
            topicTextView4.setFeedbackEnabled(true);
            setOnClickListener(null);
        }

        public void bind(RelatedTopicsPickerList.TopicRow row) {
            // All four are hidden first because holders are recycled: a row of two topics must not
            // keep showing slots three and four from an earlier row.
            topicTextView1.setVisibility(View.GONE);
            topicTextView2.setVisibility(View.GONE);
            topicTextView3.setVisibility(View.GONE);
            topicTextView4.setVisibility(View.GONE);
            List<TopicInfo> topics = row.topics;
            int length = topics.size();
            // fillRow puts at most four topics in a row, so each index from 0 to 3 picks one slot.
            for (int i = 0; i < length; i++) {
                TopicInfo topicInfo = topics.get(i);
                shownTopics.add(topicInfo.remoteid);
                if (i == 0) {
                    // The tag carries the topic to topicClickListener.
                    topicTextView1.setTag(topicInfo);
                    topicTextView1.setTopic(topicInfo.title);
                    topicTextView1.setSelected(topicInfo.isSelected);
                    topicTextView1.setVisibility(View.VISIBLE);
                    expandTouchArea(topicTextView1, itemSpacing);
                } else if (i == 1) {
                    topicTextView2.setTag(topicInfo);
                    topicTextView2.setTopic(topicInfo.title);
                    topicTextView2.setSelected(topicInfo.isSelected);
                    topicTextView2.setVisibility(View.VISIBLE);
                    expandTouchArea(topicTextView2, itemSpacing);
                } else if (i == 2) {
                    topicTextView3.setTag(topicInfo);
                    topicTextView3.setTopic(topicInfo.title);
                    topicTextView3.setSelected(topicInfo.isSelected);
                    topicTextView3.setVisibility(View.VISIBLE);
                    expandTouchArea(topicTextView3, itemSpacing);
                } else if (i == 3) {
                    topicTextView4.setTag(topicInfo);
                    topicTextView4.setTopic(topicInfo.title);
                    topicTextView4.setSelected(topicInfo.isSelected);
                    topicTextView4.setVisibility(View.VISIBLE);
                }
            }
        }

        /**
         * Grows the area that accepts touches for view by touchSlop pixels on every side, with the
         * parent handing those touches to view.
         */
        public final void expandTouchArea(final View view, final int touchSlop) {
            final View parent = (View) view.getParent();
            // Deferred with post so the hit rectangle is read after layout, when the view has real
            // bounds; during bind they may not be set yet.
            parent.post(new Runnable() {
                @Override public void run() {
                    view.getHitRect(hitRect);
                    // Example: bounds left 100, top 20, right 300, bottom 80 with a slop of 8
                    // become 92, 12, 308, 88.
                    hitRect.top -= touchSlop;
                    hitRect.bottom += touchSlop;
                    hitRect.left -= touchSlop;
                    hitRect.right += touchSlop;
                    parent.setTouchDelegate(new TouchDelegate(hitRect, view));
                }
            });

        }
    }

    public class HeaderRowViewHolder extends RecyclerView.ViewHolder {
        public TextView titleTextView;
        public TextView subtitleTextView;

        public HeaderRowViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            // getResources resolves to the enclosing picker view. The texts are fixed, so they are
            // set once here and the adapter's bind step does nothing for this type.
            titleTextView.setText(getResources().getString(R.string.first_launch_pick_related_topics_introduction));
            subtitleTextView.setText(getResources().getString(R.string.first_launch_pick_related_topics_subtitle));
        }
    }
}
