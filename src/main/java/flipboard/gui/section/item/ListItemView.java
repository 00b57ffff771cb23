/*
 * Shows the feed items that refer to a given item as stacked rows. Each row has an avatar, the
 * author name, a subtitle of age plus commentary summary, and body text. bind inflates one
 * ListItemRow per referring item and keeps only rows whose original has non-empty plain text or
 * excerpt. The outer onMeasure measures the rows; if together they are taller than the available
 * height, it trims text lines from the rows with the most lines. It then spreads any leftover
 * height as spacing, which onLayout inserts around the rows. Each row observes its primary item's
 * commentary and refreshes its subtitle on the main thread, removing itself as observer when
 * detached from the window.
 */
package flipboard.gui.section.item;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import flipboard.cn.R;
import flipboard.gui.FLStaticTextView;
import flipboard.gui.SocialFormatter;
import flipboard.model.FeedItem;
import flipboard.model.HasCommentaryItem;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.util.Load;
import flipboard.util.Log;
import flipboard.util.TimeUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ListItemView extends ViewGroup implements SectionViewHolder {
    /**
     * Extra vertical gap computed in onMeasure and used by onLayout above the first row and after
     * each row; it keeps its previous value when the leftover height is not larger than the mini
     * spacing.
     */
    public int spacing;
    /**
     * Kept so that rows inflated later by bind get the same listener; setOnClickListener also
     * applies it to rows already added.
     */
    public OnClickListener clickListener;

    @Override
    public void bind(Section section, FeedItem feedItem) {
        // Rows are appended to the existing children; nothing is removed first.
        for (FeedItem listItem : feedItem.referredByItems) {
            ListItemRow listItemRowView = (ListItemRow) View.inflate(getContext(), R.layout.item_listitem_tablet, null);
            if (clickListener != null) {
                listItemRowView.setOnClickListener(clickListener);
            }
            FeedItem original = listItem.getOriginal();
            // A row needs some text: an item whose plain text and stripped excerpt are both null
            // or empty is logged and skipped, so there can be fewer rows than referring items.
            if ((original.getPlainText() != null && original.getPlainText().length() > 0) || (original.getStrippedExcerptText() != null && original.getStrippedExcerptText().length() > 0)) {
                listItemRowView.setItem(original);
                addView(listItemRowView);
            } else {
                Log.defaultLog.warning("Got invalid status item from server: %s in feed %s", listItem.id, section.getRemoteId());
            }
        }
    }

    /**
     * Its natural order is by descending visible line count, so sorting puts the row with the most
     * lines first; the outer onMeasure relies on this when trimming lines.
     */
    public static class ListItemRow extends ViewGroup implements HasCommentaryItem.CommentaryChangedObserver, Comparable<ListItemRow> {
        public FLStaticTextView subtitleView;
        public FLStaticTextView usernameView;
        public ImageView avatarView;
        public FeedItem item;
        public FLStaticTextView textView;

        public void updateSubtitle() {
            // dateCreated is multiplied by a long 1000 to get milliseconds, e.g. 60 becomes 60000,
            // with the product computed as a long so large values do not overflow int.
            String dateString = TimeUtil.formatTimeAgo(getContext(), item.dateCreated * 1000L).toString();
            String socialString = SocialFormatter.getCommentarySummary(getContext(), item.getPrimaryItem());
            // The commentary summary is appended after a middle dot only when non-empty; otherwise
            // the subtitle is just the time-ago text.
            if (socialString != null && socialString.length() > 0) {
                dateString += " · " + socialString;
            }
            subtitleView.setText(dateString);
        }

        @Override
        public void onDetachedFromWindow() {
            super.onDetachedFromWindow();
            // item stays null until setItem runs, so rows that were never bound skip the removal;
            // for bound rows this undoes the addObserver in setItem.
            if (item != null) {
                item.getPrimaryItem().removeObserver(this);
            }
        }

        @Override
        public void onFinishInflate() {
            super.onFinishInflate();
            ((Activity) getContext()).registerForContextMenu(this);
            avatarView = findViewById(R.id.status_avatar);
            usernameView = findViewById(R.id.status_username);
            subtitleView = findViewById(R.id.subtitle);
            textView = findViewById(R.id.status_text);
        }

        @Override
        public void onLayout(boolean changed, int l, int t, int r, int b) {
            int width = r - l;
            int space = getResources().getDimensionPixelSize(R.dimen.item_space_mini);
            int top = getPaddingTop();
            int left = getPaddingLeft();
            // The avatar sits at the top-left padding corner, the username to its right after the
            // mini spacing, and the body text in the same column below the username.
            avatarView.layout(left, top, left + avatarView.getMeasuredWidth(), top + avatarView.getMeasuredHeight());
            left += avatarView.getMeasuredWidth() + space;
            usernameView.layout(left, top, left + usernameView.getMeasuredWidth(), top + usernameView.getMeasuredHeight());
            // The subtitle is anchored to the right padding edge on the username's top line;
            // onMeasure narrows the username and subtitle so that the two fit side by side.
            subtitleView.layout(width - getPaddingRight() - subtitleView.getMeasuredWidth(), top, width - getPaddingRight(), top + subtitleView.getMeasuredHeight());
            top += usernameView.getMeasuredHeight();
            textView.layout(left, top, left + textView.getMeasuredWidth(), top + textView.getMeasuredHeight());
        }

        @Override
        public void onMeasure(int wms, int hms) {
            super.onMeasure(wms, hms);
            int w = MeasureSpec.getSize(wms);
            int h = MeasureSpec.getSize(hms);
            int space = getResources().getDimensionPixelSize(R.dimen.item_space_mini);
            int viewWidth = w - getPaddingLeft() - getPaddingRight();
            int viewHeight = h - getPaddingTop() - getPaddingBottom();
            // The avatar is measured exactly at its layout params width and height, so these must
            // be fixed pixel sizes.
            avatarView.measure(MeasureSpec.makeMeasureSpec(avatarView.getLayoutParams().width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(avatarView.getLayoutParams().height, MeasureSpec.EXACTLY));
            // Width of the text column right of the avatar, clamped at 0 for very narrow rows.
            int textWidth = Math.max(0, viewWidth - avatarView.getMeasuredWidth() - space);
            usernameView.measure(MeasureSpec.makeMeasureSpec(textWidth, MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(viewHeight, MeasureSpec.AT_MOST));
            subtitleView.measure(MeasureSpec.makeMeasureSpec(textWidth, MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(viewHeight, MeasureSpec.AT_MOST));
            int combinedWidth = usernameView.getMeasuredWidth() + subtitleView.getMeasuredWidth();
            int maxWidth = textWidth - space;
            // When the username and subtitle plus a gap do not fit, the narrower one keeps its
            // width and the other gets the rest. Example: textWidth 300 and space 10 give maxWidth
            // 290 and halfWidth 145. A 100px username leaves the subtitle at most 190px. If both
            // are at least 145, each is capped at 145.
            if (combinedWidth > maxWidth) {
                int halfWidth = maxWidth / 2;
                if (usernameView.getMeasuredWidth() < halfWidth) {
                    subtitleView.measure(MeasureSpec.makeMeasureSpec(textWidth - usernameView.getMeasuredWidth() - space, MeasureSpec.AT_MOST),
                            MeasureSpec.makeMeasureSpec(viewHeight, MeasureSpec.AT_MOST));
                } else if (subtitleView.getMeasuredWidth() < halfWidth) {
                    usernameView.measure(MeasureSpec.makeMeasureSpec(textWidth - subtitleView.getMeasuredWidth() - space, MeasureSpec.AT_MOST),
                            MeasureSpec.makeMeasureSpec(viewHeight, MeasureSpec.AT_MOST));
                } else {
                    usernameView.measure(MeasureSpec.makeMeasureSpec(halfWidth, MeasureSpec.AT_MOST),
                            MeasureSpec.makeMeasureSpec(viewHeight, MeasureSpec.AT_MOST));
                    subtitleView.measure(MeasureSpec.makeMeasureSpec(halfWidth, MeasureSpec.AT_MOST),
                            MeasureSpec.makeMeasureSpec(viewHeight, MeasureSpec.AT_MOST));
                }
            }
            // Height left for the body text below the username line.
            viewHeight = Math.max(0, viewHeight - usernameView.getMeasuredHeight());
            textView.measure(MeasureSpec.makeMeasureSpec(textWidth, MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(viewHeight, MeasureSpec.AT_MOST));
            // The row shrinks by the unused height under the text, so its height is padding plus
            // username plus text. Example: h 500, no padding, username 40, text 100 gives 500 -
            // 360 = 140.
            setMeasuredDimension(w, h - Math.max(0, viewHeight - textView.getMeasuredHeight()));
        }

        public void setItem(FeedItem feedItem) {
            item = feedItem;
            // Registers for commentary changes so onCommentaryChanged can refresh the subtitle;
            // onDetachedFromWindow removes the registration.
            item.getPrimaryItem().addObserver(this);
            setTag(item);
            String text = feedItem.getPlainText();
            // The excerpt is used when the plain text is null or empty.
            if (text == null || text.length() == 0) {
                text = feedItem.getStrippedExcerptText();
            }
            textView.setText(text);
            // The avatar is loaded only for a valid URL, with the default drawable as placeholder;
            // otherwise the default drawable is set directly.
            if (feedItem.authorImage != null && feedItem.authorImage.hasValidUrl()) {
                Load.with(getContext()).asAvatar().placeholder(R.drawable.avatar_default).load(item.authorImage).into(avatarView);
            } else {
                avatarView.setImageResource(R.drawable.avatar_default);
            }
            usernameView.setText(feedItem.getAuthorDisplayName());
            updateSubtitle();
        }

        public ListItemRow(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        public int compareTo(@NonNull ListItemRow other) {
            // Gives descending order: if this row has 3 lines and the other has 5, the result is
            // 2, so this row sorts after the other.
            return other.getLineCount() - this.getLineCount();
        }

        public int getLineCount() {
            // Visible lines are the smaller of the text view's max lines and its line count, so a
            // cap lowered by setLineCount is reflected immediately.
            return Math.min(textView.getMaxLines(), textView.getLineCount());
        }

        @Override
        public void onCommentaryChanged(HasCommentaryItem has, int index) {
            // The refresh is posted to the main thread so the subtitle view is only changed there,
            // whatever thread reports the change.
            FlipboardManager.instance.postToMain(new Runnable() {
                @Override
                public void run() {
                    updateSubtitle();
                }
            });
        }

        public void setLineCount(int lineCount) {
            // Only lowers the cap; the row must be measured again before its height changes.
            textView.setMaxLines(lineCount);
        }
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        int space = getResources().getDimensionPixelSize(R.dimen.item_space_mini);
        // Rows are stacked at the left padding. The first row starts one spacing below the top
        // padding, and each later row starts after the previous row's height plus the mini space
        // and spacing.
        int top = getPaddingTop() + spacing;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(getPaddingLeft(), top, getPaddingLeft() + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            top += child.getMeasuredHeight() + space + spacing;
        }
    }

    @Override
    public void onMeasure(int wms, int hms) {
        super.onMeasure(wms, hms);
        int w = MeasureSpec.getSize(wms);
        int h = MeasureSpec.getSize(hms);
        int space = getResources().getDimensionPixelSize(R.dimen.item_space_mini);
        int viewWidth = w - getPaddingLeft() - getPaddingRight();
        int viewHeight = h - getPaddingTop() - getPaddingBottom();
        // Each row may take up to twice an even share of the height, e.g. 400 for h 600 with 3
        // rows; Math.max avoids division by zero when there are no children.
        int maxHeight = (h * 2) / Math.max(1, getChildCount());
        int totalHeight = 0;
        List<ListItemRow> childViews = new ArrayList();
        for (int i = 0; i < getChildCount(); i++) {
            ListItemRow child = (ListItemRow) getChildAt(i);
            child.measure(
                    MeasureSpec.makeMeasureSpec(viewWidth, MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST));
            totalHeight += child.getMeasuredHeight();
            if (i > 0) {
                // The mini space is counted only between rows, not before the first.
                totalHeight += space;
            }
            childViews.add(child);
        }
        if (totalHeight > viewHeight) {
            // Remove lines from the rows with the most lines until the overflow is covered
            Collections.sort(childViews);
            // The overflow is converted to lines using the tallest row's line height and rounded
            // up, e.g. 50px over with 20px lines gives 3 lines.
            int linesToRemove = (int) Math.ceil(((float) (totalHeight - viewHeight)) / childViews.get(0).textView.getLineHeight());
            // Each pass removes one line from every leading row that shares the current maximum,
            // until the lines run out. Example: rows 5,5,3 with 3 lines to remove become 4,4,3,
            // then 3,4,3. Rows with equal counts stay at the front, so the list is not re-sorted.
            while (linesToRemove > 0) {
                int maxLines = childViews.get(0).getLineCount();
                // No row is trimmed below one line, so some overflow can remain.
                if (maxLines <= 1) {
                    break;
                }
                int index = 0;
                while (index < childViews.size() && linesToRemove > 0 && childViews.get(index).getLineCount() == maxLines) {
                    childViews.get(index).setLineCount(maxLines - 1);
                    linesToRemove--;
                    index++;
                }
            }
            // Every row is measured again with its new cap and a height limit no larger than the
            // available height. Each row and its space are subtracted from viewHeight, with a
            // floor of 0, leaving the spare height.
            for (int i = 0; i < getChildCount(); i++) {
                ListItemRow child = (ListItemRow) getChildAt(i);
                child.measure(
                        MeasureSpec.makeMeasureSpec(viewWidth, MeasureSpec.AT_MOST),
                        MeasureSpec.makeMeasureSpec(Math.min(maxHeight, viewHeight), MeasureSpec.AT_MOST));
                viewHeight = Math.max(0, (viewHeight - child.getMeasuredHeight()) - space);
            }
        } else {
            viewHeight -= totalHeight;
        }
        // The spare height is split into one more gap than there are rows, capped at three mini
        // spaces. Example: 90px spare, 2 rows and space 8 give 30, capped to 24.
        if (viewHeight > space) {
            this.spacing = viewHeight / (getChildCount() + 1);
            this.spacing = Math.min(this.spacing, space * 3);
        }
        // Always takes the full size it is offered.
        setMeasuredDimension(w, h);
    }

    @Override
    public boolean setTopPadding(int padding) {
        // Returns false without applying any padding.
        return false;
    }

    @Override
    public void setActionClickListener(int index, OnClickListener onClickListener) {
    }

    @Override
    public FeedItem getItem() {
        // No single item backs this view, so null is returned.
        return null;
    }

    @Override
    @NonNull
    public View getView() {
        return this;
    }

    public ListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        // Sets the listener on this view, stores it for rows added later, and applies it to each
        // existing row.
        super.setOnClickListener(l);
        this.clickListener = l;
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            getChildAt(i).setOnClickListener(l);
        }
    }
}
