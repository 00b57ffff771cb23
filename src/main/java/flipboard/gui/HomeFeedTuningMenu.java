/*
 * Shows the tuning panel under a feed item: a header with a more tile and a less tile, and below
 * it either the tuning list or a description with topics. Tile taps reach this view through
 * onShowMoreChanged and onShowLessChanged, which swap children in and out and send a preference
 * for the item's source URL. setFeedItem must run before any tap, because those handlers read the
 * item, its section and its related topics. Measuring and layout reach the parts through their
 * fields in a fixed order, not through the child list.
 */
package flipboard.gui;

import android.animation.LayoutTransition;
import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;

import butterknife.ButterKnife;

import flipboard.cn.R;
import flipboard.model.FeedItem;
import flipboard.model.FeedSectionLink;
import flipboard.model.TopicInfo;
import flipboard.service.FlapClient;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.toolbox.rx.SubscriberAdapter;

import java.util.ArrayList;
import java.util.List;

import rx.schedulers.Schedulers;

/**
 * Tuning menu for a feed item: a header with "more" and "less" tiles, followed either by the tuning list
 * or by a description with related topics.
 */
public class HomeFeedTuningMenu extends FLViewGroup implements HomeFeedTuningMenuHeader.HomeFeedTuningTileListener {

    public HomeFeedTuningMenuHeader homeFeedTuningMenuHeader;
    public HomeFeedTuningMenuList homeFeedTuningMenuList;

    public List<FeedSectionLink> relatedTopics;

    public FeedItem feedItem;
    public FLTextView descriptionView;
    public TopicTagList topicTagList;
    public ShowLessTopicList showLessTopicList;
    public Paint borderPaint;

    public int colorMenuBorder;

    public Section section;
    public View dividerView;
    public String referrer;

    public HomeFeedTuningMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Picks the positive or negative endpoint by isMore and sends type, key, the section's id, the
     * current time in milliseconds and set. subscribeOn(Schedulers.io()) runs the request on an IO
     * thread rather than on the caller's thread, and the response goes to a SubscriberAdapter that
     * this code does not read. section must be non-null, since its id is read directly.
     */
    public static void sendTuningPreference(boolean isMore, String type, String key, Section section, boolean set) {
        if (isMore) {
            FlapClient.getNetwork().positivePreferences(type, key, section.getSectionId(), System.currentTimeMillis(), set).subscribeOn(Schedulers.io()).subscribe(new SubscriberAdapter<>());
        } else {
            FlapClient.getNetwork().negativePreferences(type, key, section.getSectionId(), System.currentTimeMillis(), set).subscribeOn(Schedulers.io()).subscribe(new SubscriberAdapter<>());
        }
    }

    public void followTopic(TopicInfo content) {
        // Looks up the user's Section with the topic's remoteid; when the user has none, a new
        // Section is built from the topic, so the follow call runs in both cases.
        Section section = FlipboardManager.instance.getUser().getSectionById(content.remoteid);
        if (section == null) {
            // section to follow was not found
            // convert the content item to a Section type so we can follow
            section = new Section(content);
        }

        FlipboardManager.instance.getUser().followSection(section, true, true, "tuner");
    }

    public void unfollowTopic(TopicInfo content) {
        Section section = FlipboardManager.instance.getUser().getSectionById(content.remoteid);
        if (section != null && section.isFollowed()) {
            FlipboardManager.instance.getUser().unfollowSection(section, true, "tuner");
        }
    }

    /**
     * Brings back the tuning list: each description-side part that exists is detached and set
     * GONE, and parts never inflated are still null and skipped. The list is added only when it
     * has no parent, because adding a view that already has a parent throws IllegalStateException.
     */
    public final void showTuningList() {
        // remove topic tag list etc so we can re add the feed tuning list
        if (descriptionView != null) {
            removeView(descriptionView);
            descriptionView.setVisibility(GONE);
        }

        if (dividerView != null) {
            removeView(dividerView);
            dividerView.setVisibility(GONE);
        }

        if (topicTagList != null) {
            removeView(topicTagList);
            topicTagList.setVisibility(GONE);
        }

        if (showLessTopicList != null) {
            removeView(showLessTopicList);
            showLessTopicList.setVisibility(GONE);
        }

        if (homeFeedTuningMenuList.getParent() == null) {
            addView(homeFeedTuningMenuList);
        }
        homeFeedTuningMenuList.setVisibility(VISIBLE);
    }

