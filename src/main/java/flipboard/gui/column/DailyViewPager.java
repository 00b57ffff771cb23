/*
 * Shows a swipeable gallery of daily images, one inflated page per DailyImage.Item, each with a
 * zoomable image, caption text and a like button. setImages must run first. It stores the list and
 * the activity, fills mImageViews with one null slot per image and installs the adapter. The
 * adapter's instantiateItem later puts each page's ImageViewTouch into its slot.
 * onInterceptTouchEvent and onPageScrolled read those slots, so a zoomed image can pan before the
 * pager turns the page, and pages sliding out of view lose their zoom. Taps, double taps and likes
 * are handled per page, and exits and like saving are passed to the activity.
 */
package flipboard.gui.column;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bytedance.applog.tracker.Tracker;

import flipboard.activities.DailyImageActivity;
import flipboard.cn.R;
import flipboard.gui.FLChameleonImageView;
import flipboard.gui.FLTextView;
import flipboard.model.DailyImage;
import flipboard.toolbox.Format;
import flipboard.util.FlipboardUtil;
import flipboard.util.Load;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片放大时在 ViewPager 层级决定是否拦截滑动，
 * 让放大的图片先在屏幕内拖动，拖到边缘后再交给 ViewPager 翻页
 */
public class DailyViewPager extends ViewPager {
    public DailyPagerAdapter mAdapter;
    public List<ImageViewTouch> mImageViews; //所有的图片
    public List<DailyImage.Item> mImages; //所有的图片信息
    public DailyImageActivity mActivity;
    /**
     * X of the last press seen while the current image was zoomed; a value of 0 is read as no
     * recorded press.
     */
    public float mDownX;
    public float mCurrentX;

