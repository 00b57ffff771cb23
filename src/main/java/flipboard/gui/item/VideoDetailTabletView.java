/*
 * Shows a video item's image, title and description. onFinishInflate must run before bind: it
 * finds the views and sets the image to be clipped, uncropped and fitted whole. bind stores the
 * item, gives it to the image view and fills the title from getTitle and the subtitle view from
 * getDescription. It also tags both the image and the footer with the item.
 */
package flipboard.gui.item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import flipboard.app.ViewIds;
import flipboard.gui.FLImageView;
import flipboard.gui.FLRelativeLayout;
import flipboard.gui.FLTextView;
import flipboard.gui.ImageScaleMode;
import flipboard.model.FeedItem;
import flipboard.util.Log;

public class VideoDetailTabletView extends FLRelativeLayout implements ArticleHost {
    public static final Log LOG = Log.getLog("videodetail");

    String title;
    String subtitle;

    FLImageView image;
    private FLTextView titleView;
    private FLTextView subtitleView;
    private View footerView;

    private FeedItem feedItem;


    public VideoDetailTabletView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final void bind(FeedItem feedItemDep) {
        this.feedItem = feedItemDep;
        this.title = feedItemDep.getTitle();
        this.subtitle = (feedItemDep != null && feedItemDep.caption != null) ? feedItemDep.caption : null;
        // Set the image
        image.setFeedItem(feedItemDep);

        // Bind the text
        titleView.setText(title);
        image.setTag(feedItemDep);
        footerView.setTag(feedItemDep);
        subtitleView.setText(feedItemDep.getDescription());
    }

    @Override 
    protected void onFinishInflate() {
        super.onFinishInflate();
        this.image = (FLImageView) findViewById(ViewIds.image);
        this.image.setListener(new FLImageView.Listener() {
            public void onFinish(boolean success) {
            }
        });
        this.image.setClipped(true);
        // With cropping disabled and FIT scaling, the whole frame is shown inside the image
        // bounds.
        this.image.disableCrop();
        this.image.setScaleType(ImageScaleMode.FIT);
        this.titleView = (FLTextView) findViewById(ViewIds.title);
        this.subtitleView = (FLTextView) findViewById(ViewIds.video_subtitle);
        this.footerView = findViewById(ViewIds.video_footer);
    }

    @Override public final FeedItem getItem() {
        return feedItem;
    }
}