    /**
     * Inflates the divider once with attachToRoot false so it can be added here; later calls
     * detach it and show it again. Either way it becomes the last child, yet onLayout places it
     * between the description and the topic lists.
     */
    public final void addDivider() {
        if (dividerView == null) {
            dividerView = LayoutInflater.from(getContext()).inflate(R.layout.feed_tuning_description_divider, this, false);
        } else {
            removeView(dividerView);
            dividerView.setVisibility(VISIBLE);
        }
        addView(dividerView);
    }

    /**
     * Returns a new list in input order without the topics the user has hidden; for example A, B,
     * C with B hidden gives A, C, and an empty input gives an empty list.
     */
    public final List<FeedSectionLink> filterHiddenTopics(List<FeedSectionLink> topics) {
        List<FeedSectionLink> filteredTopic = new ArrayList<>(topics.size());
        for (FeedSectionLink topic : topics) {
            if (!FlipboardManager.instance.getUser().isTopicHidden(topic)) {
                filteredTopic.add(topic);
            }
        }
        return filteredTopic;
    }

    //---------------------------------------------------------
    //   View
    //---------------------------------------------------------

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // bind fills the header, the list and colorMenuBorder, so it must come before anything
        // below that reads them.
        ButterKnife.bind(this);

        LayoutTransition layoutTransition = getLayoutTransition();
        // When this group has a LayoutTransition, the header's listener is added to it so the
        // header can ignore tile taps while a transition runs.
        if (layoutTransition != null) {
            layoutTransition.addTransitionListener(homeFeedTuningMenuHeader.getTransitionListener());
        }
        homeFeedTuningMenuHeader.setHomeFeedTuningTileListener(this);

        // The header draws its divider line with this paint; the stroke width is one density unit,
        // for example 2 px at density 2.0.
        borderPaint = new Paint();
        borderPaint.setColor(colorMenuBorder);
        borderPaint.setStyle(Paint.Style.FILL);
        borderPaint.setStrokeWidth(getResources().getDisplayMetrics().density);
        homeFeedTuningMenuHeader.linePaint = borderPaint;
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        // Stacks the parts from the top padding down, each centered between the side paddings,
        // adding what each call returns to bottom. If the header call returns 120 with a top
        // padding of 8, the description starts at 128.
        int w = r - l;
        int innerLeft = getPaddingLeft();
        int innerRight = w - getPaddingRight();
        int bottom = getPaddingTop();

