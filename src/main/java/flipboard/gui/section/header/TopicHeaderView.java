/*
 * Shows a topic section's title above its follower count, both horizontally centered and stacked
 * in the middle of the view. onMeasure and onLayout use the same summed child heights. setItem
 * sets the title at once. The follower line is worked out from the section's sidebar groups on a
 * computation thread and applied on the main thread.
 */
package flipboard.gui.section.header;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;

import butterknife.ButterKnife;

import flipboard.cn.R;
import flipboard.gui.FLStaticTextView;
import flipboard.gui.FLTextView;
import flipboard.gui.FLViewGroup;
import flipboard.model.Metric;
import flipboard.model.SidebarGroup;
import flipboard.service.Section;
import flipboard.toolbox.Format;
import flipboard.toolbox.JavaUtil;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class TopicHeaderView extends FLViewGroup {
    public FLTextView topicTextView;
    public FLStaticTextView followerCountTextView;

    public TopicHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.bind(this);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int availableHeight = bottom - top - getPaddingTop() - getPaddingBottom();
        int availableWidth = right - left - getPaddingRight();

        int totalChildHeight = sumHeightsWithMargins(topicTextView, followerCountTextView);

        // With height 200, top and bottom padding 10 and children totalling 80, availableHeight is
        // 180 and the stack starts at (180 - 80) / 2 + 10 = 60.
        int currentTop = (availableHeight - totalChildHeight) / 2 + getPaddingTop();

        int insetLeft = getPaddingLeft();
        int insetRight = availableWidth;
        currentTop += layoutTopAligned(topicTextView, currentTop, insetLeft, insetRight,
                Gravity.CENTER_HORIZONTAL);
        layoutTopAligned(followerCountTextView, currentTop, insetLeft, insetRight,
                Gravity.CENTER_HORIZONTAL);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildWithMargins(topicTextView, widthMeasureSpec, 0, heightMeasureSpec, 0);
        measureChildWithMargins(followerCountTextView, widthMeasureSpec, 0, heightMeasureSpec, 0);

        int totalChildHeight = sumHeightsWithMargins(topicTextView, followerCountTextView);
        // Padding is added to the children's height before it is resolved against the height spec.
        int measuredHeight = resolveSize(totalChildHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), measuredHeight);
    }

    public void setItem(Section section) {
        String title = section.getTitle();
        topicTextView.setText(title);

        // The search over groups runs on the computation scheduler, and the result moves back to
        // the main thread before any view is touched.
        section.getSidebarGroups().observeOn(Schedulers.computation()).map(new Func1<List<SidebarGroup>, String>() {
            @Override
            public String call(List<SidebarGroup> groups) {
                for (SidebarGroup group : groups) {
                    // Only groups whose id contains "topic" and that have metrics are searched,
                    // and the first "follower" metric found decides the text.
                    if (group.groupId.contains("topic") && group.metrics != null) {
                        for (Metric metric : group.metrics) {
                            if (metric != null && "follower".equals(metric.type)) {
                                // A raw count of exactly 1 takes the singular string; any other
                                // count, zero included, formats metric.value into the template.
                                if (metric.raw == 1) {
                                    return getResources().getString(R.string.follower_header_view_placeholder_singular);
                                } else {
                                    return Format.format(
                                            getResources().getString(R.string.follower_header_view_placeholder_format),
                                            metric.value);
                                }
                            }
                        }
                    }
                }
                // Null means no follower metric was found, which the subscriber treats as blank
                // and hides the line.
                return null;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<String>() {
            @Override
            public void call(String metric) {
                if (JavaUtil.isBlank(metric)) {
                    followerCountTextView.setVisibility(GONE);
                } else {
                    followerCountTextView.setVisibility(VISIBLE);
                    followerCountTextView.setText(metric);
                }
            }
        });
    }
}
