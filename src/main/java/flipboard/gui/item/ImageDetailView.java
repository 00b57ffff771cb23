/*
 * Full-screen zoomable image with a title over a black background. It is built either from a feed
 * item, using the item's largest URL and title, or from a plain URL and title with no item. Both
 * constructors set the fields before calling initViews. initViews inflates the layout, binds the
 * views, loads the image and populates the action bar.
 */
package flipboard.gui.item;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import butterknife.ButterKnife;

import flipboard.activities.DetailActivity;
import flipboard.cn.R;
import flipboard.gui.FLTextView;
import flipboard.model.FeedItem;
import flipboard.util.Load;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

public class ImageDetailView extends FrameLayout {
    public ImageViewTouch image;
    public FLTextView titleView;
    public String imageUrl;
    public final FeedItem item;
    public String title = null;

    public ImageDetailView(Context context, FeedItem i) {
        super(context);
        item = i;
        imageUrl = item.getLargestUrl();
        // With no title, the title view is left empty.
        title = i == null || i.title == null ? null : i.title;

        initViews();
    }

    public final void initViews() {
        setBackgroundColor(Color.BLACK);
        LayoutInflater.from(getContext()).inflate(R.layout.detail_item_image, this, true);
        // Binding must follow the inflate, or image and titleView are still null on the next
        // lines.
        ButterKnife.bind(this);

        titleView.setText(title);
        // FIT_TO_SCREEN shows the whole image scaled to the view before the user zooms.
        image.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
        Load.with(getContext()).loadUrl(imageUrl).intoImageView(image);

        // The context must be a DetailActivity. On the URL-only path, the item passed here is
        // null.
        DetailActivity.populateActionBar(this, item, (DetailActivity) getContext());
    }

    public ImageDetailView(Context context, String url, String title) {
        super(context, null);

        this.imageUrl = url;
        this.title = title;
        this.item = null;

        initViews();
    }

    /**
     * The listener goes straight to the bound image view, which the constructors have always bound
     * by the time this can be called.
     */
    public void setOnSingleTapListener(ImageViewTouch.OnImageViewTouchSingleTapListener singleTapListener) {
        image.setSingleTapListener(singleTapListener);
    }
}
