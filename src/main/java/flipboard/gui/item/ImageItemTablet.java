/*
 * Displays an image feed item in a tablet layout and keeps its image view in step with page
 * distance. bind stores the item, tags the view with it and hands binding to ItemViewBinder;
 * refresh events rerun an ArticleUpdateTask on the UI thread. When onPageOffsetChange reports the
 * page out of range, the image view is replaced once by a fresh FLImageView built from the old one
 * with the saved background and layout parameters. Coming back in range reloads the item into that
 * view.
 */
package flipboard.gui.item;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import flipboard.app.ViewIds;
import flipboard.gui.FLImageView;
import flipboard.gui.FLRelativeLayout;
import flipboard.gui.PageOffsetListener;
import flipboard.model.Bindable;
import flipboard.model.FeedItem;
import flipboard.model.ItemEvent;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.util.AndroidUtil;

public class ImageItemTablet extends FLRelativeLayout implements Bindable, PageOffsetListener, FeedItemHost {
    /**
     * May be replaced by onPageOffsetChange, so other code should read this field again rather
     * than keep the old view.
     */
    FLImageView image;
    private boolean imageReplaced;
    FLImageView backgroundImage;
    private Drawable background;
    FeedItem article;
    View placeholder;
    private ViewGroup.LayoutParams imageLayoutParams;

    public ImageItemTablet(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ((Activity) getContext()).registerForContextMenu(this);

        image = ((FLImageView) findViewById(ViewIds.image));
        // Layout parameters and background are saved here so the replacement view built in
        // onPageOffsetChange can reuse them.
        imageLayoutParams = image.getLayoutParams();
        background = image.getBackground();
        backgroundImage = (FLImageView) findViewById(ViewIds.background_image);
        placeholder = findViewById(ViewIds.placeholder);
    }

    @Override
    public final void bind(Section section, FeedItem fi) {
        this.article = fi;
        // The item is also kept as the view's tag, for code that only has the view, such as its
        // context menu.
        this.setTag(fi);
        if (image != null) image.setFeedItem(fi);
        ItemViewBinder.bind(this, fi, this, true, section);
    }

    @Override
    public final FeedItem getItem() {
        return article;
    }

    @Override
    public final void onRefresh(ItemEvent event) {
        FlipboardManager.instance.runOnUiThread(new ArticleUpdateTask(this));
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (article != null) {
            // Stops change notifications for the bound item after the view leaves the window.
            article.getChangeNotifier().removeObserver(this);
        }
    }

    @Override
    public final void onPageOffsetChange(boolean before, int index) {
        FlipboardManager.instance.checkMainThread("ImageItemTablet:onPageOffsetChange");
        // imageReplaced makes each swap happen once per range change. A replacement is added at
        // index 0 so it stays behind the other children, and coming back in range reloads the item
        // into it.
        if (AndroidUtil.isInRange(before, index)) {
            if (imageReplaced) {
                this.imageReplaced = false;
                image.setFeedItem(article);
            }
        } else {
            if (!imageReplaced) {
                this.imageReplaced = true;

                this.removeView(image);

                image = new FLImageView(getContext(), image);
                image.setBackgroundDrawable(background);
                this.addView(image, 0, imageLayoutParams);
            }
        }
    }

    @Override
    public final String getDescription() {
        return "Image item";
    }

    @Override
    public final void recycle() {

    }

}
