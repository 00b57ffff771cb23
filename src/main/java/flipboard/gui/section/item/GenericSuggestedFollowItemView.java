/*
 * Shows a pagebox of suggested profiles or topics to follow over a background image. setPagebox
 * copies a sidebar group into a new FeedItem and calls populate, which creates as many rows as fit
 * the screen and keeps the remaining suggestions as held-back links. Swiping a row away, or
 * following it, fades the row back in bound to the next held-back link; once none are left, the
 * row is hidden and moved to the end of the list. draw paints dividers under the visible rows, and
 * a user observer keeps the follow flags in the links current while the view is attached.
 */
package flipboard.gui.section.item;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;

import butterknife.ButterKnife;

import com.bytedance.applog.tracker.Tracker;

import flipboard.cn.R;
import flipboard.gui.FLMediaView;
import flipboard.gui.FLTextView;
import flipboard.gui.FollowButton;
import flipboard.gui.swipe.SwipeDismissTouchListener;
import flipboard.gui.swipe.SwipeableLinearLayout;
import flipboard.model.FeedItem;
import flipboard.model.FeedSectionLink;
import flipboard.model.SidebarGroup;
import flipboard.service.Flap;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.User;
import flipboard.toolbox.AndroidUtil;
import flipboard.toolbox.JavaUtil;
import flipboard.toolbox.Observer;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.util.ActivityUtil;
import flipboard.util.FlipboardUtil;
import flipboard.util.Load;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Pagebox listing suggested profiles or topics to follow, followed by a footer row that opens a page to find more.
 */
