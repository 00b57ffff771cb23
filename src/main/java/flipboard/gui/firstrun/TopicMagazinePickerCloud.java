/*
 * A vertical RecyclerView that shows first-run picker rows held by a PickerList: topic rows with
 * up to four tags, horizontally scrolling magazine rows, a header row, and a blank footer.
 * loadPicker must run first, because it builds pickerList. It then either fetches recommended
 * topics from the server or reads stored first-launch topic info, and reloadPicker fills the list
 * and attaches the adapter. Clicks toggle selection inside pickerList, and the selected-topic map
 * is reported to a listener. Binding near the end of the list asks pickerList for more hierarchy
 * topics, and the ids of every topic and magazine bound are collected so that callers can count
 * them.
 */
package flipboard.gui.firstrun;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.bytedance.applog.tracker.Tracker;

import flipboard.abtest.testcase.FirstLaunchTest;
import flipboard.cn.R;
import flipboard.gui.TopicTagView;
import flipboard.gui.recyclerutil.FooterRecyclerViewAdapter;
import flipboard.model.FirstLaunchTopicInfo;
import flipboard.model.Magazine;
import flipboard.model.TopicInfo;
import flipboard.model.flapresponse.ServerTopicPickerResponse;
import flipboard.service.FlapClient;
import flipboard.service.FlipboardManager;
import flipboard.toolbox.AndroidUtil;
import flipboard.toolbox.RecycleBin;
import flipboard.toolbox.rx.BindTransformer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class TopicMagazinePickerCloud extends RecyclerView {
    /**
     * Pixel padding that expandTouchArea adds on each side of a topic tag's hit rect.
     */
    public int itemSpace;
    public TopicPickerListAdapter adapter;
    /**
     * A pool of detached magazine tile views shared by every magazine row, so tiles pass between
     * rows instead of being inflated again.
     */
    public RecycleBin<String> magazineTileBin = new RecycleBin<String>(1, 25);
    /**
     * Created in loadPicker. Every adapter method and selection getter dereferences it, so none of
     * them may run before loadPicker.
     */
    public PickerList pickerList;
    /**
     * Stored by the overridden setOnTouchListener and called from dispatchTouchEvent. It therefore
     * sees every event, including ones a child consumes, but its return value cannot consume
     * anything.
     */
    public OnTouchListener touchListener;
    public boolean showMagazines;
    /**
     * The list passed to loadPicker; it is fed back into setTopicInfo on every reload.
     */
    public List<TopicInfo> topics;
    public OnSelectedTopicsChangedListener selectedTopicsListener;
    /**
     * Built from the server response in onNext or loaded from storage in loadWithTopics. It stays
     * null when the stored read fails.
     */
    public FirstLaunchTopicInfo firstLaunchTopicInfo;
    /**
     * These are sets, so a row bound again while scrolling counts its ids once. They are never
     * cleared, so the counts span all reloads of this view.
     */
    public final Set<String> shownTopicIds = new HashSet<>();
    public final Set<String> shownMagazineIds = new HashSet<>();

    /**
     * The view types come from each row's getType. 0 is a topic row, 1 a magazine row and 2 the
     * header row.
     */
    public class TopicPickerListAdapter extends FooterRecyclerViewAdapter<ViewHolder> {
        /**
         * The tag holds the TopicInfo set in bindRow. The model flag stores toggleTopic's result,
         * and the view's selected state is set from that flag, so view and model stay in step.
         */
        public OnClickListener clickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                TopicInfo topicInfo = (TopicInfo) v.getTag();
                topicInfo.isSelected = pickerList.toggleTopic(topicInfo);

                if (selectedTopicsListener != null) {
                    // The listener receives the whole current selection after each toggle, not
                    // only the topic that changed.
                    selectedTopicsListener.onSelectedTopicsChanged(pickerList.getSelectedTopics());
                }
                v.setSelected(topicInfo.isSelected);
            }
        };

        @Override
        public boolean hasFooter() {
            // There is always one footer: a blank spacer the height of the bottom bar, placed
            // after the last data row.
            return true;
        }

        @Override
        public void onBindFooterViewHolder(ViewHolder holder) {
            super.onBindFooterViewHolder(holder);
            // Reaching the footer means the end of the list has been bound. Loading more is posted
            // so that it runs after the current bind pass instead of inside it.
            post(new Runnable() {
                @Override
                public void run() {
                    pickerList.addHierarchyTopics();
                }
            });
        }

        @Override
        public void onBindDataViewHolder(ViewHolder holder, int position) {
            int viewType = getDataItemViewType(position);
            switch (viewType) {
                // Only types 0 and 1 are bound here. The header's text is fixed in its
                // constructor.
                case 0:
                    ((TopicRowViewHolder) holder).bindRow((PickerList.TopicRow) pickerList.getRows().get(position));
                    break;
                case 1:
                    ((MagazineRowViewHolder) holder).bindRow((PickerList.MagazineRow) pickerList.getRows().get(position));
                    break;
            }
            // Example: with getItemCount() at 30, binding position 25 or 29 queues
            // addHierarchyTopics, so more rows are requested a few rows before the end. Each bind
            // of those positions posts again.
            if (position == getItemCount() - 5 || position == getItemCount() - 1) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        pickerList.addHierarchyTopics();
                    }
                });
            }
        }

        @Override
        public ViewHolder onCreateFooterViewHolder(ViewGroup parent) {
            // Footer spacer; the anonymous subclass is needed because RecyclerView.ViewHolder is
            // abstract.
            View v = new View(parent.getContext());
            Resources res = parent.getResources();
            v.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, res.getDimensionPixelSize(R.dimen.topic_picker_bottom_bar_height)));
            return new ViewHolder(v) {
            };
        }

        @Override
        public ViewHolder onCreateDataViewHolder(ViewGroup parent, int viewType) {
            ViewHolder viewHolder = null;
            switch (viewType) {
                case 0:
                    viewHolder = new TopicRowViewHolder(LayoutInflater.from(parent.getContext()).
                            inflate(R.layout.topic_magazine_picker_list_item, parent, false),
                            clickListener);
                    break;
                case 1:
                    viewHolder = new MagazineRowViewHolder((TopicPickerMagazineRow) LayoutInflater.from(parent.getContext()).
                            inflate(R.layout.topic_picker_magazine_row, parent, false));
                    break;
                case 2:
                    viewHolder = new HeaderRowViewHolder(LayoutInflater.from(parent.getContext()).
                            inflate(R.layout.topic_picker_introduction_row, parent, false));
                    break;
                // Any other type yields a null holder, so a row's getType must return only 0, 1 or
                // 2.
                default:
                    viewHolder = null;
            }
            return viewHolder;
        }

        @Override
        public int getDataItemViewType(int position) {
            // Data positions index pickerList's rows directly, so the row list and these positions
            // must stay the same length.
            return pickerList.getRows().get(position).getType();
        }

        @Override
        public int getDataItemCount() {
            return pickerList.getRows().size();
        }
    }

    /**
     * The adapter is created here but attached only in reloadPicker, so the list stays empty until
     * data has loaded.
     */
    public final void initViews(Context context) {
        this.itemSpace = context.getResources().getDimensionPixelSize(R.dimen.item_space_mini_adjusted);

        setHasFixedSize(true);
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        setOverScrollMode(OVER_SCROLL_NEVER);
        adapter = new TopicPickerListAdapter();
    }

    public TopicMagazinePickerCloud(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    /**
     * firstLaunchTopicInfo may be null here when both the server and the stored source gave
     * nothing.
     */
    public void reloadPicker(List<TopicInfo> magazines) {
        pickerList.setTopicInfo(firstLaunchTopicInfo, this.topics, null, magazines);
        setAdapter(adapter);
    }

    /**
     * Resetting to null first means a failed read leaves no topic info rather than data from an
     * earlier load. The IOException is only printed, and the picker still reloads.
     */
    public void loadWithTopics(List<TopicInfo> magazines) {
        firstLaunchTopicInfo = null;
        try {
            firstLaunchTopicInfo = FlipboardManager.instance.loadFirstLaunchTopicInfo();
        } catch (IOException e) {
            e.printStackTrace();
        }
        reloadPicker(magazines);
    }

    public class TopicRowViewHolder extends ViewHolder {
        public TopicTagView topicTextView1;
        public TopicTagView topicTextView2;
        public TopicTagView topicTextView3;
        public TopicTagView topicTextView4;

        /**
         * Scratch rect that expandTouchArea fills and grows before handing it to a TouchDelegate.
         */
        public final Rect hitRect = new Rect();
        public TopicRowViewHolder(View itemView, OnClickListener onTopicClickListener) {
            super(itemView);
            ButterKnife.bind(this, itemView);

            topicTextView1.setOnClickListener(onTopicClickListener);
            topicTextView1.setFeedbackEnabled(true);
            topicTextView2.setOnClickListener(onTopicClickListener);
            topicTextView2.setFeedbackEnabled(true);
            topicTextView3.setOnClickListener(onTopicClickListener);
            topicTextView3.setFeedbackEnabled(true);
            topicTextView4.setOnClickListener(onTopicClickListener);
            topicTextView4.setFeedbackEnabled(true);
            setOnClickListener(null);
        }

        public void bindRow(PickerList.TopicRow row) {
            // Hiding all four tags first stops a recycled holder that last showed four topics from
            // leaving stale tags when the new row has fewer. Example: a row of 2 topics shows tags
            // 1 and 2, and tags 3 and 4 stay GONE.
            topicTextView1.setVisibility(GONE);
            topicTextView2.setVisibility(GONE);
            topicTextView3.setVisibility(GONE);
            topicTextView4.setVisibility(GONE);
            final List<TopicInfo> topics = row.topics;
            int numTopics = topics.size();
            for (int i = 0; i < numTopics; i++) {
                TopicInfo topicInfo = topics.get(i);
                // The id is recorded for every topic in the row, including any past the fourth,
                // which gets no tag.
                shownTopicIds.add(topicInfo.remoteid);
                if (i == 0) {
                    topicTextView1.setTag(topicInfo);
                    topicTextView1.setTopic(topicInfo.title);
                    topicTextView1.setSelected(topicInfo.isSelected);
                    topicTextView1.setVisibility(VISIBLE);
                    expandTouchArea(topicTextView1, itemSpace);
                } else if (i == 1) {
                    topicTextView2.setTag(topicInfo);
                    topicTextView2.setTopic(topicInfo.title);
                    topicTextView2.setSelected(topicInfo.isSelected);
                    topicTextView2.setVisibility(VISIBLE);
                    expandTouchArea(topicTextView2, itemSpace);
                } else if (i == 2) {
                    topicTextView3.setTag(topicInfo);
                    topicTextView3.setTopic(topicInfo.title);
                    topicTextView3.setSelected(topicInfo.isSelected);
                    topicTextView3.setVisibility(VISIBLE);
                    expandTouchArea(topicTextView3, itemSpace);
                } else if (i == 3) {
                    topicTextView4.setTag(topicInfo);
                    topicTextView4.setTopic(topicInfo.title);
                    topicTextView4.setSelected(topicInfo.isSelected);
                    topicTextView4.setVisibility(VISIBLE);
                }
            }
        }

        /**
         * Posting to the parent delays the read until after layout, so getHitRect returns real
         * bounds. Example: a tag at (10,20)-(110,60) with space 8 grows to (2,12)-(118,68). The
         * parent's TouchDelegate then sends touches in that area to the tag.
         */
        public final void expandTouchArea(final View source, final int space) {
            final View parent = (View) source.getParent();
            parent.post(new Runnable() {
                @Override
                public void run() {
                    source.getHitRect(hitRect);
                    // Increase the hit rect to make sure it contains the target view and some padding
                    hitRect.top -= space;
                    hitRect.bottom += space;
                    hitRect.left -= space;
                    hitRect.right += space;

                    parent.setTouchDelegate(new TouchDelegate(hitRect, source));
                }
            });
        }
    }

    /**
     * A tile click toggles its magazine in pickerList, and the tile's selected state is set from
     * the returned state.
     */
    public class MagazineRowViewHolder extends ViewHolder {
        public TopicPickerMagazineRow magazineRow;

        public MagazineRowViewHolder(TopicPickerMagazineRow itemView) {
            super(itemView);
            magazineRow = itemView;
            magazineRow.setOnMagazineTileClickListener(new TopicPickerMagazineRow.OnMagazineTileClickListener() {
                @Override
                public void onMagazineTileClick(TopicPickerMagazineTile tile, Magazine magazine) {
                    tile.setSelected(pickerList.toggleMagazine(magazine));
                }
            });
        }

        /**
         * Records the magazine ids, then lets the row view rebuild its tiles from the shared tile
         * bin.
         */
        public void bindRow(PickerList.MagazineRow row) {
            for (Magazine mag : row.magazines) {
                shownMagazineIds.add(mag.remoteid);
            }
            magazineRow.bindRow(row, magazineTileBin);
        }
    }

    /**
     * The text is set once, at construction. showMagazines must therefore be set by loadPicker
     * before header holders are created, and later changes do not reach existing ones.
     */
    public class HeaderRowViewHolder extends ViewHolder {
        public TextView titleTextView;
        public TextView subtitleTextView;

        public HeaderRowViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);

            String headerString = getResources().getString(R.string.first_launch_topic_picker_introduction);
            titleTextView.setText(headerString);
            int resId = showMagazines ? R.string.first_launch_topic_picker_subtitle_with_magazines :
                    R.string.first_launch_topic_picker_subtitle;
            String subtitleString = getResources().getString(resId);
            subtitleTextView.setText(subtitleString);
        }
    }

    /**
     * When online and not logged in, recommended topics are fetched on the io scheduler with a
     * 1-second timeout. The subscription is bound to this view's lifetime, and results arrive on
     * the main thread. Otherwise the stored topic info is loaded, unless FirstLaunchTest reports
     * the new sign-up flow as disabled; in that case nothing loads and no adapter is attached.
     */
    public void loadPicker(boolean hasInternet, boolean showMagazines, @Nullable List<TopicInfo> magazines) {
        this.showMagazines = showMagazines;
        this.topics = magazines;

        // PUBLISHERS when magazines are to be shown, HIDDEN otherwise.
        PickerList.TopMagazineRowDisplay topMagazineRowDisplay = showMagazines ? PickerList.TopMagazineRowDisplay.PUBLISHERS
                : PickerList.TopMagazineRowDisplay.HIDDEN;
        pickerList = new PickerList(adapter, AndroidUtil.getScreenWidth(), R.layout.topic_magazine_picker_list_item,
                R.layout.topic_magazine_picker_topic_textview, true, topMagazineRowDisplay);

        if (hasInternet && !FlipboardManager.instance.getUser().isLoggedIn()) {
            FlapClient.getNetwork().getRecommendedTopics(true, 400)
                    .subscribeOn(Schedulers.io())
                    .timeout(1L, TimeUnit.SECONDS)
                    .compose(BindTransformer.bindView(this))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<ServerTopicPickerResponse>() {
                        @Override
                        public void onCompleted() {
                            // onNext only stores a good response, so the picker is filled from it
                            // here. When onNext instead fell back to loadWithTopics, this call
                            // reloads the picker a second time with that stored info.
                            reloadPicker(null);
                        }

                        @Override
                        public void onError(Throwable e) {
                            loadWithTopics(null);
                        }

                        @Override
                        public void onNext(ServerTopicPickerResponse response) {
                            // Results are shuffled in place, so topic order varies between loads.
                            // All server topics go into the first tranche, and the other tranches
                            // and the hierarchy are set to empty lists rather than left null.
                            if (response.success && response.results != null && !response.results.isEmpty()) {
                                Collections.shuffle(response.results);
                                firstLaunchTopicInfo = new FirstLaunchTopicInfo();
                                firstLaunchTopicInfo.alwaysFirstTrancheTopics = response.results;
                                firstLaunchTopicInfo.secondTrancheTopics = new ArrayList<>();
                                firstLaunchTopicInfo.thirdTrancheTopics = new ArrayList<>();
                                firstLaunchTopicInfo.topicHierarchy = new ArrayList<>();
                            } else {
                                loadWithTopics(null);
                            }
                        }
                    });

        } else {
            if (!FirstLaunchTest.isNewSignUpFlowDisabled()) {
                loadWithTopics(null);
            }
        }
    }

    public void refresh() {
        // Goes through the adapter held by pickerList, which is the one passed to it in
        // loadPicker.
        pickerList.adapter.notifyDataSetChanged();
    }

    public interface OnSelectedTopicsChangedListener {
        void onSelectedTopicsChanged(@NonNull Map<String, TopicInfo> topicIds);
    }

    @Override
    public boolean dispatchTouchEvent(@NonNull MotionEvent event) {
        // The listener only observes the event. Normal dispatch always follows, and its result is
        // what gets returned.
        if (this.touchListener != null) {
            this.touchListener.onTouch(this, event);
        }
        return super.dispatchTouchEvent(event);
    }

    public void clearSelections() {
        pickerList.clearSelections();
    }

    /**
     * Counts pickerList's pending search topics rather than any state held here.
     */
    public int getSearchResultsSelectedCount() {
        return pickerList.pendingSearchTopics.size();
    }

    public Map<String, Magazine> getSelectedMagazines() {
        return pickerList.getSelectedMagazines();
    }

    public Map<String, TopicInfo> getSelectedTopics() {
        return pickerList.getSelectedTopics();
    }

    public int getShownMagazinesCount() {
        return shownMagazineIds.size();
    }

    public int getShownTopicsCount() {
        return shownTopicIds.size();
    }

    public void setOnSelectedTopicsChangedListener(OnSelectedTopicsChangedListener listener) {
        selectedTopicsListener = listener;
    }

    @Override
    public void setOnTouchListener(OnTouchListener touchListener) {
        this.touchListener = touchListener;
    }
}