    public DailyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Must be called before the pager lays out or receives touches, since the other methods index
     * mImageViews and mImages. Pre-filling with nulls makes the list as long as the image list, so
     * set(position) in instantiateItem never goes out of range. Slots stay null until their page
     * is built.
     */
    public void setImages(List<DailyImage.Item> imageList, DailyImageActivity activity) {
        mImages = imageList;
        mActivity = activity;
        mImageViews = new ArrayList<>(imageList.size());
        for (int i = 0; i < imageList.size(); i++) {
            mImageViews.add(null);
        }
        mAdapter = new DailyPagerAdapter();
        setAdapter(mAdapter);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Screen width in pixels bounds the right-edge test below.
        int screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
        ImageViewTouch image = mImageViews.get(getCurrentItem());
        // At scale 1 or less the pager intercepts as usual; only a zoomed image can hold back the
        // swipe.
        if (image.getScale() > 1f) {
            float x = ev.getX();
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mDownX = x;
                    break;

                case MotionEvent.ACTION_MOVE:
                case MotionEvent.ACTION_UP:
                    mCurrentX = x;
                    float diffX = mCurrentX - mDownX;
                //当图片放大时，直接超过了当前屏幕的范围
                // diffX > 0 说明向左滑动，image 从左侧出现，所以判断 image 左边是否超过了屏幕左侧屏幕左侧
                // diffX < 0 说明向右滑动，image 从右侧侧出现，所以判断 image 右边是否超过了屏幕右侧
                    if (mDownX != 0 && ((diffX > 1) && image.getBitmapRect().left < 0
                            || (diffX < -1) && image.getBitmapRect().right > screenWidth)) {
                        return false; //不拦截，交给图片处理
                    }
                    break;
            }
        }
        // Reached for unzoomed images, for DOWN, and when the zoomed image has no room left to
        // pan.
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        super.onPageScrolled(position, positionOffset, positionOffsetPixels);
        // position is the page on the left of the scroll, and positionOffset is how far the next
        // page has come in, from 0 up to just under 1.
        ImageViewTouch newImage = mImageViews.get(position);
        if (newImage != null) {
            // When more than half of the next page shows, the left page is reset to scale 1 at
            // once (duration 0); e.g. offset 0.7 resets page position.
            if (newImage.getScale() > 1 && positionOffset > 0.5) {
                newImage.zoomTo(1f, 0);
            }
        }
        // The bound check keeps position + 1 inside the list on the last page. With offset below
        // 0.5 the incoming page is the one reset; e.g. offset 0.3 resets page position + 1.
        if (position < mImages.size() - 1) {
            newImage = mImageViews.get(position + 1);
            if (newImage != null) {
                if (newImage.getScale() > 1 && positionOffset < 0.5) {
                    newImage.zoomTo(1f, 0);
                }
            }
        }
    }

    /**
     * Builds one page per image from R.layout.daily_item; the count follows mImages, and each page
     * view serves as its own key object.
     */
    public class DailyPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return mImages.size();
        }
        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself, so an identity comparison matches a
            // page to its key.
            return view == object;
        }

        @Override
        public Object instantiateItem(final ViewGroup container, final int position) {
            final DailyImage.Item item = mImages.get(position);
            // Inflated with attachToRoot false so the view can be added to container at the end of
            // this method.
            View imageItemView = LayoutInflater.from(getContext()).inflate(R.layout.daily_item, DailyViewPager.this, false);
            final ImageViewTouch imageView = (ImageViewTouch) imageItemView.findViewById(R.id.daily_image);
            imageView.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
            Load.with(getContext()).load(item.image).into(imageView);
            //单击事件：还原缩放并通知 activity
            imageView.setSingleTapListener(new ImageViewTouch.OnImageViewTouchSingleTapListener() {
                @Override
                public void onSingleTapConfirmed() {
                    imageView.zoomTo(1f, 150);
                    // Tapping resets the zoom over 150 ms and asks the activity to exit at this
                    // page.
                    mActivity.exitFromPosition(position, false);
                }
            });
            //记录每个位置的图片，供滑动和触摸拦截时使用
            mImageViews.set(position, imageView);
            final FLTextView daily_image_title = (FLTextView) imageItemView.findViewById(R.id.daily_image_title);
            daily_image_title.setText(item.title);
            final FLTextView daily_image_author = (FLTextView) imageItemView.findViewById(R.id.daily_image_author);
            daily_image_author.setText(item.attribution);
            final FLTextView daily_image_index = (FLTextView) imageItemView.findViewById(R.id.daily_image_index);
            String format = DailyViewPager.this.getContext().getString(R.string.daily_index_divider);
            // indexOf returns the first entry equal to item, so the shown number is position + 1
            // unless an earlier entry is equal. Example: the third of ten images gets the
            // arguments 3 and 10.
            daily_image_index.setText(Format.format(format, mImages.indexOf(item) + 1, mImages.size()));
            //点赞
            final View daily_item_divider = imageItemView.findViewById(R.id.daily_item_divider);
            final FLTextView daily_image_likes = (FLTextView) imageItemView.findViewById(R.id.daily_image_likes);
            final FLChameleonImageView daily_image_like_button = (FLChameleonImageView) imageItemView.findViewById(R.id.daily_image_like_button);
            // The activity sets the initial like count and like state on the inflated view from
            // the item.
            mActivity.updateLikeViews(imageItemView, item.likeCount, item.liked);
            daily_image_like_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Tracker.onClick(v);
                    // Flips the flag on the shared item object, so a page rebuilt later shows the
                    // new state. The activity then saves and posts the new value, and the button
                    // icon is updated.
                    item.liked =! item.liked;
                    mActivity.saveLike(item.id, item.liked);
                    mActivity.postLike(item.id, item.liked);
                    FlipboardUtil.setLikedState(daily_image_like_button, false, item.liked);
                }
            });
            //双击事件 放大/缩小到 1 或者 MaxScale
            imageView.setDoubleTapListener(new ImageViewTouch.OnImageViewTouchDoubleTapListener() {
                @Override
                public void onDoubleTap() {
                    // Example with max scale 4: at scale 1.5 (at most 2) the image zooms in to 4
                    // over 300 ms; at scale 3 it zooms back to 1.
                    if (imageView.getScale() <= imageView.getMaxScale() / 2) {
                        imageView.zoomTo(imageView.getMaxScale(), 300);
                    } else {
                        imageView.zoomTo(1f, 300);
                    }
                }
            });
            //根据缩放比例调整文字和按钮的透明度
            final ViewTreeObserver.OnPreDrawListener preDrawListener = new ViewTreeObserver.OnPreDrawListener() {

                @Override
                public boolean onPreDraw() {
                    float alpha = 0f;
                    float scale = imageView.getScale();
                    // Runs before every frame while attached. Example: scale 1.1 gives alpha 1 -
                    // 0.1*4 = 0.6, and scale 1.25 or above hides the overlay. Below 1 the image is
                    // snapped back to 1 and the overlay is fully shown.
                    if (scale > 1.25) {
                        alpha = 0f;
                    } else if (scale < 1) {
                        imageView.zoomTo(1f, 0);
                        alpha = 1f;
                    } else {
                        //scale 从 1 到 1.25 时，alpha 线性地从 1 降到 0
                        alpha = 1f - (scale - 1f) * 4f;
                    }
                    daily_image_title.setAlpha(alpha);
                    daily_image_author.setAlpha(alpha);
                    daily_image_index.setAlpha(alpha);
                    daily_item_divider.setAlpha(alpha);
                    daily_image_likes.setAlpha(alpha);
                    daily_image_like_button.setAlpha(alpha);
                    // Returning true lets the frame draw.
                    return true;
                }
            };
            // The pre-draw listener sits on the window's observer only while the image is
            // attached. It is removed on detach, so pages removed by destroyItem stop getting
            // frame callbacks.
            imageView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    v.getViewTreeObserver().addOnPreDrawListener(preDrawListener);
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    v.getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
                }
            });
            imageItemView.setTag(item.id);
            container.addView(imageItemView);
            return imageItemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the page view only; its mImageViews slot keeps the last ImageViewTouch.
            container.removeView((View) object);
        }
    }
}
