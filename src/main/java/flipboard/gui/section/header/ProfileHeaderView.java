/*
 * Lays out a profile header as a horizontally centered vertical stack of avatar, name, subtitle
 * and metric bar, with an edit icon just right of the name. onFinishInflate binds the child fields
 * and wraps the metric bar in a MetricBarComponent, and setItem and setOnMetricClickListener
 * depend on that having run. onMeasure sizes the children and caps the metric bar's width.
 * onLayout reuses the same summed child heights to center the stack vertically. setItem fills the
 * views from a Section's author name and its profile section link.
 */
package flipboard.gui.section.header;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;

import butterknife.ButterKnife;

import flipboard.gui.FLTextView;
import flipboard.gui.FLViewGroup;
import flipboard.gui.MetricBar;
import flipboard.gui.UsernameTextView;
import flipboard.gui.section.ItemDisplayUtil;
import flipboard.gui.section.component.MetricBarComponent;
import flipboard.model.FeedSectionLink;
import flipboard.model.Image;
import flipboard.service.Section;
import flipboard.toolbox.AndroidUtil;
import flipboard.util.Load;

public class ProfileHeaderView extends FLViewGroup {
    public ImageView avatarImageView;
    public UsernameTextView titleTextView;
    public ImageView editButton;
    public FLTextView subtitleTextView;
    public MetricBar metricBar;
    public MetricBarComponent metricBarComponent;

    public int metricBarMaxWidth;

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.bind(this);
        // The component owns the metric bar's content and click handling; setOnMetricClickListener
        // and setItem both go through it.
        metricBarComponent = new MetricBarComponent(metricBar, 4);
    }

    public ProfileHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int availableHeight = bottom - top - getPaddingTop() - getPaddingBottom();
        int availableWidth = right - left - getPaddingRight();

        int totalChildHeight = sumHeightsWithMargins(avatarImageView, titleTextView,
                subtitleTextView, metricBar);

        // Centers the stack vertically; as in TopicHeaderView, the top padding is added here,
        // so the stack is centered in a box starting below the top padding.
        int currentTop = getPaddingTop() + (availableHeight - totalChildHeight) / 2;

        int insetLeft = getPaddingLeft();
        int insetRight = availableWidth;
        currentTop += layoutTopAligned(avatarImageView, currentTop, insetLeft, insetRight, Gravity.CENTER_HORIZONTAL);
        currentTop += layoutTopAligned(titleTextView, currentTop, insetLeft, insetRight, Gravity.CENTER_HORIZONTAL);
        // The edit button is not part of the stacked height. It is placed from the title's right
        // edge and centered between the title's top and bottom, so it must come after the title's
        // layout call.
        layoutLeftAligned(editButton, titleTextView.getRight(), titleTextView.getTop(), titleTextView.getBottom(), Gravity.CENTER_VERTICAL);
        currentTop += layoutTopAligned(subtitleTextView, currentTop, insetLeft, insetRight, Gravity.CENTER_HORIZONTAL);
        layoutTopAligned(metricBar, currentTop, insetLeft, insetRight, Gravity.CENTER_HORIZONTAL);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildWithMargins(avatarImageView, widthMeasureSpec, 0, heightMeasureSpec, 0);
        measureChildWithMargins(titleTextView, widthMeasureSpec, 0, heightMeasureSpec, 0);
        measureChildNoMargins(editButton, widthMeasureSpec, heightMeasureSpec);
        measureChildWithMargins(subtitleTextView, widthMeasureSpec, 0, heightMeasureSpec, 0);

        // Caps the metric bar width: with a 1080px width spec and a 600px maximum the bar is
        // measured at exactly 600px, while a 400px spec gives exactly 400px.
        int width = Math.min(MeasureSpec.getSize(widthMeasureSpec), metricBarMaxWidth);
        int widthMeasureSpecMax = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        measureChildWithMargins(metricBar, widthMeasureSpecMax, 0, heightMeasureSpec, 0);

        int totalChildHeight = sumHeightsWithMargins(avatarImageView, titleTextView,
                subtitleTextView, metricBar);
        // Height is the stacked children's heights with margins, edit button excluded, resolved
        // against the height spec; the width always takes the spec's size.
        int measuredHeight = resolveSize(totalChildHeight, heightMeasureSpec);
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), measuredHeight);
    }

    public void setOnMetricClickListener(MetricBarComponent.OnMetricClickListener listener) {
        metricBarComponent.setClickListener(listener);
    }

    public void setItem(Section section) {
        String titleText = section.getAuthorDisplayName();
        String subTitleText = null;
        String verifiedType = null;
        Image avatarImage = null;

        // Without a profile section link, the avatar, subtitle and verified type all stay null, so
        // the default avatar is shown and setTextOrGone receives a null subtitle.
        FeedSectionLink feedSectionLink = section.getMeta().profileSectionLink;
        if (feedSectionLink != null) {
            avatarImage = feedSectionLink.image;
            subTitleText = feedSectionLink.description;
            verifiedType = feedSectionLink.verifiedType;
        }

        // The default avatar is built from the author name at 70dp. It is the loading placeholder,
        // and it is also the image itself when no avatar is available.
        Drawable avatarDefault = ItemDisplayUtil.createDefaultAvatarDrawable(getContext(),
                section.getAuthorDisplayName(), AndroidUtil.dpToPx(getContext(), 70.0F));
        if (avatarImage != null) {
            Load.with(getContext()).asAvatar().placeholder(avatarDefault).load(avatarImage).into(avatarImageView);
        } else {
            avatarImageView.setImageDrawable(avatarDefault);
        }

        AndroidUtil.setTextOrGone(titleTextView, titleText);
        AndroidUtil.setTextOrGone(subtitleTextView, subTitleText);
        titleTextView.setVerifiedType(verifiedType);
        metricBarComponent.loadSidebarMetrics(section);
    }

    public void setSubtitleMaxLines(int lines) {
        subtitleTextView.setMaxLines(lines);
    }
}
