/*
 * A text tag that toggles a TopicInfo's isSelected flag on each click and switches its background
 * and text color to match. The selection backgrounds and color come from Barber styling in init,
 * which also captures the inflated text color as the unselected color. setTopicTag binds a topic
 * and shows its current state, and the listener is told after each toggle. A click with no topic
 * bound does nothing.
 */
package flipboard.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;

import com.bytedance.applog.tracker.Tracker;

import flipboard.cn.R;
import flipboard.model.TopicInfo;

import io.sweers.barber.Barber;

/**
 * View that acts as a checkbox to select topics.
 */
public class SelectableTopicTagView extends FLTextView {
    public TopicInfo topic;
    public OnTopicClickedListener topicClickedListener;
    /**
     * This field, unselectedBackgroundRes and selectedTextColor are filled by the Barbershop
     * styler called from init().
     */
    public int selectedBackgroundRes;
    public int unselectedBackgroundRes;
    public int selectedTextColor;
    /**
     * Text color read right after styling, before any selection change, so it is the color the
     * view was inflated with.
     */
    public int defaultTextColor;

    public SelectableTopicTagView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public final void init(AttributeSet attrs) {
        // Styling must run first, because updateSelection(false) below reads the background
        // resources and selectedTextColor that it sets.
        Barber.style(this, attrs, R.styleable.SelectableTopicTagView);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                if (topic != null) {
                    // The topic object itself is toggled, so any other holder of the same
                    // TopicInfo sees the new state.
                    topic.isSelected = !topic.isSelected;
                    updateSelection(topic.isSelected);
                    if (topicClickedListener != null) {
                        topicClickedListener.onTopicClicked(topic);
                    }
                    startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.button_pop));
                }
            }
        });
        defaultTextColor = getCurrentTextColor();
        updateSelection(false);
    }

    public void updateSelection(boolean isSelected) {
        setBackgroundResource(isSelected ? selectedBackgroundRes : unselectedBackgroundRes);
        // When the selected color equals the inflated one, the text color is never touched and
        // only the background changes.
        if (selectedTextColor != defaultTextColor) {
            setTextColor(isSelected ? selectedTextColor : defaultTextColor);
        }
    }

    /**
     * topic must be non-null, since its title is read at once; the topic is also stored as the
     * view tag.
     */
    public void setTopicTag(TopicInfo topic) {
        this.topic = topic;
        setText(topic.title);
        setTag(topic);
        updateSelection(topic.isSelected);
    }

    public void setOnTopicClickedListener(OnTopicClickedListener topicClickedListener) {
        this.topicClickedListener = topicClickedListener;
    }

    public interface OnTopicClickedListener {
        void onTopicClicked(TopicInfo topic);
    }
}
