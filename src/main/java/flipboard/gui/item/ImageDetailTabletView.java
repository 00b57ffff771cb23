/*
 * Tablet layout for an image detail. onFinishInflate looks up the image, title, source and
 * play-button children. setItem then fills them from a feed item and populates the action bar of
 * the hosting DetailActivity. setItem therefore needs inflation to have finished first.
 */
package flipboard.gui.item;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;
import android.widget.ImageView;

import flipboard.activities.DetailActivity;
import flipboard.cn.R;
import flipboard.gui.FLMediaView;
import flipboard.gui.FLRelativeLayout;
import flipboard.gui.FLTextIntf;
import flipboard.gui.section.ItemDisplayUtil;
import flipboard.model.FeedItem;
import flipboard.util.Load;

public class ImageDetailTabletView extends FLRelativeLayout implements DetailView {

    public String title = null;

    public FLMediaView imageView;
    public FLTextIntf titleView;
    public FLTextIntf sourceView;
    public ImageButton playButton;
    public FeedItem item;

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        imageView = (FLMediaView) findViewById(R.id.image);
        // FIT_CENTER scales the whole image to fit inside the view, keeping its aspect ratio.
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        titleView = (FLTextIntf) findViewById(R.id.title);
        sourceView = (FLTextIntf) findViewById(R.id.source);
        playButton = (ImageButton) findViewById(R.id.video_play_button);
    }

    @Override
    public FeedItem getItem() {
        return item;
    }

    public void setItem(FeedItem i) {
        item = i;
        // An item without a title leaves the title view empty.
        title = (i == null || i.title == null) ? null : i.title;
        Load.with(imageView.getContext()).loadImage(i.getImage()).into(imageView);
        titleView.setText(title);
        // The image view, and for videos the play button, carry the item as their tag.
        imageView.setTag(i);
        sourceView.setText(ItemDisplayUtil.getSourceName(i));
        // This code only makes the play button visible, for video items; it never hides it.
        if (i.isVideo()) {
            playButton.setVisibility(VISIBLE);
            playButton.setTag(i);
        }
        // The context is cast to DetailActivity, so any other host context throws
        // ClassCastException here.
        DetailActivity.populateActionBar(this, i, (DetailActivity) getContext());
    }

    public ImageDetailTabletView(Context c, AttributeSet a) {
        super(c, a);
    }
}
