/*
 * Shows a video item on a detail screen: title, source name, an image loaded through Load, and a
 * play button. Child views are looked up once in onFinishInflate, so setItem works only after
 * inflation; setItem then fills them from the FeedItem and tags both the image and the play button
 * with it.
 */
package flipboard.gui.item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import flipboard.activities.DetailActivity;
import flipboard.cn.R;
import flipboard.gui.FLMediaView;
import flipboard.gui.FLRelativeLayout;
import flipboard.gui.FLTextIntf;
import flipboard.gui.section.ItemDisplayUtil;
import flipboard.model.FeedItem;
import flipboard.util.Load;

public class VideoDetailView extends FLRelativeLayout implements DetailView {
    public String title;

    public FLMediaView imageView;
    public FLTextIntf titleView;
    public FLTextIntf sourceView;
    public View playButton;
    public FeedItem item;

    public VideoDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        imageView = (FLMediaView) findViewById(R.id.image);
        // FIT_CENTER keeps the whole image visible at its own aspect ratio inside the view.
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        titleView = (FLTextIntf) findViewById(R.id.title);
        sourceView = (FLTextIntf) findViewById(R.id.source);
        playButton = findViewById(R.id.video_play_button);
    }

    public void setItem(FeedItem item) {
        this.item = item;
        title = item != null ? item.title : null;
        Load.with(getContext()).load(item.getImage())
                .into(imageView);
        titleView.setText(this.title);
        imageView.setTag(item);
        playButton.setTag(item);
        sourceView.setText(ItemDisplayUtil.getSourceName(item));
        // The cast requires the view's context to be a DetailActivity; any other context throws
        // ClassCastException here.
        DetailActivity.populateActionBar(this, item, (DetailActivity) getContext());
    }

    @Override
    public FeedItem getItem() {
        return item;
    }
}
