/*
 * Hosts a SectionItemCoverImage for tablets. On inflation it registers itself for the activity's
 * context menu, which requires the context to be an Activity, and finds the cover child. bind
 * records the section and item, tags this view with the item and passes both on to the cover.
 */
package flipboard.gui.item;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;

import flipboard.app.ViewIds;
import flipboard.gui.FLRelativeLayout;
import flipboard.model.FeedItem;
import flipboard.service.Section;
import flipboard.util.Log;

public class SectionItemTablet extends FLRelativeLayout implements FeedItemHost {
    public static final Log LOG = Log.getLog("section-item");

    Section service;
    FeedItem feedItem;
    SectionItemCoverImage coverItem;

    public SectionItemTablet(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ((Activity) getContext()).registerForContextMenu(this);

        // Found by id once, after inflation; bind relies on it being set.
        coverItem = (SectionItemCoverImage) findViewById(ViewIds.cover_item);
    }

    @Override
    public final void recycle() {
    }

    @Override
    public final void bind(Section service, FeedItem feedItemDep) {
        this.feedItem = feedItemDep;
        this.service = service;
        setTag(feedItem);
        coverItem.bind(service, feedItem);
    }

    @Override
    public final FeedItem getItem() {
        return feedItem;
    }
}
