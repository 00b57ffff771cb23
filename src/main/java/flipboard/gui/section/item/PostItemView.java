/*
 * Hosts a single feed item by handing all of its work to one ItemLayout that is chosen once, in
 * the constructor. The tablet variant is used when the app's orientation is locked, or when the
 * tablet resource flag is set in the layout editor; otherwise the phone variant is used. Measure,
 * layout, bind, click listeners, the template and the full-bleed and gallery flags all pass
 * straight through to that layout, so this view keeps no item state of its own. onFinishInflate
 * registers the view for context menus and only then calls init on the layout.
 */
package flipboard.gui.section.item;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import flipboard.app.FlipboardApplication;
import flipboard.cn.R;
import flipboard.model.FeedItem;
import flipboard.model.SectionPageTemplate;
import flipboard.service.Section;
import flipboard.util.FlipboardUtilsKt;

/**
 * A view containing a just a single feed item.
 */
public class PostItemView extends ViewGroup implements SectionViewHolder {
    /**
     * Fixed at construction and never reassigned here, so the phone or tablet choice lasts for the
     * life of the view.
     */
    public ItemLayout itemLayout;

    public PostItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClipToPadding(false);
        // In the layout editor the application instance is not consulted and the resource flag
        // decides; at runtime a locked orientation stands for tablet.
        boolean isTablet = isInEditMode() ? getResources().getBoolean(R.bool.is_tablet) : FlipboardApplication.instance.isOrientationLocked();
        // phone style or a posture sensor always falls back to the phone layout
        if (FlipboardUtilsKt.shouldUsePhoneStyle() || FlipboardUtilsKt.hasHuaweiPostureSensor()) {
            isTablet = false;
        }
        // The chosen layout receives this view as its host, and every later measure, layout and
        // bind call goes to it.
        itemLayout = isTablet ? new PostItemTablet(context, this) : new PostItemPhone(context, this);
    }


    @Override
    public void onFinishInflate() {
        // The context must be an Activity, because the cast that follows throws ClassCastException
        // otherwise.
        super.onFinishInflate();
        ((Activity) getContext()).registerForContextMenu(this);

        itemLayout.init();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the full size offered by the parent in any measure mode, and leaves sizing the
        // children to the item layout.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));

        itemLayout.measure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void bind(Section section, FeedItem item) {
        itemLayout.bind(section, item);
    }

    @Override
    public void setActionClickListener(int position, OnClickListener listener) {
        itemLayout.setChildClickListener(position, listener);
    }

    @Override
    public FeedItem getItem() {
        return itemLayout.getItem();
    }

    public ItemLayout getItemLayout() {
        return itemLayout;
    }

    @Override
    @NonNull
    public View getView() {
        return this;
    }

    public SectionPageTemplate getTemplate() {
        return itemLayout.getTemplate2();
    }

    @Override
    public boolean setTopPadding(int padding) {
        // Returns false and ignores the padding, so no top padding is ever applied.
        return false;
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        itemLayout.layout(changed, l, t, r, b);
    }


    public void setCanFullBleed(boolean canFullBleed) {
        itemLayout.setCanFullBleed2(canFullBleed);
    }

    public void setIsFullBleed(boolean isFullBleed) {
        itemLayout.setIsFullBleed2(isFullBleed);
    }

    public void setIsGalleryPost(boolean isGalleryPost) {
        itemLayout.setIsGalleryPost2(isGalleryPost);
    }

    public void setTemplate(SectionPageTemplate template) {
        itemLayout.setTemplate2(template);
    }

    /**
     * PostItemPhone, PostItemTablet 等内部子view的逻辑基接口
     */
    public interface ItemLayout {

        void init();

        void setIndex(int index);

        void bind(Section section, FeedItem item);

        void measure(int widthMeasureSpec, int heightMeasureSpec);

        void setCanFullBleed2(boolean canFullBleed);

        void setIsFullBleed2(boolean isFullBleed);

        void setIsGalleryPost2(boolean isGalleryPost);

        void setTemplate2(SectionPageTemplate template);

        /**
         * 点击事件
         */
        void setChildClickListener(int position, OnClickListener listener);

        Layout getLayout();

        SectionPageTemplate getTemplate2();

        void layout(boolean changed, int l, int t, int r, int b);

        FeedItem getItem();

        int getPreferredHeight();
    }

    /**
     * The arrangements an ItemLayout can report through getLayout.
     */
    public enum Layout {
        NO_IMAGE, IMAGE_RIGHT, IMAGE_RIGHT_FULL_HEIGHT, IMAGE_TOP, FULL_BLEED, VIDEO_BEST, VIDEO_RIGHT
    }
}
