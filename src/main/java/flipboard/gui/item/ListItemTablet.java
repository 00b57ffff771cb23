/*
 * Stacks one row view per sub-item of a feed item into a vertical list, and shortens row summaries
 * when the list is too tall. bind inflates a ListItem for each sub-item whose primary item has
 * text or a headline. Each ListItem fills its image, title, date-and-source subtitle and summary
 * from that item. onMeasure measures every row, trims summary lines from the rows showing the most
 * lines until the overflow is covered, then works out the spare gap that onLayout puts above and
 * between rows.
 */
package flipboard.gui.item;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import flipboard.app.DimenIds;
import flipboard.app.LayoutIds;
import flipboard.app.ViewIds;
import flipboard.gui.FLImageView;
import flipboard.gui.FLLabelTextView;
import flipboard.gui.FLStaticTextView;
import flipboard.gui.ItemFormatter;
import flipboard.model.Bindable;
import flipboard.model.FeedItem;
import flipboard.model.ItemEvent;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.util.DateFormatter;
import flipboard.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ListItemTablet extends ViewGroup implements FeedItemHost {
	/**
	 * Spare vertical space above the first row and between rows; written by onMeasure and read by
	 * onLayout.
	 */
	int gap;
	
	public ListItemTablet(Context context, AttributeSet set) {
		super(context, set);
	}

	@Override
	public final void recycle() {
	}

	@Override
	public final void bind(Section section, FeedItem item) {
		// The inflated layout must have a ListItem as its root or the cast fails; rows are only
		// ever added, so a second bind appends another set.
		for (FeedItem i : item.items) {
			ListItem lig = (ListItem) View.inflate(getContext(), LayoutIds.listItemTabletItem, null);
			FeedItem status = i.getPrimaryItem();
			// ListItem.bind shows text or else the headline, so an item with neither null-or-empty
			// field would give a blank summary; it is logged and skipped instead.
			if ((status.getText() == null || status.getText().length() == 0) && (status.getHeadline() == null || status.getHeadline().length() == 0)) {
				Log.main.warning("Got invalid status item from server: %s in feed %s", i.id, section.getSectionId());
				continue;
			}
			lig.bind(section, status);
			addView(lig);
		}
	}

	@Override
	public final FeedItem getItem() {
		return null;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		final Resources res = this.getResources();
		final int standardMargin = res.getDimensionPixelSize(DimenIds.itemSpace);
		int availWidth = widthSize - getPaddingLeft() - getPaddingRight();
		int availHeight = heightSize - getPaddingTop() - getPaddingBottom();
		
		// desiredHeight sums row heights plus one margin between neighbours. Each row may use up
		// to twice an even share of the height: 600 px over 4 rows allows 300 px each, and max(1,
		// ...) avoids dividing by zero when there are no rows.
		int desiredHeight = 0;
		// Cap each child's height based on the number of children
		int maxHeight = heightSize * 2 / Math.max(1, getChildCount());
		
		// Get measured child sizes
		List<ListItem> listItems = new ArrayList<ListItem>();
		for (int i = 0; i < getChildCount(); i++) {
			ListItem child = (ListItem) getChildAt(i);
			child.measure(MeasureSpec.makeMeasureSpec(availWidth, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST));
			desiredHeight += child.getMeasuredHeight();
			if (i > 0) {
				desiredHeight += standardMargin;
			}
			listItems.add(child);
		}
		
		if (desiredHeight > availHeight) {
			// Space is constrained, we need to shrink some children to fit.  Find how many lines too much
			// the list is.
			int heightDeficit = desiredHeight - availHeight;
			// compareTo sorts by descending priority, so index 0 shows the most summary lines; its
			// summary's line height turns the pixel overflow into a line count.
			Collections.sort(listItems);
			// The division is done in floating point so Math.ceil rounds up; a 30px deficit
			// with 14px lines gives 3.
			int linesNeeded = (int) Math.ceil((double) heightDeficit / listItems.get(0).summary.getLineHeight());
			// Each pass takes one line from every row tied at the top priority, in sorted order,
			// until enough lines are freed; the loop ends once the top row is down to one line.
			// For priorities 4, 4, 2 and 3 lines needed, the first pass sets both 4-line rows to 3
			// and leaves 1 line needed.
			while (linesNeeded > 0) {
				int overrunPriority = listItems.get(0).getPriority();
				if (overrunPriority <= 1) {
					break;
				}
				for (int i = 0; i < listItems.size() && linesNeeded > 0; i++) {
					if (listItems.get(i).getPriority() == overrunPriority) {
						listItems.get(i).setLineCount(overrunPriority - 1);
						linesNeeded--;
					} else {
						break;
					}
				}
			}
			
			// Measure again with the reduced line counts
			for (int i = 0; i < getChildCount(); i++) {
				ListItem child = (ListItem) getChildAt(i);
				// Rows are remeasured with their new line limits, each capped by the per-row share
				// and by the height still left; availHeight then drops by each row and a margin,
				// clamped at 0, and what remains feeds the gap.
				child.measure(MeasureSpec.makeMeasureSpec(availWidth, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(Math.min(maxHeight, availHeight), MeasureSpec.AT_MOST));
				availHeight = Math.max(0, availHeight - child.getMeasuredHeight() - standardMargin);
			}
		} else {
			availHeight -= desiredHeight;
		}
		
		// Gaps are only spread when more than one margin's worth of space is left; otherwise gap
		// is zero.
		gap = 0;
		if (availHeight > standardMargin) {
			// The leftover is split into one slot per row plus one, capped at three margins: 100
			// px left with 3 rows gives 25 px, cut to 24 px when the margin is 8 px.
			gap = availHeight / (getChildCount() + 1);
			gap = Math.min(gap, 3 * standardMargin);
		}
		setMeasuredDimension(widthSize, heightSize);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		final Resources res = this.getResources();
		final int standardMargin = res.getDimensionPixelSize(DimenIds.itemSpace);
		// Rows sit at the left padding, the first one gap below the top padding, each later one a
		// margin plus a gap below the previous.
		int offsetY = getPaddingTop() + gap;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(getPaddingLeft(), offsetY, getPaddingLeft() + child.getMeasuredWidth(), offsetY + child.getMeasuredHeight());
			offsetY += child.getMeasuredHeight() + standardMargin + gap;
		}
	}
	
	
	/**
	 * A single line item in a status item.
	 */
	public static class ListItem extends ViewGroup implements Bindable, FeedItemHost, Comparable {
		private FLLabelTextView title;
		private FLLabelTextView subtitle;
		/**
		 * Package-private because the outer list reads its line height and sets its line limit
		 * when trimming rows.
		 */
		FLStaticTextView summary;
		private FLImageView image;
		/**
		 * Null until bind; updateMeta dereferences it, and onDetachedFromWindow checks it first.
		 */
		private FeedItem item;
		
		public ListItem(Context context, AttributeSet set) {
			super(context, set);
		}
		
		@Override
		protected void onFinishInflate() {
			// The row registers itself for a context menu, which needs an Activity context or the
			// cast fails; the child views are looked up once here for every later measure, layout
			// and bind.
			super.onFinishInflate();
			((Activity) getContext()).registerForContextMenu(this);
			image = (FLImageView) findViewById(ViewIds.listItemImage);
			title = (FLLabelTextView) findViewById(ViewIds.listItemTitle);
			subtitle = (FLLabelTextView) findViewById(ViewIds.listItemSubtitle);
			summary = (FLStaticTextView) findViewById(ViewIds.listItemSummary);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			int widthSize = MeasureSpec.getSize(widthMeasureSpec);
			int heightSize = MeasureSpec.getSize(heightMeasureSpec);
			
			Resources res = getResources();
			final int standardMargin = res.getDimensionPixelSize(DimenIds.itemSpace);
			
			int availWidth = widthSize - getPaddingLeft() - getPaddingRight();
			int availHeight = heightSize - getPaddingTop() - getPaddingBottom();
			
			// The layout parameters' width and height are used directly as exact pixel sizes.
			image.measure(MeasureSpec.makeMeasureSpec(image.getLayoutParams().width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(image.getLayoutParams().height, MeasureSpec.EXACTLY));
			
			// First determine whether title and subtitle should split availWidth, or share one row
			int textAvailWidth = Math.max(0, availWidth - image.getMeasuredWidth() - standardMargin);
			title.measure(MeasureSpec.makeMeasureSpec(textAvailWidth, MeasureSpec.AT_MOST),
					MeasureSpec.makeMeasureSpec(availHeight, MeasureSpec.AT_MOST));
			subtitle.measure(MeasureSpec.makeMeasureSpec(textAvailWidth, MeasureSpec.AT_MOST),
					MeasureSpec.makeMeasureSpec(availHeight, MeasureSpec.AT_MOST));
			// When both texts plus a margin overflow one row, a text narrower than half keeps its
			// width and the other gets the rest; otherwise each gets half. With a 400 px column
			// and 10 px margin, halfWidth is 195; a 100 px title and 350 px subtitle exceed 390,
			// so the subtitle is cut to 290 px.
			if (title.getMeasuredWidth() + subtitle.getMeasuredWidth() > textAvailWidth - standardMargin) {
				int halfWidth = (textAvailWidth - standardMargin) / 2;
				if (title.getMeasuredWidth() < halfWidth) {
					// Truncate subtitle
					subtitle.measure(MeasureSpec.makeMeasureSpec(textAvailWidth - title.getMeasuredWidth() - standardMargin, MeasureSpec.AT_MOST),
							MeasureSpec.makeMeasureSpec(availHeight, MeasureSpec.AT_MOST));
				} else if (subtitle.getMeasuredWidth() < halfWidth) {
					// Truncate title
					title.measure(MeasureSpec.makeMeasureSpec(textAvailWidth - subtitle.getMeasuredWidth() - standardMargin, MeasureSpec.AT_MOST),
							MeasureSpec.makeMeasureSpec(availHeight, MeasureSpec.AT_MOST));
				} else {
					// Split equally.
					title.measure(MeasureSpec.makeMeasureSpec(halfWidth, MeasureSpec.AT_MOST),
							MeasureSpec.makeMeasureSpec(availHeight, MeasureSpec.AT_MOST));
					subtitle.measure(MeasureSpec.makeMeasureSpec(halfWidth, MeasureSpec.AT_MOST),
							MeasureSpec.makeMeasureSpec(availHeight, MeasureSpec.AT_MOST));
				}
			}
			// The summary goes under the title, so it gets the height the title leaves; the
			// subtitle's height is not subtracted.
			int remainingHeight = Math.max(0, availHeight - title.getMeasuredHeight());
			summary.measure(MeasureSpec.makeMeasureSpec(textAvailWidth, MeasureSpec.AT_MOST),
					MeasureSpec.makeMeasureSpec(remainingHeight, MeasureSpec.AT_MOST));
			// The row shrinks by the height the summary left unused, so a short summary gives a
			// short row that never exceeds the offered height.
			heightSize -= Math.max(0, remainingHeight - summary.getMeasuredHeight());
			
			setMeasuredDimension(widthSize, heightSize);
		}

		@Override
		protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
			int width = right - left;
			Resources res = getResources();
			final int standardMargin = res.getDimensionPixelSize(DimenIds.itemSpace);
			int offsetY = getPaddingTop();
			int offsetX = getPaddingLeft();
			// Image at top-left, title one margin to its right, subtitle right-aligned on the same
			// line, summary under the title at the title's left edge.
			image.layout(offsetX, offsetY, offsetX + image.getMeasuredWidth(), offsetY + image.getMeasuredHeight());
			offsetX += image.getMeasuredWidth() + standardMargin;
			title.layout(offsetX, offsetY, offsetX + title.getMeasuredWidth(), offsetY + title.getMeasuredHeight());
			subtitle.layout(width - getPaddingRight() - subtitle.getMeasuredWidth(), offsetY, width - getPaddingRight(), offsetY + subtitle.getMeasuredHeight());
			offsetY += title.getMeasuredHeight();
			summary.layout(offsetX, offsetY, offsetX + summary.getMeasuredWidth(), offsetY + summary.getMeasuredHeight());
		}

		@Override
		public final void recycle() {
		}

		@Override
		public final void bind(Section section, FeedItem i) {
			item = i;
			// Registers as an observer of the item's source; onDetachedFromWindow removes it.
			i.getSource().addObserver(this);
			
			setTag(i);
			
			String headline = i.getText();
			// Text is preferred over headline; a null or empty text falls back to the headline.
			if (headline == null || headline.length() == 0) {
				headline = i.getHeadline();
			}
			summary.setText(headline);
			image.setImageUrl(i.image);
			title.setText(i.getDisplayName());
			updateMeta();
		}

		@Override
		public final FeedItem getItem() {
			return item;
		}
		
		final void updateMeta() {
			// dateCreated is treated as seconds and scaled to milliseconds in long arithmetic; a
			// non-empty source text is appended after a middle dot.
			String dateString = DateFormatter.formatDate(getContext(), item.dateCreated * 1000L).toString();
			String data = ItemFormatter.formatSource(getContext(), item.getSource());
			if (data != null && data.length() > 0) {
				dateString = dateString + " \u00b7 " + data;
			}

			subtitle.setText(dateString);
		}

		@Override // Bindable
		public final void onRefresh(final ItemEvent event) {
			FlipboardManager.instance.post(new ListItemListener(this));
		}
		
		@Override
		public void onDetachedFromWindow() {
			super.onDetachedFromWindow();
			if (item != null) {
				item.getSource().removeObserver(this);
			}
		}
		
		final void setLineCount(int lines) {
			summary.setMaxLines(lines);
		}
		
		final int getPriority() {
			// The number of summary lines actually shown: the text's line count capped by the
			// current limit.
			return Math.min(summary.getLineCount(), summary.getMaxLines());
		}
		
		@Override
		public int compareTo(Object another) {
			// Subtracting this row's priority from the other's sorts in descending order, so rows
			// showing the most lines come first.
			return ((ListItem) another).getPriority() - getPriority();
		}
	}
}