        bottom += layoutTopAligned(homeFeedTuningMenuHeader, bottom, innerLeft, innerRight, Gravity.CENTER);
        bottom += layoutTopAligned(descriptionView, bottom, innerLeft, innerRight, Gravity.CENTER);
        bottom += layoutTopAligned(dividerView, bottom, innerLeft, innerRight, Gravity.CENTER);
        bottom += layoutTopAligned(topicTagList, bottom, innerLeft, innerRight, Gravity.CENTER);
        bottom += layoutTopAligned(showLessTopicList, bottom, innerLeft, innerRight, Gravity.CENTER);
        bottom += layoutTopAligned(homeFeedTuningMenuList, bottom, innerLeft, innerRight, Gravity.CENTER);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        measureChildNoMargins(homeFeedTuningMenuHeader, widthMeasureSpec, heightMeasureSpec);
        measureChildNoMargins(homeFeedTuningMenuList, widthMeasureSpec, heightMeasureSpec);
        // The description, divider and topic lists get exactly the panel width and an unspecified
        // height, so their height follows their content; the header and the tuning list get the
        // parent's specs as they are.
        measureChildNoMargins(descriptionView, MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        measureChildNoMargins(dividerView, MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        measureChildNoMargins(topicTagList, MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        measureChildNoMargins(showLessTopicList, MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));

        setMeasuredDimension(w, sumHeightsWithMargins(homeFeedTuningMenuHeader, descriptionView, dividerView, homeFeedTuningMenuList, showLessTopicList, topicTagList));
    }

    /**
     * Must be called before either tile is tapped, since the tap handlers read feedItem, section
     * and relatedTopics; the tuning list is bound to the same item and section.
     */
    public void setFeedItem(FeedItem feedItem, Section section, String referrer) {
        this.feedItem = feedItem;
        this.section = section;
        this.referrer = referrer;
        homeFeedTuningMenuList.bind(feedItem, section);
        relatedTopics = feedItem.getRelatedTopics();
    }

    public void setHomeFeedTuningMenuListener(HomeFeedTuningMenuListener listener) {
        homeFeedTuningMenuList.setHomeFeedTuningMenuListener(listener);
    }

    public interface HomeFeedTuningMenuListener {
        void onTuningChanged();
    }

    /**
     * The header passes the tile's state from before the tap, so true arrives when the more tile
     * is being deselected and brings back the tuning list, while false arrives when it is being
     * selected and opens the description.
     */
    @Override
    public void onShowMoreChanged(boolean more) {
        if (more) {
            showTuningList();
        } else {
            // remove tuning list and old topic tag list
            removeView(homeFeedTuningMenuList);
            homeFeedTuningMenuList.setVisibility(GONE);
            if (showLessTopicList != null) {
                removeView(showLessTopicList);
                showLessTopicList.setVisibility(GONE);
            }

            // check if description has been set
            if (descriptionView == null) {
                // Inflated without a parent once and reused afterwards; a reused one is detached
                // first so the addView below does not throw for a view that already has a parent.
                descriptionView = (FLTextView) inflate(getContext(), R.layout.feed_tuning_menu_description, null);
            } else {
                removeView(descriptionView);
                descriptionView.setVisibility(VISIBLE);
            }

            // Hidden topics are dropped before the text is chosen, so an item whose related topics
            // are all hidden gets the no-topics text and no tag list.
            List<FeedSectionLink> filteredTopic = filterHiddenTopics(relatedTopics);

            if (filteredTopic.isEmpty()) {
                descriptionView.setText(getResources().getString(R.string.tune_more_description_without_topics));
            } else {
                descriptionView.setText(getResources().getString(R.string.tune_more_description_with_topics));
                if (topicTagList == null) {
                    // Built only once, with at most three rows and the topics filtered at that
                    // moment; later opens show the same list again without refreshing its topics.
                    topicTagList = (TopicTagList) inflate(getContext(), R.layout.topic_tag_list, null);
                    topicTagList.setMaxRows(3);
                    topicTagList.setTopics(filteredTopic);
                    topicTagList.setOnTopicClickedListener(new SelectableTopicTagView.OnTopicClickedListener() {
                        @Override
                        public void onTopicClicked(TopicInfo content) {
                            // log the interaction
                            HomeFeedTuningMenu.sendTuningPreference(true, "topic", content.remoteid, section, !content.isSelected);

                            if (content.isSelected) {
                                followTopic(content);
                            } else {
                                unfollowTopic(content);
                            }
                        }
                    });
                } else {
                    topicTagList.setVisibility(VISIBLE);
                }
                addView(topicTagList);
                addDivider();
            }

            addView(descriptionView);
        }

        // log the interaction
        HomeFeedTuningMenu.sendTuningPreference(true, "url", feedItem.getSourceURL(), section, more);
    }

    /**
     * Mirrors onShowMoreChanged for the less tile: true arrives when the tile is being deselected
     * and restores the tuning list, and false opens a description with rows that can be marked
     * down. Topics here are not filtered for hidden ones.
     */
    @Override
    public void onShowLessChanged(boolean less) {
        if (less) {
            showTuningList();
        } else {
            // remove tuning list and old topic tag list
            removeView(homeFeedTuningMenuList);
            homeFeedTuningMenuList.setVisibility(GONE);
            if (topicTagList != null) {
                removeView(topicTagList);
                topicTagList.setVisibility(GONE);
            }

            // check if description has been set
            if (descriptionView == null) {
                descriptionView = (FLTextView) inflate(getContext(), R.layout.feed_tuning_menu_description, null);
            } else {
                removeView(descriptionView);
                descriptionView.setVisibility(VISIBLE);
            }

            if (relatedTopics.isEmpty()) {
                descriptionView.setText(getResources().getString(R.string.tune_less_description_without_topics));
            } else {
                descriptionView.setText(getResources().getString(R.string.tune_less_description_with_topics));
                if (showLessTopicList == null) {
                    // Built once with at most five rows; a row click sends a negative preference
                    // for that topic with the row's selected flag and changes no follows.
                    showLessTopicList = (ShowLessTopicList) inflate(getContext(), R.layout.show_less_topic_list, null);
                    showLessTopicList.setMaxRows(5);
                    showLessTopicList.populate(relatedTopics, new ShowLessItemRow.OnRowClickListener() {
                        @Override
                        public void onRowClick(FeedSectionLink content, boolean selected) {
                            HomeFeedTuningMenu.sendTuningPreference(false, "topic", content.remoteid, section, selected);
                        }
                    });
                } else {
                    showLessTopicList.setVisibility(VISIBLE);
                }

                addView(showLessTopicList);
                addDivider();
            }
            addView(descriptionView);
        }

        // log the interaction
        HomeFeedTuningMenu.sendTuningPreference(false, "url", feedItem.getSourceURL(), section, less);
    }
}
