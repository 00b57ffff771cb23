/*
 * Shows one feed item as a numbered entry in a list, filling a title, a subtitle and a number from
 * the FeedItem. The number comes from setIndex(), so it must be called before bind() for the right
 * value to show.
 */
package flipboard.gui.item;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;

import flipboard.app.ViewIds;
import flipboard.gui.FLRelativeLayout;
import flipboard.gui.FLTextView;
import flipboard.model.FeedItem;
import flipboard.service.Section;

public class PostItemTabletEnumerated extends FLRelativeLayout implements FeedItemHost {
    FLTextView titleView;
    FLTextView subtitleView;
    FLTextView numberView;
    private int index;
    FeedItem item;

    public PostItemTabletEnumerated(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        ((Activity) getContext()).registerForContextMenu(this);
        titleView = (FLTextView) findViewById(ViewIds.title);
        subtitleView = (FLTextView) findViewById(ViewIds.meta);
        numberView = (FLTextView) findViewById(ViewIds.number);
    }

    @Override
    public final void bind(Section section, FeedItem item) {
        this.item = item;

        setTag(item);
        String title = item.getShortTitle();
        titleView.setText(title);
        subtitleView.setText(item.getSubtitle());
        // Shows the index stored at bind time; a later setIndex() does not update the text until
        // the next bind().
        numberView.setText(String.valueOf(index));
    }

    /**
     * Left empty, so this entry never shows an unread state.
     */
    @Override
    public final void applyUnreadIndicator() {

    }

    public final void setIndex(int index) {
        this.index = index;
    }

    @Override
    public final FeedItem getItem() {
        return item;
    }
}