public class GenericSuggestedFollowItemView extends FrameLayout implements PageboxView,
        Flap.TypedResultObserver<Map<String, Object>>, Observer<User, User.Message, Object> {
    /**
     * Every unfollowed suggestion in order; links before nextLinkIndex are or were shown, and the
     * rest wait to replace dismissed rows.
     */
    public ArrayList<FeedSectionLink> sectionLinks = new ArrayList<>();
    public FeedItem feedItem;
    public Section section;
    public String usageType;
    public SidebarGroup.RenderHints renderHints;
    /**
     * Set in populate and reused by the follow buttons, so following a row replaces it the same
     * way a swipe does.
     */
    public SwipeDismissTouchListener.DismissCallback dismissCallback;
    public Paint dividerPaint;
    /**
     * populate recomputes this from the screen height; draw treats rowLimit minus removedCount as
     * the number of visible rows to underline.
     */
    public int rowLimit = 5;
    /**
     * Index in sectionLinks of the next link to bind into a dismissed row; it starts at rowLimit
     * because the links below it fill the first rows.
     */
    public int nextLinkIndex = rowLimit;
    /**
     * Rows dismissed with no replacement left; they remain as invisible children at the end of the
     * list.
     */
    public int removedCount;
    /**
     * True when the first unfollowed item has feed type "topic"; it switches row height,
     * backgrounds, divider offset and footer action.
     */
    public boolean topicMode;
    public SwipeableLinearLayout suggestedUserList;
    public FLTextView headerTitle;
    public FLMediaView backgroundImage;
    public LinearLayout rowContainer;

    public GenericSuggestedFollowItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // Binding has to come before any populate or draw call, since both use the bound views.
        ButterKnife.bind(this);

        dividerPaint = new Paint();
        dividerPaint.setColor(getResources().getColor(R.color.divider_light));
        dividerPaint.setStyle(Paint.Style.FILL);
        // One density-independent pixel, e.g. 3 px at density 3.
        dividerPaint.setStrokeWidth(1 * getResources().getDisplayMetrics().density);
        // FrameLayout skips drawing by default; clearing the flag lets draw paint the dividers.
        setWillNotDraw(false);
    }

    @Override
    public void bind(Section sectionLink, FeedItem item) {
        feedItem = item;
        section = sectionLink;
    }

    @Override
    public void setActionClickListener(int index, View.OnClickListener onClickListener) {

    }

    @Override
    public boolean isItemSelectable(int index) {
        return false;
    }

    @Override
    public void setPagebox(SidebarGroup group) {
        // renderHints is kept as well as copied into the item, because logUsageEvent reads its
        // type and page index.
        usageType = group.usageType;
        feedItem = new FeedItem();
        renderHints = group.getPageboxHints();
        feedItem.image = renderHints.backgroundImage;
        feedItem.type = renderHints.type;
        feedItem.id = group.groupId;
        feedItem.groupId = group.groupId;
        feedItem.title = group.title;
        feedItem.groups = Collections.singletonList(group);
        populate();
    }

    /**
     * Hides the whole view when there is no group or when every suggested item is already
     * followed.
     */
    public final void populate() {
        if (feedItem.image != null) {
            Load.with(getContext()).placeholder(R.color.true_black)
                    .load(feedItem.image).intoMediaView(backgroundImage);
            backgroundImage.setForeground(ResourcesCompat.getDrawable(getResources(), R.color.image_foreground_darkening, null));
        } else {
            backgroundImage.setImageResource(R.color.white);
        }
        // Outside cover stories the rows are pushed down by the tab bar height plus a small
        // margin.
        if (!section.isCoverStories()) {
            int topMargin = getResources().getDimensionPixelSize(R.dimen.tab_bar_height);
            int bufferSpace =getResources().getDimensionPixelSize(R.dimen.container_margin_small);
            rowContainer.setPadding(0, topMargin + bufferSpace, 0, 0);
        }
        // Resetting links, the removed count and the rows lets populate run again on the same
        // view.
        sectionLinks.clear();
        removedCount = 0;
        suggestedUserList.removeAllViews();
        if (feedItem != null && feedItem.groups != null && !feedItem.groups.isEmpty()) {
            SidebarGroup group = feedItem.groups.get(0);
            List<FeedItem> items = FlipboardUtil.filterUnfollowedItems(group.items);
            if (items.isEmpty()) {
                setVisibility(View.GONE);
            } else {
                if (feedItem.title != null) {
                    headerTitle.setText(feedItem.title.toUpperCase());
                } else {
                    headerTitle.setVisibility(View.GONE);
                }

                int screenHeight = AndroidUtil.getScreenHeight();
                int footerRowHeight = getResources().getDimensionPixelSize(R.dimen.min_topic_recommendation_row_size);
                int tocPadding = getResources().getDimensionPixelSize(R.dimen.action_bar_height);
                int suggestedUserViewHeight = getResources().getDimensionPixelSize(R.dimen.min_user_recommendation_row_size);
                // The first item's type decides the mode for the whole list.
                topicMode = "topic".equals(items.get(0).feedType);
                if (topicMode) {
                    suggestedUserViewHeight = getResources().getDimensionPixelSize(R.dimen.min_topic_recommendation_row_size);
                }
                // Integer division of the space left after the action bar and footer: screen 1920,
                // action bar 168 and footer 144 leave 1608, which at 216 per row gives 7 rows; the
                // result is then capped at the item count, so 4 items give rowLimit 4.
                rowLimit = (screenHeight - (tocPadding + footerRowHeight)) / suggestedUserViewHeight;
                int topicCount = items.size();
                if (rowLimit > topicCount) {
                    rowLimit = topicCount;
                }
                nextLinkIndex = rowLimit;

                // Every item gets a link, but only the first rowLimit get a row; the others only
                // replace dismissed rows later.
                for (int i = 0; i < topicCount; i++) {
                    FeedItem item = items.get(i);
                    FeedSectionLink link = new FeedSectionLink(item);
                    sectionLinks.add(link);
                    if (i < rowLimit) {
                        View row = createRow(i, null);
                        // Each row gets an equivalent callback, since none captures per-row state;
                        // the field ends up holding the last one.
                        dismissCallback = new SwipeDismissTouchListener.DismissCallback() {
                            @Override
                            public void onDismiss(final View view) {
                                //this is an animation that fades in the replacement view
                                Animator fadeIn = AnimatorInflater.loadAnimator(view.getContext(), R.animator.swipe_fade_in);
                                fadeIn.setTarget(view);
                                fadeIn.addListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationStart(Animator animation) {
                                        super.onAnimationStart(animation);
                                        // With no links left, the row is moved behind all other
                                        // children and hidden, so visible rows stay first and draw
                                        // underlines only them; otherwise the same view is rebound
                                        // to the next held-back link and nextLinkIndex advances.
                                        if (sectionLinks.isEmpty() || nextLinkIndex >= sectionLinks.size()) {
                                            suggestedUserList.removeView(view);
                                            view.setVisibility(View.INVISIBLE);
                                            suggestedUserList.addView(view);
                                            removedCount++;
                                            invalidate();
                                        } else {
                                            //this creates the replacement of views and sets properties regarding new visible state
                                            createRow(nextLinkIndex++, view);
                                        }
                                    }
                                });
                                fadeIn.start();
                            }

                            @Override
                            public boolean canDismiss() {
                                // Every suggestion row may be swiped away.
                                return true;
                            }

                        };
                        suggestedUserList.addDismissableView(row, dismissCallback);
                    }
                }

                // The footer is added after the rows, so dismissed rows moved to the end land
                // after it.
                final TextView footer = new FLTextView(getContext());
                LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, footerRowHeight);
                int leftPadding = getResources().getDimensionPixelSize(R.dimen.item_space);
                footer.setPadding(leftPadding, 0, leftPadding, 0);
                footer.setLayoutParams(params);
                footer.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.content_drawer_subtitle_textSize));
                footer.setGravity(Gravity.CENTER_VERTICAL);
                footer.setBackgroundResource(topicMode ? R.drawable.rich_item_white_selector : R.drawable.rich_item_grey_selector);

                Drawable chevron = ResourcesCompat.getDrawable(getResources(), R.drawable.chevron_right, null);
                chevron.setBounds(0, 0, chevron.getIntrinsicWidth(), chevron.getIntrinsicHeight());
                footer.setCompoundDrawables(null, null, chevron, null);

                if(topicMode) {
                    footer.setTextColor(getResources().getColor(R.color.white));
                    footer.setText(R.string.scrolling_toc_find_topics_header_title);
                }
                else {
                    // In people mode the text is indented past the avatar by the same amount draw
                    // uses for the divider offset.
                    footer.setPadding(getResources().getDimensionPixelSize(R.dimen.recommended_user_avatar_size) + (leftPadding * 2), 0, leftPadding, 0);
                    footer.setTextColor(getResources().getColor(R.color.blue));
                    footer.setText(R.string.scrolling_toc_find_friends_header_title);
                }
                // The footer goes through addDismissableView like the rows but refuses dismissal.
                suggestedUserList.addDismissableView(footer, new SwipeDismissTouchListener.DismissCallback() {
                    @Override
                    public boolean canDismiss() {
                        return false;
                    }

                    @Override
                    public void onDismiss(View view) {
                    }

                });
                footer.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(@NonNull View v) {
                        Tracker.onClick(v);
                        if (topicMode) {
                            // Topic mode opens the topic picker; people mode opens find-people for
                            // the current user's uid.
                            ActivityUtil.INSTANCE.openInAppPicker(getContext(), true, "pagebox");
                        } else {
                            ActivityUtil.INSTANCE.openFindPeople(getContext(), FlipboardManager.instance.getUser().uid, "pagebox");
                        }
                    }
                });

            }
        } else {
            setVisibility(View.GONE);
        }
    }


    /**
     * Inflates a new row with a Holder tag, or reuses reusedView and its Holder, then binds the
     * link at position and attaches fresh click listeners so they refer to that link.
     */
    public View createRow(int position, final View reusedView) {
        final View view;
        Holder holder;
        if (reusedView == null) {
            view = View.inflate(getContext(), R.layout.user_row, null);
            view.setBackgroundResource(topicMode ? R.drawable.rich_item_white_selector : R.drawable.rich_item_grey_selector);
            holder = new Holder();
            holder.title = (FLTextView) view.findViewById(R.id.title);
            holder.description = (FLTextView) view.findViewById(R.id.description);
            holder.avatar = (ImageView) view.findViewById(R.id.avatar_image);
            ((LinearLayout.LayoutParams) holder.avatar.getLayoutParams()).gravity = Gravity.CENTER_VERTICAL;
            holder.followButton = (FollowButton) view.findViewById(R.id.follow_button);
            ((LayoutParams) holder.followButton.getLayoutParams()).gravity = Gravity.CENTER_VERTICAL;
            view.setTag(holder);
        } else {
            view = reusedView;
            holder = (Holder) view.getTag();
            // Clears the previous avatar so it does not show while the new image loads or when the
            // new link is a topic.
            holder.avatar.setImageDrawable(null);
        }
        final FeedSectionLink link = sectionLinks.get(position);
        bindLink(holder, link);
        holder.followButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(@NonNull View v) {
                Tracker.onClick(v);
                // Following fades the row out after a 300 ms delay and then hands it to
                // dismissCallback, so it is replaced like a swiped row; the subscribe event is
                // logged at once.
                Animator fadeOut = AnimatorInflater.loadAnimator(v.getContext(), R.animator.swipe_fade_out);
                fadeOut.setTarget(view);
                fadeOut.setStartDelay(300);
                fadeOut.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(@NonNull Animator animation) {
                        super.onAnimationStart(animation);
                        if (dismissCallback != null) {
                            dismissCallback.onDismiss(view);
                        }
                    }
                });
                fadeOut.start();
                logUsageEvent(link.remoteid, UsageEvent.EventAction.subscribe);
            }
        });
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(@NonNull View v) {
                Tracker.onClick(v);
                // Opens the link currently stored in the row's Holder, which bindLink updates
                // whenever the row is reused.
                Holder holder = (Holder) v.getTag();
                logUsageEvent(link.remoteid, UsageEvent.EventAction.enter);
                ActivityUtil.INSTANCE.openSectionLink(v.getContext(), holder.link, SidebarGroup.getPageboxNavFrom(usageType));
            }
        });
        return view;
    }

    /*draw divider lines between suggestions*/
    @Override
    public void draw(@NonNull Canvas canvas) {
        super.draw(canvas);

        // The running y value starts where the list begins, taken as the part of this view's
        // height the list does not fill, and each child's height is added to reach that child's
        // bottom edge.
        int marginLeft = (getHeight() - suggestedUserList.getMeasuredHeight());
        int offset = getResources().getDimensionPixelSize(R.dimen.item_space);
        // People rows indent the divider past the avatar by the avatar size plus twice item_space,
        // the same as the footer text.
        if (!topicMode) {
            offset = getResources().getDimensionPixelSize(R.dimen.recommended_user_avatar_size) + (offset * 2);
        }

        // Only the first rowLimit minus removedCount children are visible rows, because rows
        // dismissed without replacement sit at the end.
        for (int i = 0; i < rowLimit - removedCount; i++) {
            int startX = offset;
            int stopX = getWidth();
            marginLeft += suggestedUserList.getChildAt(i).getMeasuredHeight();
            int stopY = marginLeft;

            //draw offset divider line
            canvas.drawLine(
                    startX,
                    stopY - getPaddingBottom(),
                    stopX,
                    stopY - getPaddingBottom(),
                    dividerPaint
            );
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The observer is added here and removed in onDetachedFromWindow, so follow changes are
        // tracked only while the view is attached.
        FlipboardManager.instance.getUser().addObserver(this);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        FlipboardManager.instance.getUser().removeObserver(this);
    }

    @Override
    public void onChanged(User user, User.Message message, final Object index) {
        if (message.equals(User.Message.FOLLOWING_CHANGED)) {
            // The update is posted to the main thread because it changes sectionLinks and
            // invalidates the list view.
            FlipboardManager.instance.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    // The third argument is taken to be the changed Section; null is ignored.
                    Section section = (Section) index;
                    if (section != null) {
                        boolean found = false;
                        // Every link with a matching remote id gets the section's current follow
                        // state, duplicates included.
                        for (int i = 0; i < sectionLinks.size(); i++) {
                            FeedSectionLink link = sectionLinks.get(i);
                            if (link.remoteid.equals(section.getRemoteId())) {
                                link.isFollowingAuthor = section.isFollowed();
                                found = true;
                            }
                        }
                        // A section followed elsewhere that this list did not know about goes in
                        // ahead of the held-back links. Existing rows are not rebound, so it appears
                        // only in rows created afterwards.
                        if (!found && section.isFollowed()) {
                            FeedSectionLink link = new FeedSectionLink(section, "user");
                            sectionLinks.add(Math.min(nextLinkIndex, sectionLinks.size()), link);
                            suggestedUserList.invalidate();
                        }
                    }
                }
            });
        }
    }

    @NonNull
    @Override
    public View getView() {
        return this;
    }

    @Override
    public FeedItem getItem() {
        return null;
    }

    /**
     * Row view tag holding the bound link and the row's subviews, looked up once when the row is
     * inflated.
     */
    public static class Holder {
        public FeedSectionLink link;
        public FLTextView title;
        public FLTextView description;
        public ImageView avatar;
        public FollowButton followButton;
    }

    @Override
    public void notifySuccess(Map<String, Object> ignore) {
    }

    @Override
    public void notifyFailure(String debugMessage) {
    }

    /**
     * number_items counts all links, held-back ones included; this needs section from bind and
     * renderHints from setPagebox.
     */
    public void logUsageEvent(String id, UsageEvent.EventAction action) {
        UsageEvent.create(UsageEvent.EventAction.pagebox_tap, UsageEvent.EventCategory.section)
                .set(UsageEvent.CommonEventData.section_id, section.getSectionId())
                .set(UsageEvent.CommonEventData.display_style, renderHints.type)
                .set(UsageEvent.CommonEventData.type, usageType)
                .set(UsageEvent.CommonEventData.number_items, sectionLinks.size())
                .set(UsageEvent.CommonEventData.page_num, renderHints.pageIndex)
                .set(UsageEvent.CommonEventData.target_id, id)
                .set(UsageEvent.CommonEventData.method, action)
                .submit();
    }

    /**
     * Profiles show the title, a description of up to three lines when not blank, and the avatar;
     * topics show only the upper-cased title; every link gets the follow button bound.
     */
    public final void bindLink(Holder holder, FeedSectionLink link) {
        holder.link = link;
        if (link.isProfile()) {
            holder.title.setText(link.title);
            if (!JavaUtil.isBlank(link.description)) {
                holder.description.setVisibility(View.VISIBLE);
                holder.description.setText(link.description);
                holder.description.setMaxLines(3);
                holder.description.setEllipsize(TextUtils.TruncateAt.END);
            } else {
                holder.description.setVisibility(View.GONE);
            }
            holder.avatar.setVisibility(View.VISIBLE);
            Load.with(getContext()).forAvatar().load(link.image).placeholder(R.drawable.avatar_default).intoImageView(holder.avatar);
        } else if (link.isTopic()) {
            holder.title.setText(link.title.toUpperCase());
            holder.avatar.setVisibility(View.GONE);
            holder.description.setVisibility(View.GONE);
            // Over a background image the topic title and the header turn white and the follow
            // button is inverted; without one the title gets a gray border.
            if (feedItem != null && feedItem.image != null) {
                int color = getResources().getColor(R.color.white);
                headerTitle.setTextColor(color);

                holder.title.setTextSize(13);
                holder.title.setTextColor(color);
                holder.title.setBackgroundResource(R.drawable.topic_tag_border_white);
                holder.followButton.setInverted(true);
            } else {
                holder.title.setBackgroundResource(R.drawable.topic_tag_border_gray);
            }
        }
        holder.followButton.setSectionLink(link);
        holder.followButton.setFrom("pagebox");
    }
}
